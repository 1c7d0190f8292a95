/*
 * Shows Vote items as rows with their text and count, and addNews appends to the list passed in
 * before refreshing. Each row is inflated once and tagged with a ViewCache, yet both TextViews are
 * found by id on every bind.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hbyc.china.medical.domain.Vote;
import hbyc.china.medical.util.ViewCache;
import hbyc.china.medical.view.R;

import java.util.List;

/**
 * 投票列表页面适配器
 */
public class VoteListAdapter extends BaseAdapter {
	private Context context;
	private List<Vote> votelist;
	private ListView listView;

	public VoteListAdapter(List<Vote> votelist, Context con, ListView listView) {
		this.context = con;
		this.votelist = votelist;
		this.listView = listView;
	}

	public void addNews(List<Vote> news) {
		votelist.addAll(news);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return votelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and getItemId always returns 0, so only the position identifies a
		// row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A new row is inflated only when there is no recycled view to reuse.
		if (view == null) {
			view = mInflater.inflate(R.layout.vote_item, null);
			ViewCache vc = new ViewCache(view);
			view.setTag(vc);
		} else {
			ViewCache vc = (ViewCache) view.getTag();
		}
		// The list is indexed directly, so position must be below votelist.size().
		Vote vote = votelist.get(position);

		TextView voteinfo = (TextView) view.findViewById(R.id.vote_iteminfo);
		voteinfo.setText(vote.getInfo());

		TextView votenum = (TextView) view.findViewById(R.id.vote_itenum);
		votenum.setText(vote.getNum());

		return view;
	}
}
