/*
 * Shows the current school's things in a pull-to-refresh list, with a score overlay, a
 * floating-button menu and a category panel. On resume, load refreshes the user and requests the
 * school's things, and onSuccess copies them into things. displayThings then rebuilds
 * displayedThings, which the adapter holds by reference, so every rebuild must be followed by
 * notifyDataSetChanged. The filter button's tag names the mode the next toggle will apply.
 * Completion, want-do and broadcast updates edit Thing objects in place. onCreateView must run
 * before onActivityCreated, and the menu items built there are handed to the button group later,
 * in onRFABGPrepared.
 */
package me.tenyears.things.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.util.Attributes;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonGroupListener;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonSeparateListener;
import com.wangjie.rapidfloatingactionbutton.rfabgroup.RapidFloatingActionButtonGroup;
import com.yalantis.guillotine.animation.GuillotineAnimation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.CompleteAction;
import me.tenyears.things.actions.SchoolThingsGetAction;
import me.tenyears.things.actions.ThingsCategoryListAction;
import me.tenyears.things.actions.UserWantDoListAction;
import me.tenyears.things.activity.FirstStepDialogActivity;
import me.tenyears.things.activity.MainActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.activity.SearchThingsActivity;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.adapter.CategoryListAdapter;
import me.tenyears.things.adapter.SchoolHomeFullAdapter;
import me.tenyears.things.beans.School;
import me.tenyears.things.beans.SchoolThings;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.BottomFlipTextView;
import me.tenyears.things.views.SchoolHomeSwipePullView;
import me.tenyears.things.views.ripple.SupportAnimator;
import me.tenyears.things.views.ripple.ViewAnimationUtils;

/**
 * Things of School-Homepage.
 */
