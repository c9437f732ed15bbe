/*
 * Shows rankings for the current user's school in two tabs: a recent tab queried with days 7 and a
 * history tab queried with days 0. It also has a search panel that looks up ranked users by
 * keyword. onCreateView must run first to find the views, then onActivityCreated wires the
 * floating buttons, the split list with its two adapters, and the search box. onResume and
 * pull-to-refresh load the first page of the current tab, and load-more appends the next page,
 * starting from the last id that tab received. Two floating buttons swap between the list and the
 * search panel with a circular reveal from the button group, while the host activity's radio group
 * and ripple fade out or back in.
 */
package me.tenyears.things.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonSeparateListener;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.RankingListAction;
import me.tenyears.things.actions.RankingUserSearchListAction;
import me.tenyears.things.activity.MainActivity;
import me.tenyears.things.adapter.RankingListViewAdapter;
import me.tenyears.things.adapter.RankingUserSearchListViewAdapter;
import me.tenyears.things.beans.RankingUser;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.PagerSlidingTabStrip;
import me.tenyears.things.views.pullView.MultiSplitRefreshListView;
import me.tenyears.things.views.pullView.SplitRefreshListView;
import me.tenyears.things.views.ripple.SupportAnimator;
import me.tenyears.things.views.ripple.ViewAnimationUtils;

public class RankingFragment extends BaseRFABFragment implements OnRapidFloatingButtonSeparateListener, SwipeRefreshLayout.OnRefreshListener, SplitRefreshListView.OnLoadMoreListener {

    /**
     * Page size passed with every ranking request, both for a refresh and for load-more.
     */
    private static final int COUNT = 20;
    /**
     * Read from the application in onActivityCreated; its school id scopes every ranking request
     * and its user id goes with every search.
     */
    private User user;
    /**
     * Button that takes the user back from the search panel to the ranking list; its click
     * listener is set in initRFAB.
     */
    private RapidFloatingActionButton rapidFloatingActionButton_b_b;
    /**
     * This fragment's own button, found by getRfabIdentificationCode; its clicks reach
     * onRFABClick, which opens the search panel.
     */
    private RapidFloatingActionButton rapidFloatingActionButton_b;
    private RapidFloatingActionLayout rfab_group_sample_fragment_b_rfal;


    /**
     * Used by setTabsValue to turn dp and sp sizes into pixels, so it must be set before
     * initMSRefreshListView runs.
     */
    private DisplayMetrics dm;
    private LinearLayout headerView;
    private MultiSplitRefreshListView splitView;
    private PagerSlidingTabStrip tabs;
    /**
     * Chooses which tab a request is for. Each request keeps the value it was built with, and its
     * response writes to that tab's list, cursor and flag.
     */
    private boolean isNearlyMode = true;

    private RankingListViewAdapter nearlyAdapter;
    private List<RankingUser> nearlyData;

    private RankingListViewAdapter historyAdapter;
    private List<RankingUser> historyData;

    private RankingUserSearchListViewAdapter rankingUserSearchListViewAdapter;
    private List<RankingUser> rankingUserList;

    /**
     * Load-more cursor for the recent tab: the lastid of the latest response for that tab, sent as
     * the start by getMoreRankingList.
     */
    private int nearlyItemStartId;
    /**
     * Load-more cursor for the history tab, kept the same way as nearlyItemStartId.
     */
    private int historyItemStartId;

    /**
     * Fades for the activity's radio group and ripple, set to 600 ms to match the circular reveal
     * in startRippleAnim.
     */
    private Animation animationIn, animationOut;


    // 排名时间维度；默认查询近期排名（一周）
    private int days;


    /**
     * Set from each response's lastdata, where 0 gives false; it enables or disables bottom
     * refresh (load-more) on list 0.
     */
    boolean isNearlyHaveMoreData;
    /**
     * Same as isNearlyHaveMoreData, but it drives bottom refresh on list 1.
     */
    boolean isHistoryHaveMoreData;


    /**
     * Container params saved by switchToSearchView before the container is stretched, then put
     * back by switchToRankingListView. Search must therefore be opened before the list view is
     * restored.
     */
    private RelativeLayout.LayoutParams layoutParamsFragment;
    private RelativeLayout search_layout;
    /**
     * 输入关键字
     */
    private EditText txtInput;

    /**
     * Last non-empty text of the input, sent by getSearchResult.
     */
    private String keyword;
    private TextView txtHint;
    private ImageView btnClose;
    private ListView listView;

