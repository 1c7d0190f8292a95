/*
 * Lists the user's saved favourites from DBHelper. Data is reloaded every time the activity
 * resumes: CacheTask reads the database, and the result reaches collectHandler, which refreshes
 * collectList and the adapter together. A tap opens the matching detail screen according to the
 * item's type. A long press records the position in posi and opens a dialog to delete or share
 * that item. collectList must stay in the same order as the adapter, because posi indexes both.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.CollectAdapter;
import hbyc.china.medical.domain.CollectItem;
import hbyc.china.medical.util.DBHelper;
import hbyc.china.medical.util.NetUtil;
import hbyc.china.medical.util.ShareTool;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity {
	private ListView listview;
	private AlertDialog.Builder builder;// 创建alerdialog对象
	/**
	 * Option labels for the long-press dialog; innitBuild treats index 0 as delete and indices 1
	 * to 3 as share.
	 */
	private String[] shareTitle = null;
	private CollectAdapter mAdapter;
	/**
	 * Set by the long-press listener just before the dialog opens, and read when an option is
	 * chosen.
	 */
	private int posi;
	private DBHelper dbHelper;
	/**
	 * Mirrors the adapter's rows, so the dialog can reach the pressed item by posi.
	 */
	private List<CollectItem> collectList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_layout);
		dbHelper = new DBHelper(this);
		collectList = new ArrayList<CollectItem>();
		shareTitle = getResources().getStringArray(
				R.array.collect_share_type);
		initTitleBar();
		initListView();
	}

	private void initTitleBar() {
		View headervView = findViewById(R.id.collect_header);
		TextView mTitleView = (TextView) headervView
				.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);

		ImageView mHeaderView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.VISIBLE);
		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);

		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setVisibility(View.GONE);
	}

	private void initListView() {

		listview = (ListView) findViewById(R.id.list_collect);
		mAdapter = new CollectAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				CollectItem collectItem = (CollectItem)(mAdapter.getItem(position));
				final int type = collectItem.getType();
				// Types other than article and news ignore the tap. Both screens receive the same
				// four extras.
				if( type == DBHelper.TYPE_ARTICLE ){
					Intent intent = new Intent(CollectActivity.this,
							AriticleDetailsActivity.class);  
					intent.putExtra("newsid", collectItem.getSourceId());
					intent.putExtra("newstime", collectItem.getSourceTime());
					intent.putExtra("newstitle", collectItem.getTitle());
					intent.putExtra("newsdes", collectItem.getDescription());
					startActivity(intent);

				} else if (type == DBHelper.TYPE_NEWS) {
					Intent intent = new Intent(CollectActivity.this,
							NewsDetaildActivity.class);
					intent.putExtra("newsid", collectItem.getSourceId());
					intent.putExtra("newstime", collectItem.getSourceTime());
					intent.putExtra("newstitle", collectItem.getTitle());
					intent.putExtra("newsdes", collectItem.getDescription());
					startActivity(intent);
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				posi = position;
				innitBuild();
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means deletions or additions made on other screens show up on return.
		loadCollectData();
		
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}
	
	private void loadCollectData() {
		new CacheTask().execute();
	}

	public void innitBuild() {
		builder = new AlertDialog.Builder(CollectActivity.this);
		builder.setTitle("收藏与分享");
		builder.setItems(shareTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					try {
						// The row is deleted by its sourceId before it is removed from the list.
						// If either step throws, the break skips the adapter update and the
						// success toast.
						dbHelper.deleteCollectById(collectList.get(posi).getSourceId());
						collectList.remove(posi);
					} catch (Exception e) {
						Toast.makeText(CollectActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
						break;
					}
					mAdapter.updateCollect(collectList);
					Toast.makeText(CollectActivity.this, "删除成功！", Toast.LENGTH_SHORT)
					        .show();
					break;
				// All three share options take the same path; the same title and description go
				// both to the weibo text and to ShareTool.
				case 1:
				case 2:
				case 3:
					String weiboContent = NetUtil.generateWBString(
							collectList.get(posi).getTitle(),
							collectList.get(posi).getDescription(), null);
					ShareTool share = new ShareTool(CollectActivity.this,weiboContent);
					share.setShareTool(collectList.get(posi).getTitle(),
						    collectList.get(posi).getDescription(), null);
					share.share();
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back is consumed here and handed to MedicAppLication.exit instead of closing only
			// this screen.
			MedicAppLication.exit(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// The helper is closed here after CacheTask and the delete action have used it; it is
		// created once in onCreate.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Message codes that CacheTask sends to collectHandler.
	 */
	private final int MESSAGE_CACHED = 100;
	private final int MESSAGE_ERRROR = 101;
	
	Handler collectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_CACHED :
				List<CollectItem> collect = (ArrayList<CollectItem>)msg.obj;
				// The list is refilled in place rather than replaced, and the adapter is reloaded
				// from the same data, keeping posi valid for both.
				collectList.clear();
				collectList.addAll(collect);
				mAdapter.clearCollect();
				mAdapter.addCollect(collect);
				break;
			case MESSAGE_ERRROR :
				// This toast appears only when loading threw an exception; an empty favourites
				// table produces an empty list and no toast.
				Toast.makeText(CollectActivity.this, "您还没有收藏！", Toast.LENGTH_SHORT).show();
			break;
			}
			
		}
	};

	/**
	 * Reads every favourite row off the main thread and returns them in cursor order.
	 */
	class CacheTask extends AsyncTask<Void, Integer, List<CollectItem>> {
		
		private String errorString = null;

		public CacheTask() {
		}

		@Override
		protected List<CollectItem> doInBackground(Void... params) {
			List<CollectItem> collect = new ArrayList<CollectItem>();
			try {
				Cursor cursor = dbHelper.getCollected();
				if( cursor != null) {
					int count = cursor.getCount();
					// A cursor with zero rows skips the loop, so the result stays an empty list.
					if( count != 0 && cursor.moveToFirst() ) {
						do {
							CollectItem item = new CollectItem();
							// getColumnIndex returns -1 for a column that does not exist, and the
							// read that follows then throws into the catch below.
							item.setSourceId(cursor.getString(cursor.getColumnIndex("sourceid")));
							item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
							item.setSourceTime(cursor.getString(cursor.getColumnIndex("sourceTime")));
							item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
							item.setCreatTime(cursor.getString(cursor.getColumnIndex("createTime")));
							item.setType(cursor.getInt(cursor.getColumnIndex("type")));
							collect.add(item);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				
			} catch (Exception e) {
				// Rows read before the exception stay in collect and are still returned.
				errorString = e.getMessage();
			}
			return collect;
		}

		@Override
		protected void onPostExecute(List<CollectItem> result) {
			
			// On error, the error message is queued before the result, so the toast shows and the
			// list is then still replaced with whatever rows were read.
			if( errorString != null ) {
				collectHandler.sendEmptyMessage(MESSAGE_ERRROR);
			}
			Message resultMessage = new Message();
			resultMessage.obj = result;
			resultMessage.what = MESSAGE_CACHED;
			collectHandler.sendMessage(resultMessage);

			super.onPostExecute(result);
		}

	}
}
