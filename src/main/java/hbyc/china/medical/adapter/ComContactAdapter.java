/*
 * Lists Athor contacts by name and shows a section letter above the first name of each group.
 * getView passes the first character of the current name, and of the previous entry's name,
 * through GB2Alpha.String2Alpha. It shows the letter only when the two results differ. A row with
 * a blank name shows no text and no letter. A null list counts as zero rows.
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
import hbyc.china.medical.util.GB2Alpha;
import hbyc.china.medical.view.R;

import java.util.List;

// 联系人查询的统计查询显示
public class ComContactAdapter extends BaseAdapter {
	private List<Athor> comList;
	private Context context;
	private ListView comListView;
	private GB2Alpha gb2Alpha;

	public ComContactAdapter(Context context, List<Athor> comitem,
			ListView comListView) {
		this.context = context;
		this.comList = comitem;
		this.comListView = comListView;
		gb2Alpha = new GB2Alpha();
	}

	/**
	 * 刷新ListVIew的方法
	 * 
	 * @param news
	 */
	public void addNews(List<Athor> news) {
		comList.addAll(news);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// Returning zero for a null list means getView is never asked for a row, so comList is not
		// dereferenced in that case.
		if (comList == null || comList.size() <= 0) {

			return 0;
		} else {
			return comList.size();
		}

	}

	@Override
	public Object getItem(int position) {

		// Callers get no item or stable id from this adapter; rows are identified only by
		// position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		ContactHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.article_itetem, null);

			holder = new ContactHolder();
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.com_name);
			holder.alphaTextView = (TextView) convertView
					.findViewById(R.id.comalpha);

			convertView.setTag(holder);
		} else {
			holder = (ContactHolder) convertView.getTag();
		}

		if (comList.get(position).getName() != null
				&& !(comList.get(position).getName().trim().equals(""))) {
			holder.nameTextView.setText(comList.get(position).getName());
		} else {
			holder.nameTextView.setText("");
			// The letter is hidden here because a recycled row may still show the letter from the
			// name it displayed before.
			holder.alphaTextView.setVisibility(View.GONE);
		}
		if (comList.get(position).getName() != null
				&& !(comList.get(position).getName().trim().equals(""))) {
			String currentStr = gb2Alpha.String2Alpha(comList.get(position)
					.getName().substring(0, 1));
			// a previous entry without a name counts as no previous entry
			String previousName = (position - 1) >= 0 ? comList.get(
					position - 1).getName() : null;
			// The first row compares against a single space, so its letter is shown. For example,
			// names mapping to A, A, B show letters on rows 0 and 2 only.
			String previewStr = (previousName != null && previousName
					.length() > 0) ? gb2Alpha.String2Alpha(previousName
					.substring(0, 1)) : " ";
			if (!previewStr.equals(currentStr)) {
				// Both branches set the visibility, because a recycled row keeps the state from
				// its last position.
				holder.alphaTextView.setVisibility(View.VISIBLE);

				holder.alphaTextView.setText(currentStr);
			} else {
				holder.alphaTextView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ContactHolder {
		private TextView nameTextView;
		private TextView alphaTextView;
	}
}
