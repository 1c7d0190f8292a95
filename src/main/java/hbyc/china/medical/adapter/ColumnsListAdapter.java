/*
 * Shows Columns entries in a ListView, one title per lanmu_item row. Rows are reused through a
 * holder kept in the view's tag. addNews appends to the caller's list and redraws. The ListView
 * passed to the constructor is not kept.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hbyc.china.medical.domain.Columns;
import hbyc.china.medical.view.R;

import java.util.List;

/**
 * 栏目适配
 * 
 */
public class ColumnsListAdapter extends BaseAdapter {

	private List<Columns> columns;
	private Context context;
	private LayoutInflater mInflater;

	public ColumnsListAdapter(List<Columns> columns, Context con,
			ListView listView) {
		this.context = con;
		this.columns = columns;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 刷新ListVIew的方法
	 * 
	 * @param news
	 */
	public void addNews(List<Columns> news) {
		// The list is shared with the caller, so both see the appended entries. A null argument
		// makes addAll throw.
		columns.addAll(news);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LanmeHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lanmu_item, null);
			holder = new LanmeHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.lammu_titlinfoenewi);
			convertView.setTag(holder);
		} else {
			// A recycled row brings its holder in the tag, so only the title text has to change
			// below.
			holder = (LanmeHolder) convertView.getTag();
		}
		holder.titleView.setText(columns.get(position).getTitle());
		return convertView;
	}

	class LanmeHolder {
		private TextView titleView;
	}
}
