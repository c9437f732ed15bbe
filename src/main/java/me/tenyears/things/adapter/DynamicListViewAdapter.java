/*
 * Binds a list of Dynamic records to a ListView and draws each row either collapsed (project name
 * only) or expanded (author, text, picture, likes and up to five comments), plus at most one tip
 * row. Each Dynamic holds its own expanded flag, and a map keyed by id mirrors it;
 * notifyDataSetChangedIsSaveStatus can copy the map back onto the records before a refresh. The
 * overridden notifyDataSetChanged removes the previous tip placeholder and inserts a new one
 * before the first record flagged as one-time, so the tip's position is recomputed on each
 * refresh. Row click handlers open detail, record, profile or menu screens, and the like button
 * sends a request whose success asks the owning fragment to reload.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.AbstractAction.OnFailListener;
import me.tenyears.things.actions.AbstractAction.OnSuccessListener;
import me.tenyears.things.actions.DynamicLikeAction;
import me.tenyears.things.activity.DynamicDetailActivity;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.DynamicComment;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ExposeMenuDialog;
import me.tenyears.things.dialogs.ShareCancelDynamicDialog;
import me.tenyears.things.fragment.PersonalFragment;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;

/**
 * 动态ListView适配器
 * 
 */
public class DynamicListViewAdapter extends BaseAdapter {
	/**
	 * View type of a record row; getViewTypeCount returns 2, so the two type values must stay 0
	 * and 1.
	 */
	final int DYNAMIC_ITEM = 0;
	final int ONETIME_ITEM = 1;
	/**
	 * Used as a Context and also cast to Activity to start screens and dialogs, so the adapter
	 * must be built with an Activity.
	 */
	private Context context;
	/**
	 * Shared with the caller and changed in place: notifyDataSetChanged inserts and removes a
	 * placeholder Dynamic here, so positions count the tip row.
	 */
	private List<Dynamic> dynamicList;
	private LayoutInflater layoutInflater;
	private boolean isMyself;
	/**
	 * Tip text, copied from the first one-time record on each refresh.
	 */
	private String oneTimeStr;
	/**
	 * Set by notifyDataSetChangedIsSaveStatus and read and cleared by the next
	 * notifyDataSetChanged; while true, the old placeholder is not removed.
	 */
	private boolean isFromFragment;
	/**
	 * Cast to PersonalFragment when a like request succeeds.
	 */
	private Fragment fragment;
	/**
	 * Signed-in user, read once at construction; its id is sent with every like request.
	 */
	private User ownUser;
	/**
	 * Profile whose dynamics are reloaded after a like succeeds, so setUser must be called before
	 * then.
	 */
	private User user;
	// one-time 提示条目所在的位置，-1 表示没有该条目
	private int isShowOnTimePosition = -1;
	
	/**
	 * Saved expanded flag per Dynamic id. It is filled from the initial list and updated by
	 * expand, collapse and showAll, and ids missing from it keep their current flag when status is
	 * restored.
	 */
	private Map<Integer, Boolean> dynamicStatusMap = new HashMap<Integer, Boolean>();