public class ThingsFragment extends BaseRFABFragment implements RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener,
        OnRapidFloatingButtonGroupListener, OnRapidFloatingButtonSeparateListener, SchoolHomeSwipePullView.OnNewThingListener,
        SchoolHomeFullAdapter.OnThingWanDoListener, SchoolHomeFullAdapter.OnThingCompleteListener, ShareMenuDialog.OnSharedListener,
        AbstractAction.OnSuccessListener<SchoolThings>, AbstractAction.OnFailListener<SchoolThings>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Alpha levels on the 0 to 255 scale used by setScoreViewsAlpha: 80 leaves the score views
     * faint while the list scrolls, and 200 keeps them mostly opaque while it is idle.
     */
    private class ScoreAlphaMode {
        static final int HIDE_MODE = 80;
        static final int SHOW_MODE = 200;
    }

    // rfab 2.0.0 keeps refreshItems private; initAfterRFABHelperBuild runs it.
    private static class LabelList extends RapidFloatingActionContentLabelList {
        LabelList(Context context) {
            super(context);
        }

        /**
         * Rebuilds the label views from the current items; setLableLabelItemTipText calls it after
         * changing a label so the menu shows the new text.
         */
        void refreshItems() {
            initAfterRFABHelperBuild();
        }
    }

    /**
     * Built in initRFAB; onRFACItemIconClick calls toggleContent on it, so that method needs
     * initRFAB to have run first.
     */
    private RapidFloatingActionHelper rfabHelper;
    private LabelList rfaContent;
    /**
     * Menu items in display order. The position reported to onRFACItemIconClick indexes this list,
     * and each item's wrapper value (0 or 1) is what setLableLabelItemTipText matches on.
     */
    private List<RFACLabelItem> items;

    private View contentView;

    /**
     * The list area that onFilterClick snapshots, hides and fades back in around a filter switch.
     */
    private View dataView;
    // View for screen capture when filter
    private ImageView transitionView;

    /**
     * Cover that the want-do callback fades out once, 300 ms after the first successful load of
     * this fragment.
     */
    private RelativeLayout overlayView;

    private TextView schoolName;

    private Button nextStepBtn;

    private TextView scoreNum;
    private TextView scoreStr;
    private ImageView scoreLogo;
    private ImageView scoreShine;
    /**
     * True until the first logo animation ends. Only that first end chains into
     * startScoreViewsAnim, which shrinks the score views into the top-bar counter.
     */
    private boolean firstShowScoreTag = true;
    private RelativeLayout scoreViews;
    private TextView scoreTopBarIconTv;
    /**
     * Bound to the thread that constructs the fragment; used only to schedule and cancel
     * hideScoreViewRunnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Touch flags written by the list's touch listener and by action_down; ACTION_UP clears both
     * before it schedules the hide.
     */
    private boolean bIsMoved = false;
    private boolean bIsDown = false;

    private RelativeLayout topView;
    private ImageButton openCategoryBtn;

    /**
     * Rows the adapter draws, passed to it by reference in initList: the filtered subset of things
     * plus one null entry marking where non-top things begin.
     */
    private List<Thing> displayedThings;

    /**
     * Stored as the filter button's tag and names the mode the next toggle will switch to, so
     * ShowAll means only uncompleted things are showing now.
     */
    public enum FilterType {
        ShowAll,
        ShowUncompleted
    }

    private CategoryListAdapter categoryListAdapter;
    private ListView categoryListView;
    private List<ThingsCategory> categoryList;

    private TextView txtThingCount;
    /**
     * Loaded in onActivityCreated; updateThingsCount fills its first argument with the
     * application's total score.
     */
    private String mustDoFormat;
    // Record last click item time to decide whether should show [detail] page
    private long lastToDetailTime;
    // Indicate whether it is the UI at first time
    private boolean isFirst;
    // Indicate whether it is the search things icon at first time
    private boolean isFirstHideSearchView;

    // Save display position
    private int firstVisibleIndex;
    private int firstItemTop;

    /**
     * Chooses, in switchFilter, between restoring the position saved before the previous switch
     * and jumping to the top; onActivityCreated sets it false.
     */
    private boolean rememberPosition;

    /**
     * Menu items created in onActivityCreated, with wrapper 1 for add and 0 for the mode item; the
     * mode item's label is rewritten after each filter switch.
     */
    @SuppressWarnings("rawtypes")
    private RFACLabelItem<Integer> integerRFACLabelItemAddThings;
    @SuppressWarnings("rawtypes")
    private RFACLabelItem<Integer> integerRFACLabelItemChoseMode;
    private Animation logoAnim;
    private Animation shineAnim;
    /**
     * Shrinks the score views away; its end listener hides them and reveals the top-bar counter
     * with the user's credit.
     */
    private Animation scoreViewAnima;

    private SchoolHomeSwipePullView pullView;
    private ListView listView;
    private SchoolHomeFullAdapter adapter;
    private RapidFloatingActionButton rapidFloatingActionButton;
    private RapidFloatingActionButton rapidFloatingActionButtonFilter;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Gates the next-step button: once any thing is complete, tapping it opens
     * FirstStepDialogActivity instead of showing a toast. Code here only ever sets it to true.
     */
    private boolean hasCompletedThings;

    private RapidFloatingActionLayout rfab_group_sample_fragment_c_rfal;

    private View topThingCountParent;
    private RelativeLayout searchView;

    /**
     * Full list of the school's things as last loaded. onSuccess replaces its contents in place,
     * so SearchThingsActivity and MainActivity receive this same live list object.
     */
    private ArrayList<Thing> things;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("---ThingsFragment--");

        ((MainActivity) getActivity()).getRfabGroup().setOnRapidFloatingButtonGroupListener(this);

        items = new ArrayList<>();

        // Add chose mode
        integerRFACLabelItemChoseMode = new RFACLabelItem<Integer>()
                .setLabelTextBold(false)
                .setLabel(ResourceUtil.getString(getActivity(), R.string.show_uncompleted))
                .setResId(R.drawable.icon_btn_shaixuan)
                .setIconNormalColor(ResourceUtil.getColor(getActivity(), R.color.rfa_lable_orange))
                .setIconPressedColor(ResourceUtil.getColor(getActivity(), R.color.rfa_lable_orange))
                .setWrapper(0);

        // Add things
        integerRFACLabelItemAddThings = new RFACLabelItem<Integer>()
                .setLabelTextBold(false)
                .setLabel(ResourceUtil.getString(getActivity(), R.string.add_things))
                .setResId(R.drawable.icon_btn_addnew)
                .setIconNormalColor(ResourceUtil.getColor(getActivity(), R.color.rfa_lable_blue))
                .setIconPressedColor(ResourceUtil.getColor(getActivity(), R.color.rfa_lable_blue))
                .setWrapper(1);

        // The mode item goes first and the add item second; case 0 and case 1 in
        // onRFACItemIconClick depend on this order.
        items.add(integerRFACLabelItemChoseMode);
        items.add(integerRFACLabelItemAddThings);

        // A LabelList rather than the library class, so labels can be refreshed after a filter
        // switch.
        rfaContent = new LabelList(getActivity());
        rfaContent
                .setIconShadowRadius(ABTextUtil.dip2px(getActivity(), 5))
                .setIconShadowColor(ResourceUtil.getColor(getActivity(), R.color.all_b));

        mustDoFormat = ResourceUtil.getString(getActivity(), R.string.things_must_do_format);

        rememberPosition = false;

        // contentView was inflated in onCreateView, which the framework calls before
        // onActivityCreated, so these lookups find the fragment's layout.
        dataView = contentView.findViewById(R.id.dataView);
        transitionView = (ImageView) contentView.findViewById(R.id.transitionView);
        overlayView = (RelativeLayout) contentView.findViewById(R.id.overlayView);

        schoolName = (TextView) contentView.findViewById(R.id.schoolName);

        nextStepBtn = (Button) contentView.findViewById(R.id.nextStepBtn);

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasCompletedThings is raised by displayThings or onThingComplete; with nothing
                // completed there is nothing to share, so only a toast appears.
                if (hasCompletedThings) {
                    FirstStepDialogActivity.startActivity(getActivity());
                } else {
                    ToastUtil.showBottomToast(getActivity(), R.string.no_thing_to_share);
                }
            }
        });

        // Must be found before initList, which tags pullView with it.
        txtPullUp = (BottomFlipTextView) contentView.findViewById(R.id.txtPullUp);

        // Both lists exist before initList so the adapter can be given displayedThings.
        things = new ArrayList<>();
        displayedThings = new ArrayList<>();
        initScoreView();
        initList();

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                parseBroadcast(context, intent);
            }
        };

        // Listens for thing updates and share results sent from other screens; onDestroy
        // unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter("ThingChanged");
        intentFilter.addAction("ShareAll");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        ((MainActivity) getActivity()).getRipple().setHideTouch(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout and the views needed early are found here; the rest are looked up in
        // onActivityCreated.
        contentView = inflater.inflate(R.layout.fragment_things, container, false);

        rfab_group_sample_fragment_c_rfal = (RapidFloatingActionLayout) contentView.findViewById(R.id.rfab_group_sample_fragment_c_rfal);
        topView = (RelativeLayout) contentView.findViewById(R.id.topView);
        openCategoryBtn = (ImageButton) topView.findViewById(R.id.openCategoryBtn);

        return contentView;
    }

    private BottomFlipTextView txtPullUp;

    private void initScoreView() {
        scoreTopBarIconTv = (TextView) contentView.findViewById(R.id.scoreTopBarIconTv);
        scoreViews = (RelativeLayout) contentView.findViewById(R.id.scoreViews);
        scoreShine = (ImageView) contentView.findViewById(R.id.scoreShine);
        scoreLogo = (ImageView) contentView.findViewById(R.id.scoreLogo);
        scoreNum = (TextView) contentView.findViewById(R.id.scoreNum);
        scoreStr = (TextView) contentView.findViewById(R.id.scoreStr);

        // Starts fully readable; the scroll listener drops the views to the faint level while the
        // list moves.
        setScoreViewsAlpha(ScoreAlphaMode.SHOW_MODE);

        scoreViewAnima = AnimationUtils.loadAnimation(getActivity(), R.anim.score_views_scale_translate);
        scoreViewAnima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends the shrink by swapping the large score views for the compact top-bar
                // counter showing the current credit.
                scoreViews.setVisibility(View.GONE);
                scoreTopBarIconTv.setVisibility(View.VISIBLE);
                scoreTopBarIconTv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_short));
                scoreTopBarIconTv.setText(String.valueOf(ThingsApplication.getInstance().getCurrentUser().getCredit()));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        logoAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.score_logo);
        shineAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.score_shine);
        logoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Any running shrink is stopped and any pending delayed hide is cancelled, so the
                // views stay up while the logo animates.
                scoreViews.clearAnimation();
                action_down();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the first showing shrinks by itself. Later showings wait for the 2-second
                // hide that is scheduled when a touch on the list ends.
                if (firstShowScoreTag) {
                    startScoreViewsAnim();
                    firstShowScoreTag = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        shineAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tapping the counter brings the full score views back. The single logoAnim instance is
        // shared by the logo, number and text so they move together.
        scoreTopBarIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreViews.setVisibility(View.VISIBLE);
                scoreShine.startAnimation(shineAnim);
                scoreLogo.startAnimation(logoAnim);
                scoreNum.startAnimation(logoAnim);
                scoreStr.startAnimation(logoAnim);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initList() {
        pullView = (SchoolHomeSwipePullView) contentView.findViewById(R.id.pullView);
        // This local topView is the list header and shadows the field of the same name, which is
        // the fragment's top bar.
        final View topView = getActivity().getLayoutInflater().inflate(R.layout.things_fragment_header, null);

        listView = pullView.getListView();

        topThingCountParent = topView.findViewById(R.id.topThingCountParent);
        txtThingCount = (TextView) topView.findViewById(R.id.txtThingCount);
        searchView = (RelativeLayout) topView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // things is passed rather than displayedThings, so search covers the whole list
                // whatever the filter.
                SearchThingsActivity.startActivity(getActivity(), things);
            }
        });

        pullView.setTag(txtPullUp);
        pullView.setOnNewThingListener(this);
        pullView.setOnRefreshListener(this);

        // Fixed 120 dp header height; markCompleteaAndWantDo later scrolls 55 dp to push the
        // header's search row out of view.
        topView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                TenYearsUtil.dp2pxInt(getActivity(), 120)));

        listView.addHeaderView(topView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The adapter keeps displayedThings by reference, so later rebuilds need only
        // notifyDataSetChanged.
        listView.setAdapter(adapter = new SchoolHomeFullAdapter(getActivity(), displayedThings, this, this));
        // Single mode lets only one swipe row be open at a time.
        adapter.setMode(Attributes.Mode.Single);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int index, long id) {
                // There is a header view, so offset the position
                int position = index - listView.getHeaderViewsCount();
                // With one header, tapping list index 3 reads entry 2 of displayedThings; a tap
                // that lands on the null separator row is ignored.
                if (position >= 0 && position < displayedThings.size()) {
                    Thing d = displayedThings.get(position);
                    if (d != null) {
                        toDetail(d, view.getTop());
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Alpha changes only while the logo is visible, so hidden score views are left
                // alone.
                if (scoreLogo.getVisibility() == View.VISIBLE) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        setScoreViewsAlpha(ScoreAlphaMode.SHOW_MODE);
                    } else {
                        // While scrolling, make the score views translucent
                        setScoreViewsAlpha(ScoreAlphaMode.HIDE_MODE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down and move cancel the pending hide, and up schedules it 2000 ms later, so the
                // score views shrink away two seconds after the last finger lifts.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        action_down();
                        break;
                    case MotionEvent.ACTION_UP:

                        bIsMoved = false;
                        bIsDown = false;
                        if (!bIsDown && !bIsMoved) {
                            mHandler.postDelayed(hideScoreViewRunnable, 2000);
                        }
                        bIsMoved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        bIsMoved = true;
                        action_down();
                        break;
                }

                // Returning false lets the list still scroll and handle item clicks.
                return false;
            }
        });
    }

    /**
     * Also called from logoAnim's start, so an older scheduled hide cannot cut a new showing
     * short.
     */
    private void action_down() {
        bIsDown = true;
        mHandler.removeCallbacks(hideScoreViewRunnable);
    }

    private Runnable hideScoreViewRunnable = new Runnable() {
        @Override
        public void run() {
            startScoreViewsAnim();
        }
    };

    private void parseBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // A changed thing first updates the application's copy. The matching object in things,
        // which displayedThings shares, then receives the count, comment count and project name,
        // so the visible row changes on notify.
        if (action.equals("ThingChanged")) {
            Thing finishedThing = (Thing) intent.getSerializableExtra("Thing");

            Thing oldThing = getThingById(finishedThing.getId());
            ThingsApplication.getInstance().updateThing(finishedThing);
            if (oldThing != null) {
                oldThing.setCount(finishedThing.getCount());
                oldThing.setCommentcount(finishedThing.getCommentcount());
                oldThing.setProjectname(finishedThing.getProjectname());
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals("ShareAll")) {
            // ShareResult defaults to true when absent; only a true result hides the next-step
            // button.
            boolean share_result = intent.getBooleanExtra("ShareResult", true);
            if (share_result) {
                onShareFinished(share_result);
            }
        }
    }

    /**
     * Linear scan of things that returns the first match, or null when the id is not in the loaded
     * list.
     */
    private Thing getThingById(int id) {
        Thing result = null;
        for (Thing d : things) {
            if (d.getId() == id) {
                result = d;
                break;
            }
        }
        return result;
    }

    /**
     * Get things list of current school.
     */
    public void load() {
        // Runs after the user refresh and reads the school id from the current user; results go to
        // this fragment's onSuccess and onFail. The same runnable is given as both arguments
        // below, so the things request follows whichever of them is run.
        Runnable getUserCallback = new Runnable() {
            @Override
            public void run() {
                SchoolThingsGetAction getThingsAction =
                        new SchoolThingsGetAction(getActivity(),
                                ThingsFragment.this, ThingsFragment.this);

                StringRequest request = getThingsAction.execute(ThingsApplication.getInstance().getCurrentUser().getSchoolid());
                TenYearsUtil.addRequest(getActivity(), request);
            }
        };

        // Update the user info first, then load the school's things
        ThingsApplication.getInstance().updateSelfUserInfo(getActivity(), getUserCallback, getUserCallback);
    }

    private void toDetail(Thing d, float top) {
        // Ignores taps within 1000 ms of the last opened detail: taps at 0, 600 and 1200 ms open
        // the page at 0 and 1200 only. lastToDetailTime starts at 0, so the first tap always
        // passes.
        long current = System.currentTimeMillis();
        if (current - lastToDetailTime < 1000) {
            return;
        }
        lastToDetailTime = current;

        ThingDetailActivity.startActivity(getActivity(), top, d);
    }

    @Override
    public void onDestroy() {
        // A failure to unregister, for example when the activity is gone, is only logged so that
        // destruction can continue.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            Log.e("MainActivity.ThingsFragment.destory", e.getMessage(), e);
        }
        broadcastReceiver = null;

        super.onDestroy();
    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        // Positions follow the order of items: 0 is the mode item and 1 is the add item.
        switch (position) {
            case 0: {// Toggle Thing List chosen mode
                onFilterClick(rapidFloatingActionButton);
            }
            break;
            case 1: {// Add Things
                ((MainActivity) getActivity()).getTxtInput().setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).setAllThings(things);
                startRippleAnim(rapidFloatingActionButton, ((MainActivity) getActivity()).getRelayoutAdd());
                ((MainActivity) getActivity()).getRfabGroup().setSection(4);
            }
            break;
            default:
                break;
        }
        // Closes the label list after any icon tap, including positions that match no case.
        rfabHelper.toggleContent();
    }

    @Override
    public String getRfabIdentificationCode() {
        return getString(R.string.rfab_identification_code_fragment_a);
    }

    @Override
    public void onInitialRFAB(RapidFloatingActionButton rfab) {
        this.rapidFloatingActionButton = rfab;
        initRFAB();

    }

    private void initRFAB() {
        if (rapidFloatingActionButton != null) {
            // The filter button is a separate button in the group. Its tag starts as
            // ShowUncompleted, which matches the all-things view shown after a load and the
            // initial show_uncompleted label.
            rapidFloatingActionButtonFilter = ((MainActivity) getActivity()).getRfabGroup().getRFABByIdentificationCode(getString(R.string.rfab_identification_code_fragment_a_a));
            rapidFloatingActionButtonFilter.setTag(FilterType.ShowUncompleted);
            rapidFloatingActionButtonFilter.setOnRapidFloatingButtonSeparateListener(new OnRapidFloatingButtonSeparateListener() {
                @Override
                public void onRFABClick() {
                    // The school-list reveal is delayed 100 ms, while the soft keyboard is hidden
                    // at once.
                    rapidFloatingActionButtonFilter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickBackSchoolHomeList();
                        }
                    }, 100);

                    ((MainActivity) getActivity()).hideOrShowSoftInput(null);
                }
            });

            rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
            rfaContent.setItems(items);
            // Built last so the helper receives rfaContent with its listener and items already
            // set.
            rfabHelper = new RapidFloatingActionHelper(
                    getActivity(),
                    rfab_group_sample_fragment_c_rfal,
                    rapidFloatingActionButton,
                    rfaContent
            ).build();
        }
    }

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    public void onRFABGPrepared(RapidFloatingActionButtonGroup rapidFloatingActionButtonGroup) {
        // The group locates this fragment's button by the code from getRfabIdentificationCode and
        // hands it to onInitialRFAB.
        onInitialRFAB(rapidFloatingActionButtonGroup.getRFABByIdentificationCode(getRfabIdentificationCode()));
    }

    private void startRippleAnim(final View pointView, final View animView) {

        // The reveal is centred on the middle of the button group, in its parent's coordinates: a
        // group at left 900 with width 120 gives cx 960.
        int cx = ((MainActivity) getActivity()).getRfabGroup().getLeft() + ((MainActivity) getActivity()).getRfabGroup().getWidth() / 2;
        int cy = ((MainActivity) getActivity()).getRfabGroup().getTop() + ((MainActivity) getActivity()).getRfabGroup().getHeight() / 2;
        // The view's diagonal: no point of the view lies farther than this from any centre inside
        // it, so the circle ends up covering it fully. A 1080 by 1920 view gives about 2203.
        float finalRadius = hypo(animView.getWidth(), animView.getHeight());
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(animView, cx, cy, 0, finalRadius);
        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // Both buttons are disabled during the reveal so a second tap cannot start another
                // one, and the group is raised above the revealed view so it stays visible.
                rapidFloatingActionButtonFilter.setClickable(false);
                rapidFloatingActionButton.setClickable(false);
                animView.bringToFront();

                ((MainActivity) getActivity()).getRfabGroup().bringToFront();
            }

            @Override
            public void onAnimationEnd() {
                rapidFloatingActionButtonFilter.setClickable(true);
                rapidFloatingActionButton.setClickable(true);
                // Only the school-home view, recognised by its tag, hides the text input once
                // revealed; the add view leaves it showing.
                if (animView.getTag() != null && (int) animView.getTag() == MainActivity.SCHOOL_HOME_VIEW_TAG) {
                    ((MainActivity) getActivity()).getTxtInput().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel() {
                // A cancelled reveal re-enables only the button it was started from.
                pointView.setClickable(true);
            }

            @Override
            public void onAnimationRepeat() {

            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(600);
        animator.start();
    }

    static float hypo(int a, int b) {
        // For example, hypo(3, 4) returns 5.
        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    @Override
    public void onRFABClick() {

    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setLableLabelItemTipText(RFACLabelItem<Integer> tipLabelItem, String text) {
        for (int i = 0; i < items.size(); i++) {
            // Items are matched by wrapper value, so only the item built with the same wrapper as
            // tipLabelItem is renamed.
            if (tipLabelItem.getWrapper() == items.get(i).getWrapper()) {
                items.get(i).setLabel(text);
            }
        }
        // Without this the menu keeps showing the old label.
        rfaContent.refreshItems();
    }

    @Override
    public void onFail(AbstractAction<SchoolThings> action, int statusCode) {
        // Stops the refresh spinner so the user can pull again after a failed load.
        pullView.onRefreshComplete();
    }

    @Override
    public void onNewThing(float offsetY) {
        ((MainActivity) getActivity()).setAllThings(things);
        // Same path as the menu's add item: hand the full list to MainActivity, reveal the add
        // layout from the button group, and show the input.
        startRippleAnim(rapidFloatingActionButton, ((MainActivity) getActivity()).getRelayoutAdd());
        ((MainActivity) getActivity()).getRfabGroup().setSection(4);
        ((MainActivity) getActivity()).getTxtInput().setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareStarted() {
    }

    @Override
    public void onShareFinished(boolean success) {
        if (success) {
            // A finished share ends the first-step flow: the next-step button hides and ripple
            // touches are enabled again.
            nextStepBtn.setVisibility(View.GONE);
            ((MainActivity) getActivity()).getRipple().setHideTouch(false);
        }
    }

    @Override
    public void onSuccess(AbstractAction<SchoolThings> action, BaseResponse<SchoolThings> response) {
        if (action instanceof SchoolThingsGetAction) {

            // The list and school info are read without null checks, so a success response must
            // carry both.
            SchoolThings schoolThings = response.getData();

            List<Thing> thingList = schoolThings.getList();
            School school = schoolThings.getInfo();

            schoolName.setText(school.getSchoolname());

            topThingCountParent.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);

            ThingsApplication.getInstance().getCurrentUser().setSchoolLogo(school.getLogo());

            ThingsApplication.getInstance().updateThings(thingList);

            things.clear();
            things.addAll(thingList);
            // Completion is first taken from the current user's project set;
            // markCompleteaAndWantDo applies it again and adds want-do flags when its own request
            // returns.
            for (Thing d : things) {
                d.setComplete(ThingsApplication.getInstance().getCurrentUser().getProjectSet().contains(d.getId()));
            }

            markCompleteaAndWantDo();

            // The filter button may not be ready yet. Because the tag names the next mode, ShowAll
            // means uncompleted things are showing, so displayThings(true) keeps that view.
            if (rapidFloatingActionButtonFilter != null) {
                boolean showUncompleted = rapidFloatingActionButtonFilter.getTag() == FilterType.ShowAll ? true : false;
                displayThings(showUncompleted);
                adapter.notifyDataSetChanged();
            }

            // Runs after displayThings, which sets the nextStepBtn visibility that this check
            // reads.
            updateCreditViewIfNeeded();

            updateThingsCount();

            pullView.onRefreshComplete();
        }
    }

    @Override
    public void onThingComplete(final Thing finishedThing, boolean needUp) {
        // Moves only when asked and when the thing is not already top; for example, needUp on a
        // thing that is already top just increments its count.
        boolean moveTop = needUp && !finishedThing.isTop();

        finishedThing.setComplete(true);
        finishedThing.setCount(finishedThing.getCount() + 1);

        if (moveTop) {
            finishedThing.upToTop();

            ThingsApplication.getInstance().updateThing(finishedThing);

            // Rebuilds with everything shown so the moved thing appears in the top group; the
            // filter tag is left unchanged.
            displayThings(false);
        }

        ThingsApplication.getInstance().getCurrentUser().thingCompleted(finishedThing);

        adapter.notifyDataSetChanged();

        updateCreditViewIfNeeded();

        hasCompletedThings = true;

        if (moveTop) {
            // The target row is the header count plus the size of the user's project set minus
            // one: one header and three ids in the set give row 3.
            int index = listView.getHeaderViewsCount()
                    + ThingsApplication.getInstance().getCurrentUser().getProjectSet().size() - 1;
            listView.smoothScrollToPosition(index);
        }

        // hasCompletedThings was just set, so this depends only on the user having left first-do;
        // the record screen is posted to the list so it opens after the current updates.
        if (hasCompletedThings && !ThingsApplication.getInstance().getCurrentUser().isFristDo()) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    RecordActivity.startActivity(getActivity(), String.valueOf(finishedThing.getProjectid()), true);
                }
            });
        }
    }

    public void updateThingsCount() {
        txtThingCount.setText(MessageFormat.format(mustDoFormat,
                ThingsApplication.getInstance().getTotalScore()));
    }

    private void updateCreditViewIfNeeded() {
        // A visible nextStepBtn means the first-do flow is active, as set by displayThings. In
        // that case the score views show the credit and animate in; otherwise all score views stay
        // hidden.
        if (nextStepBtn.getVisibility() == View.VISIBLE) {
            scoreNum.setText(String.valueOf(ThingsApplication.getInstance().getCurrentUser().getCredit()));

            scoreViews.setVisibility(View.VISIBLE);
            scoreShine.startAnimation(shineAnim);
            scoreLogo.startAnimation(logoAnim);
            scoreNum.startAnimation(logoAnim);
            scoreStr.startAnimation(logoAnim);
        } else {
            scoreViews.setVisibility(View.GONE);
            scoreTopBarIconTv.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the displayed things list, inserting a separator before the first non-top thing.
     *
     * @param showUncomplete whether to show only uncompleted things
     */
    public void displayThings(boolean showUncomplete) {
        // Example: A top, B top and complete, then C, D hidden, and E, none of C to E top. Showing
        // all yields A1, B2, null, C1, E2. Showing uncompleted yields A1, null, C3, E5, because
        // allOrder counts every thing, including hidden or skipped ones.
        displayedThings.clear();
        int order = 0;
        boolean inserted = false;
        int allOrder = 0;
        for (Thing d : things) {
            // Raised whenever any loaded thing is complete, even a hidden one; it is never cleared
            // here.
            hasCompletedThings = hasCompletedThings || d.isComplete();

            allOrder++;
            if (d.isHidden() || (showUncomplete && d.isComplete())) {
                continue;
            }

            // The null separator goes in once, before the first shown thing that is not top, and
            // numbering restarts there; if every shown thing is top, no separator is added.
            if (!d.isTop() && !inserted) {
                displayedThings.add(null);
                inserted = true;
                order = 0;
            }

            // Showing all numbers each group from 1, while showing uncompleted reuses the thing's
            // position in the full list.
            if (!showUncomplete) {
                order++;
                d.setIndex(order);
            } else {
                if (!d.isComplete()) {
                    d.setIndex(allOrder);
                }
            }

            displayedThings.add(d);
        }

        // The first-do flag decides the setup controls: outside first-do, ripple touches are
        // enabled and the next-step button and score views are hidden; inside it, both are shown.
        if (!ThingsApplication.getInstance().getCurrentUser().isFristDo()) {
            if (((MainActivity) getActivity()).getRipple() != null) {
                ((MainActivity) getActivity()).getRipple().setHideTouch(false);
            }

            nextStepBtn.setVisibility(View.GONE);
            showScoreViews(false);
        } else {
            nextStepBtn.setVisibility(View.VISIBLE);
            showScoreViews(true);
        }

    }

    private void markCompleteaAndWantDo() {
        UserWantDoListAction userWantDoListAction = new UserWantDoListAction(getActivity(),
                new AbstractAction.OnSuccessListener<List<Integer>>() {
                    @Override
                    public void onSuccess(AbstractAction<List<Integer>> action, BaseResponse<List<Integer>> response) {
                        // Ids are looked up through a SparseArray built from things, and ids
                        // absent from the loaded list are ignored. Flags are only set here, never
                        // cleared.
                        Set<Integer> completeIds = ThingsApplication.getInstance().getCurrentUser().getProjectSet();
                        List<Integer> wantDoIds = response.getData();

                        SparseArray<Thing> map = new SparseArray<>();
                        // The want-do count is taken from the full response, including ids that
                        // are not in the loaded list.
                        ThingsApplication.getInstance().setWantDoThingsCount(wantDoIds.size());

                        for (Thing d : things) {
                            map.put(d.getId(), d);
                        }

                        for (int id : completeIds) {
                            Thing finish = map.get(id);
                            if (finish != null) {
                                finish.setComplete(true);
                            }
                        }

                        for (int id : wantDoIds) {
                            Thing wantDo = map.get(id);
                            if (wantDo != null) {
                                wantDo.setIsWantDo(true);
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // Happens once per load cycle, because onRefresh clears the flag: the
                        // header's search row scrolls out of view.
                        if (!isFirstHideSearchView) {
                            // Scroll the search view out of sight
                            listView.smoothScrollBy(TenYearsUtil.dp2pxInt(getActivity(), 55), 0);
                            isFirstHideSearchView = true;
                        }

                        overlayView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isFirst is never reset here, so the overlay fades only after the
                                // first load of this fragment.
                                if (!isFirst) {
                                    overlayView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_short));
                                    overlayView.setVisibility(View.GONE);
                                    isFirst = true;
                                }
                            }
                        }, 300);
                    }
                }, new AbstractAction.OnFailListener<List<Integer>>() {
            @Override
            public void onFail(AbstractAction<List<Integer>> action, int statusCode) {
            }
        });

        // Runs asynchronously; onSuccess carries on and draws the list before these flags arrive.
        StringRequest request = userWantDoListAction.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
        TenYearsUtil.addRequest(getActivity(), request);
    }

    public void onFilterClick(View v) {
        // Toggle filter Mode
        v.post(new Runnable() {
            @Override
            public void run() {
                // Snapshot crossfade: the captured bitmap stands in while the list is rebuilt,
                // then the real list fades in over 200 ms, and the bitmap is recycled when the
                // snapshot's animation ends.
                final Bitmap b = ResourceUtil.createScreenCapture(dataView);
                if (b != null) {
                    transitionView.setImageBitmap(b);
                    transitionView.setVisibility(View.VISIBLE);
                    dataView.setVisibility(View.INVISIBLE);
                    switchFilter();// Real logic

                    // Animations
                    Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                    Animation noTranslate = AnimationUtils.loadAnimation(getActivity(), R.anim.no_translate);
                    noTranslate.setDuration(200);
                    fadeIn.setDuration(200);
                    dataView.startAnimation(fadeIn);
                    transitionView.startAnimation(noTranslate);
                    dataView.setVisibility(View.VISIBLE);
                    transitionView.setVisibility(View.INVISIBLE);
                    noTranslate.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            transitionView.setImageBitmap(null);
                            b.recycle();
                        }
                    });
                } else {
                    // Without a capture, the filter simply switches with no transition.
                    switchFilter();
                }
            }
        });
    }

    public void switchFilter() {

        // Keeps the position saved at the previous switch for restoring and saves the current one.
        // getChildAt(0) needs the list to have a laid-out child, which the header provides.
        int listViewFirstViewPosition = firstVisibleIndex;
        int listViewFristViewTop = firstItemTop;

        firstVisibleIndex = listView.getFirstVisiblePosition();
        firstItemTop = listView.getChildAt(0).getTop();

        displayedThings.clear();
        boolean showUncompleted = true;
        // With tag ShowAll, show everything and flip the tag; otherwise show only uncompleted
        // things. After a load the tag is ShowUncompleted, so the first toggle shows uncompleted
        // things and sets ShowAll.
        if (rapidFloatingActionButtonFilter.getTag() == FilterType.ShowAll) {
            rapidFloatingActionButtonFilter.setTag(FilterType.ShowUncompleted);
            showUncompleted = false;
            displayThings(showUncompleted);
            pullView.setShowAll(true);
        } else {
            rapidFloatingActionButtonFilter.setTag(FilterType.ShowAll);
            showUncompleted = true;
            displayThings(showUncompleted);
            pullView.setShowAll(false);
        }

        adapter.notifyDataSetChanged();

        // When rememberPosition is true, restore the last scroll position,
        // otherwise scroll back to the first view position
        if (rememberPosition) {
            listView.setSelectionFromTop(listViewFirstViewPosition, listViewFristViewTop);
        } else {
            listView.setSelectionFromTop(0, 0);
        }

        // The label is updated 200 ms later and names the mode the next tap will switch to.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rapidFloatingActionButtonFilter.getTag() == FilterType.ShowAll) {
                    setLableLabelItemTipText(integerRFACLabelItemChoseMode, ResourceUtil.getString(getActivity(), R.string.show_all));
                } else {
                    setLableLabelItemTipText(integerRFACLabelItemChoseMode, ResourceUtil.getString(getActivity(), R.string.show_uncompleted));
                }
            }
        }, 200);
    }

    private void setScoreViewsAlpha(int alpha) {
        // The ImageView alpha and the white text colours take the same 0 to 255 value.
        scoreShine.setAlpha(alpha);
        scoreStr.setTextColor(Color.argb(alpha, 255, 255, 255));
        scoreLogo.setAlpha(alpha);
        scoreNum.setTextColor(Color.argb(alpha, 255, 255, 255));
    }

    private void showScoreViews(boolean isShow) {
        if (isShow) {
            scoreViews.setVisibility(View.VISIBLE);
        } else {
            scoreViews.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Lets markCompleteaAndWantDo scroll the search row away again after this reload.
        isFirstHideSearchView = false;
        load();
    }

    @Override
    public void OnThingWanDo(int position) {
        // position indexes displayedThings directly, without the header offset used by item
        // clicks, and must land on a thing rather than on the null separator.
        wantDoThing(position);
    }

    public ArrayList<Thing> getThings() {
        // Returns the live list, so callers see, and can change, this fragment's data.
        return things;
    }

    public List<Thing> getDisplayedThings() {
        return displayedThings;
    }

    public void clickBackSchoolHomeList() {
        ((MainActivity) getActivity()).getRfabGroup().setSection(0);
        // Reveals the school layout centred on the button group; if the reveal is cancelled, only
        // the filter button is re-enabled.
        startRippleAnim(rapidFloatingActionButtonFilter, ((MainActivity) getActivity()).getRelayoutSchool());
    }

    public ListView getListView() {
        return listView;
    }

    public SchoolHomeFullAdapter getAdapter() {
        return adapter;
    }

    public RapidFloatingActionButton getRapidFloatingActionButtonFilter() {
        return rapidFloatingActionButtonFilter;
    }

    public void startScoreViewsAnim() {
        // Only visible score views shrink; the animation's end hides them and shows the counter.
        if (scoreViews.getVisibility() == View.VISIBLE) {
            scoreViews.startAnimation(scoreViewAnima);
        }
    }

    private void initGuillotineAnim() {

        // During first-do the category button is hidden and no panel is built.
        if (ThingsApplication.getInstance().getCurrentUser().isFristDo()) {
            openCategoryBtn.setVisibility(View.GONE);
            return;
        }
        openCategoryBtn.setVisibility(View.VISIBLE);
        // The category layout is added to the root once; later resumes keep it.
        if (categoryListView != null) return;

        // The panel is added to the activity's root layout, so it sits outside this fragment's
        // view tree.
        View category_layout = LayoutInflater.from(getActivity()).inflate(R.layout.things_category_layout, null);
        initCategoryView(category_layout);
        ((MainActivity) getActivity()).getRootLayout().addView(category_layout);

        View content_hamburger = category_layout.findViewById(R.id.closeCategoryBtn);

        // The panel starts closed and opens from openCategoryBtn, animating the top bar along with
        // it; closeCategoryBtn closes it again.
        GuillotineAnimation guillotineAnimation = new GuillotineAnimation.GuillotineBuilder(category_layout, content_hamburger, openCategoryBtn)
                .setStartDelay(250)
                .setActionBarViewForAnimation(topView)
                .setClosedOnStart(true)
                .build();

        guillotineAnimation.setOnClickOpenBtn(new GuillotineAnimation.OnClickOpenBtn() {
            @Override
            public void onClickOpenBtn() {
            }
        });

    }

    private void initCategoryView(View rootView) {
        TextView titleName = (TextView) rootView.findViewById(R.id.titleName);
        titleName.setText(ResourceUtil.getString(getActivity(), R.string.tings_categroy));
        // categoryList is created here and filled later by getCategoreList, which therefore
        // depends on this having run.
        categoryList = new ArrayList<>();

        categoryListView = (ListView) rootView.findViewById(R.id.categoryList);
        categoryListAdapter = new CategoryListAdapter(getActivity(), categoryList);
        categoryListView.setAdapter(categoryListAdapter);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void getCategoreList() {
        ThingsCategoryListAction action = new ThingsCategoryListAction(getActivity(),
                new AbstractAction.OnSuccessListener() {
                    @Override
                    public void onSuccess(AbstractAction listAction, BaseResponse listBaseResponse) {
                        // The response data replaces the list contents in place because the
                        // adapter holds this list; the list is also saved in the application.
                        categoryList.clear();
                        categoryList.addAll((Collection) listBaseResponse.getData());
                        categoryListAdapter.notifyDataSetChanged();

                        ThingsApplication.getInstance().saveThingsCategoryList(categoryList);
                    }
                },
                new AbstractAction.OnFailListener() {
                    @Override
                    public void onFail(AbstractAction abstractAction, int statusCode) {

                    }
                });

        // Takes no arguments; the whole category list is requested.
        StringRequest request = action.execute();
        TenYearsUtil.addRequest(getActivity(), request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the work runs after the view is attached; each step checks for a current user.
        dataView.post(new Runnable() {
            @Override
            public void run() {
                if (ThingsApplication.getInstance().getCurrentUser() != null) {
                    // Hides the category button while in setup and shows it once setup is left.
                    initGuillotineAnim();
                }
                // Categories load only outside first-do, the same case in which
                // initGuillotineAnim, run just before, creates categoryList.
                if (ThingsApplication.getInstance().getCurrentUser() != null
                        && !ThingsApplication.getInstance().getCurrentUser().isFristDo()) {
                    getCategoreList();
                }

                if (ThingsApplication.getInstance().getCurrentUser() != null) {
                    // Every resume reloads the things.
                    load();
                }
            }
        });
    }

    /**
     * Marks the thing at the given position as one the user wants to do.
     */
    private void wantDoThing(int position) {
        User user = ThingsApplication.getInstance().getCurrentUser();
        final Thing thing = displayedThings.get(position);
        CompleteAction action = new CompleteAction(getActivity(),
                new AbstractAction.OnSuccessListener<ThingResult>() {
                    @Override
                    public void onSuccess(AbstractAction<ThingResult> action, BaseResponse<ThingResult> response) {
                        // Refresh the complete and want-do marks
                        markCompleteaAndWantDo();
                    }
                }, new AbstractAction.OnFailListener<ThingResult>() {
            @Override
            public void onFail(AbstractAction<ThingResult> action, int statusCode) {
            }
        });

        // Sends the school id, thing id and user id with the constant 1. On success the want-do
        // ids are fetched again rather than setting the flag locally.
        StringRequest request = action.executeWantDo(user.getSchoolid(), thing.getId(), user.getId(), 1);
        TenYearsUtil.addRequest(getActivity(), request);
    }
}
