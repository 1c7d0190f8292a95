/*
 * Shows a list of linked apps fetched from a web service and opens an app's link when its row is
 * tapped. onCreate sets up the header and the list with its adapter, then starts a worker thread
 * that downloads JSON, parses it into SomeAppInfo items and posts them to mHandler. On the main
 * thread, mHandler closes the progress dialog and hands the list to the adapter, or shows a toast
 * on failure. The adapter loads icons through the application's shared image loader and uses each
 * image view's tag to ignore bitmaps meant for a row that has since been recycled. The destroyed
 * flag and the dialog field are shared between the lifecycle methods and the handler.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.dataservice.AsyncImageLoader;
import hbyc.china.medical.dataservice.HttpConnectionApi;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.SomeAppInfo;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.china.medical.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SomeAppActivity extends Activity{

	private ListView listView;
	/**
	 * The host is read from Cache.ip once, when this activity instance is built.
	 */
	private String URL_PATH=Cache.ip+"/MedicalForum/WebService.asmx/GetMobileLink?mobileType=android";
	private SomeAppAdapter adapter;
	private CustomProgressDialog pd;
	/**
	 * This is set only in onDestroy and read by mHandler. It is never cleared, because Android
	 * does not reuse a destroyed activity.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.someapp);
		initTitleBar();
		initListView();
		// The load starts only after the adapter exists, because the handler's success path writes
		// into it.
		initThread();
	}

	private void initTitleBar(){
		View headervView = findViewById(R.id.app_header);
		TextView mTitleView =(TextView)headervView.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);
		ImageView image =(ImageView)headervView.findViewById(R.id.top_image_header);
		image.setVisibility(View.VISIBLE);
		Button rightButton = (Button)headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		Button leftButton = (Button)headervView.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SomeAppActivity.this.finish();
			}
		});
	}
	
	private void initListView(){
		listView = (ListView) findViewById(R.id.app_listview);
		adapter = new SomeAppAdapter(SomeAppActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SomeAppInfo info = (SomeAppInfo) adapter.getItem(position);
				if(info!=null){
					String appurl = info.getAppurl();
					// A row without an appurl, or whose link no installed app opens, ignores the
					// click.
					if(appurl!=null){
						Uri uri = Uri.parse(appurl);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
	}

	/**
	 * A dialog is built only when none is held. Since stopProgressDialog drops the reference, each
	 * start after a stop gets a fresh dialog.
	 */
	private void startProgressDialog(){
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载...");
		}
		pd.show();
	}

	private void stopProgressDialog(){
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * These are message codes for mHandler: SP_OK carries the parsed list in obj, and SP_ERROR
	 * carries nothing.
	 */
	private final int SP_OK = 10;
	private final int SP_ERROR = 11;
	
	/**
	 * This Handler is built with the activity on the main thread, so results reach the adapter on
	 * that thread and not the worker's. A result that comes after the activity is destroyed is
	 * dropped; its dialog was closed at destroy.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			stopProgressDialog();
			switch (msg.what) {
			case SP_OK:
				ArrayList<SomeAppInfo> temp =  (ArrayList<SomeAppInfo>) msg.obj;
				// addAll replaces the adapter's rows rather than appending to them.
				adapter.addAll(temp);
				break;

			case SP_ERROR:
				Toast.makeText(SomeAppActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void initThread(){
		startProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try{
					// This runs off the main thread because the download blocks. Any failure in
					// downloading, unwrapping or parsing falls to the single catch and is reported
					// as SP_ERROR.
					String info = HttpConnectionApi.downloadDataFromUrl(URL_PATH);
					String info2 = NetUtil.generateResult(info);
					//解析json
					JSONArray array = new JSONArray(info2);
					ArrayList<SomeAppInfo> tempList = new ArrayList<SomeAppInfo>();
					for (int i = 0; i < array.length(); i++) {
						SomeAppInfo item = new SomeAppInfo();
						// optJSONObject yields null for an element that is not a JSON object, so
						// the isNull call below throws. The whole load then ends as an error, and
						// no partial list is sent.
						JSONObject object = array.optJSONObject(i);
						// A key that is missing or null leaves its field unset.
						if(!object.isNull("appurl")){
							item.setAppurl(object.getString("appurl"));
						}
						if(!object.isNull("desc")){
							item.setDesc(object.getString("desc"));
						}
						if(!object.isNull("icon")){
							item.setIcon(object.getString("icon"));
						}
						if(!object.isNull("name")){
							item.setName(object.getString("name"));
						}
						if(!object.isNull("id")){
							item.setId(object.getString("id"));
						}
						// Every object becomes a row, even one with all keys absent. Such a row
						// shows empty text and no icon, and it ignores clicks.
						tempList.add(item);
					}
					Message message = new Message();
					message.what = SP_OK;
					message.obj = tempList;
					mHandler.sendMessage(message);
				}
				catch(Exception e){
					mHandler.sendEmptyMessage(SP_ERROR);
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are told of the resume here and of the pause in onPause, which
		// keeps their session calls paired.
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		stopProgressDialog();
		super.onDestroy();
	}

	class SomeAppAdapter extends BaseAdapter{

		private ArrayList<SomeAppInfo> mDataList;
		private LayoutInflater  mInflater;
		private Context mContext;
		private MedicAppLication appLication;

		public SomeAppAdapter(Context context){
			mContext = context;
			mDataList = new ArrayList<SomeAppInfo>();
			mInflater = LayoutInflater.from(context);
			appLication = (MedicAppLication)context.getApplicationContext();
		}

		/**
		 * Clearing, then copying, then notifying means the ListView redraws showing only the new
		 * list.
		 */
		public void addAll(ArrayList<SomeAppInfo> temp){
			mDataList.clear();
			mDataList.addAll(temp);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SomeAppHolder holder = null;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its child views are cached in a holder stored as its tag. Recycled rows reuse that
			// holder.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.someapp_item, null);
				holder = new SomeAppHolder();
				holder.nameTextView =(TextView)convertView.findViewById(R.id.sp_name);
				holder.desTextView=(TextView)convertView.findViewById(R.id.sp_desc);
				holder.imageView=(ImageView)convertView.findViewById(R.id.sp_image);
				holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.sp_item_bg);
				convertView.setTag(holder);
			}else{
				holder=(SomeAppHolder)convertView.getTag();
			}
			// Even positions get sp_bg_1 and odd ones get sp_bg_2; for example, rows 0 and 2 share
			// one color and row 1 gets the other. The color is set on every call because a
			// recycled row keeps its old one.
			if(position%2==0){  
				holder.bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.sp_bg_1));  
			}else {  
				holder.bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.sp_bg_2));  
			} 
			SomeAppInfo info = mDataList.get(position);
			holder.desTextView.setText(info.getDesc());
			holder.nameTextView.setText(info.getName());
			
			final String imageUrl = info.getIcon();

			final ImageView imageView = holder.imageView;
			if(imageUrl==null || imageUrl.equals("")){
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.imageView.setVisibility(View.VISIBLE);
				// The tag records the URL this view now wants. When the view is recycled for
				// another row its tag changes, so the callback below drops a bitmap for the URL it
				// used to show.
				imageView.setTag(imageUrl);
	            Bitmap image = appLication.getAsyncImageLoader().loadBitmapForView(mContext,imageUrl, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
							String url = (String)imageView.getTag();
							if(url.equals(imageUrl)){
								imageView.setImageBitmap(bitmap);
							}
					}
				});
				// A non-null return is shown at once; when it is null, only the callback can set
				// the bitmap.
				if(image!=null){
					imageView.setImageBitmap(image);
				}
			}
			return convertView;
		}

		
		/**
		 * The holder keeps a row's child views so that getView skips findViewById on recycled
		 * rows.
		 */
		class SomeAppHolder
		{
			TextView  nameTextView;
			TextView desTextView;
			ImageView imageView;
			LinearLayout  bgLayout;
		}
	}
}