	/**
	 * No tip row exists until the first notifyDataSetChanged, because the constructor never scans
	 * for one-time records and the tip position starts at -1.
	 */
	public DynamicListViewAdapter(Context context, List<Dynamic> dynamicList, boolean isMyself,Fragment fragment) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.fragment = fragment;
		this.isMyself = isMyself;
		this.dynamicList = dynamicList;
		for (Dynamic d : dynamicList) {
			dynamicStatusMap.put(d.getId(), d.isAll());
		}
		ownUser = ThingsApplication.getInstance().getCurrentUser();
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is its position, so ids shift when the tip placeholder is inserted or
		// removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the one stored tip position gives ONETIME_ITEM; at -1 every row is a record row.
		return isShowOnTimePosition > -1 && isShowOnTimePosition == position ? ONETIME_ITEM
				: DYNAMIC_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		OneTimeViewHolder oneTimeViewHolder = null;
		int type = getItemViewType(position);
		// ListView recycles views by getItemViewType, so a reused view has the same type as this
		// row and its tag can be cast to that type's holder.
		if (convertView == null) {
			switch (type) {
			case DYNAMIC_ITEM:
				{
					convertView = layoutInflater.inflate(R.layout.dynamic_item, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.headerImage = (RoundImageView) convertView.findViewById(R.id.headerImage);
					viewHolder.itemLine = convertView.findViewById(R.id.itemLine);
					viewHolder.itemSimpleContentView = (RelativeLayout) convertView
							.findViewById(R.id.itemSimpleContentView);
					viewHolder.thingNameTv = (TextView) convertView.findViewById(R.id.thingNameTv);
					viewHolder.headerNameTv = (TextView) convertView.findViewById(R.id.headerNameTv);
					viewHolder.dynamicContentLayout = (RelativeLayout) convertView
							.findViewById(R.id.dynamicContentLayout);
					viewHolder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.headerLayout);
					viewHolder.thingAllNameTv = (TextView) convertView.findViewById(R.id.thingAllNameTv);
					viewHolder.headerTimeTv = (TextView) convertView.findViewById(R.id.headerTimeTv);
					viewHolder.descTextTv = (TextView) convertView.findViewById(R.id.descTextTv);
					viewHolder.descPicIv = (RoundImageView) convertView.findViewById(R.id.descPicIv);
					viewHolder.dynamicMoreImageBtn = (ImageButton) convertView
							.findViewById(R.id.dynamicMoreImageBtn);
					viewHolder.dynamicLikeImageBtn = (ImageButton) convertView
							.findViewById(R.id.dynamicLikeImageBtn);
					viewHolder.dynamicCommentImageBtn = (ImageButton) convertView
							.findViewById(R.id.dynamicCommentImageBtn);
					viewHolder.editImageBtn = (ImageButton) convertView.findViewById(R.id.editImageBtn);
					viewHolder.dynamicCommentLayout = (LinearLayout) convertView
							.findViewById(R.id.dynamicCommentLayout);
					viewHolder.likeCountTv = (TextView) convertView.findViewById(R.id.likeCountTv);
					viewHolder.likeLine = convertView.findViewById(R.id.likeLine);
					viewHolder.likeImageIv = (ImageView) convertView.findViewById(R.id.likeImageIv);
					viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.commentCountTv);
					viewHolder.commentA = (TextView) convertView.findViewById(R.id.commentA);
					viewHolder.commentB = (TextView) convertView.findViewById(R.id.commentB);
					viewHolder.commentC = (TextView) convertView.findViewById(R.id.commentC);
					viewHolder.commentD = (TextView) convertView.findViewById(R.id.commentD);
					viewHolder.commentE = (TextView) convertView.findViewById(R.id.commentE);
					convertView.setTag(viewHolder);
				}
				break;
			case ONETIME_ITEM:
				{
					oneTimeViewHolder = new OneTimeViewHolder();
					convertView = layoutInflater.inflate(R.layout.onetime_tip_item, parent, false);
					oneTimeViewHolder.onetimeTextView = (TextView) convertView
							.findViewById(R.id.onetimeTextView);
					convertView.setTag(oneTimeViewHolder);
				}
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case DYNAMIC_ITEM:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case ONETIME_ITEM:
				oneTimeViewHolder = (OneTimeViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// For the tip row this is the empty placeholder, which the ONETIME_ITEM branch does not
		// read.
		final Dynamic dynamic = dynamicList.get(position);
		switch (type) {
		case DYNAMIC_ITEM:
			// Final copy so the listeners below can forward clicks to other views of the same row.
			final ViewHolder holder = viewHolder;
			// Expanding sets the flag directly and refreshes without restore, so the map is not
			// read and the map update after the call does not affect this redraw.
			viewHolder.itemSimpleContentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!dynamic.isAll()) {
						dynamic.setIsAll(true);
						notifyDataSetChangedIsSaveStatus(false, false);//数据源没变，只是改变了dynamic的IsAll属性
						dynamicStatusMap.put(dynamic.getId(), true);
					}
				}
			});
			// Expanded rows fill the full layout; the else branch hides every expanded part so a
			// recycled view shows only the project name.
			if (dynamic.isAll()) {
				// The comment button opens the detail screen with a last argument of true, the
				// picture opens it with false, and the text, like count and like icon reuse the
				// picture's handler.
				viewHolder.dynamicCommentImageBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DynamicDetailActivity.startActivity(isMyself, (Activity) context, dynamic.getId(), true);
					}
				});
				viewHolder.descPicIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DynamicDetailActivity.startActivity(isMyself, (Activity) context, dynamic.getId(),
								false);
					}
				});
				viewHolder.descTextTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.descPicIv.performClick();
					}
				});
				viewHolder.likeCountTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.descPicIv.performClick();
					}
				});
				viewHolder.likeImageIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.descPicIv.performClick();
					}
				});
				viewHolder.itemLine.setVisibility(View.VISIBLE);
				viewHolder.headerImage.setRadius(0);
				viewHolder.headerImage.setCircle(true);
				ResourceUtil.loadImage(viewHolder.headerImage, dynamic.getUserlogo(),
						R.drawable.user_default, R.drawable.user_default, true);
				viewHolder.itemSimpleContentView.setVisibility(View.GONE);
				viewHolder.dynamicContentLayout.setVisibility(View.VISIBLE);
				viewHolder.headerLayout.setVisibility(View.VISIBLE);
				viewHolder.headerNameTv.setText(dynamic.getUsername());
				if (!TextUtils.isEmpty(dynamic.getContent())) {
					viewHolder.descTextTv.setVisibility(View.VISIBLE);
					viewHolder.descTextTv.setText(dynamic.getContent());
				} else {
					viewHolder.descTextTv.setVisibility(View.GONE);
				}
				// Ignores the img source and returns the account_icon_done drawable sized 20 by
				// 21.25 dp, so any image tag in the template is drawn as that icon.
				ImageGetter imageGetter = new ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = ResourceUtil.getDrawable(context, R.drawable.account_icon_done);
						drawable.setBounds(0, 0, TenYearsUtil.dp2pxInt(context, 20f),
								TenYearsUtil.dp2pxInt(context, 21.25f));
						return drawable;
					}
				};
				// The template gets a drawable resource id and the HTML-escaped project name, so
				// characters such as < in the name show as text and are not parsed as markup.
				String fomatStr = MessageFormat.format(
						ResourceUtil.getString(context, R.string.dynamic_things_name),
						R.drawable.account_icon_do, htmlEncode(dynamic.getProjectname()));
				viewHolder.thingAllNameTv.setText(Html.fromHtml(fomatStr, imageGetter, null));
				// Collapsing writes false to the map first and then refreshes with restore on, so
				// the map entry is what clears the record's flag; swapping the two steps would
				// redraw the row still expanded.
				viewHolder.thingAllNameTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dynamicStatusMap.put(dynamic.getId(), false);
						notifyDataSetChangedIsSaveStatus(true, false);
					}
				});
				// Tapping the header collapses the row the same way as tapping the project name.
				viewHolder.headerLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dynamicStatusMap.put(dynamic.getId(), false);
						notifyDataSetChangedIsSaveStatus(true, false);
					}
				});
				viewHolder.headerTimeTv.setText(TenYearsUtil.getTimeDesc(context, dynamic.getTime()));
				if (!TextUtils.isEmpty(dynamic.getImg())) {
					viewHolder.descPicIv.setVisibility(View.VISIBLE);
					viewHolder.descPicIv.setRadius(0);
					// The height is recomputed from the display width on every bind; for example,
					// a 1080 px wide screen at density 3 gives 1080 minus about 80 px, so roughly
					// 1000 px.
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// 图片高度取屏幕宽度减去26.6dp，使图片为正方形
					width -= TenYearsUtil.dp2pxInt(context, 26.6f);
					LayoutParams lp = (LayoutParams) viewHolder.descPicIv.getLayoutParams();
					lp.height = width;
					ResourceUtil.loadImage(viewHolder.descPicIv, dynamic.getImg(),
							R.drawable.img_placeholder, R.drawable.img_placeholder, true);
				} else {
					viewHolder.descPicIv.setVisibility(View.GONE);
				}
				// The edit button shows only on the owner's own records whose status string is
				// "0"; its listener is set either way, but a hidden button gets no taps.
				if ("0".equals(dynamic.getStatus()) && isMyself) {
					viewHolder.editImageBtn.setVisibility(View.VISIBLE);
				} else {
					viewHolder.editImageBtn.setVisibility(View.GONE);
				}
				viewHolder.editImageBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						RecordActivity.startActivity((Activity) context, dynamic.getProjectid(), false);
					}
				});
				// Owners get the share/cancel menu for the project. Other users get the report
				// menu, which needs the project id parsed to int, so a non-numeric id throws
				// NumberFormatException.
				viewHolder.dynamicMoreImageBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isMyself) {
							ShareCancelDynamicDialog dialog = new ShareCancelDynamicDialog((Activity) context, R.layout.cancel_share_dynamic_menu, dynamic.getProjectid());
							dialog.show();
						} else {
							ExposeMenuDialog dialog = new ExposeMenuDialog((Activity) context, R.layout.expose_thing_menu, Integer.parseInt(dynamic.getProjectid()), 0);
							dialog.show();
						}
					}
				});
				// The like line and icon hide only when both counts are zero; the like-count block
				// below hides the icon again when likes alone are zero.
				if (dynamic.getLikecount() == 0 && dynamic.getCommentcount() == 0) {
					viewHolder.likeLine.setVisibility(View.GONE);
					viewHolder.likeImageIv.setVisibility(View.GONE);
				} else {
					viewHolder.likeLine.setVisibility(View.VISIBLE);
					viewHolder.likeImageIv.setVisibility(View.VISIBLE);
				}
				if (dynamic.getIslike()) {
					viewHolder.dynamicLikeImageBtn.setImageDrawable(ResourceUtil.getDrawable(context,
							R.drawable.icon_like_active));
				} else {
					viewHolder.dynamicLikeImageBtn.setImageDrawable(ResourceUtil.getDrawable(context,
							R.drawable.icon_like_normal));
				}
				// Sends the opposite of the current like state and changes nothing on the record
				// itself.
				viewHolder.dynamicLikeImageBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dynamic.getIslike()) {
							likeOrUnLike(false, dynamic.getId());
						} else {
							likeOrUnLike(true, dynamic.getId());
						}
					}
				});
					if (dynamic.getLikecount() == 0
							|| TextUtils.isEmpty(String.valueOf(dynamic.getLikecount()))) {
						viewHolder.likeCountTv.setVisibility(View.GONE);
						viewHolder.likeImageIv.setVisibility(View.GONE);
					} else {
						viewHolder.likeCountTv.setVisibility(View.VISIBLE);
						viewHolder.likeImageIv.setVisibility(View.VISIBLE);
						viewHolder.likeCountTv.setText(MessageFormat.format(ResourceUtil.getString(context,
								R.string.dynamic_like_num), dynamic.getLikecount()));
					}
				if (dynamic.getCommentcount() == 0
						|| TextUtils.isEmpty(String.valueOf(dynamic.getCommentcount()))) {
					viewHolder.dynamicCommentLayout.setVisibility(View.GONE);
					viewHolder.commentCountTv.setVisibility(View.GONE);
				} else {
					viewHolder.dynamicCommentLayout.setVisibility(View.VISIBLE);
					viewHolder.commentCountTv.setVisibility(View.VISIBLE);
					// Tapping the count acts as a tap on the comment button, which opens the
					// detail screen.
					viewHolder.commentCountTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.dynamicCommentImageBtn.performClick();
						}
					});
					viewHolder.commentCountTv.setText(MessageFormat.format(ResourceUtil.getString(context,
							R.string.dynamic_comment_num), dynamic.getCommentcount()));
					// The comment list must be non-null whenever the comment count is non-zero.
					// Slot visibility is set for every size: 0 hides all five slots and above 5
					// shows all five. The loop fills at most slots A to E.
					List<DynamicComment> commentList = dynamic.getCommentlist();
					switch (commentList.size()) {
					case 0:
						viewHolder.commentA.setVisibility(View.GONE);
						viewHolder.commentB.setVisibility(View.GONE);
						viewHolder.commentC.setVisibility(View.GONE);
						viewHolder.commentD.setVisibility(View.GONE);
						viewHolder.commentE.setVisibility(View.GONE);
						break;
					case 1:
						viewHolder.commentA.setVisibility(View.VISIBLE);
						viewHolder.commentB.setVisibility(View.GONE);
						viewHolder.commentC.setVisibility(View.GONE);
						viewHolder.commentD.setVisibility(View.GONE);
						viewHolder.commentE.setVisibility(View.GONE);
						break;
					case 2:
						viewHolder.commentB.setVisibility(View.VISIBLE);
						viewHolder.commentA.setVisibility(View.VISIBLE);
						viewHolder.commentC.setVisibility(View.GONE);
						viewHolder.commentD.setVisibility(View.GONE);
						viewHolder.commentE.setVisibility(View.GONE);
						break;
					case 3:
						viewHolder.commentC.setVisibility(View.VISIBLE);
						viewHolder.commentB.setVisibility(View.VISIBLE);
						viewHolder.commentA.setVisibility(View.VISIBLE);
						viewHolder.commentD.setVisibility(View.GONE);
						viewHolder.commentE.setVisibility(View.GONE);
						break;
					case 4:
						viewHolder.commentD.setVisibility(View.VISIBLE);
						viewHolder.commentB.setVisibility(View.VISIBLE);
						viewHolder.commentC.setVisibility(View.VISIBLE);
						viewHolder.commentA.setVisibility(View.VISIBLE);
						viewHolder.commentE.setVisibility(View.GONE);
						break;
					case 5:
					default:
						viewHolder.commentE.setVisibility(View.VISIBLE);
						viewHolder.commentB.setVisibility(View.VISIBLE);
						viewHolder.commentC.setVisibility(View.VISIBLE);
						viewHolder.commentD.setVisibility(View.VISIBLE);
						viewHolder.commentA.setVisibility(View.VISIBLE);
						break;
					}
					// Each filled slot gets its text and click spans rebuilt, so a recycled row
					// does not keep another record's comment links.
					for (int i = 0; i < commentList.size(); i++) {
						DynamicComment dynamicComment = commentList.get(i);
						switch (i) {
						case 0:
							setCommentTextView(dynamicComment, viewHolder.commentA, viewHolder.dynamicCommentImageBtn);
							break;
						case 1:
							setCommentTextView(dynamicComment, viewHolder.commentB, viewHolder.dynamicCommentImageBtn);
							break;
						case 2:
							setCommentTextView(dynamicComment, viewHolder.commentC, viewHolder.dynamicCommentImageBtn);
							break;
						case 3:
							setCommentTextView(dynamicComment, viewHolder.commentD, viewHolder.dynamicCommentImageBtn);
							break;
						case 4:
							setCommentTextView(dynamicComment, viewHolder.commentE, viewHolder.dynamicCommentImageBtn);
							break;
						}
					}
				}
				// Hides the divider of the row just above the tip; for example, with the tip at
				// position 3, row 2 loses its line.
				if (isShowOnTimePosition > -1 && position == isShowOnTimePosition - 1) {
					viewHolder.itemLine.setVisibility(View.GONE);
				} else {
					viewHolder.itemLine.setVisibility(View.VISIBLE);
				}
			} else {
				// Collapsed row: only the project name is shown, and the expanded parts, counts
				// and edit button are hidden.
				viewHolder.itemLine.setVisibility(View.GONE);
				viewHolder.itemSimpleContentView.setVisibility(View.VISIBLE);
				viewHolder.dynamicContentLayout.setVisibility(View.GONE);
				viewHolder.headerLayout.setVisibility(View.GONE);
				viewHolder.thingNameTv.setText(dynamic.getProjectname());
				viewHolder.likeCountTv.setVisibility(View.GONE);
				viewHolder.likeLine.setVisibility(View.GONE);
				viewHolder.likeImageIv.setVisibility(View.GONE);
				viewHolder.dynamicCommentLayout.setVisibility(View.GONE);
				viewHolder.commentCountTv.setVisibility(View.GONE);
				viewHolder.editImageBtn.setVisibility(View.GONE);
			}
			break;
		case ONETIME_ITEM:
			// The tip text is HTML-escaped before it goes into the onetime_title template, so only
			// the template's own markup is rendered.
			String fomat = MessageFormat.format(ResourceUtil.getString(context, R.string.onetime_title),
					htmlEncode(oneTimeStr));
			oneTimeViewHolder.onetimeTextView.setText(Html.fromHtml(fomat));
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 显示全部 
	 * 
	 */
	public void showAll(boolean isAll) {
		// Overwrites both the records and the map, then refreshes without restore because the
		// records already hold the new value.
		for (Dynamic dynamic : dynamicList) {
			dynamic.setIsAll(isAll);
			dynamicStatusMap.put(dynamic.getId(), isAll);
		}
		notifyDataSetChangedIsSaveStatus(false, false);
	}

	/**
	 * Caches one record row's child views; stored as the row's tag so a recycled view skips
	 * findViewById.
	 */
	public class ViewHolder {
		private RoundImageView headerImage;
		private View itemLine;
		private RelativeLayout itemSimpleContentView; // 非全文
		private TextView thingNameTv;// 非全文·项目名称
		private TextView headerNameTv;
		private RelativeLayout dynamicContentLayout; // 全文模式
		private RelativeLayout headerLayout;
		private TextView thingAllNameTv;
		private TextView headerTimeTv;
		private TextView descTextTv;
		private RoundImageView descPicIv;
		private ImageButton dynamicMoreImageBtn;
		private ImageButton dynamicLikeImageBtn;
		private ImageButton dynamicCommentImageBtn;
		private ImageButton editImageBtn;
		private LinearLayout dynamicCommentLayout;
		private TextView likeCountTv;
		private View likeLine;
		private ImageView likeImageIv;
		private TextView commentCountTv;
		private TextView commentA;
		private TextView commentB;
		private TextView commentC;
		private TextView commentD;
		private TextView commentE;
	}

	/**
	 * Holder for the tip row, stored as its tag in the same way.
	 */
	public class OneTimeViewHolder {
		private TextView onetimeTextView;
	}

	/**
	 * 评论中可点击的用户名或内容
	 */
	private class TextViewURLSpan extends ClickableSpan {
		/**
		 * The link's href from the comment template. "user" and "commentuser" open a profile,
		 * "content" forwards to the comment button, and any other value does nothing on click.
		 */
		private String clickString;
		private DynamicComment dynamicComment;
		/**
		 * Comment button of the same row, clicked when the comment body is tapped.
		 */
		private ImageButton imageButton;

		public TextViewURLSpan(String clickString, DynamicComment dynamicComment,
				ImageButton imageButton) {
			this.clickString = clickString;
			this.dynamicComment = dynamicComment;
			this.imageButton = imageButton;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Every link except the comment body is drawn in the main green; none are underlined.
			if (!clickString.equals("content")) {
				ds.setColor(ResourceUtil.getColor(context, R.color.main_green));
			} else {
				ds.setColor(ResourceUtil.getColor(context, R.color.black));
			}
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// User ids arrive as strings and are parsed to int, so a non-numeric id throws
			// NumberFormatException.
			if (clickString.equals("user")) {
				OtherHomeActivity.startActivity((Activity) context,
						Integer.parseInt(dynamicComment.getUserid()));
			} else if (clickString.equals("commentuser")) {
				OtherHomeActivity.startActivity((Activity) context,
						Integer.parseInt(dynamicComment.getCommentuserid()));
			} else if (clickString.equals("content")) {
				imageButton.performClick();
			}
		}
	}

	/**
	 * 设置评论文本，并把其中的链接替换为自定义点击事件
	 */
	private void setCommentTextView(DynamicComment dynamicComment, TextView tv,
			ImageButton imageButton) {
		// Uses the reply template when the comment names a replied-to user and the plain one
		// otherwise; every argument is HTML-escaped, so only the template's own links become
		// URLSpans.
		String fomat;
		if (!TextUtils.isEmpty(dynamicComment.getCommentusername())) {
			fomat = MessageFormat.format(
					ResourceUtil.getString(context, R.string.dynamic_comment_user_mode),
					htmlEncode(dynamicComment.getUsername()), htmlEncode(dynamicComment.getCommentusername()),
					htmlEncode(dynamicComment.getContent()));
		} else {
			fomat = MessageFormat.format(
					ResourceUtil.getString(context, R.string.dynamic_comment_mode),
					htmlEncode(dynamicComment.getUsername()), htmlEncode(dynamicComment.getContent()));
		}
		tv.setText(Html.fromHtml(fomat));
		// LinkMovementMethod lets the ClickableSpans receive taps and makes the TextView keep a
		// Spannable buffer, which the cast below relies on.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// Copies the text, drops all its spans, then adds one TextViewURLSpan per original link
		// over the same range. For example, a link with href user over the author name becomes a
		// green span that opens that author's profile.
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(), dynamicComment, imageButton);
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}

	/**
	 * 将纯文本转义后再放入 HTML 模板
	 */
	private static String htmlEncode(String text) {
		// Null passes through unchanged, and MessageFormat then prints it as the word null.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * 刷新列表
	 * 
	 * @param isSaveStatus
	 *            是否恢复记录的展开状态
	 */
	public void notifyDataSetChangedIsSaveStatus(boolean isSaveStatus, boolean isFromFragment) {
		// Kept for the notifyDataSetChanged call below; true tells it the list no longer holds the
		// old placeholder, so nothing is removed.
		this.isFromFragment = isFromFragment;
		// With restore on, each record whose id is in the map takes the saved flag.
		if (dynamicList != null && dynamicList.size() != 0 && isSaveStatus) {
			for (Dynamic d : dynamicList) {
				if (dynamicStatusMap.get(d.getId()) != null) {
					d.setIsAll(dynamicStatusMap.get(d.getId()).booleanValue());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 点赞或者取消点赞
	 * 
	 * @param islike
	 *            true表示点赞，false表示取消点赞
	 */
	private void likeOrUnLike(boolean islike, int dynamicId) {
		StringRequest request;
		// On success the fragment is cast to PersonalFragment and reloaded with user's school and
		// user ids, so both must be set; a failure leaves the list as it is.
		DynamicLikeAction dynamicLikeAction = new DynamicLikeAction((Activity) context,
				new OnSuccessListener() {
					@Override
					public void onSuccess(AbstractAction action, BaseResponse response) {
						((PersonalFragment) fragment).loadDynamics(user.getSchoolid(),
								user.getUserid());
					}
				}, new OnFailListener() {
					@Override
					public void onFail(AbstractAction action, int errorCode) {
					}
				});
		// The last argument is 0 to like and 1 to unlike.
		if (islike) {
			request = dynamicLikeAction.execute(dynamicId, ownUser.getUserid(), 0);
		} else {
			request = dynamicLikeAction.execute(dynamicId, ownUser.getUserid(), 1);
		}
		TenYearsUtil.addRequest(context, request);
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void notifyDataSetChanged() {
		// Removes the previous placeholder by its stored index unless the caller flagged the list
		// as replaced, so the list must not be reordered between refreshes.
		if (isShowOnTimePosition > -1 && !isFromFragment ) {
			dynamicList.remove(isShowOnTimePosition);
		}
		// The flag applies to one refresh only.
		isFromFragment = false;
		isShowOnTimePosition = -1;
		// Inserts an empty Dynamic before the first record marked one-time and stops, so there is
		// at most one tip row. For example, [A, B*, C] becomes [A, tip, B*, C] with the tip at 1,
		// and the next refresh removes index 1 before scanning again.
		for (int i = 0; i < dynamicList.size(); i++) {
			if (dynamicList.get(i).getIsone()) {
				isShowOnTimePosition = i;
				oneTimeStr = dynamicList.get(i).getOneTime();
				dynamicList.add(i, new Dynamic());
				break;
			}
		}
		// Base notification runs last, after the list and tip position are final.
		super.notifyDataSetChanged();
	}
}
