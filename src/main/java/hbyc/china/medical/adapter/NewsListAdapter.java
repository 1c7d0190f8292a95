/*
 * Binds News items to rows showing an HTML-rendered title, a summary, an optional date and an
 * optional header image, and colors the text by unread state. update, clear, addNews and
 * updateNews change the list passed in, in place, and each ends with notifyDataSetChanged. Images
 * come from the application's AsyncImageLoader. The ImageView's tag holds the URL it should
 * display, so a late callback for a recycled row is dropped.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hbyc.china.medical.dataservice.AsyncImageLoader;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.view.MedicAppLication;
import hbyc.china.medical.view.R;

import java.util.List;

/**
 * 新闻列表页适配器
 */
public class NewsListAdapter extends BaseAdapter {
	private List<News> newslist;
	private Context context;
	private LayoutInflater mInflater;
	MedicAppLication appLication;

	public NewsListAdapter(List<News> newslist, Context con, ListView listView) {
		this.context = con;
		this.newslist = newslist;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application object must be a MedicAppLication, or this cast throws.
		appLication = (MedicAppLication) context.getApplicationContext();
	}

	/**
	 * Sets the unread flag on item pos; a null list skips the change but still refreshes.
	 */
	public void update(boolean value, int pos) {
		if (null != newslist) {
			newslist.get(pos).setUnread(value);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		newslist.clear();
		notifyDataSetChanged();
	}

	public void addNews(List<News> news) {
		newslist.addAll(news);
		notifyDataSetChanged();
	}

	/**
	 * 刷新所有列表项
	 * @param news 刷新的数据
	 */
	public void updateNews(List<News> news) {
		// Clearing and re-adding keeps the same list object instead of replacing the reference.
		newslist.clear();
		newslist.addAll(news);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newslist.size();
	}

	@Override
	public Object getItem(int position) {
		return newslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 给适配器添加视图
	 * @param position 条目的索引号
	 * @param view 条目对应的视图
	 * @param parent 
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (null == view) {
			view = mInflater.inflate(R.layout.newslist_item, null);
			holder = new Holder();
			holder.newtitle = (TextView) view.findViewById(R.id.newitem_title);
			holder.newintro = (TextView) view.findViewById(R.id.newitem_info);
			holder.createDate = (TextView)view.findViewById(R.id.newItem_createDate);
			holder.headerImage = (ImageView)view.findViewById(R.id.news_header_image);
			view.setTag(holder);
		} else {
			holder = (Holder)view.getTag();
		}
		// Html.fromHtml turns markup in the title into styled text.
		holder.newtitle.setText(Html.fromHtml(newslist.get(position).getTitle()));
		holder.newintro.setText(newslist.get(position).getListinfo());
		String createDate = newslist.get(position).getCreateDate();
		// A null or empty date hides the view, so a recycled row never keeps an earlier item's
		// date.
		if (createDate != null && !createDate.equals("")) {
			holder.createDate.setVisibility(View.VISIBLE);
			holder.createDate.setText(createDate);
		}else {
			holder.createDate.setVisibility(View.GONE);
		}
		
		String imageUrl = newslist.get(position).getImageUrl();
		final ImageView imageView = holder.headerImage;
		if (imageUrl != null && !imageUrl.equals("")) {
			holder.headerImage.setVisibility(View.VISIBLE);
			// The tag is set before loading so that imageLoaded can check it.
			imageView.setTag(imageUrl);
			// A non-null return is a bitmap that is already available and is shown at once;
			// otherwise imageLoaded fires later with the URL it fetched.
			Bitmap bitmap = appLication.getAsyncImageLoader().loadBitmapForView(context, imageUrl, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
					String url = (String)imageView.getTag();
					// Example: a row is bound to URL A, then recycled to URL B; when A arrives the
					// tag reads B, so A is discarded.
					if (url.equals(bitmapUrl)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// A recycled row shows no earlier item's picture while its own loads.
				imageView.setImageDrawable(null);
			}
		}else {
			holder.headerImage.setVisibility(View.GONE);
		}
		boolean unread = newslist.get(position).isUnread();
		// Unread rows use the normal colors and read rows the readed colors; a read row's date
		// takes the title's readed color.
		if (unread) {
			holder.newtitle.setTextColor(context.getResources().getColor(R.color.title_normal_color));
			holder.newintro.setTextColor(context.getResources().getColor(R.color.des_normal_color));
			holder.createDate.setTextColor(context.getResources().getColor(R.color.time_normal_color));
		} else {
			holder.newtitle.setTextColor(context.getResources().getColor(R.color.title_readed_color));
			holder.newintro.setTextColor(context.getResources().getColor(R.color.des_readed_color));
			holder.createDate.setTextColor(context.getResources().getColor(R.color.title_readed_color));
		}
		return view;
	}

	class Holder{
		TextView newtitle,newintro,createDate;
		ImageView headerImage;
	}
	
}
