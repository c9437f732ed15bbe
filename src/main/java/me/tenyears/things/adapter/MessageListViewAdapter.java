/*
 * Binds push messages to message_list_item rows, each with a type icon, a title taken from the
 * message description, a relative time and an unread dot. Rows are recycled through a tagged
 * holder, and every bind first resets the content text and icon so that nothing from an earlier
 * message stays behind. notifyDataSetChanged(ListView) refreshes the rows and also replays the
 * list's layout animation.
 */
package me.tenyears.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.beans.BaiduMessage;
import me.tenyears.things.utils.TenYearsUtil;

public class MessageListViewAdapter extends BaseAdapter {
  private LayoutInflater layoutInflater;
  private List<BaiduMessage> data;
  private Context context;


  public MessageListViewAdapter(Context context, List<BaiduMessage> data) {
    layoutInflater = LayoutInflater.from(context);
    this.data = data;
    this.context = context;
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
  public long getItemId(int i) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    ViewHolder viewHolder;
    // Inflates the row and caches its children on first use; recycled rows take the holder from
    // the tag.
    if (view == null) {
      view = layoutInflater.inflate(R.layout.message_list_item, viewGroup, false);
      viewHolder = new ViewHolder();
      viewHolder.imag = (ImageView) view.findViewById(R.id.imag);
      viewHolder.ivNotice = (ImageView) view.findViewById(R.id.ivNotice);
      viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
      viewHolder.txtContent = (TextView) view.findViewById(R.id.txtContent);
      viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }

    // recycled views may still show the content of an earlier reply item
    viewHolder.txtContent.setVisibility(View.GONE);
    viewHolder.imag.setImageDrawable(null);
    // Type 1 is a like, 2 a reply and 3 a points notice. Only replies show content text, and any
    // other type shows no icon.
    switch (data.get(position).getMsg().getCustom_content().getType()) {
      case 1://赞
        viewHolder.imag.setImageResource(R.drawable.message_icon_like);
        break;
      case 2://评论
        viewHolder.imag.setImageResource(R.drawable.message_icon_reply);
        viewHolder.txtContent.setText(data.get(position).getMsg().getCustom_content().getContent());
        viewHolder.txtContent.setVisibility(View.VISIBLE);
        break;
      case 3://积分
        viewHolder.imag.setImageResource(R.drawable.message_icon_top);
        break;
    }

    // Only status 0 shows the dot. Both branches set the visibility, so a recycled row never keeps
    // an old dot.
    if (data.get(position).getStatus() == 0) {//未读
      viewHolder.ivNotice.setVisibility(View.VISIBLE);
    } else {
      viewHolder.ivNotice.setVisibility(View.GONE);
    }
    viewHolder.txtTitle.setText(data.get(position).getMsg().getDescription());
    // The raw time goes through TenYearsUtil.getTimeDesc with the context to become the display
    // text.
    viewHolder.txtTime.setText(TenYearsUtil.getTimeDesc(context, data.get(position).getTime()));

    return view;
  }

  /**
   * Runs the base notify, then restarts the passed ListView's layout animation.
   */
  public void notifyDataSetChanged(ListView listview) {
    super.notifyDataSetChanged();
    listview.startLayoutAnimation();
  }

  /**
   * Caches the row's two images and three text views.
   */
  class ViewHolder {
    public ImageView imag, ivNotice;
    public TextView txtTitle, txtTime, txtContent;
  }

}
