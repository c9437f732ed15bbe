/*
 * Renders a comment list whose position 0 is always a blank row, while each later position is a
 * comment built from an HTML string template. The overridden notifyDataSetChanged puts the
 * placeholder object into slot 0 before refreshing, and getItemViewType sends position 0 to the
 * empty layout. In each comment row the user names and the body become tappable spans. Names open
 * OtherHomeActivity for that user, and the body forwards a click to the row, which reaches the
 * registered OnDYItemClikeListen.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.beans.DynamicComment;
import me.tenyears.things.utils.ResourceUtil;

public class DynamicCommentListViewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<DynamicComment> data;
	private Context context;
	final int EMPTY_ITEM = 0;
	final int USED_ITEM = 1;
	/**
	 * One shared empty instance; notifyDataSetChanged compares against it by identity, so only
	 * this object counts as the placeholder.
	 */
	private final DynamicComment placeholder = new DynamicComment();
	public DynamicCommentListViewAdapter(Context context, List<DynamicComment> data) {
		this.layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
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
		return arg0;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? EMPTY_ITEM : USED_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list keep separate pools of recycled views, so a convertView passed to
		// getView always matches the type requested.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		// Placeholder rows get no holder and no binding; only comment rows are bound below.
		if (convertView == null) {
			switch (type) {
			case USED_ITEM:
				convertView = layoutInflater.inflate(R.layout.dynamic_detail_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
				break;
			case EMPTY_ITEM:
				convertView = layoutInflater.inflate(R.layout.list_view_empty_layout, parent, false);
				break;
			}
		} else {
			switch (type) {
			case USED_ITEM:
				viewHolder = (ViewHolder) convertView.getTag();
				break;

			}
		}
		switch (type) {
		case USED_ITEM:
			viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener must be set through setOnDYItemClikeListen before any row is
					// tapped.
					onDYItemClikeListen.onDYItemClike(data.get(position));

				}
			});
			setCommentTextView(data.get(position), viewHolder.txtContent, viewHolder.item_layout);
			break;
		}
		return convertView;
	}

	/**
	 * Uses the template with both names when the comment replies to another user, and the
	 * single-name template otherwise. The template is filled with MessageFormat and then parsed as
	 * HTML.
	 */
	private void setCommentTextView(DynamicComment dynamicComment, TextView tv, LinearLayout layout) {
		if (!TextUtils.isEmpty(dynamicComment.getCommentusername())) {
			String fomatStr = MessageFormat.format(ResourceUtil.getString(context, R.string.dynamic_comment_user_mode),
					dynamicComment.getUsername(), dynamicComment.getCommentusername(), dynamicComment.getContent());
			tv.setText(Html.fromHtml(fomatStr));
		} else {
			String fomatStr = MessageFormat.format(ResourceUtil.getString(context, R.string.dynamic_comment_mode), dynamicComment.getUsername(),
					dynamicComment.getContent());
			tv.setText(Html.fromHtml(fomatStr));
		}

		// Setting a movement method makes the TextView keep its text as a Spannable, which the
		// cast below relies on, and lets the spans receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();

		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		// Every span from the HTML parse is dropped. Then each link's range gets a TextViewURLSpan
		// that carries its href, and no other spans are copied back.
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(), dynamicComment, layout);
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	class ViewHolder {
		public TextView txtContent;
		private LinearLayout item_layout;
	}

	private class TextViewURLSpan extends ClickableSpan {

		private String clickString;
		private DynamicComment dynamicComment;
		private LinearLayout layout;

		public TextViewURLSpan(String str, DynamicComment dynamicComment, LinearLayout layout) {
			this.clickString = str;
			this.dynamicComment = dynamicComment;
			this.layout = layout;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Only the body span is drawn black; name spans use the main green, and none are
			// underlined.
			if (!clickString.equals("content")) {
				ds.setColor(ResourceUtil.getColor(context, R.color.main_green));
			} else {
				ds.setColor(ResourceUtil.getColor(context, R.color.black));
			}
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// The href chooses the action. user and commentuser parse the matching id as an int,
			// and content clicks the row layout so the body behaves like the rest of the row.
			if (clickString.equals("user")) {
				OtherHomeActivity.startActivity((Activity) context, Integer.parseInt(dynamicComment.getUserid()));
			} else if (clickString.equals("commentuser")) {
				OtherHomeActivity.startActivity((Activity) context, Integer.parseInt(dynamicComment.getCommentuserid()));
			} else if (clickString.equals("content")) {
				layout.performClick();
			}

		}

	}

	private OnDYItemClikeListen onDYItemClikeListen;

	public interface OnDYItemClikeListen {
		public void onDYItemClike(DynamicComment comment);

	}

	public void setOnDYItemClikeListen(OnDYItemClikeListen onDYItemClikeListen) {
		this.onDYItemClikeListen = onDYItemClikeListen;
	}
	@Override
	public void notifyDataSetChanged() {
		// Prepends the blank placeholder to fill the slot at index 0, unless it is already there,
		// so a refresh without a refill adds no row.
		if (data.isEmpty() || data.get(0) != placeholder) {
			data.add(0, placeholder);
		}
		super.notifyDataSetChanged();
	}

}
