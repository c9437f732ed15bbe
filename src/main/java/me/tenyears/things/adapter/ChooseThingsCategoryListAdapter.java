/*
 * Lists ThingsCategory rows with the same pictures as the category list, but tapping a row makes
 * it the single chosen category instead of opening anything. Selection is stored in each bean's
 * isCheck flag. oldPosition remembers the last row selected here so its flag can be cleared, and
 * nowPosition reports the choice to callers. getView paints the highlight from the flag, so a
 * rebind after notifyDataSetChanged shows the new state.
 */
package me.tenyears.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.utils.ResourceUtil;

public class ChooseThingsCategoryListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<ThingsCategory> data;

	private Context mContext;
	
	private int oldPosition;
	
	private int nowPosition;

	public ChooseThingsCategoryListAdapter(Context context, List<ThingsCategory> objects) {
		this.layoutInflater = LayoutInflater.from(context);
		this.data = objects;
		this.mContext = context;
		// -1 means nothing has been selected through this adapter yet.
		this.nowPosition = -1;
		this.oldPosition = -1;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.category_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageViewBg = (ImageView) convertView.findViewById(R.id.imageViewBg);
			viewHolder.clickBg = (ImageView) convertView.findViewById(R.id.clickBg);
			viewHolder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.categoryName.setText(data.get(position).getName());
		
		// The highlight is set in both branches so a recycled row never keeps the previous row's
		// colour.
		if (data.get(position).isCheck()) {
			viewHolder.clickBg.setBackgroundColor(ResourceUtil.getColor(mContext, R.color.transparent_55g));
		}else {
			viewHolder.clickBg.setBackgroundColor(ResourceUtil.getColor(mContext, R.color.transparent));
		}
		
		final ViewHolder holder = viewHolder;
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a row that is already selected does nothing. Otherwise the tapped row is
				// flagged and highlighted at once through its holder, and only when an earlier
				// selection exists is that flag cleared and the list redrawn. E.g. tapping 2 then
				// 5: the first tap sets 2 with no redraw; the second clears 2, redraws, and leaves
				// oldPosition at 5.
				if (!data.get(position).isCheck()) {
					data.get(position).setIsCheck(true);
					nowPosition = position;
					holder.clickBg.setBackgroundColor(ResourceUtil.getColor(mContext, R.color.transparent_55g));
					if (-1 < oldPosition) {
						data.get(oldPosition).setIsCheck(false);
						notifyDataSetChanged();
					}
					oldPosition = position;
				}

			}

		});

		setBackgroundDrawable(viewHolder.imageViewBg, position);
		return convertView;
	}

	public int getNowPosition() {
		return nowPosition;
	}

	/**
	 * Changes only the reported position; the isCheck flags and oldPosition stay as they are.
	 */
	public void setNowPosition(int nowPosition) {
		this.nowPosition = nowPosition;
	}

	/**
	 * Same position-to-picture mapping as the category list; positions past 13 leave the drawable
	 * unchanged.
	 */
	private void setBackgroundDrawable(ImageView iv, int position) {
		switch (position) {
		case 0:
			// 未分类事情
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_notclass));
			break;
		case 1:
			// 学业
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_study));
			break;
		case 2:
			// 校园事务中
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_campus));
			break;
		case 3:
			// 考研
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_kaoyan));
			break;
		case 4:
			// 留学
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_abroad));

			break;
		case 5:
			// 实习
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_internship));

			break;
		case 6:
			// 娱乐
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_leisure));

			break;
		case 7:
			// 艺术
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_art));

			break;
		case 8:
			// 体育运动
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_sport));

			break;
		case 9:
			// 国际局势
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_international));

			break;
		case 10:
			// 社会形势
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_social));

			break;
		case 11:
			// 爱情
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_love));

			break;
		case 12:
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_treason));

			break;
		case 13:
			// 其他种事件
			iv.setImageDrawable(ResourceUtil.getDrawable(mContext, R.drawable.img_other));

			break;
		}
	}

	private class ViewHolder {
		public ImageView imageViewBg;
		public ImageView clickBg;
		public TextView categoryName;
	}

}
