/*
 * Shows journal covers in a 3D gallery. onCreate binds the buttons, shows a progress dialog and
 * starts a background thread. That thread posts pageNO and pageSize to the journal-list service,
 * trims the reply, parses it as a JSON array of Cover objects and passes the list to the handler
 * on the main thread. The handler always dismisses the dialog; on message 1 it builds the
 * ThreeDAdapter and shows the selected cover's issue date in qikan. The five lower buttons each
 * store a different value through Cache.user.setSZ and then open MainTabActivity.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.WheelView;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.Cover;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CovershowActivity extends Activity {
	private RelativeLayout wheel1,wheel2;
	private Button totop,zhuanfa,collect,fullscreen,tobottom,dianp;
	private GalleryFlow galleryFlow;
	private WheelView country;
	private Boolean wheelvis=false;  
	private TextView qikan;
	private List<Cover> coverslist;
	private String pageSize="10";
	private int pageNO=1;
	/**
	 * Built from Cache.ip when the activity object is constructed, so a later change to Cache.ip
	 * does not reach this instance.
	 */
	private String path=Cache.ip + "/MedicalForum/WebService.asmx/GetJournalListToJSON";
	private CustomProgressDialog pd = null;
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.covershow);	
        wheel1=(RelativeLayout)findViewById(R.id.wheel_tittle1);
        wheel2=(RelativeLayout)findViewById(R.id.wheel_tittle2);
        totop=(Button)findViewById(R.id.bt_fmtop);
        zhuanfa=(Button)findViewById(R.id.bt_fmzhuanfa);
        collect=(Button)findViewById(R.id.bt_fmcollect);
        fullscreen=(Button)findViewById(R.id.bt_fmfuscreen);
        tobottom=(Button)findViewById(R.id.bt_fmtobuttom);
        galleryFlow=(GalleryFlow)findViewById(R.id.Gallery3d);
        qikan=(TextView)findViewById(R.id.tv_fmdpatice);
        totop.setOnClickListener(new OwnClickListener()); 
        zhuanfa.setOnClickListener(new OwnClickListener()); 
        collect.setOnClickListener(new OwnClickListener()); 
        fullscreen.setOnClickListener(new OwnClickListener());
        tobottom.setOnClickListener(new OwnClickListener());
        Button back=(Button)findViewById(R.id.bt_fengmianback);
        back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
        // The dialog is shown before the thread starts, so the handler, which dismisses it on any
        // message, has one to close.
        startProgressDialog();
        initThread();
        galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });
	}
	private void initThread(){
		new Thread(){ 
			public void run() {
				super.run();
				try {
				        //封装为Cover类
					List<Cover> coverlist=new ArrayList<Cover>();						
					String info=HttpObject.sendPostRequest(path, getParams_2(), "utf-8");
					// Keeps only the text from index 81 up to nine characters before the end, and
					// that text is parsed as JSON. A reply of 90 characters or fewer ends in the
					// catch below, either from substring or from parsing the empty remainder.
					String info2= info.substring(81, info.length()-9);
					Log.i("info2", info2);
					JSONArray jsonArray=new JSONArray(info2);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject  jsonObject=(JSONObject)jsonArray.opt(i);	
						Cover cover=new Cover();
						// getString throws JSONException when a key is missing, so one cover
						// without these keys stops the whole list and sends message 2.
						if(jsonObject.getString("ImageUrl")!=null){
						cover.setImageUrl(jsonObject.getString("ImageUrl"));
						}
						if(jsonObject.getString("IssueDate")!=null){
						cover.setData(jsonObject.getString("IssueDate"));
						}
						if(jsonObject.getString("IssueNO")!=null){
						cover.setDataNO(jsonObject.getString("IssueNO"));
						}
						if(jsonObject.getString("JournalID")!=null){
						cover.setJournalID(jsonObject.getString("JournalID"));
						}					
						coverlist.add(cover);
						Log.i("GC", "ImageUrl"+jsonObject.getString("ImageUrl"));
					}
					 // Message.obtain(handler) ties the message to this handler; what 1 with the
					 // list as obj is the only case the handler turns into gallery content.
					 Message msg = Message.obtain(handler);
					 msg.what =1;
					 msg.obj=coverlist;
					 handler.sendMessage(msg);
				} catch(Exception e){
					// Any message closes the progress dialog; only 1 shows covers.
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * In this class pageNO stays 1 and pageSize stays "10", so only the first ten journals are
	 * requested.
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
	    params.put("pageNO", String.valueOf(pageNO));
	    params.put("pageSize",pageSize);
		return params;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The list is kept in a field because the selection listener below reads it by
				// position each time the selected item changes.
				coverslist=(List<Cover>)msg.obj;
				ThreeDAdapter adapter=new ThreeDAdapter(CovershowActivity.this, coverslist,galleryFlow);
		        galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
		            @Override 
		            public void onItemSelected(AdapterView<?> parent, View view, 

		            int position, long id) { 
		            	 // Position indexes the same list the adapter was built from, so the text
		            	 // shown is that cover's IssueDate.
		            	 qikan.setText(coverslist.get(position).getData()); 
		            } 

		            @Override 
		            public void onNothingSelected(AdapterView<?> parent) { 
		            } 
		        }); 
		        galleryFlow.setAdapter(adapter);
			    galleryFlow.setSpacing(3); 
			    galleryFlow.setSelection(1); 
				break;
			}
		};
	};
	
	
	/**
	 * Reuses a dialog that is still open; stopProgressDialog nulls pd, so each load after a
	 * dismissal creates a fresh dialog.
	 */
	private void startProgressDialog() {
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}  
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}
	private class OwnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// All five buttons open the same MainTabActivity and differ only in the value stored
			// in Cache.user: 0 for top, 1 for zhuanfa, 2 for fullscreen, 3 for collect and 4 for
			// tobottom.
			Intent intent = new Intent(CovershowActivity.this, MainTabActivity.class);
			switch(v.getId()){
			case R.id.bt_fmtop:
				Cache.user.setSZ(0);
				break;
			case R.id.bt_fmzhuanfa:
				Cache.user.setSZ(1);
				break;
			case R.id.bt_fmfuscreen:
				Cache.user.setSZ(2);
				break;
			case R.id.bt_fmcollect:
				Cache.user.setSZ(3);
				break;
			case R.id.bt_fmtobuttom:
				Cache.user.setSZ(4);
				break;
			}
			 startActivity(intent);
		}
	}

	
}
