/*
 * Shows ThingsCategory entries as rows with a background picture, a name and a tappable overlay
 * that opens ThingsCategoryActivity for that category's id. The picture is picked by list
 * position, not by any field of the bean, so it fits only while the list keeps the order the
 * switch assumes. The Context must be an Activity because the click handler casts it.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.activity.ThingsCategoryActivity;
import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.utils.ResourceUtil;

public class CategoryListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<ThingsCategory> data;

	private Context mContext;

	public CategoryListAdapter(Context context, List<ThingsCategory> objects) {
		// The inflater is built once from the context and reused for every row.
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
		// Same id 0 for every row.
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
		// The overlay gets a fresh black_selector drawable on each bind.
		viewHolder.clickBg.setBackgroundDrawable(ResourceUtil.getDrawable(mContext, R.drawable.black_selector));
		viewHolder.categoryName.setText(data.get(position).getName());
		setBackgroundDrawable(viewHolder.imageViewBg, position);
		// A new listener on each bind captures the current position, so a recycled row opens the
		// category it now shows, not the one it was first built for.
		viewHolder.clickBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThingsCategoryActivity.startActivity((Activity) mContext, data.get(position).getId());

			}
		});
		return convertView;
	}

	/**
	 * Maps positions 0 through 13 to fixed drawables; any other position matches no case and
	 * leaves the ImageView's current drawable as it is.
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
