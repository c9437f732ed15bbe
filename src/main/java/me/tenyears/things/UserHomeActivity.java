/*
 * Shows a user's profile page: a list header with name, avatar, school, score and completed count,
 * above a list of the things that user has completed. onCreate decides whether the page is the
 * current user's own, builds the views in initList, then fills them. For its own user it fills
 * from the application's current user; for another user it fetches the user with UserInfoGetAction
 * and fills in onSuccess. fillValues sets the header and calls resetThings, which rebuilds the
 * list and chooses the stage of a help overlay that btnKnow steps through, with progress kept in
 * SharedPreferences. Scrolling blends the title bar from transparent to white, and a pull-down
 * fades it out and back in.
 */
package me.tenyears.things;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.util.Attributes;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.UserInfoGetAction;
import me.tenyears.things.adapter.UserhomeListViewAdapter;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.FAQDialog;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.CompatibilityUtil;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;

public class UserHomeActivity extends BaseThingsActivity implements PullToRefreshBase.OnPullEventListener<ListView>, AbsListView.OnScrollListener, ShareMenuDialog.OnSharedListener, AbstractAction.OnSuccessListener, AbstractAction.OnFailListener {

	/**
	 * Preference flag, defaulting to true, that allows the bottom-only help stage on later visits;
	 * it is set to false once a bottom help stage has been shown or passed.
	 */
	private static String IS_ONLY_SHOW_BOTTOM_HELP_VIEW_KEY = "isOnlyShowBottomHelpView";

	private ListView listView;
	private List<Thing> things;
	private UserhomeListViewAdapter adapter;
	/**
	 * Ensures the title bar fades out once per pull and fades back in only after a pull has begun.
	 */
	private boolean pullDownStarted;
	private ViewGroup topActionView;
	private TextView tvName;
	private TextView tvEmpty;
	private boolean isMyself;

	/**
	 * Stays null until the Runnable posted in onCreate or onSuccess assigns it; fillValues and
	 * resetThings dereference it.
	 */
	private User user;

	private Animation fadeIn;
	private Animation fadeOut;

	// Header Views
	private TextView tvFinish;
	private TextView txtScore;
	private TextView txtTotalScore;
	private ImageView imgBg;
	private ViewGroup topBgView;
	private TextView tvTitleName;
	private RoundImageView imaHeard;
	private RoundImageView imgSchoolLogo; // title bar
	private TextView tvEverDays;
	private ImageButton btnNotice;

	/**
	 * Reused for each FAQ dialog and cleared before refilling, so repeated taps do not stack
	 * entries.
	 */
	private ArrayList<String> faqData;

	private PullToRefreshListView pullView;

	/**
	 * Time in ms of the last opened detail; toDetail uses it to ignore taps less than 1000 ms
	 * apart.
	 */
	private long lastToDetailTime;

	private ImageButton btnShare;

	private ImageButton btnSetting;

	private RelativeLayout layoutHelp;

	private ImageView ivHelpViewTopLeft;
	private ImageView ivHelpViewBottom;
	private ImageView ivHelpViewTopRight;

	/**
	 * Stages of the help overlay; the btnKnow handler moves from one stage to the next.
	 */
	private enum HelpType {
		topHelpViewLeft, bottomHlepView, onlyShowBottomHlepView, topHelpViewRight
	}

	/**
	 * Null until resetThings picks a stage; while null, btnKnow clicks change nothing.
	 */
	private HelpType helpType;

	private Button btnKnow;

	private SharedPreferences preferences;

	/**
	 * Read from a preference keyed by this class name, so it is true only until the overlay has
	 * been shown once.
	 */
	private boolean isShowHelpView;

	private ImageView imaNotice;

	/**
	 * Passes the uid extra that onCreate reads; a uid of 0 opens the current user's own page.
	 */
	public static void startActivity(Activity currentActivity, int uid) {
		Intent intent = new Intent(currentActivity, UserHomeActivity.class);
		intent.putExtra("uid", uid);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
	}

	/**
	 * Stored as topActionView's tag so onScroll can skip setting a background that is already in
	 * place.
	 */
	private enum TopBgVisibility {
		Visible, Invisible, Gradient
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		preferences = getSharedPreferences("ThingPerference", MODE_PRIVATE);

		isShowHelpView = preferences.getBoolean(this.getClass().getName(), true);

		things = new ArrayList<Thing>();
		faqData = new ArrayList<String>();

