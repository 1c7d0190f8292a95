/*
 * Binds a list of Discuss comments to rows that show name, text, time and like count, and lets the
 * user like a comment. A click first checks locally for a self-like or a repeat like. initThread
 * then posts on a background thread to one of two web service endpoints, chosen by mCommentType.
 * The reply comes back through the handler field, which updates the Discuss model, while a
 * ZanCallback posted to the same handler raises the visible count if the row still shows that
 * position. A successful like also sends a points request carrying actionType.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.Discuss;
import hbyc.china.medical.util.ViewCache;
import hbyc.china.medical.view.R;
import hbyc.sinov.net.HttpObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表界面
 */
public class DiscussListAdapter extends BaseAdapter {
	private Context context;
	private List<Discuss> discusses;
	private ListView listView;
	private String mCommentType;
	/**
	 * Holds the logged-in user: the int "uid" feeds the self-like check and the points request,
	 * while the string "id" goes into both like requests.
	 */
	private SharedPreferences sp;
	/**
	 * 会员积分类型
	 */
	private int actionType = 4;
	

	public DiscussListAdapter(List<Discuss> discuss, Context con,
			ListView listView, String commentType) {
		this.context = con;
		this.discusses = discuss;
		this.listView = listView;
		this.mCommentType = commentType;
		sp = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	/**
	 * 刷新评论列表
	 * @param news
	 */
	public void addNews(List<Discuss> news) {
		// Appends rather than replaces, so paged loads build up in the same list object the
		// adapter was given.
		discusses.addAll(news);
		notifyDataSetChanged();
	}

	public int getCount() {
		return discusses.size();
	}

	public Object getItem(int position) {
		return discusses.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 评论列表适配器
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (view == null) {
			view = mInflater.inflate(R.layout.discuss_list_item, null);
			ViewCache vc = new ViewCache(view);
			view.setTag(vc);
		} else {
			ViewCache vc = (ViewCache) view.getTag();
		}

		final int index = position;
		final Discuss discuss = discusses.get(position);
		TextView disname = (TextView) view.findViewById(R.id.tv_duscuss_name);
		disname.setText(discuss.getDisname());

		TextView disintro = (TextView) view.findViewById(R.id.tv_discuss_intro);
		disintro.setText(discuss.getDisintro());

		TextView distime = (TextView) view.findViewById(R.id.tv_discuss_time);
		distime.setText(discuss.getDistime());
		
		final TextView tv_zan = (TextView)view.findViewById(R.id.tv_zan);
		// The count shown comes from the model, so once the handler raises zannum, any later
		// rebind shows the new value.
		tv_zan.setText(discuss.getZannum());
		final Button btn_zan =(Button) view.findViewById(R.id.btn_zan);
		// The tag records which position this row shows now; a recycled row overwrites it, and
		// zanOkCallBack relies on that to ignore stale rows.
		btn_zan.setTag(index);
		btn_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// uid defaults to 0 when it is not stored; the test compares trimmed strings, so a
				// userId of " 12" matches uid 12.
				if (discuss.getUserId().trim().equals(String.valueOf(sp.getInt("uid",0)))) {
					Toast.makeText(context, "亲...自己不能赞自己的哦", Toast.LENGTH_SHORT).show();
				}else if (discuss.getIsGood().equals("1")) {
					Toast.makeText(context, "您已经赞过了，不能再赞咯！", Toast.LENGTH_SHORT).show();
				}else {
					initThread(index,new ZanCallback() {
						@Override
						public void zanOkCallBack(int index) {
							int btn_position = (Integer)btn_zan.getTag();
							// Example: the user likes position 3, and the row is recycled to
							// position 7 before the reply arrives; the tag is then 7, so position
							// 7's count is left untouched.
							if (btn_position == index) {
								int zan = Integer.parseInt(tv_zan.getText().toString());
								zan = zan+1;
								tv_zan.setText(String.valueOf(zan));
							}
						}
					});
				}
			}
		});
		return view;
	}
	
	public interface ZanCallback{
		void zanOkCallBack(int index);
	}
	
	/**
	 * 发送点赞请求
	 * @param index 赞的item的position
	 */
	private void initThread(final int index,final ZanCallback callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					String parseUrl = "";
					String info="";
					// Any other comment type leaves info empty, so the substring below throws and
					// the catch shows the server error toast.
					if (mCommentType.equals("comment_type_article")) {
						parseUrl = Cache.ip + "/MedicalForum/WebService.asmx/ArticleCommentAddGoodTimes";
						info = HttpObject.sendPostRequest(parseUrl, getParams(index), "utf-8");
					}else if (mCommentType.equals("comment_type_news")) {
						parseUrl = Cache.ip + "/MedicalForum/WebService.asmx/NewsCommentAddGoodTimes";
						info = HttpObject.sendPostRequest(parseUrl, getParamsNews(index), "utf-8");
					}
					if (info.equals("连接失败")) {
						handler.sendEmptyMessage(0);
					} else {
						// Keeps the result code by dropping a fixed 81 leading and 9 trailing
						// characters; a shorter reply throws into the catch.
						String result = info.substring(81, info.length() - 9);
						Message message = new Message();
						message.obj = result;
						message.arg1 = index;
						message.what = 1;
						// This message is queued before the post below, so case 1 updates the
						// model before zanOkCallBack changes the TextView.
						handler.sendMessage(message);
						if (result.equals("1")) {	//添加积分
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									callback.zanOkCallBack(index);
								}
							});
							// Sent on this background thread only after a "1" result; its reply is
							// not read.
							HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/UserPointAdd", getParamAddPoint(), "UTF-8");
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(10);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the adapter. The
	 * Toasts and the posted callback run there, which means the adapter must be created on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String result = (String) msg.obj;
				// Only "1" counts as success. Example: zannum "5" becomes "6" and isGood becomes
				// "1", so a later click shows the already-liked toast.
				if (result.equals("1")) {
					Toast.makeText(context, "赞成功！", Toast.LENGTH_SHORT).show();
					int index = msg.arg1;
					Discuss discuss = discusses.get(index);
					int num = Integer.parseInt(discuss.getZannum());
					discuss.setZannum(String.valueOf(num+1));
					discuss.setIsGood("1");
				}
				break;
			case 10:
				Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};


	/**
	 * 组合上传数据的请求参数
	 * @param index
	 * @return 请求参数
	 */
	private Map<String, String> getParams(int index) {
		Discuss discuss = (Discuss) getItem(index);
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleCommentID",discuss.getArticleCommentID());
		params.put("userID", sp.getString("id", ""));
		return params;
	}
	
	/**
	 * 组合上传数据的请求参数
	 * @param index
	 * @return 请求参数
	 */
	private Map<String, String> getParamsNews(int index) {
		Discuss discuss = (Discuss) getItem(index);
		Map<String, String> params = new HashMap<String, String>();
		// Sends the same getArticleCommentID value, but under the news key.
		params.put("newsCommentID",discuss.getArticleCommentID());
		params.put("userID", sp.getString("id", ""));
		return params;
	}
	
	/**
	 * 用于添加积分的请求参数
	 * @return 请求参数
	 */
	private Map<String, String> getParamAddPoint() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("actionType", actionType+"");
		// uid falls back to 999 here, unlike the 0 default in the self-like check.
		params.put("userID", sp.getInt("uid", 999)+"");
		return params;
	}

}
