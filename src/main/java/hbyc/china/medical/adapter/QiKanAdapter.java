/*
 * Lists News items by title only, in author_details_listitem rows. A QiKanHolder tagged on each
 * view keeps its single TextView, so recycled rows skip the lookup.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hbyc.china.medical.domain.News;
import hbyc.china.medical.view.R;

import java.util.List;

/**
 * 期刊列表页面适配器
 */
public class QiKanAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<News> qikanList;

	public QiKanAdapter(Context context, List<News> list) {
		this.mContext = context;
		this.qikanList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return qikanList.size();
	}

	@Override
	public Object getItem(int position) {
		return qikanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, while getItem returns the News at that position.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		QiKanHolder holder = null;
		if (null == view) {
			view = mInflater.inflate(R.layout.author_details_listitem, null);
			holder = new QiKanHolder();
			holder.textView = (TextView) view
					.findViewById(R.id.author_details_texttitle);
			view.setTag(holder);
		} else {
			holder = (QiKanHolder) view.getTag();
		}
		// Only the title is bound; other News fields are not shown.
		holder.textView.setText(qikanList.get(position).getTitle());
		return view;
	}

	class QiKanHolder {
		TextView textView;
	}

}
