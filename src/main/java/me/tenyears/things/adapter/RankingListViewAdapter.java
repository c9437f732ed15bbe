/*
 * Shows ranked users in ranking_list_item rows. The list order is taken as the ranking: the
 * 1-based position is the rank number, and the top three ranks get their own colours. Each row
 * also shows a circular avatar, a line built from a string resource with the username and
 * enrolment year and rendered as HTML, and the user's points. Tapping a row opens that user's home
 * page, so the context must be an Activity.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.beans.RankingUser;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.views.RoundImageView;

public class RankingListViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<RankingUser> data;
    /**
     * Used for resources and, cast to Activity, for starting OtherHomeActivity.
     */
    private Context mContext;

    public RankingListViewAdapter(Context context, List<RankingUser> data) {
        layoutInflater = LayoutInflater.from(context);
        this.data = data;
        this.mContext = context;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches the row's children once; recycled rows reuse the holder from the
        // tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.ranking_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.imgSchoolLogo = (RoundImageView) view.findViewById(R.id.imgSchoolLogo);
            viewHolder.orderNumber = (TextView) view.findViewById(R.id.orderNumber);
            viewHolder.tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
            viewHolder.creditNum = (TextView) view.findViewById(R.id.creditNum);
            viewHolder.item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // The colour is set on every branch, so a recycled row never keeps a top-three colour. For
        // example, position 0 is red, position 2 is main_green and position 5 is all_6.
        switch (position) {
            case 0:
                viewHolder.orderNumber.setTextColor(ResourceUtil.getColor(mContext, R.color.red));
                break;
            case 1:
                viewHolder.orderNumber.setTextColor(ResourceUtil.getColor(mContext, R.color.orange));
                break;
            case 2:
                viewHolder.orderNumber.setTextColor(ResourceUtil.getColor(mContext, R.color.main_green));
                break;
            default:
                viewHolder.orderNumber.setTextColor(ResourceUtil.getColor(mContext, R.color.all_6));
                break;
        }
        // Position 0 shows as "1".
        viewHolder.orderNumber.setText(String.valueOf(position + 1));
        viewHolder.imgSchoolLogo.setCircle(true);
        ResourceUtil.loadImage(viewHolder.imgSchoolLogo, data.get(position).getUserlogo(), R.drawable.user_default, R.drawable.user_default, true);
        // Chinese characters are not pattern letters, so only yyyy is replaced.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年入学");
        // getTime is taken as seconds and multiplied by 1000L into milliseconds, a long
        // multiplication that does not overflow int. For example, 1409500000 becomes 1409500000000
        // ms, which is 2014 in the device time zone, so the text reads 2014年入学.
        String inSchoolTime = format.format(data.get(position).getTime() * 1000L);
        // MessageFormat fills argument 0 with the username and argument 1 with the year text.
        // Html.fromHtml then applies any markup in the resource string.
        String formatStr = MessageFormat.format(ResourceUtil.getString(mContext, R.string.ranking_item_desc), data.get(position).getUsername(), inSchoolTime);
        viewHolder.tvSchoolName.setText(Html.fromHtml(formatStr));
        viewHolder.creditNum.setText(String.valueOf(data.get(position).getPoints()));
        viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is final so the listener can capture it; the user is looked up in data
                // only when the row is tapped.
                OtherHomeActivity.startActivity((Activity) mContext, data.get(position).getUserid());
            }
        });
        return view;
    }

    /**
     * Caches the logo, the three text views and the clickable row layout.
     */
    private class ViewHolder {
        public RoundImageView imgSchoolLogo;
        public TextView orderNumber, tvSchoolName, creditNum;
        public LinearLayout item_layout;
    }

}
