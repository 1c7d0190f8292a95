/*
 * Shows a list of JiFen point records, one row each for action, points and time. A Holder stored
 * in each view's tag keeps the three TextViews, so findViewById runs only when a row is first
 * inflated.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hbyc.china.medical.domain.JiFen;
import hbyc.china.medical.view.R;

import java.util.List;

/**
 * 会员积分页面列表适配器
 */
public class JiFenAdapter extends BaseAdapter {
	private List<JiFen> jifenList;
	private Context context;
	private LayoutInflater inflater;
	
	public JiFenAdapter(List<JiFen> jifenList, Context con) {
		this.jifenList = jifenList;
		this.context = con;
		inflater = LayoutInflater.from(con);
	}
	
	public int getCount() {
		return jifenList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the JiFen record, so a caller of getItem gets an
		// Integer.
		return position;
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.jifen_list, null);
			holder.action = (TextView)convertView.findViewById(R.id.jifenAction);
			holder.time = (TextView)convertView.findViewById(R.id.jifenTime);
			holder.jifen = (TextView)convertView.findViewById(R.id.totalJiFen);
			convertView.setTag(holder);
		}else {
			// A recycled row already carries its Holder; only the texts are rebound below.
			holder = (Holder)convertView.getTag();
		}
		holder.action.setText(jifenList.get(position).getAction());
		holder.jifen.setText(jifenList.get(position).getJifen());
		holder.time.setText(jifenList.get(position).getTime());
		return convertView;
	}

	class Holder{
		TextView action,time,jifen;
	}
}
