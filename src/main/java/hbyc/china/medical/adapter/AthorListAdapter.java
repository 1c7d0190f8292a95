/*
 * Lists Athor records in a ListView, showing each record's article name in the
 * author_details_listitem row layout. Rows are recycled through a holder stored in the view's tag.
 * addNews appends more records to the list the caller passed in and redraws the view.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hbyc.china.medical.domain.Athor;
import hbyc.china.medical.view.R;

import java.util.List;

/**
 * 作者查询里面的查询出来的文章到作者的条目
 * 
 */
public class AthorListAdapter extends BaseAdapter {

	private List<Athor> athorlist;
	private Context context;
	private LayoutInflater mInflater;
	private ListView listView;

	public AthorListAdapter(List<Athor> athorlist, Context con, ListView listView) {
		this.context = con;
		this.athorlist = athorlist;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The ListView is stored but not read by any method here.
		this.listView = listView;
	}

	/**
	 * 刷新ListVIew的方法
	 * 
	 * @param news
	 */
	public void addNews(List<Athor> news) {
		// The constructor's list is changed in place, so the caller's list grows as well. Passing
		// null makes addAll throw a NullPointerException.
		athorlist.addAll(news);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return athorlist.size();
	}

	@Override
	public Object getItem(int position) {
		return athorlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AuthorHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.author_details_listitem, null);
			holder = new AuthorHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.author_details_texttitle);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so findViewById is not
			// repeated.
			holder = (AuthorHolder) convertView.getTag();
		}
		// getArticlename, not an author name, is what each row displays.
		holder.textView.setText(athorlist.get(position).getArticlename());

		return convertView;
	}

	class AuthorHolder {
		private TextView textView;
	}

}
