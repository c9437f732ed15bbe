/*
 * Lists schools, each with a name and address, and lets the user pick exactly one by tapping its
 * row. The constructor clears every checked flag in the caller's list, so no row starts out
 * checked. A tap reveals and animates the passed-in panel, marks only that school as checked,
 * redraws the list and writes the school's name into the title view. getResultSchool returns the
 * last tapped school, or null before any tap.
 */
package me.tenyears.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.beans.School;
import me.tenyears.things.utils.ResourceUtil;

public class SchoolChooserListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<School> data;
	private Context mContext;
	private RelativeLayout framelayout_three_layout;
	private School resultSchool;
	private TextView in_school_name_tv;

	public SchoolChooserListViewAdapter(Context context, List<School> data,
			RelativeLayout framelayout_three_layout,
			TextView in_school_name_tv) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.framelayout_three_layout = framelayout_three_layout;
		this.data = data;
		this.in_school_name_tv = in_school_name_tv;
		// This changes the School objects the caller passed in, not copies of them.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setChecked(false);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the school's own id rather than its position.
		return data.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.school_list_item,
					parent, false); // 创建View
			viewHolder = new ViewHolder(); // 实例化viewHolder
			viewHolder.check_iv = (ImageView) convertView
					.findViewById(R.id.check_iv);
			viewHolder.school_name_tv = (TextView) convertView
					.findViewById(R.id.school_name_tv);
			viewHolder.addres_tv = (TextView) convertView
					.findViewById(R.id.addres_tv);
			viewHolder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);

			convertView.setTag(viewHolder); // 存储数据
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 从tag中取出数据
		}

		viewHolder.school_name_tv.setText(data.get(position).getSchoolname());
		viewHolder.addres_tv.setText(data.get(position).getAddress());
		// The mark is hidden explicitly in the else branch because a recycled row may still show
		// the mark of the school it displayed before.
		if (data.get(position).isChecked()) {
			viewHolder.check_iv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.check_iv.setVisibility(View.GONE);
		}

		final ViewHolder holder = viewHolder;

		viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel is shown and animated on every tap, even when the tapped school is
				// already the chosen one.
				framelayout_three_layout.setVisibility(View.VISIBLE);
				framelayout_three_layout.startAnimation(AnimationUtils
						.loadAnimation(mContext, R.anim.framelayout_downup_show));
				if (!data.get(position).isChecked()) {
					data.get(position).setChecked(
							!data.get(position).isChecked());
					holder.check_iv.setVisibility(View.VISIBLE);
					// Clearing all other flags keeps the list to a single checked school.
					for (int i = 0; i < data.size(); i++) {
						if (i != position) {
							data.get(i).setChecked(false);
						}
					}
				}
				resultSchool = data.get(position);
				// A full redraw is needed so the row that was checked before hides its mark;
				// setting check_iv only updates the tapped row.
				notifyDataSetChanged();
				// MessageFormat fills argument {0} of the string resource with the chosen school's
				// name.
				in_school_name_tv.setText(MessageFormat.format(
						ResourceUtil.getString(mContext, R.string.in_school_title),
						data.get(position).getSchoolname()));
			}
		});
		return convertView;
	}

	class ViewHolder {
		private LinearLayout item_layout;
		public TextView school_name_tv;
		public TextView addres_tv;
		public ImageView check_iv;
	}

	/**
	 * Null until a row has been tapped.
	 */
	public School getResultSchool() {
		return resultSchool;
	}

}
