/*
 * Lists journal articles fetched from the forum web service and opens the article detail screen
 * for a tapped row. The intent picks the query: type 1 lists one journal's articles by journalID,
 * type 2 lists a column by column type. The fetch runs on a worker thread while a progress dialog
 * shows. Parsed News objects are posted to a Handler, which dismisses the dialog, appends them to
 * the list backing the adapter and refreshes it.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.QiKanAdapter;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiKanAcitivity extends Activity
{

	private ListView listView;
	private QiKanAdapter mAdapter;
	private List<News> qikanList;
	/**
	 * Read from "qikanpagetype" with default 0; initThread sends a request only for 1 or 2, so
	 * with any other value no message arrives and the dialog stays until onDestroy.
	 */
	private int QIKAN_TYPE;
	/**
	 * NewsType and journalID stay null when their extra is missing or empty, and are then put into
	 * the request map as null.
	 */
	private String NewsType;
	private String journalID;
	/**
	 * Never changed, so only the first page of up to 20 articles is requested.
	 */
	private int pageNO = 1;
	private String pageSize = "20";
	private ImageView headerImageView;
	private CustomProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qikan_layout);
		dealIntent();
		initTitleBar();
		initListView();
		// Shown before the thread starts, so the handler's stopProgressDialog call always finds it
		// to dismiss.
		startProgressDialog();
		initThread();
	}

	private void dealIntent()
	{
		Intent intent = getIntent();
		QIKAN_TYPE = intent.getIntExtra("qikanpagetype", 0);
		String columnType = intent.getStringExtra("columntype");
		if (columnType != null && !columnType.equals(""))
		{
			NewsType = columnType;
		}
		String jId = intent.getStringExtra("journalID");
		if (jId != null && !jId.equals(""))
		{
			journalID = jId;
		}
	}

	private void initTitleBar()
	{
		View headervView = findViewById(R.id.qikan_header);
		// title textview
		TextView mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);

		// header imageview
		ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.VISIBLE);
		// right button
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initListView()
	{
		listView = (ListView) findViewById(R.id.qikan_listview);
		headerImageView = new ImageView(this);
		qikanList = new ArrayList<News>();
		// The adapter holds the same list instance that the handler appends to, which is why
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new QiKanAdapter(this, qikanList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				Intent intent = new Intent(QiKanAcitivity.this, AriticleDetailsActivity.class);
				// No header view is added to the list, so the clicked position indexes qikanList
				// directly.
				intent.putExtra("newsid", qikanList.get(arg2).getId());
				intent.putExtra("newstime", qikanList.get(arg2).getCreateDate());
				intent.putExtra("newstitle", qikanList.get(arg2).getTitle());
				intent.putExtra("newsdes", qikanList.get(arg2).getListinfo());
				startActivity(intent);
			}
		});
	}

	private void initThread()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (QIKAN_TYPE == 1)
					{
						getTypeQiData();
					} else if (QIKAN_TYPE == 2)
					{
						getTypeZhouKanData();
					}
				} catch (Exception e)
				{
					// Catches what getTypeZhouKanData throws outside its own try, such as a failed
					// trim of the reply.
					handler.sendEmptyMessage(MESSAGE_KAN_ERROR);
				}
			}
		}.start();

	}

	/**
	 * Both fetch methods send only the MESSAGE_KAN codes; the handler treats the QI codes the same
	 * way.
	 */
	private final int MESSAGE_KAN_OK = 1;
	private final int MESSAGE_KAN_ERROR = 2;
	private final int MESSAGE_QI_OK = 3;
	private final int MESSAGE_QI_ERROR = 4;

	Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			// Every message, success or error, dismisses the dialog first.
			stopProgressDialog();
			switch (msg.what)
			{
				case MESSAGE_KAN_OK:
					List<News> tempList = (List<News>) msg.obj;
					// Results are appended to what is already listed rather than replacing it.
					qikanList.addAll(tempList);
					mAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_KAN_ERROR:
					Toast.makeText(QiKanAcitivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_QI_OK:
					List<News> tempLists = (List<News>) msg.obj;
					qikanList.addAll(tempLists);
					mAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_QI_ERROR:
					Toast.makeText(QiKanAcitivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};

	private void getTypeQiData()
	{
		try
		{
			List<News> newlist = new ArrayList<News>();
			Map<String, String> params = new HashMap<String, String>();
			params.put("journalID", journalID);
			params.put("pageNO", pageNO + "");
			params.put("pageSize", pageSize);
			String info = HttpObject.sendPostRequest(Cache.ip+
					"/MedicalForum/WebService.asmx/GetArticleListForJournalToJSON",
					params, "utf-8");
			// A reply equal to this text is taken as a connection failure without parsing; the
			// type 2 fetch has no such check and relies on the trim or the JSON parse throwing.
			if (!info.equals("连接失败"))
			{
				// Same fixed trim as elsewhere: the first 81 and the last 9 characters are dropped
				// before parsing the array.
				info = info.substring(81, info.length() - 9);
				JSONArray jsonArray = new JSONArray(info);
				for (int i = 0; i < jsonArray.length(); i++)
				{
					// getString throws when a key is absent rather than returning null, so one
					// article lacking any of these keys fails the whole page through the catch
					// below.
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					News news = new News();
					if (jsonObject2.getString("Title") != null)
						news.setTitle(jsonObject2.getString("Title"));
					if (jsonObject2.getString("Introduction") != null)
						news.setListinfo(jsonObject2.getString("Introduction"));
					if (jsonObject2.getString("ArticleID") != null)
						news.setId(jsonObject2.getString("ArticleID"));

					if (jsonObject2.getString("IssueDate") != null)
						news.setCreateDate(jsonObject2.getString("IssueDate"));
					if (jsonObject2.getString("ArticleNumber") != null)
						news.setArtNo(jsonObject2.getString("ArticleNumber"));
					newlist.add(news);
				}
				Message msg = Message.obtain(handler);
				msg.what = MESSAGE_KAN_OK;
				msg.obj = newlist;
				handler.sendMessage(msg);
			} else
			{
				handler.sendEmptyMessage(MESSAGE_KAN_ERROR);
			}

		} catch (Exception e)
		{
			handler.sendEmptyMessage(MESSAGE_KAN_ERROR);
			e.printStackTrace();
		}
	}

	private void getTypeZhouKanData()
	{
		// Parses the same fields as getTypeQiData plus "EditorEmail", and queries by column type
		// instead of journal.
		List<News> newlist = new ArrayList<News>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnType", NewsType);
		params.put("pageNO", pageNO + "");
		params.put("pageSize", pageSize);
		String info = HttpObject.sendPostRequest(Cache.ip+
				"/MedicalForum/WebService.asmx/GetArticleListToJSON", params,
				"utf-8");
		// Outside the try, so a short reply throws into initThread's catch, which also sends
		// MESSAGE_KAN_ERROR.
		info = info.substring(81, info.length() - 9);
		JSONArray jsonArray;
		try
		{
			jsonArray = new JSONArray(info);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				News news = new News();
				if (jsonObject2.getString("Title") != null)
					news.setTitle(jsonObject2.getString("Title"));
				if (jsonObject2.getString("ArticleID") != null)
					news.setId(jsonObject2.getString("ArticleID"));
				if (jsonObject2.getString("Introduction") != null)
					news.setListinfo(jsonObject2.getString("Introduction"));
				if (jsonObject2.getString("ArticleID") != null)
					news.setId(jsonObject2.getString("ArticleID"));
				if (jsonObject2.getString("IssueDate") != null)
					news.setCreateDate(jsonObject2.getString("IssueDate"));
				if (jsonObject2.getString("ArticleNumber") != null)
					news.setArtNo(jsonObject2.getString("ArticleNumber"));
				if (jsonObject2.getString("EditorEmail") != null)
					news.setEmail(jsonObject2.getString("EditorEmail"));

				newlist.add(news);
			}
			Message msg = Message.obtain(handler);
			msg.what = MESSAGE_KAN_OK;
			msg.obj = newlist;
			handler.sendMessage(msg);
		} catch (Exception e)
		{
			handler.sendEmptyMessage(MESSAGE_KAN_ERROR);
		}
	}
	
	/**
	 * 加载中对话框
	 */
	private void startProgressDialog()
	{
		// stopProgressDialog nulls pd, so each start after a stop builds a fresh dialog.
		if (pd == null)
		{
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}

		pd.show();
	}

	/**
	 * 结束加载对话框
	 */
	private void stopProgressDialog()
	{
		if (pd != null)
		{
			pd.dismiss();
			pd = null;
		}
	}

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	};

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	};

	protected void onDestroy()
	{
		// Dismisses a dialog still showing when no reply arrived before the activity is destroyed.
		stopProgressDialog();
		super.onDestroy();
	};
}
