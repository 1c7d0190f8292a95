/*
 * Lists the articles of one column, named by the "lanmuname" intent extra, and opens an article's
 * details on tap. onCreate shows a progress dialog and starts initThread. That thread posts the
 * column name, page 1 and page size 30 to the web service, cuts the JSON array out of the reply
 * and parses it into Athor objects. The result returns to handler on the main thread. MESSAGE_OK
 * appends the items to dataList and refreshes the adapter, while any exception sends MESSAGE_ERROR
 * and a toast. Both paths close the dialog first.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.AthorListAdapter;
import hbyc.china.medical.domain.Athor;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LamuDetailsActivity extends Activity
{

	private ListView lamuList;
	private List<Athor> dataList;
	private AthorListAdapter mAdapter;
	private CustomProgressDialog pd = null;
	/**
	 * Only page 1 is ever requested, since nothing in this class changes pageNO.
	 */
	private int pageNO = 1;
	/**
	 * Sent as a string parameter, asking for up to 30 articles.
	 */
	private String pageSize = "30";
	private String lamuType;
	private final int MESSAGE_OK = 1;
	private final int MESSAGE_ERROR = 2;
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			// Closed before the switch so the dialog ends on both success and error.
			stopProgressDialog();
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MESSAGE_OK:
				// The worker thread builds this list and does not touch it after sending, so every
				// change to dataList happens on the main thread. An empty list adds nothing and
				// shows no toast.
				List<Athor> tempList = (List<Athor>) msg.obj;
				for (Athor athor : tempList)
				{
					dataList.add(athor);
				}
				mAdapter.notifyDataSetChanged();
				break;

			case MESSAGE_ERROR:
				Toast.makeText(LamuDetailsActivity.this, "没有相关内容", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lamu);
		dealIntent();
		initTitleBar();
		lamuList = (ListView) findViewById(R.id.list_lanmuinfonews);
		startProgressDialog();
		// The worker starts before dataList and mAdapter exist. This works because handler runs on
		// the main thread, and only after onCreate returns.
		initThread();
		dataList = new ArrayList<Athor>();
		mAdapter = new AthorListAdapter(dataList, LamuDetailsActivity.this,lamuList);
		lamuList.setAdapter(mAdapter);
		lamuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				Intent intent = new Intent(LamuDetailsActivity.this, AriticleDetailsActivity.class);
				// Passes the tapped article's id, date, title and introduction to
				// AriticleDetailsActivity as extras.
				intent.putExtra("newsid", dataList.get(position).getArticleid());
				intent.putExtra("newstime", dataList.get(position).getArticlrCreatDate());
				intent.putExtra("newstitle", dataList.get(position).getArticlename());
				intent.putExtra("newsdes", dataList.get(position).getArtInfo());
				LamuDetailsActivity.this.startActivity(intent);
			}
		});
	}

	private void dealIntent()
	{

		String lanmuName = getIntent().getStringExtra("lanmuname");
		if (lanmuName != null)
		{
			// If the extra is missing, lamuType stays null and goes into the request as the
			// columnName value.
			lamuType = lanmuName;
			Log.i("lamuType",lamuType);
		}
	}

	private void initTitleBar()
	{

		View headervView = findViewById(R.id.lanmu_details_header);
		TextView mTitleView = (TextView) headervView
				.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);
		ImageView imageView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		imageView.setVisibility(View.VISIBLE);
		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);

		Drawable drawable = this.getResources().getDrawable(
				R.drawable.top_back_bg);
		Button leftButton = (Button) headervView
				.findViewById(R.id.top_btn_left);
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

	private void initThread()
	{

		new Thread()
		{

			public void run()
			{

				super.run();
				try
				{
					List<Athor> newlist = new ArrayList<Athor>();
					String info = HttpObject
							.sendPostRequest(Cache.ip
									+ "/MedicalForum/WebService.asmx/GetArticlesByColumnName",
									getParams_2(), "utf-8");
					// 去掉响应外层的XML包装，只留下JSON数组
					String jsonText = info.substring(81, info.length() - 9);
					JSONArray jsonArray = new JSONArray(jsonText);
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// opt returns the element, which is cast to JSONObject. An element that is
						// not an object throws ClassCastException, caught below.
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						Athor news = new Athor();
						// getString throws when a key is absent. So one article missing any of
						// these four fields fails the whole page with MESSAGE_ERROR.
						if (jsonObject.getString("Title") != null)
						{
							news.setArticlename(jsonObject.getString("Title"));
						}
						if (jsonObject.getString("ArticleID") != null)
						{
							news.setArticleid(jsonObject.getString("ArticleID"));
						}
						if (jsonObject.getString("Introduction") != null)
						{
							news.setArtInfo(jsonObject.getString("Introduction"));
						}
						if (jsonObject.getString("IssueDate") != null)
						{
							news.setArticlrCreatDate(jsonObject.getString("IssueDate"));
						}
						newlist.add(news);
					}
					Message msg = Message.obtain(handler);
					msg.what = MESSAGE_OK;
					msg.obj = newlist;
					handler.sendMessage(msg);
				} catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(MESSAGE_ERROR);
				}
			}
		}.start();

	}

	private void startProgressDialog()
	{

		if (pd == null)
		{
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}

	private void stopProgressDialog()
	{

		if (pd != null)
		{
			pd.dismiss();
			// Clearing pd lets a later startProgressDialog build a new dialog.
			pd = null;
		}
	}

	private Map<String, String> getParams_2()
	{

		Map<String, String> params = new HashMap<String, String>();
		// Builds the web service parameters, with pageNO turned into a string, so 1 becomes "1".
		params.put("columnName", lamuType);
		params.put("pageNO", pageNO + "");
		params.put("pageSize", pageSize);
		return params;
	}

	protected void onResume()
	{

		super.onResume();
		// Pairs with the onPause calls below, so both analytics agents see each visible period.
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}

	protected void onPause()
	{

		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}
}