    /**
     * Runs after onCreateView, so the views found there are already set. The init calls below
     * depend on them, and dm is read first because initMSRefreshListView uses it through
     * setTabsValue.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("---RankingFragment--");

        user = ThingsApplication.getInstance().getCurrentUser();


        dm = getResources().getDisplayMetrics();

        initRFAB();

        initMSRefreshListView();


        initSearchLayout();


    }

    /**
     * Wires the search box, its close button and the result list; it needs the views that
     * onCreateView found inside search_layout.
     */
    private void initSearchLayout() {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Every edit that leaves text sends a new search for the whole text. Clearing the
                // box only hides the close button and leaves the last results and hint as they
                // were.
                if (s.length() > 0) {

                    btnClose.setVisibility(View.VISIBLE);
                        keyword = s.toString();
                        getSearchResult();



                } else {
                    btnClose.setVisibility(View.GONE);
                }

            }
        };

        txtInput.addTextChangedListener(textWatcher);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs afterTextChanged with length 0, which hides this button.
                txtInput.setText("");
            }
        });

        // The result list is created once and later cleared and refilled by getSearchResult rather
        // than replaced.
        rankingUserList = new ArrayList<>();
        rankingUserSearchListViewAdapter = new RankingUserSearchListViewAdapter(this, rankingUserList);

        listView.setAdapter(rankingUserSearchListViewAdapter);

    }

    /**
     * Sends one search for the current keyword and the user's id. Success refills the result list,
     * and failure leaves everything unchanged.
     */
    public void getSearchResult() {
        RankingUserSearchListAction action = new RankingUserSearchListAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {


                rankingUserList.clear();
                rankingUserList.addAll((List<RankingUser>) response.getData());
                rankingUserSearchListViewAdapter.notifyDataSetChanged();
                // The hint is shown only when at least one user matched, e.g. 3 results show it
                // and 0 hide it.
                if (rankingUserList.size() > 0)
                    txtHint.setVisibility(View.VISIBLE);
                else
                    txtHint.setVisibility(View.GONE);

            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {

            }
        });
        StringRequest request = action.execute(user.getUserid(), keyword);

        TenYearsUtil.addRequest(getActivity(), request);

    }


    /**
     * Builds the two fade animations, the two ranking lists and the tab strip. List view 0 holds
     * the recent ranking and list view 1 the history; these indexes match the tab positions and
     * the indexes passed to setBottomRefreshEnabledAt.
     */
    private void initMSRefreshListView() {
        animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        animationIn.setDuration(600);
        animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        animationOut.setDuration(600);

        nearlyData = new ArrayList<>();
        historyData = new ArrayList<>();
        nearlyAdapter = new RankingListViewAdapter(getActivity(), nearlyData);
        historyAdapter = new RankingListViewAdapter(getActivity(), historyData);
        splitView.getListViewAt(0).setAdapter(nearlyAdapter);
        splitView.getListViewAt(1).setAdapter(historyAdapter);

        splitView.setOnRefreshListener(this);
        splitView.setOnLoadMoreListener(this);


        // 设置指示器状态
        ArrayList<String> tabtitles = new ArrayList<>();

        tabtitles.add(ResourceUtil.getString(getActivity(), R.string.nearly_ranking));
        tabtitles.add(ResourceUtil.getString(getActivity(), R.string.history_ranking));
        tabs.setTabsTitles(tabtitles);
        splitView.setPagerSlidingTabStrip(tabs);
        setTabsValue();
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting tab 1 reloads the history's first page every time. Selecting tab 0
                // only switches the mode and keeps the recent list loaded earlier by onResume or a
                // refresh.
                switch (position) {
                    case 0:
                        isNearlyMode = true;
                        break;
                    case 1:
                        isNearlyMode = false;
                        getRankingList();
                        break;
                }
            }
        });
    }

    /**
     * 配置PagerSlidingTabStrip
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, dm));
        tabs.setIndicatorColor(ResourceUtil.getColor(getActivity(), R.color.main_green));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(ResourceUtil.getColor(getActivity(), R.color.main_green));
        // Passes the colour resource id itself, unlike the two calls above, which pass a resolved
        // colour.
        tabs.setTabBackground(R.color.all_e);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_ranking, container, false);

        rfab_group_sample_fragment_b_rfal = (RapidFloatingActionLayout) contentView.findViewById(R.id.rfab_group_sample_fragment_b_rfal);

        splitView = (MultiSplitRefreshListView) contentView.findViewById(R.id.splitView);

        // The tab strip lives in a header added to the split view, so it is looked up in that
        // header and not in contentView.
        headerView = (LinearLayout) splitView.addHeaderView(R.layout.fragment_ranking_header);
        tabs = (PagerSlidingTabStrip) headerView.findViewById(R.id.tabs);


        search_layout = (RelativeLayout) contentView.findViewById(R.id.search_layout);

        listView = (ListView) search_layout.findViewById(R.id.existingThingList);

        /**
         * 关闭
         */
        btnClose = (ImageView) search_layout.findViewById(R.id.btnClose);

        txtInput = (EditText) search_layout.findViewById(R.id.txtInput);
        txtHint = (TextView) search_layout.findViewById(R.id.txtHint);

        return contentView;
    }

    /**
     * Code the activity's button group uses to find this fragment's button; initRFAB looks up the
     * same code.
     */
    @Override
    public String getRfabIdentificationCode() {
        return getString(R.string.rfab_identification_code_fragment_b);
    }

    private void initRFAB() {
        // Both buttons come from the host activity's button group, so this cast needs MainActivity
        // as the host.
        rapidFloatingActionButton_b_b = ((MainActivity)getActivity()).getRfabGroup().getRFABByIdentificationCode(getString(R.string.rfab_identification_code_fragment_b_b));
        rapidFloatingActionButton_b_b.setOnRapidFloatingButtonSeparateListener(new OnRapidFloatingButtonSeparateListener() {
            @Override
            public void onRFABClick() {
                switchToRankingListView();
            }
        });

     /* *           b 分区的 rfab         */
        rapidFloatingActionButton_b = ((MainActivity)getActivity()).getRfabGroup().getRFABByIdentificationCode(getRfabIdentificationCode());
        // Registering the fragment itself sends this button's clicks to onRFABClick, which opens
        // the search panel.
        rapidFloatingActionButton_b.setOnRapidFloatingButtonSeparateListener(this);
    }

    /**
     * Returns the class's simple name, "RankingFragment".
     */
    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    /**
     * Pull-to-refresh reloads the first page of whichever tab is current.
     */
    @Override
    public void onRefresh() {
        getRankingList();
    }

    /**
     * Reaching the list bottom fetches the next page of the current tab.
     */
    @Override
    public void onLoadMore() {
        getMoreRankingList();
    }


    /**
     * Loads the first page of the current tab and replaces that tab's list, cursor and more-data
     * flag.
     */
    private void getRankingList() {

        // days is a shared field, overwritten by every request: 7 selects the recent ranking and 0
        // the history.
        if (isNearlyMode) {
            days = 7;
        } else {
            days = 0;
        }
        final boolean nearly = isNearlyMode;

        RankingListAction action = new RankingListAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                // Replaces the list, e.g. a response with 20 rows, lastid 57 and lastdata 1 leaves
                // tab 0 with 20 rows, cursor 57 and load-more enabled.
                if (nearly) {
                    nearlyItemStartId = response.getLastid();

                    isNearlyHaveMoreData = response.getLastdata() == 0 ? false : true;
                    nearlyData.clear();
                    nearlyData.addAll((List<RankingUser>) response.getData());
                    nearlyAdapter.notifyDataSetChanged();
                    splitView.setBottomRefreshEnabledAt(0, isNearlyHaveMoreData);
                } else {
                    historyItemStartId = response.getLastid();

                    isHistoryHaveMoreData = response.getLastdata() == 0 ? false : true;
                    historyData.clear();
                    historyData.addAll((List<RankingUser>) response.getData());
                    historyAdapter.notifyDataSetChanged();
                    splitView.setBottomRefreshEnabledAt(1, isHistoryHaveMoreData);
                }


                // Runs on both success and failure, so the refresh state always ends.
                splitView.onRefreshComplete();
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {

                splitView.onRefreshComplete();
            }
        });

        // A start of 0 asks for the first page, whatever cursor the tab held before.
        StringRequest request = action.execute(user.getSchoolid(), days, 0, COUNT);

        TenYearsUtil.addRequest(getActivity(), request);
    }


    /**
     * Fetches the page after the current tab's cursor and appends it to that tab's list.
     */
    private void getMoreRankingList() {

        if (isNearlyMode) {
            days = 7;
        } else {
            days = 0;
        }
        final boolean nearly = isNearlyMode;

        RankingListAction action = new RankingListAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {

                if (nearly) {

                    nearlyItemStartId = response.getLastid();

                    isNearlyHaveMoreData = response.getLastdata() == 0 ? false : true;
                    // Appends rather than clears, so a refresh of 20 rows followed by one full
                    // page leaves the tab showing 40.
                    nearlyData.addAll((List<RankingUser>) response.getData());
                    nearlyAdapter.notifyDataSetChanged();

                    splitView.setBottomRefreshEnabledAt(0, isNearlyHaveMoreData);
                } else {

                    historyItemStartId = response.getLastid();

                    isHistoryHaveMoreData = response.getLastdata() == 0 ? false : true;
                    historyData.addAll((List<RankingUser>) response.getData());
                    historyAdapter.notifyDataSetChanged();

                    splitView.setBottomRefreshEnabledAt(1, isHistoryHaveMoreData);
                }

                // Runs on both success and failure, so the load-more state always ends.
                splitView.loadMoreFinished();
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {

                splitView.loadMoreFinished();
            }
        });

        // The start is the lastid of the tab's previous response, e.g. after a history refresh
        // returned lastid 57, this asks for COUNT rows from 57.
        StringRequest request = action.execute(user.getSchoolid(), days,
                (isNearlyMode ? nearlyItemStartId : historyItemStartId), COUNT);

        TenYearsUtil.addRequest(getActivity(), request);
    }


    /**
     * Reloads the current tab on every resume, which is also the first load after the fragment is
     * created.
     */
    @Override
    public void onResume() {
        super.onResume();

        getRankingList();
    }


    /**
     * Click on this fragment's own button, registered in initRFAB.
     */
    @Override
    public void onRFABClick() {
        switchToSearchView();
    }


    /**
     * Saves the container's params, gives the container match_parent in both directions with no
     * layout rules, and fades out and hides the radio group and ripple. It then reveals the search
     * panel over the ranking list.
     */
    private void switchToSearchView() {
        ((MainActivity)getActivity()).getRfabGroup().setSection(5);

        FrameLayout frameLayout = ((MainActivity)getActivity()).getFragment_container();
        layoutParamsFragment = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        // New params carry no layout rules, so the container fills its parent until
        // switchToRankingListView restores the saved ones.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        frameLayout.setLayoutParams(layoutParams);
        ((MainActivity)getActivity()).getRadio_group().startAnimation(animationOut);
        ((MainActivity)getActivity()).getRipple().startAnimation(animationOut);
        ((MainActivity)getActivity()).getRadio_group().setVisibility(View.GONE);
        ((MainActivity)getActivity()).getRipple().setVisibility(View.GONE);
        // The ranking list is hidden only when the reveal ends, so it stays visible behind the
        // growing circle.
        startRippleAnim(splitView, search_layout);

    }

    /**
     * Reverses switchToSearchView: it restores the saved params, fades the radio group and ripple
     * back in, and reveals the ranking list over the search panel.
     */
    private void switchToRankingListView() {
        ((MainActivity)getActivity()).getRfabGroup().setSection(1);


        FrameLayout frameLayout = ((MainActivity)getActivity()).getFragment_container();

        // Uses the params stored by switchToSearchView, so that method must have run first.
        frameLayout.setLayoutParams(layoutParamsFragment);
        ((MainActivity)getActivity()).getRadio_group().startAnimation(animationIn);
        ((MainActivity)getActivity()).getRipple().startAnimation(animationIn);
        ((MainActivity)getActivity()).getRadio_group().setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).getRipple().setVisibility(View.VISIBLE);

        // The search panel is hidden when this reveal ends.
        startRippleAnim(search_layout, splitView);

    }


    /**
     * 点击聚焦动画
     *
     * @param pointView
     */
    private void startRippleAnim(final View pointView, final View animView) {
        // The reveal centre is the middle of the activity's button group, e.g. left 900 and width
        // 120 give cx 960.
        int cx = ((MainActivity)getActivity()).getRfabGroup().getLeft() + (((MainActivity)getActivity()).getRfabGroup().getWidth() / 2);
        int cy = ((MainActivity)getActivity()).getRfabGroup().getTop() + (((MainActivity)getActivity()).getRfabGroup().getHeight() / 2);

        // 获取半径
        float finalRadius = ThingsFragment.hypo(animView.getWidth(), animView.getHeight());
        // create the animator for this view (the start radius is zero)
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(animView, cx, cy, 0, finalRadius);

        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // Both buttons stop taking clicks while the reveal runs, so a second switch cannot
                // start mid-animation; onAnimationEnd makes them clickable again.
                rapidFloatingActionButton_b_b.setClickable(false);
                rapidFloatingActionButton_b.setClickable(false);
                animView.setVisibility(View.VISIBLE);
                // animView is raised first and the button group after it, so the buttons stay
                // above the revealed view.
                animView.bringToFront();


                ((MainActivity)getActivity()).getRfabGroup().bringToFront();
            }

            @Override
            public void onAnimationEnd() {
                rapidFloatingActionButton_b_b.setClickable(true);
                rapidFloatingActionButton_b.setClickable(true);

                // pointView is hidden only after the circle has covered it.
                pointView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel() {
                pointView.setClickable(true);
            }

            @Override
            public void onAnimationRepeat() {

            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 600 ms, the same as the fades set in initMSRefreshListView.
        animator.setDuration(600);
        animator.start();

    }

}
