/*
 * Shows a school's list of things to do, with a header for the school and the current user.
 * Loading first refreshes the user's info, then fetches the school's things. The reply goes to
 * onSuccess, which fills the header once, marks the user's completed things, rebuilds
 * displayedThings and notifies the adapter. Two lists are shared: things holds the full list, and
 * displayedThings is the list the adapter draws, with one null separator before the first non-top
 * thing. Broadcasts patch items in place, and a step-driven guide overlay shows each guide once,
 * using SharedPreferences flags.
 */
package me.tenyears.things;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.util.Attributes;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.SchoolThingsGetAction;
import me.tenyears.things.adapter.SchoolHomeAdapter;
import me.tenyears.things.beans.School;
import me.tenyears.things.beans.SchoolThings;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.FAQDialog;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.CompatibilityUtil;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.BottomFlipTextView;
import me.tenyears.things.views.RoundImageView;
import me.tenyears.things.views.SchoolHomePullView;

/**
 * Acts as its own listener for new-thing pulls, completions, shares, the school-things request and
 * pull-to-refresh, so all results land in this activity.
 */
public class SchoolHomeActivity extends BaseThingsActivity implements
		SchoolHomePullView.OnNewThingListener, SchoolHomeAdapter.OnThingCompleteListener, ShareMenuDialog.OnSharedListener,
		AbstractAction.OnSuccessListener<SchoolThings>, AbstractAction.OnFailListener<SchoolThings>,
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Held as the tag of btnFilter, where it names the mode the next click switches to rather than
	 * the mode now shown.
	 */
	private enum FilterType {ShowAll, ShowUncompleted};
	/**
	 * Guide keys are prefixed with the class name and stored in the "ThingPerference" file; a
	 * stored false means the guide has already been shown, and a missing key reads as true.
	 */
	private static final String KEY_GUIDE_DEFAULT = "_Guide_Default";
	private static final String KEY_GUIDE_BOTTOM = "_Guide_Bottom";
	private static final String KEY_GUIDE_INVITATION = "_Guide_Invitation";
	private static final String KEY_GUIDE_SHARE_ONE = "_Guide_Share_One";
	
	/**
	 * Both formats are filled with MessageFormat; the credit text is then parsed with
	 * Html.fromHtml.
	 */
	private String creditFormat;
	private String mustDoFormat;

	private User user;
	/**
	 * Only set to false here, so switchFilter scrolls to the top; when true it restores the
	 * position saved by the previous switch.
	 */
	private boolean rememberPosition;
	/**
	 * Only ever set to true, never cleared. It decides whether the filter button or the share-all
	 * button appears, and whether share-all opens a dialog.
	 */
	private boolean hasCompletedThings;

	private SchoolHomePullView pullView;
	private ListView listView;
	private View dataView;
	private View guideView;

	private View topThingCountParent;
	private TextView txtSchoolName;
	private TextView txtThingCount;

	private RoundImageView imgUserHeader;
	private RoundImageView imgSchoolLogo;
	private Button btnFilter;
	private Button btnShareAll;

	private BottomFlipTextView txtPullUp;

	private View actionView;
	private ImageView transitionView;
	private Button btnIKnown;
	private ImageView imgGuide1;
	private ImageView imgGuide2;

	private TextView emptyView;

	/**
	 * Full list from the last response, kept in server order; getThingById and markComplete search
	 * it.
	 */
	private ArrayList<Thing> things;
	/**
	 * The adapter was built over this same list object, so it is always cleared and refilled in
	 * place, never replaced.
	 */
	private List<Thing> displayedThings;
	private SchoolHomeAdapter adapter;

	/**
	 * Set on the first successful load; also gates toUserHome, so the user page cannot open before
	 * data arrives.
	 */
	private boolean headerValuesFilled;
	/**
	 * Position and top offset saved by the previous filter switch, for use when rememberPosition
	 * is true.
	 */
	private int firstVisibleIndex;
	private int firstItemTop;
	/**
	 * The choice between the filter button and the share-all button is made only on the first
	 * displayThings call.
	 */
	private boolean bottomButtonInited;

	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Times of the last launches, used for a 1000 ms guard against double taps.
	 */
	private long lastToUserHomeTime;
	private long lastToDetailTime;

	/**
	 * Finishes the calling activity, so this screen replaces it rather than stacking on top.
	 */
	public static void startActivity(Activity currentActivity) {
		currentActivity.startActivity(new Intent(currentActivity, SchoolHomeActivity.class));
		currentActivity.finish();
		currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
	}
	
	/**
	 * Views are looked up before initList, because initList reads txtPullUp and the adapter needs
	 * displayedThings to exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_home);
		
		creditFormat = ResourceUtil.getString(this, R.string.share_all_format);
		mustDoFormat = ResourceUtil.getString(this, R.string.things_must_do_format);
		user = ThingsApplication.getInstance().getCurrentUser();
		rememberPosition = false;

		dataView = findViewById(R.id.dataView);
		guideView = findViewById(R.id.guideView);

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnShareAll = (Button) findViewById(R.id.btnShareAll);
		btnIKnown = (Button) findViewById(R.id.btnIKnown);

		txtPullUp = (BottomFlipTextView) findViewById(R.id.txtPullUp);
		actionView = findViewById(R.id.actionView);
		transitionView = (ImageView) findViewById(R.id.transitionView);

		imgGuide1 = (ImageView) findViewById(R.id.imgGuide1);
		imgGuide2 = (ImageView) findViewById(R.id.imgGuide2);

		things = new ArrayList<Thing>();
		displayedThings = new ArrayList<Thing>();

		// Starts as ShowUncompleted while the list shows everything, so the first filter click
		// hides completed things.
		btnFilter.setTag(FilterType.ShowUncompleted);
		// Must run before the posted task below, since it assigns imgUserHeader.
		initList();
		// Posted so it runs after the layout pass. With no current user nothing loads, and the
		// empty view keeps its loading text.
		dataView.post(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					int defaultImgId = R.drawable.user_default;
					ResourceUtil.loadImage(imgUserHeader, user.getImg(), defaultImgId, defaultImgId, true);
					load();
				}
			}
		});
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				parseBroadcast(context, intent);
			}
		};
		// "ThingChanged" patches a single thing; "ShareAll" reports the result of a share-all.
		IntentFilter intentFilter = new IntentFilter("ThingChanged");
		intentFilter.addAction("ShareAll");
		// From API 33 a receiver must declare whether it is exported; not exported means
		// broadcasts from other apps are not delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
		
		TenYearsUtil.checkUpdate(this, null);
	}

	@Override
	protected void onResume() {
		// Undoes the faded, fill-after animation that toUserHome leaves on the avatar.
		imgUserHeader.clearAnimation();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// onDestroy() is the only place the receiver is unregistered, so it also goes when the
		// screen is destroyed without finish().
		unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
		super.onDestroy();
	}

	/**
	 * The header is inflated without a parent, so it is given explicit list layout params with a
	 * height of 216 dp.
	 */
	@SuppressLint("InflateParams")
	private void initList() {
		pullView = (SchoolHomePullView) findViewById(R.id.pullView);
		View headerView = getLayoutInflater().inflate(R.layout.school_home_header, null);
		ListView listView = pullView.getRefreshableView();
		this.listView = listView;
		// refresh head
		ILoadingLayout topLoadingLayout = pullView.getLoadingLayoutProxy(true, false);

		topThingCountParent = headerView.findViewById(R.id.topThingCountParent);
		txtSchoolName = (TextView) headerView.findViewById(R.id.txtSchoolName);
		txtThingCount = (TextView) headerView.findViewById(R.id.txtThingCount);
		
		imgUserHeader = (RoundImageView) headerView.findViewById(R.id.imgUserHeader);
		imgSchoolLogo = (RoundImageView) headerView.findViewById(R.id.imgSchoolLogo);
		userHeaderParent = headerView.findViewById(R.id.userHeaderParent);
		
		imgUserHeader.setCircle(true);
		imgSchoolLogo.setCircle(true);

		pullView.setTag(txtPullUp);
		pullView.setOnNewThingListener(this);
		pullView.setOnRefreshListener(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TenYearsUtil.dp2pxInt(this, 216)));
		listView.addHeaderView(headerView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// Shares displayedThings with the adapter, so any change to that list needs
		// notifyDataSetChanged.
		adapter = new SchoolHomeAdapter(this, displayedThings, this, true);
		listView.setAdapter(adapter);
		// In the swipe library's Single mode, only one row can be swiped open at a time.
		adapter.setMode(Attributes.Mode.Single);
		createEmptyView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions count the header view. With one header, position 1 maps to
				// displayedThings index 0; null separator rows are skipped by the null check.
				position -= listView.getHeaderViewsCount();
				if (position >= 0 && position < displayedThings.size()) {
					Thing thing = displayedThings.get(position);
					if (thing != null) {
						toDetail(thing, view.getTop());
					}
				}
			}
			
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last item visible and its bottom at the list's
				// bottom, the step-5 guide is shown, at most once because of its preference flag.
				if (scrollState == SCROLL_STATE_IDLE &&
						listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
					View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
					if (lastItemView.getBottom() >= listView.getBottom()) {
						showGuideIfNeed(getClass().getName() + KEY_GUIDE_BOTTOM, 5);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		// The same listener is used for both the avatar and its parent, so taps on either open the
		// user's page.
		View.OnClickListener userHeaderClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toUserHome();
			}
		};
		imgUserHeader.setOnClickListener(userHeaderClickListener);
		userHeaderParent.setOnClickListener(userHeaderClickListener);
	}
	private View userHeaderParent;

	/**
	 * Shows the loading text until the first response; the 80 dp bottom padding lifts it above the
	 * center.
	 */
	private void createEmptyView() {
		emptyView = new TextView(this);
		emptyView.setBackgroundColor(ResourceUtil.getColor(this, R.color.transparent));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setPadding(0, 0, 0, TenYearsUtil.dp2pxInt(this, 80));
		emptyView.setSingleLine(true);
		emptyView.setTextSize(15);
		emptyView.setTextColor(ResourceUtil.getColor(this, R.color.all_6));
		emptyView.setText(R.string.loading_things);
		listView.setEmptyView(emptyView);
	}
	
	/**
	 * Runs after both success and failure. The null check makes it one-shot, so the fade-in plays
	 * only for the first result.
	 */
	private void removeEmptyView() {
		if (emptyView != null) {
			listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_short));
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
			listView.setEmptyView(null);
			emptyView = null;
		}
	}

	/**
	 * The same callback is given for both success and failure of the user refresh, so the school
	 * request is always sent. The request is keyed by the user's school id, and its result comes
	 * back to onSuccess or onFail.
	 */
	private void load() {
		Runnable getUserCallback = new Runnable() {
			
			@Override
			public void run() {
				SchoolThingsGetAction action = new SchoolThingsGetAction(SchoolHomeActivity.this, SchoolHomeActivity.this, SchoolHomeActivity.this);
				StringRequest request = action.execute(SchoolHomeActivity.this.user.getSchoolid());
				TenYearsUtil.addRequest(SchoolHomeActivity.this, request);
			}
		};
		ThingsApplication.getInstance().updateSelfUserInfo(this, getUserCallback, getUserCallback);
	}
	
	/**
	 * Only rewrites the text while the share-all button is shown.
	 */
	private void updateCreditViewIfNeeded() {
		if (btnShareAll.getVisibility() == View.VISIBLE) {
			btnShareAll.setText(Html.fromHtml(MessageFormat.format(creditFormat, user.getCredit())));
		}
	}
	
	private void updateThingsCount() {
		txtThingCount.setText(MessageFormat.format(mustDoFormat, ThingsApplication.getInstance().getTotalScore()));
	}
	
	/**
	 * Linear search by id; returns null when the id is not in things.
	 */
	private Thing getThingById(int id) {
		Thing thing = null;
		for (Thing t : things) {
			if (t.getId() == id) {
				thing = t;
				break;
			}
		}
		return thing;
	}

	/**
	 * For "ThingChanged" the application's copy is always updated, but the local copy is patched,
	 * and the list redrawn, only when the thing is present. Only count, comment count and project
	 * name are copied over.
	 */
	private void parseBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("ThingChanged")) {
			Thing thingUpdated = (Thing) intent.getSerializableExtra("Thing");
			Thing thing = getThingById(thingUpdated.getId());
			ThingsApplication.getInstance().updateThing(thingUpdated);
			if (thing != null) {
				thing.setCount(thingUpdated.getCount());
				thing.setCommentcount(thingUpdated.getCommentcount());
				thing.setProjectname(thingUpdated.getProjectname());
				adapter.notifyDataSetChanged();
			}
		} else if (action.equals("ShareAll")) {
			// A missing extra counts as success; a failed share is ignored.
			boolean success = intent.getBooleanExtra("ShareResult", true);
			if (success) {
				onShareFinished(success);
			}
		}
	}

	/**
	 * The guide chain runs first. If the default guide is pending it shows step 1. Otherwise the
	 * invitation guide runs, as step 31 when the user has completed things and as step 3 when not.
	 * If that guide was already shown and the step is 31, the share-one guide follows.
	 */
	@Override
	public void onSuccess(AbstractAction<SchoolThings> action, BaseResponse<SchoolThings> response) {
		SchoolThings data = response.getData();
		List<Thing> newThings = data.getList();
		String className = getClass().getName();
		if (!showGuideIfNeed(className + KEY_GUIDE_DEFAULT, 1)) {
			int guideTag = 3;
			if (user.getProjectSet().size() > 0) {
				guideTag = 31;
			}
			if (!showGuideIfNeed(className + KEY_GUIDE_INVITATION, guideTag)) {
				if (guideTag == 31) {
					showGuideIfNeed(className + KEY_GUIDE_SHARE_ONE, 4);
				}
			}
		}
		
		// School name and logo are set only on the first response; later refreshes leave the
		// header alone.
		if (!headerValuesFilled) {
			School school = data.getInfo();
			int defaultLogoId = R.drawable.school_default;
			txtSchoolName.setText(school.getSchoolname());
			ResourceUtil.loadImage(imgSchoolLogo, school.getLogo(), defaultLogoId, defaultLogoId, true);
			topThingCountParent.setVisibility(View.VISIBLE);
			user.setSchoolLogo(school.getLogo());
			headerValuesFilled = true;
		}
		// markComplete must come before displayThings, which reads isComplete to set
		// hasCompletedThings.
		ThingsApplication.getInstance().updateThings(newThings);
		this.things.clear();
		this.things.addAll(newThings);
		markComplete();
		displayThings(false);
		updateCreditViewIfNeeded();
		updateThingsCount();
		adapter.notifyDataSetChanged();
		pullView.onRefreshComplete();
		removeEmptyView();
	}
	
	/**
	 * The list is left as it was; only the spinner and the loading text are cleared.
	 */
	@Override
	public void onFail(AbstractAction<SchoolThings> action, int reason) {
		pullView.onRefreshComplete();
		removeEmptyView();
	}

	/**
	 * Builds an id-to-thing SparseArray so each id in the user's project set needs one lookup
	 * instead of a scan. Ids not in the list are ignored, and flags are only ever set, never
	 * cleared.
	 */
	private void markComplete() {
		Set<Integer> completeThingsId = user.getProjectSet();
		SparseArray<Thing> thingMap = new SparseArray<Thing>();
		for (Thing thing : things) {
			thingMap.put(thing.getId(), thing);
		}
		// mark complete
		Thing thing = null;
		for (Integer id : completeThingsId) {
			thing = thingMap.get(id);
			if (thing != null) {
				thing.setComplete(true);
			}
		}
	}

	/**
	 * Rebuilds displayedThings from things. Example: with [A top, B top, C, D] and onlyUncompleted
	 * false, the result is [A#1, B#2, null, C#1, D#2]. Numbering restarts after the separator. If
	 * every thing is top, no separator is added.
	 */
	private void displayThings(boolean onlyUncompleted) {
		displayedThings.clear();
		int index = 0;
		boolean hasAddedNoTops = false;
		Thing thing;
		for (int i = 0, length = things.size(); i < length; i++) {
			thing = things.get(i);
			hasCompletedThings = hasCompletedThings || thing.isComplete();
			if (onlyUncompleted && thing.isComplete()) {
				continue;
			}
			// The separator goes before the first non-top thing that passes the filter; it depends
			// on top things coming first in things.
			if (!thing.isTop() && !hasAddedNoTops) {
				displayedThings.add(null);
				hasAddedNoTops = true;
				index = 0;
			}
			// Filtered views keep the numbers set by the last full rebuild, so gaps show where
			// completed things are hidden.
			if (!onlyUncompleted) {
				thing.setIndex(++index);
			}
			displayedThings.add(thing);
		}
		if (!bottomButtonInited) {
			if (hasCompletedThings) {
				btnFilter.setVisibility(View.VISIBLE);
			} else {
				btnShareAll.setVisibility(View.VISIBLE);
			}
			bottomButtonInited = true;
		}
	}

	/**
	 * Saves the current scroll position into the fields, but restores the one saved by the
	 * previous switch, which is kept in the temporaries below.
	 */
	private void switchFilter() {
		int tmpFirst = firstVisibleIndex;
		int tmpTop = firstItemTop;
		firstVisibleIndex = listView.getFirstVisiblePosition();
		firstItemTop = listView.getChildAt(0).getTop();

		displayedThings.clear();
		// Tag ShowAll means completed things are now hidden, so this branch shows everything and
		// flips the tag back.
		if (btnFilter.getTag() == FilterType.ShowAll) {
			btnFilter.setText(R.string.show_uncompleted);
			btnFilter.setTag(FilterType.ShowUncompleted);
			displayThings(false);
			pullView.setShowAll(true);
		} else {
			btnFilter.setText(R.string.show_all);
			btnFilter.setTag(FilterType.ShowAll);
			displayThings(true);
			pullView.setShowAll(false);
		}
		adapter.notifyDataSetChanged();
		if (rememberPosition) {
			listView.setSelectionFromTop(tmpFirst, tmpTop);
		} else {
			listView.setSelectionFromTop(0, 0);
		}
	}

	/**
	 * Opens the user's page only after the header data has arrived, and at most once per second.
	 */
	private void toUserHome() {
		long now = System.currentTimeMillis();
		if (headerValuesFilled) {
			if (now - lastToUserHomeTime >= 1000) {
				lastToUserHomeTime = now;
				// Fades the avatar to 0.2 alpha and holds it there; onResume clears it on return.
				AlphaAnimation animation = new AlphaAnimation(1, 0.2f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				imgUserHeader.startAnimation(animation);
				UserHomeActivity.startActivity(this, user.getId());
			}
		}
	}
	
	/**
	 * The row's top y is passed to the detail screen; repeat taps within 1000 ms are dropped.
	 */
	private void toDetail(Thing thing, float y) {
		long now = System.currentTimeMillis();
		if (now - lastToDetailTime >= 1000) {
			lastToDetailTime = now;
			ThingDetailActivity.startActivity(this, y, thing);
		}
	}

	/**
	 * Returns true when the guide for preferenceKey was still pending, and in that case also marks
	 * it as shown. Tag 1 keeps the layout's own first step; tag 2 and above lay out that step
	 * through onGuideClick.
	 */
	private boolean showGuideIfNeed(String preferenceKey, int tag) {
		SharedPreferences prefs = getSharedPreferences("ThingPerference", Context.MODE_PRIVATE);
		boolean showGuide = prefs.getBoolean(preferenceKey, true);
		if (showGuide) {
			// When the user already has completed things, step 1 shows the share-one image, and
			// that guide is marked as done too.
			if (tag == 1 && user.getProjectSet().size() > 0) {
				RelativeLayout.LayoutParams guide2Params = (RelativeLayout.LayoutParams) imgGuide2.getLayoutParams();
				guide2Params.width = TenYearsUtil.dp2pxInt(this, 298.5f);
				guide2Params.height = TenYearsUtil.dp2pxInt(this, 100.5f);
				imgGuide2.setImageResource(R.raw.guide_12);
				storeGuidePreferences(getClass().getName() + KEY_GUIDE_SHARE_ONE);
			} else if (tag > 1) {
				btnIKnown.setTag(tag);
				onGuideClick(btnIKnown);
			}
			guideView.setVisibility(View.VISIBLE);
			storeGuidePreferences(preferenceKey);
		}
		return showGuide;
	}

	/**
	 * apply writes the value in the background; the in-memory value reads false at once.
	 */
	private void storeGuidePreferences(String key) {
		SharedPreferences sp = getSharedPreferences("ThingPerference", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit(); // 获取编辑器
		editor.putBoolean(key, false);
		editor.apply();
	}
	
	/**
	 * The list alternates question and answer for the dialog.
	 */
	public void showFAQ(View view) {
		List<String> texts = new ArrayList<String>();
		texts.add(ResourceUtil.getString(this, R.string.faq_school_home_q));
		texts.add(ResourceUtil.getString(this, R.string.faq_school_home_a));
		texts.add(ResourceUtil.getString(this, R.string.faq_school_home_qq));
		texts.add(ResourceUtil.getString(this, R.string.faq_school_home_aa));
		FAQDialog dialog = new FAQDialog(this, 
				ResourceUtil.getString(this, R.string.faq_school_home_title), 
				texts);
		dialog.show();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no user there is nothing to load, as in onCreate, so the pull just ends.
		if (user != null) {
			load();
		} else {
			pullView.onRefreshComplete();
		}
	}

	/**
	 * A request code 1 result carries "Add" and a "Thing". An edited thing is scrolled to; a new
	 * thing is appended and the list is scrolled to its end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			boolean addNew = data.getBooleanExtra("Add", true);
			Thing thing = (Thing) data.getSerializableExtra("Thing");
			if (!addNew) {
				int position = 0;
				// The position counts separator rows as well, so it matches adapter rows once the
				// header count is added. If the thing is not found, the position ends up equal to
				// the list size.
				for (Thing displayed : displayedThings) {
					if (displayed != null && displayed.getId() == thing.getId()) {
						break;
					}
					position++;
				}
				listView.setSelectionFromTop(listView.getHeaderViewsCount() + position, 0);
			} else {
				// The full list is rebuilt, so any active filter is dropped from view.
				things.add(thing);
				ThingsApplication.getInstance().updateThings(things);
				displayThings(false);
				updateThingsCount();
				adapter.notifyDataSetChanged();
				listView.setSelectionFromTop(adapter.getCount(), 0);
			}
		}
	}

	/**
	 * Sends the app to the home screen instead of finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		TenYearsUtil.toDesktop(this);
	}

	@Override
	public void onShareStarted() {
	}

	/**
	 * After a successful share, the share-all button gives way to the filter button and the
	 * share-one guide is offered.
	 */
	@Override
	public void onShareFinished(boolean result) {
		if (result) {
			showGuideIfNeed(getClass().getName() + KEY_GUIDE_SHARE_ONE, 4);
			btnFilter.setVisibility(View.VISIBLE);
			btnShareAll.setVisibility(View.GONE);
		}
	}

	// Click listeners
	public void onInviteClick(View view) {
		InvitationCodeActivity.startActivity(this);
	}

	/**
	 * The share dialog opens only when at least one thing is complete; otherwise a toast is shown.
	 */
	public void onShareAllClick(View view) {
		if (hasCompletedThings) {
			ShareMenuDialog dialog = new ShareMenuDialog(this, false, this);
			dialog.setFirstShallAll(true);
			dialog.show();
		} else {
			ToastUtil.showBottomToast(this, R.string.no_thing_to_share);
		}
	}

	/**
	 * Cross-fades the filter change. A snapshot of the list covers it while the real list, already
	 * switched, fades in over 200 ms; the snapshot bitmap is detached and recycled when its
	 * animation ends.
	 */
	public void onFilterClick(View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				// Final so the animation listener can recycle it.
				final Bitmap bitmap = ResourceUtil.createScreenCapture(dataView);
				transitionView.setImageBitmap(bitmap);
				transitionView.setVisibility(View.VISIBLE);
				dataView.setVisibility(View.INVISIBLE);

				switchFilter();

				Animation animIn = AnimationUtils.loadAnimation(
						SchoolHomeActivity.this, R.anim.fade_in);
				Animation animOut = AnimationUtils.loadAnimation(SchoolHomeActivity.this, R.anim.no_translate);
				animOut.setDuration(200);
				animIn.setDuration(200);

				dataView.startAnimation(animIn);
				transitionView.startAnimation(animOut);

				dataView.setVisibility(View.VISIBLE);
				transitionView.setVisibility(View.INVISIBLE);
				
				// The snapshot is detached from the ImageView before recycling, so the view never
				// draws a recycled bitmap.
				animOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						transitionView.setImageBitmap(null);
						bitmap.recycle();
					}
				});
			}
		});
	}

	/**
	 * Converts the pull offset from the bottom into a y from the top. Example: dataView 1000 px
	 * high, offset 100 and actionView 120 give y = 780.
	 */
	@Override
	public void onNewThing(float offsetY) {
		offsetY += actionView.getHeight();
		float y = dataView.getHeight() - offsetY;
		
		ThingAddActivity.startActivity(this, y, things);
	}

	/**
	 * Promotion applies only to things not already on top. A completion always marks the thing and
	 * adds one to its count; a promoted thing also moves up and the list is rebuilt in full.
	 */
	@Override
	public void onThingComplete(Thing thing, boolean promoteToTop) {
		promoteToTop = promoteToTop && !thing.isTop();
		
		thing.setComplete(true);
		thing.setCount(thing.getCount() + 1);
		
		if (promoteToTop) {
			thing.upToTop();
			ThingsApplication.getInstance().updateThing(thing);
			displayThings(false);
		}
		
		user.thingCompleted(thing);
		adapter.notifyDataSetChanged();
		updateCreditViewIfNeeded();
		hasCompletedThings = true;
		
		if (promoteToTop) {
			// scroll to the promoted thing
			int offset = listView.getHeaderViewsCount();
			// With three completed things and one header view, this scrolls to list position 3.
			int lastImportantThingIndex = user.getProjectSet().size() + offset - 1;
			listView.smoothScrollToPosition(lastImportantThingIndex);
		}
		// The photo screen opens only once the filter button is showing; it is posted so the list
		// updates first.
		if (btnFilter.getVisibility() == View.VISIBLE) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					PhotoActivity.startActivity(SchoolHomeActivity.this, thing);
				}
			});
		}
	}

	/**
	 * Lays out the guide step named by the view's tag and sets the tag for the next step. The
	 * sequences are 1, 2, 3, 0; then 31, 4, 0; then 5, 0. A tag of null does nothing.
	 */
	public void onGuideClick(View view) {
		Object tag = view.getTag();
		if (tag == null) {
			return;
		}
		imgGuide1.setVisibility(View.GONE);
		// Tags may be Integer objects or strings, so they are parsed from their text.
		int step = Integer.parseInt(tag.toString());
		RelativeLayout.LayoutParams guide2Params = (RelativeLayout.LayoutParams) imgGuide2.getLayoutParams();
		// getRules() has one slot for every possible verb, so this loop clears every rule left
		// over from the last step, because the params object is reused.
		int rules = guide2Params.getRules().length;
		guide2Params.topMargin = 0;
		guide2Params.bottomMargin = 0;
		guide2Params.leftMargin = 0;
		guide2Params.rightMargin = 0;
		for (int i = 0; i < rules; i++) {
			CompatibilityUtil.removeRelativeLayoutRule(guide2Params, i);
		}
		switch (step) {
		// Step 0 closes the overlay, then falls through to set the step-1 layout so the guide is
		// ready to reopen.
		case 0:
			this.guideView.setVisibility(View.GONE);
			// falls through to reset the guide to its first step

		case 1:
			guide2Params.width = TenYearsUtil.dp2pxInt(this, 222.5f);
			guide2Params.height = TenYearsUtil.dp2pxInt(this, 99.5f);
			guide2Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgGuide2.setImageResource(R.raw.guide_4);
			btnIKnown.setTag(2);
			break;

		case 2:
			guide2Params.topMargin = TenYearsUtil.dp2pxInt(this, 6.5f);
			guide2Params.rightMargin = TenYearsUtil.dp2pxInt(this, 11);
			guide2Params.width = TenYearsUtil.dp2pxInt(this, 258);
			guide2Params.height = TenYearsUtil.dp2pxInt(this, 100.5f);
			guide2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imgGuide2.setImageResource(R.raw.guide_5);
			btnIKnown.setTag(3);
			break;
			
		// Both entry points mark the invitation guide as shown; step 3 ends the guide next, while
		// 31 goes on to the share-one step.
		case 31:
		case 3:
			storeGuidePreferences(getClass().getName() + KEY_GUIDE_INVITATION);
			guide2Params.topMargin = TenYearsUtil.dp2pxInt(this, 25);
			guide2Params.leftMargin = TenYearsUtil.dp2pxInt(this, 13);
			guide2Params.width = TenYearsUtil.dp2pxInt(this, 265.5f);
			guide2Params.height = TenYearsUtil.dp2pxInt(this, 99.5f);
			guide2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imgGuide2.setImageResource(R.raw.guide_9);
			btnIKnown.setTag(step == 3 ? 0 : 4);
			break;
			
		case 4:
			storeGuidePreferences(getClass().getName() + KEY_GUIDE_SHARE_ONE);
			guide2Params.width = TenYearsUtil.dp2pxInt(this, 298.5f);
			guide2Params.height = TenYearsUtil.dp2pxInt(this, 100.5f);
			guide2Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgGuide2.setImageResource(R.raw.guide_12);
			btnIKnown.setTag(0);
			break;
			
		case 5:
			guide2Params.width = TenYearsUtil.dp2pxInt(this, 117.5f);
			guide2Params.height = TenYearsUtil.dp2pxInt(this, 153.5f);
			guide2Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgGuide2.setImageResource(R.raw.guide_7);
			btnIKnown.setTag(0);
			break;
		}
	}
}
