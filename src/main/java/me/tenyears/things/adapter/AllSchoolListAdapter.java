/*
 * Binds a list of School beans to rows that show a logo and the school name, reusing rows through
 * a ViewHolder kept in each row's tag.
 */
package me.tenyears.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.beans.School;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.views.RoundImageView;

public class AllSchoolListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<School> data;

	private Context mContext;

	public AllSchoolListAdapter(List<School> objects, Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.data = objects;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.school_all_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgSchoolLogo = (RoundImageView) convertView.findViewById(R.id.imgSchoolLogo);
			viewHolder.tvSchoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This is set on each bind, not only at inflation, so recycled rows get it too before the
		// logo loads.
		viewHolder.imgSchoolLogo.setCircle(true);
		// The logo comes from the bean's getLogo value, and the school_default drawable is passed
		// for both resource arguments.
		ResourceUtil.loadImage(viewHolder.imgSchoolLogo, data.get(position).getLogo(), R.drawable.school_default, R.drawable.school_default,
				true);
		viewHolder.tvSchoolName.setText(data.get(position).getSchoolname());
		return convertView;
	}

	private class ViewHolder {
		public RoundImageView imgSchoolLogo;
		public TextView tvSchoolName;
	}

}
