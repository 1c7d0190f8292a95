/*
 * Backs a ListView of saved CollectItem entries, using its own list that starts empty. Callers
 * replace the contents with updateCollect, append with addCollect, or empty them with
 * clearCollect. Each of these ends with notifyDataSetChanged so the list redraws. getView writes
 * the title, the source time and a prefixed creation time into a recycled row layout.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hbyc.china.medical.domain.CollectItem;
import hbyc.china.medical.view.R;

import java.util.ArrayList;
import java.util.List;

/*
 * show listview
 */
public class CollectAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CollectItem> collectList;

	public CollectAdapter(Context context) {
		mContext = context;
		// Callers' entries are copied into this list with addAll, so later changes to the caller's
		// list itself do not show here.
		collectList = new ArrayList<CollectItem>();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 初始化收藏内容
	public void clearCollect() {
		collectList.clear();
		notifyDataSetChanged();
	}

	public void addCollect(List<CollectItem> collect) {
		collectList.addAll(collect);
		notifyDataSetChanged();
	}

	public void updateCollect(List<CollectItem> collect) {
		// Clearing first makes this a replacement: calling it twice with the same three items
		// leaves three rows, not six.
		collectList.clear();
		collectList.addAll(collect);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collectList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHodler hodler;

		if (convertView == null) {
			hodler = new CollectHodler();
			convertView = mInflater
					.inflate(R.layout.collect_listitem, null);
			hodler.titleTextView = (TextView) convertView
					.findViewById(R.id.collect_title);
			hodler.sourceTextView = (TextView) convertView
					.findViewById(R.id.collect_sourcetime);
			hodler.creatTextView = (TextView) convertView
					.findViewById(R.id.collect_creattime);
			convertView.setTag(hodler);
		} else {
			// Only views inflated above reach this branch, so the tag is always a CollectHodler.
			hodler = (CollectHodler) convertView.getTag();
		}

		hodler.titleTextView.setText(collectList.get(position).getTitle());
		hodler.sourceTextView
				.setText(collectList.get(position).getSourceTime());
		// The creation time follows a fixed prefix; a time of 12:30 is shown as 收藏于:12:30.
		hodler.creatTextView.setText("收藏于:"
				+ collectList.get(position).getCreatTime());

		return convertView;
	}

	class CollectHodler {
		TextView titleTextView;
		TextView sourceTextView;
		TextView creatTextView;
	}
}