		final int userid = getIntent().getIntExtra("uid", 0);
		// The page counts as the user's own when no uid was given (0) or the uid equals the
		// current user's id.
		isMyself = userid == 0 || (ThingsApplication.getInstance().getCurrentUser().getUserid() == userid);

		initList();
		// Runs after initList, because fillValues writes into the views that initList looks up.
		TenYearsUtil.postInHandler(new Runnable() {
			@Override
			public void run() {

				if (isMyself) {
					user = ThingsApplication.getInstance().getCurrentUser();
					fillValues();

				} else {
					getOthreUserInfo(userid);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initList() {
		layoutHelp = (RelativeLayout) findViewById(R.id.layoutHelp);
		ivHelpViewTopLeft = (ImageView) findViewById(R.id.ivHelpViewTopLeft);
		ivHelpViewBottom = (ImageView) findViewById(R.id.ivHelpViewBottom);
		ivHelpViewTopRight = (ImageView) findViewById(R.id.ivHelpViewTopRight);
		btnKnow = (Button) findViewById(R.id.btnKnow);

		btnKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stage order is bottom, then top-left, then top-right (only when share is
				// visible), then hidden; bottom-only goes straight to top-right. Each move drops
				// btnKnow's old BELOW rule before anchoring it under the arrow now shown.
				if (HelpType.bottomHlepView == helpType) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnKnow.getLayoutParams();
					
					ivHelpViewBottom.setVisibility(View.GONE);
					ivHelpViewTopLeft.setVisibility(View.VISIBLE);
					
					CompatibilityUtil.removeRelativeLayoutRule(lp, RelativeLayout.BELOW);
					lp.addRule(RelativeLayout.BELOW, ivHelpViewTopLeft.getId());
					
					helpType = HelpType.topHelpViewLeft;

				} else if (HelpType.topHelpViewLeft == helpType) {
					
					// Share is hidden for other users and for users with no completed things, so
					// in those cases the right-hand stage is skipped and the overlay closes.
					if(btnShare.getVisibility() == View.VISIBLE){
						ivHelpViewBottom.setVisibility(View.GONE);
						ivHelpViewTopLeft.setVisibility(View.GONE);
						ivHelpViewTopRight.setVisibility((View.VISIBLE));
						helpType = HelpType.topHelpViewRight;
						
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnKnow.getLayoutParams();
						CompatibilityUtil.removeRelativeLayoutRule(lp, RelativeLayout.BELOW);
						lp.addRule(RelativeLayout.BELOW, ivHelpViewTopRight.getId());
					}else {
						layoutHelp.setVisibility(View.GONE);
					}
					
				} else if (HelpType.onlyShowBottomHlepView == helpType) {
					ivHelpViewBottom.setVisibility(View.GONE);
					ivHelpViewTopLeft.setVisibility(View.GONE);
					ivHelpViewTopRight.setVisibility((View.VISIBLE));
					helpType = HelpType.topHelpViewRight;
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnKnow.getLayoutParams();
					CompatibilityUtil.removeRelativeLayoutRule(lp, RelativeLayout.BELOW);
					lp.addRule(RelativeLayout.BELOW, ivHelpViewTopRight.getId());
					
					// Clearing the flag stops resetThings from offering the bottom-only stage
					// again.
					preferences.edit().putBoolean(IS_ONLY_SHOW_BOTTOM_HELP_VIEW_KEY, false).commit();
				} else if (HelpType.topHelpViewRight == helpType) {
					layoutHelp.setVisibility(View.GONE);
				}
			}
		});

		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pullView = (PullToRefreshListView) findViewById(R.id.pullView);

		// Inflated without a parent, which the lint suppression covers; it is added as the list
		// header further down.
		View headerView = getLayoutInflater().inflate(R.layout.user_home_header, null);
		listView = pullView.getRefreshableView();
		

		ILoadingLayout topLoadingLayout = pullView.getLoadingLayoutProxy(true, false);

		topBgView = (ViewGroup) headerView.findViewById(R.id.topBgView);

		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvName = (TextView) headerView.findViewById(R.id.tvName);
		imaNotice = (ImageView)headerView.findViewById(R.id.imaNotice);
		tvFinish = (TextView) headerView.findViewById(R.id.tvFinish);
		txtScore = (TextView) headerView.findViewById(R.id.txtScore);
		txtTotalScore = (TextView) headerView.findViewById(R.id.txtTotalScore);
		tvEverDays = (TextView) headerView.findViewById(R.id.tvEverDays);
		imgSchoolLogo = (RoundImageView) findViewById(R.id.imgSchoolLogo);
		imaHeard = (RoundImageView) headerView.findViewById(R.id.imaHeard);

		topActionView = (ViewGroup) findViewById(R.id.topView);

		imgBg = (ImageView) headerView.findViewById(R.id.imgBg);

		btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareMenuDialog(UserHomeActivity.this, false, UserHomeActivity.this).show();
			}
		});

		btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomeActivity.this, SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
			}
		});

		// Share and settings act only on the user's own page, so they are hidden for anyone else.
		if (!isMyself) {
			btnShare.setVisibility(View.GONE);
			btnSetting.setVisibility(View.GONE);
		}

		btnNotice = (ImageButton) headerView.findViewById(R.id.btnNotice);
		btnNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entries are added in question/answer pairs, the order the FAQ dialog receives
				// them in.
				faqData.clear();
				faqData.add(ResourceUtil.getString(UserHomeActivity.this, R.string.faq_user_home_q));
				faqData.add(ResourceUtil.getString(UserHomeActivity.this, R.string.faq_user_home_a));
				faqData.add(ResourceUtil.getString(UserHomeActivity.this, R.string.faq_user_home_qq));
				faqData.add(ResourceUtil.getString(UserHomeActivity.this, R.string.faq_user_home_aa));
				new FAQDialog(UserHomeActivity.this, ResourceUtil.getString(UserHomeActivity.this, R.string.faq_user_home_title), faqData).show();
			}
		});

		// Starts as Invisible to match the transparent title bar shown at the top of the list.
		topActionView.setTag(TopBgVisibility.Invisible);

		imgSchoolLogo.setRadius(0);
		imgSchoolLogo.setCircle(true);
		imaHeard.setRadius(0);
		imaHeard.setCircle(true);

		if (isMyself) {
			imaHeard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserHomeActivity.this, MessageActivity.class));
					overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
				}
			});
		}

		listView.addHeaderView(headerView);

		listView.setDivider(ResourceUtil.getDrawable(this, R.color.all_c));
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter = new UserhomeListViewAdapter(this, things, isMyself));
		listView.setOnScrollListener(this);
		// Single mode of the swipe library keeps at most one row swiped open at a time.
		adapter.setMode(Attributes.Mode.Single);
		pullView.setOnPullEventListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header rows. With one header, tapping the first thing gives 1,
				// which becomes index 0; taps on the header fall outside the range and are
				// ignored.
				position -= listView.getHeaderViewsCount();
				if (position >= 0 && position < things.size()) {
					Thing thing = things.get(position);
					if (thing != null) {
						toDetail(thing, view.getTop());
					}
				}
			}
		});
	}

	private void fillValues() {
		int total = ThingsApplication.getInstance().getTotalScore();
		// Full credit needs a positive score equal to the total. With total 0 and credit 0 the
		// plain number is shown.
		boolean isFullCredit = user.getCredit() == total && user.getCredit() > 0;

		if (user.getProjectSet().size() == 0) {
			btnShare.setVisibility(View.GONE);
		}

		tvTitleName.setText(user.getName());
		tvName.setText(user.getName());
		// The title-bar school logo comes from the current user, while the background and avatar
		// come from the displayed user.
		ResourceUtil.loadImage(imgSchoolLogo, ThingsApplication.getInstance().getCurrentUser().getSchoolLogo(), R.drawable.school_default,
				R.drawable.school_default, true);
		ResourceUtil.loadImage(imgBg, user.getValidBgURL(), 0, 0, true);
		ResourceUtil.loadImage(imaHeard, user.getImg(), R.drawable.user_default, R.drawable.user_default, true);

		tvFinish.setText(Html.fromHtml(MessageFormat.format(ResourceUtil.getString(UserHomeActivity.this, R.string.have_finish_format), user.getProjectSet().size())));
		txtScore.setText(isFullCredit ? ResourceUtil.getString(UserHomeActivity.this, R.string.full_credit) : String.valueOf(user.getCredit()));
		txtTotalScore.setText(MessageFormat.format(ResourceUtil.getString(UserHomeActivity.this, R.string.total_score_format), total));
		tvEverDays.setText(Html.fromHtml(MessageFormat.format(ResourceUtil.getString(UserHomeActivity.this, R.string.days_in_school_format), user.getSchoolname(), user.getDaysInSchool())));

		// The list is rebuilt before notifyDataSetChanged so the adapter redraws from the new
		// contents.
		resetThings();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Example: taps at 5000 and 5600 ms open one detail, because 600 < 1000; a tap at 6100 opens
	 * another, because 6100 − 5000 ≥ 1000.
	 */
	private void toDetail(Thing thing, float top) {
		long now = System.currentTimeMillis();
		if (now - lastToDetailTime >= 1000) {
			lastToDetailTime = now;
			ThingDetailActivity.startActivity(this, top, thing);
		}
	}

	/**
	 * Each completed id is looked up in the application's thing map and marked complete. List
	 * order follows the iteration order of the user's project set.
	 */
	private void resetThings() {
		things.clear();
		Map<Integer, Thing> thingMap = ThingsApplication.getInstance().getThingMap(true);
		Set<Integer> completeIdSet = user.getProjectSet();

		for (Integer id : completeIdSet) {
			Thing thing = thingMap.get(id);
			thing.setComplete(true);
			things.add(thing);
		}

		
		// On the first visit to the user's own page the overlay is shown and the preference is
		// cleared at once, so it will not show on the next visit; the field stays true for the
		// rest of this call.
		if (isMyself && isShowHelpView) {
			layoutHelp.setVisibility(View.VISIBLE);
			preferences.edit().putBoolean(this.getClass().getName(), false).commit();
			isShowHelpView = true;
		} else {
			layoutHelp.setVisibility(View.GONE);
			isShowHelpView = false;
		}
		
		// isShowEmpty also toggles the empty-state text. An empty list starts the overlay at the
		// top-left stage; a non-empty list starts at the bottom stage and clears the bottom-only
		// flag.
		if (isShowEmpty()) {
			if (isShowHelpView) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnKnow.getLayoutParams();
				ivHelpViewTopLeft.setVisibility(View.VISIBLE);
				ivHelpViewBottom.setVisibility(View.GONE);
				CompatibilityUtil.removeRelativeLayoutRule(lp, RelativeLayout.BELOW);
				lp.addRule(RelativeLayout.BELOW, ivHelpViewTopLeft.getId());
				helpType = HelpType.topHelpViewLeft;
			}
			
			
		} else {
			if(isShowHelpView){
				preferences.edit().putBoolean(IS_ONLY_SHOW_BOTTOM_HELP_VIEW_KEY, false).commit();
				helpType = HelpType.bottomHlepView;
			}else {
				// On later visits to the user's own page with a non-empty list, only the bottom
				// arrow is shown, until the flag is cleared.
				if (preferences.getBoolean(IS_ONLY_SHOW_BOTTOM_HELP_VIEW_KEY, true) && isMyself) {
					layoutHelp.setVisibility(View.VISIBLE);
					ivHelpViewTopLeft.setVisibility(View.GONE);
					ivHelpViewBottom.setVisibility(View.VISIBLE);
					helpType = HelpType.onlyShowBottomHlepView;
				}
			}
		}
		
	}

	/**
	 * Both animations are loaded on first use and reused; fill-after on the fade-out keeps the
	 * title bar hidden after the animation ends.
	 */
	private void showOrHideTopView(boolean show) {
		if (show) {
			// 显示透明的TopView
			if (fadeIn == null) {
				fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_short);
			}
			topActionView.startAnimation(fadeIn);
		} else {

			if (fadeOut == null) {
				fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_short);
				fadeOut.setFillAfter(true);
				fadeOut.setFillBefore(false);
				fadeOut.setFillEnabled(true);
			}

			topActionView.startAnimation(fadeOut);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 条件：：View为listView，只有当前ListView的第一行，是HeaderView是，才进行渐变透明，
		if (view != listView)
			return;

		// Runs only while the first visible position is 0 or 1 and rows exist; further down, the
		// title bar keeps its last state.
		if (firstVisibleItem > 1 || listView.getChildCount() <= 0)
			return;

		Object topBgTag = topActionView.getTag();// 如果原来是固定的状态，则不进行透明渐变
		// The top row's top is negative once it scrolls above the list, so negating it gives the
		// scrolled distance.
		int scrollY = -listView.getChildAt(0).getTop();
		// 透明深度为头部局部背景的高度 local bg
		int gradientDepth = topBgView.getHeight();

		// Bottom edge of the title bar, measured in the header's coordinates.
		int actionBottom = scrollY + topActionView.getHeight();	//  title bar + ( pnl below titlebar )
		int color = ResourceUtil.getColor(this, R.color.transparent);
		int finalColor = ResourceUtil.getColor(this, R.color.white);

		// 当前往上滑动到局部背景处，设置topViewBg为透明
		if ((firstVisibleItem == 0 || scrollY <= 1) && topBgTag != TopBgVisibility.Invisible) {
			int finalBg = ResourceUtil.getColor(this, R.color.transparent);
			topActionView.setBackgroundColor(finalBg);
			topActionView.setTag(TopBgVisibility.Invisible);
		}
		// handler 高度在渐变中
		else if (firstVisibleItem == 1 && scrollY > 1 && actionBottom < gradientDepth) {
			
			
			// Once the header name has scrolled up to the title-bar name's position, the title
			// name and green icons replace the header name; otherwise the header name and the
			// plain icons show.
			if (tvName.getTop() - tvTitleName.getTop() <= scrollY) {
				tvTitleName.setVisibility(View.VISIBLE);
				
				btnSetting.setImageResource(R.drawable.titlebar_setting_btn_green_bg);
				btnShare.setImageResource(R.drawable.titlebar_share_btn_green_bg);
				tvName.setVisibility(View.INVISIBLE);
			} else if (tvName.getTop() - tvTitleName.getTop() > scrollY) {
				tvTitleName.setVisibility(View.INVISIBLE);
				
				btnSetting.setImageResource(R.drawable.titlebar_setting_btn_bg);
				btnShare.setImageResource(R.drawable.titlebar_share_btn_bg);
				tvName.setVisibility(View.VISIBLE);
			}
			
			
			// 设置渐变的浓度rate = 拖动的距离/渐变的深度
			float rate = (float) actionBottom / gradientDepth;
			color = ResourceUtil.getGradientColor(rate, color, finalColor);
			topActionView.setBackgroundColor(color);
			topActionView.setTag(TopBgVisibility.Gradient);
		} else if (actionBottom > gradientDepth && topBgTag != TopBgVisibility.Visible) {
			// 其它情况：topViewBg为固定颜色的情况
			color = finalColor;
			topActionView.setBackgroundColor(color);
			topActionView.setTag(TopBgVisibility.Visible);

		}
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// Only pulls from the top count: the title bar fades out when the pull starts and back in
		// when the list resets.
		if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
			if (state == PullToRefreshBase.State.PULL_TO_REFRESH && !pullDownStarted) {
				showOrHideTopView(false);
				pullDownStarted = true;
			} else if (state == PullToRefreshBase.State.RESET && pullDownStarted) {
				showOrHideTopView(true);
				pullDownStarted = false;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	@Override
	public void onShareStarted() {

	}

	/**
	 * 获取他人信息
	 */
	private void getOthreUserInfo(int uid) {
		UserInfoGetAction action = new UserInfoGetAction(UserHomeActivity.this, this, this);
		action.setShowErrorInfo(false);
		StringRequest request = action.execute(uid, ThingsApplication.getInstance().getCurrentUser().getUserid());
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void onFail(AbstractAction action, int errorCode) {

	}

	@Override
	public void onSuccess(AbstractAction action, BaseResponse response) {
		// Only the user-info action is handled; its response data is cast to User and the page is
		// filled from it.
		if (action instanceof UserInfoGetAction) {
			this.user = (User) response.getData();
			fillValues();
		}

	}

	@Override
	public void onShareFinished(boolean success) {
		// A successful share is announced with a "ShareAll" broadcast carrying ShareResult true.
		if (success) {
			Intent intent = new Intent("ShareAll");
			intent.putExtra("ShareResult", true);
			sendBroadcast(intent);
		}
	}
	
	
	/**
	 * Public with a View parameter, the signature a layout's onClick attribute calls.
	 */
	public void onBackClick(View v){
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, so the notice dot follows the application's current
		// notice state.
		showOrHideNoticeMark();
	}

	private void showOrHideNoticeMark() {
		if(imaNotice != null){
			if(isMyself && ThingsApplication.getInstance().isNeedNotice()){
				imaNotice.setVisibility(View.VISIBLE);
			}else {
				imaNotice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the empty text when the list is null or empty and hides it otherwise; besides
	 * returning the result, it changes that view's visibility.
	 */
	private boolean isShowEmpty() {

		boolean result = false;
		if (things == null || things.size() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
			result = true;
		} else {
			tvEmpty.setVisibility(View.GONE);
			result = false;
		}
		return result;
	}
	

}
