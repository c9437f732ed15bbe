/*
 * Shows a profile page for either the signed-in user or the user whose id arrives in the "userid"
 * argument. It fills a swipe-refreshable list header, pulls that user's dynamics and want-do
 * things over network actions, and swaps one ListView between those two lists. onCreateView must
 * run before onActivityCreated, which builds the header (initList), then either fills from the
 * current user or requests the other user, and only then wires the tabs. The user field, tabMode,
 * isMyself and wandDoThingsCount are shared by the fill, tab and callback code. Every path that
 * fills the header or switches tabs returns early while user is still null.
 */
package me.tenyears.things.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.DynamicListAction;
import me.tenyears.things.actions.FollowAction;
import me.tenyears.things.actions.UserInfoGetAction;
import me.tenyears.things.actions.UserWantDoListAction;
import me.tenyears.things.activity.FollowListActivity;
import me.tenyears.things.activity.InvitationCodeActivity;
import me.tenyears.things.activity.MessageActivity;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.activity.RecordActivity;
import me.tenyears.things.activity.SettingActivity;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.adapter.DynamicListViewAdapter;
import me.tenyears.things.adapter.SchoolHomeAdapter;
import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.CancelAndOkDialog;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;
import me.tenyears.things.views.ViewPager;
import me.tenyears.things.views.pullView.SplitRefreshListView;

public class PersonalFragment extends BaseRFABFragment implements ViewPager.OnPageChangeListener, SchoolHomeAdapter.OnThingCompleteListener, ShareMenuDialog.OnSharedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Follow-state values kept in other_user_follow_type. The follow request is sent with the
     * opposite constant from the current state.
     */
    private static final int OTHER_USER_CANCEL_FOLLOW = 0;
    private static final int OTHER_USER_FOLLOW = 1;
    /**
     * Tab modes kept in tabMode. Until initTabs runs, tabMode holds its default 0, which matches
     * neither mode.
     */
    private static final int FINISHI_MODE = 2;
    private static final int WANTDO_MODE = 3;


    /**
     * Zero when no argument was given, which means the page shows the signed-in user.
     */
    private int userId;
    private Button followedBtn;
    private List<Dynamic> dynamics;
    private DynamicListViewAdapter dynamicListViewAdapter;
    private int ownId;
    private SplitRefreshListView pullView;
    private RoundImageView imgHeaderBg;
    private ViewGroup topActionView;
    private ViewGroup topBgView;
    private TextView txtScore, tvTitleName;
    private TextView tvEverDays;
    private boolean isMyself;
    private TextView btnSetting;
    private ImageButton btnShare;
    private boolean pullDownStarted;
    private RoundImageView imaHeard;
    private ImageButton btnBack;
    private TextView tvName;
    private View headerView;
    private ImageView imaNotice;
    private Button inviteBtn;
    private ListView listView;

    private LinearLayout completeLayout;
    private LinearLayout wantDoLayout;
    private TextView completeTabTv;
    private TextView wantDoTabTv;
    private View completeLine;
    private View wantDoLine;

    /**
     * The user whose data fills the page. It is null on another user's page until
     * UserInfoGetAction succeeds.
     */
    private User user;

    private int tabMode;

    private Button beFollowedBtn;
    private int other_user_follow_type;//0：已关注，1：未关注
    private RadioGroup naviGroup;
    private View topBarLine;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called after onCreateView, so pullView and headerViewList already exist here.
        super.onActivityCreated(savedInstanceState);
        System.out.println("---PersonalFragment--");
        dynamics = new ArrayList<>();
        ownId = ThingsApplication.getInstance().getCurrentUser().getUserid();
        if (getArguments() != null) {
            userId = getArguments().getInt("userid", 0);
        }
        // Example: no argument gives userId 0 and an own page; an argument equal to the current
        // user's id also gives an own page; any other id gives a page for that user.
        isMyself = userId == 0 ? true : ThingsApplication.getInstance().getCurrentUser().getUserid() == userId ? true : false;

        // isMyself must be set before this call, because initList passes it to both list adapters.
        initList();

        // 获取数据
        if (isMyself) {
            user = ThingsApplication.getInstance().getCurrentUser();
            dynamicListViewAdapter.setUser(user);
            // The fill runs before initTabs. With tabMode still 0, its trailing switchTabs call
            // matches no case and touches none of the tab views, which are not looked up yet.
            fillValues(user);
        } else {
            // The fill for another user happens in the response callback, so the header shows no
            // values until the request succeeds.
            getOthreUserInfo(userId);
        }

        initTabs(headerView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        pullView = (SplitRefreshListView) view.findViewById(R.id.pullView);
        // Created here, before onActivityCreated calls initList, which adds the two header pages
        // to it.
        headerViewList = new ArrayList<>();
        // Marks the first onResume after view creation so that resume skips the self-info refresh.
        isCreateView = true;
        return view;
    }

    private boolean isCreateView = false;

    @SuppressLint("InflateParams")
    private void initList() {
        // Inflates one header that holds the title bar, the paged profile area, the follow counts
        // and the tab strip, then attaches it to the pull view above the list rows.
        listView = pullView.getListView();
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.personal_fragment_top_viewpager, null);
        tvTitleName = (TextView) headerView.findViewById(R.id.tvTitleName);
        topActionView = (ViewGroup) headerView.findViewById(R.id.topView);
        btnShare = (ImageButton) headerView.findViewById(R.id.btnShare);
        btnBack = (ImageButton) headerView.findViewById(R.id.btnBack);
        inviteBtn = (Button)headerView.findViewById(R.id.inviteBtn);
        topBarLine = headerView.findViewById(R.id.topBarLine);
        pullView.addHeaderView(headerView);

        btnSetting = (TextView) headerView.findViewById(R.id.btnSetting);
        imaHeard = (RoundImageView) headerView.findViewById(R.id.imaHeard);
        imgHeaderBg = (RoundImageView) headerView.findViewById(R.id.imgHeaderBg);

        ViewPager viewPager = (ViewPager)headerView.findViewById(R.id.viewPager);
        naviGroup = (RadioGroup)headerView.findViewById(R.id.naviGroup);
        headerViewList.add(headerView.findViewById(R.id.headerFirst));
        headerViewList.add(headerView.findViewById(R.id.headerSecond));
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new HeaderPagerAdapter());
        // Checks the first radio button so the page indicator matches the pager before any swipe
        // happens.
        onPageSelected(0);
        imaHeard.setRadius(0);
        imaHeard.setCircle(true);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button only finishes the host when it is an OtherHomeActivity. In any
                // other host the tap does nothing.
                if (getActivity() instanceof OtherHomeActivity) {
                    getActivity().finish();
                }
            }
        });
        topBgView = (ViewGroup) headerView.findViewById(R.id.topBgView);
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        imaNotice = (ImageView) headerView.findViewById(R.id.imaNotice);
        txtScore = (TextView) headerView.findViewById(R.id.txtScore);
        tvEverDays = (TextView) headerView.findViewById(R.id.tvEverDays);

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShareMenuDialog(getActivity(), false, PersonalFragment.this).show();
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvitationCodeActivity.startActivity(getActivity());
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On an own page this button opens settings. On another user's page it toggles the
                // follow state.
                if(isMyself){
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
                    return;
                }
                // Another user's follow state is known only once that user has loaded.
                if (user == null) return;
                // When not yet following, the follow request is sent at once. When already
                // following, a confirmation dialog appears first and the request runs only if the
                // user confirms.
                if(OTHER_USER_FOLLOW == other_user_follow_type){
                    followOrUnFollow(ownId, user.getUserid(),OTHER_USER_CANCEL_FOLLOW);
                }else if(other_user_follow_type == OTHER_USER_CANCEL_FOLLOW){
                    new CancelAndOkDialog(getActivity(), ResourceUtil.getString(getActivity(), R.string.dialog_follow_title), new Runnable() {
                        @Override
                        public void run() {
                            followOrUnFollow(ownId, user.getUserid(),OTHER_USER_FOLLOW);
                        }
                    }).show();
                }
            }
        });
        topActionView.setTag(TopBgVisibility.Invisible);//初始化标签：不可见


        beFollowedBtn = (Button)headerView.findViewById(R.id.beFollowedBtn);
        followedBtn = (Button)headerView.findViewById(R.id.followedBtn);

        // The first button opens the follower list for the shown user; the second opens the list
        // of people that user follows (the boolean passed differs).
        beFollowedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) return;
                FollowListActivity.startActivity(getActivity(), user.getUserid(), false);
            }
        });
        followedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) return;
                FollowListActivity.startActivity(getActivity(), user.getUserid(), true);
            }
        });

        // The net effect of these three calls is a list with no divider between rows.
        listView.setDivider(ResourceUtil.getDrawable(
                getActivity(), R.color.all_c));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The dynamics adapter is attached first, so the finished tab is what the list shows from
        // the start.
        listView.setAdapter(dynamicListViewAdapter = new DynamicListViewAdapter(getActivity(), dynamics, isMyself, this));

        wandDoThings = new ArrayList<>();
        wandDoThingsListViewAdapter = new SchoolHomeAdapter(getActivity(), wandDoThings,PersonalFragment.this,isMyself);
        // One click listener serves both adapters. It acts only in want-do mode, passing the
        // tapped row's top offset as the start Y of the detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (WANTDO_MODE != tabMode) return;
                toDetail(wandDoThings.get(position), view.getTop());
            }
        });

        pullView.setOnRefreshListener(this);
    }

    /**
     * Looks up the tab views and binds their click listeners. Both tabs route through switchTabs.
     */
    private void initTabs(View headerView){
        // Setting FINISHI_MODE first makes the switchTabs below take the notify path instead
        // of setAdapter. The dynamic adapter is already attached in initList.
        tabMode = FINISHI_MODE;
        completeLayout = (LinearLayout)headerView.findViewById(R.id.completeLayout);
        completeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTabs(FINISHI_MODE);
            }
        });

        wantDoLayout = (LinearLayout)headerView.findViewById(R.id.wantDoLayout);
        wantDoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTabs(WANTDO_MODE);
            }
        });

        completeTabTv = (TextView) headerView.findViewById(R.id.completeTabTv);
        wantDoTabTv = (TextView) headerView.findViewById(R.id.wantDoTabTv);
        completeLine = headerView.findViewById(R.id.completeLine);
        wantDoLine = headerView.findViewById(R.id.wantDoLine);
        // On another user's page user is still null here, so this returns at once. The first real
        // tab draw then happens in fillValues after the user loads.
        switchTabs(FINISHI_MODE);
    }

    /**
     * Redraws the tab labels and underline for the chosen mode. The adapter is swapped only when
     * the mode changes; otherwise the current adapter is just notified. Example: from
     * FINISHI_MODE, a tap on want-do sets the want-do adapter; a second tap only notifies it.
     */
    private void switchTabs(int mode){
        if(user == null) return;
        switch(mode){
            case FINISHI_MODE:
                switchTabsTextView(mode);
                completeLine.setVisibility(View.VISIBLE);
                wantDoLine.setVisibility(View.GONE);
                if(FINISHI_MODE == tabMode){
                    dynamicListViewAdapter.notifyDataSetChanged();
                }else{
                    listView.setAdapter(dynamicListViewAdapter);
                }
                tabMode = FINISHI_MODE;
                break;
            case WANTDO_MODE:
                switchTabsTextView(mode);
                completeLine.setVisibility(View.GONE);
                wantDoLine.setVisibility(View.VISIBLE);
                // Each switch to want-do requests a fresh list. The response refills wandDoThings
                // and notifies the adapter attached here.
                getWandDoThingsList();
                if(WANTDO_MODE == tabMode){
                    wandDoThingsListViewAdapter.notifyDataSetChanged();
                }else{
                    listView.setAdapter(wandDoThingsListViewAdapter);
                }
                tabMode = WANTDO_MODE;
                break;
        }
    }

    /**
     * Builds both tab labels from one pair of HTML format strings. The active tab uses the green
     * pattern and the other tab uses the black one.
     */
    private void switchTabsTextView(int mode){
        if(user == null) return;
        switch(mode){
            case FINISHI_MODE:
                // The completed count is the size of the user's project set. The want-do count
                // uses the last fetched count when it is above zero, otherwise the count stored in
                // the application. Example: a fetched count of 0 falls back to the stored count.
                String greenCompleteText = MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.green_complete_wantdo_tab),
                        ResourceUtil.getString(getActivity(), R.string.complete),
                        user.getProjectSet().size());
                String blackWantDoText = MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.black_complete_wantdo_tab),
                        ResourceUtil.getString(getActivity(), R.string.wantdo),
                        wandDoThingsCount > 0 ? wandDoThingsCount : ThingsApplication.getInstance().getWantDoThingsCount());
                completeTabTv.setText(Html.fromHtml(greenCompleteText));
                wantDoTabTv.setText(Html.fromHtml(blackWantDoText));
                break;
            case WANTDO_MODE:
                String blackCompleteText = MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.black_complete_wantdo_tab),
                        ResourceUtil.getString(getActivity(), R.string.complete),
                        user.getProjectSet().size());
                String greenWantDoText = MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.green_complete_wantdo_tab),
                        ResourceUtil.getString(getActivity(), R.string.wantdo),
                        wandDoThingsCount > 0 ? wandDoThingsCount : ThingsApplication.getInstance().getWantDoThingsCount());
                completeTabTv.setText(Html.fromHtml(blackCompleteText));
                wantDoTabTv.setText(Html.fromHtml(greenWantDoText));
                break;
        }
    }
    /**
     * Sends the follow or unfollow request with the target id first and the own id second. On
     * success it reloads the target user, and that reload redraws the button through fillValues.
     */
    private void followOrUnFollow(int userid,int gzuserid,int type){
        FollowAction action = new FollowAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                getOthreUserInfo(gzuserid);
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int msg) {

            }
        });
        StringRequest request = action.execute(gzuserid,userid,type);
        TenYearsUtil.addRequest(getActivity(), request);
    }

    /**
     * Pushes every user field into the header and then reissues the dynamics request. It is called
     * on first load, after each follow change, and from the resume and refresh callbacks, so it
     * must be safe to repeat.
     */
    private void fillValues(User user) {
        boolean isFullCredit = false;
        int totalScore = ThingsApplication.getInstance().getTotalScore();
        // Full credit requires a positive credit equal to the application total. Example: a total
        // of 100 with credit 100 shows the full-credit text; credit 0 with a total of 0 shows the
        // numeric score instead.
        if (user.getCredit() == totalScore && user.getCredit() > 0) {
            isFullCredit = true;
        } else {
            isFullCredit = false;
        }


        // Nothing in this fragment sets the share button back to visible, so once hidden it stays
        // hidden for the life of the view.
        if (user.getProjectSet().size() == 0) {
            btnShare.setVisibility(View.GONE);
        }

        tvTitleName.setText(user.getName());

        tvName.setText(user.getName());
        if(isMyself){
            btnBack.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.VISIBLE);
            // On an own page, tapping the avatar opens messages. On another user's page no avatar
            // listener is set here.
            imaHeard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
                }
            });
            btnSetting.setBackgroundDrawable(ResourceUtil.getDrawable(getActivity(), R.drawable.blue_personal_fragment_btn_bg));
            btnSetting.setText(ResourceUtil.getString(getActivity(), R.string.setting_title));
        }else{
            btnBack.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            // Records the state that the settings button's click handler reads, and styles the
            // button to match. Followed shows a filled cancel-follow button; not followed shows an
            // outlined follow button.
            if(user.isFollowed()){
                other_user_follow_type = OTHER_USER_CANCEL_FOLLOW;
                btnSetting.setBackgroundDrawable(ResourceUtil.getDrawable(getActivity(), R.drawable.green_personal_fragment_btn_bg));
                btnSetting.setText(ResourceUtil.getString(getActivity(), R.string.cancel_follow));
                btnSetting.setTextColor(ResourceUtil.getColor(getActivity(), R.color.white));
            }else{
                btnSetting.setBackgroundDrawable(ResourceUtil.getDrawable(getActivity(), R.drawable.stroke_green_solid_transparent_btn_bg));
                btnSetting.setText(ResourceUtil.getString(getActivity(), R.string.my_follow_top_title));
                btnSetting.setTextColor(ResourceUtil.getColor(getActivity(), R.color.main_green));
                other_user_follow_type = OTHER_USER_FOLLOW;
            }
        }
        imgHeaderBg.setRadius(0);
        ResourceUtil.loadImage(imgHeaderBg, user.getValidBgURL(), 0 , 0 ,true);
        ResourceUtil.loadImage(imaHeard, user.getImg(), R.drawable.user_default, R.drawable.user_default, true);
        txtScore
                .setText(isFullCredit ? ResourceUtil.getString(getActivity(),
                        R.string.full_credit) : Html.fromHtml(MessageFormat.format(
                        ResourceUtil.getString(getActivity(), R.string.txt_score), String.valueOf(user.getCredit()))));

        tvEverDays.setText(Html.fromHtml(MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.days_in_school_format),
                user.getSchoolname(), user.getDaysInSchool())));

        // Every fill reissues the dynamics request. A pull-to-refresh that reaches a fill ends
        // through this request's callbacks, which call onRefreshComplete.
        loadDynamics(user.getSchoolid(), user.getUserid());

        beFollowedBtn.setText(MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.be_followed), user.getFscount()));
        followedBtn.setText(MessageFormat.format(ResourceUtil.getString(getActivity(), R.string.followed), user.getGzcount()));

        // Redraws the tabs in whatever mode is active, so counts stay current after a refill
        // without changing the adapter.
        switchTabs(tabMode);
    }



    private long lastToDetailTime;
    /**
     * Ignores taps that arrive within 1000 ms of the last accepted one. Example: taps at 5000 and
     * 5600 ms open one screen; a tap at 6100 ms opens another.
     */
    private void toDetail(Thing thing, float startY) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastToDetailTime < 1000) {
            return;
        } else {
            lastToDetailTime = currentTime;
        }

        ThingDetailActivity.startActivity(getActivity(), startY, thing);
    }
    /**
     * Replaces the whole dynamics list on success and ends any running pull-to-refresh on both
     * success and failure.
     */
    public void loadDynamics(int schoolid , int userid) {

        DynamicListAction action = new DynamicListAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                dynamics.clear();
                // The list is cleared and refilled in place because the adapter holds this same
                // list instance.
                dynamics.addAll((List<Dynamic>)response.getData());
                PersonalFragment.this.pullView.onRefreshComplete();
                dynamicListViewAdapter.notifyDataSetChangedIsSaveStatus(true,true);
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int msg) {
                pullView.onRefreshComplete();
            }
        });

        StringRequest request;
        // An own page sends 0 as the third value. Another user's page sends the signed-in user's
        // id there instead.
        if(isMyself){
            request = action.execute(schoolid,userid, 0);
        }else{
            request = action.execute(schoolid,userid, ThingsApplication.getInstance().getCurrentUser().getUserid());
        }
        TenYearsUtil.addRequest(getActivity(), request);

    }


    private static enum TopBgVisibility {
        Visible, Invisible, Gradient
    }

    private Animation fadeIn, fadeOut;

    /**
     * Each animation is loaded once and reused. The fade-out keeps its end state after it runs, so
     * the top bar stays hidden until a fade-in starts.
     */
    private void showOrHideTopView(boolean show) {
        if (show) {
            if (fadeIn == null) {
                fadeIn = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in_short);
            }
            topActionView.startAnimation(fadeIn);

        } else {
            if (fadeOut == null) {
                fadeOut = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_out_short);
                fadeOut.setFillAfter(true);
                fadeOut.setFillBefore(false);
                fadeOut.setFillEnabled(true);
            }
            topActionView.startAnimation(fadeOut);
        }
    }

    @Override
    public void onShareStarted() {

    }

    /**
     * Loads another user's profile with the viewer's id, so the response can carry the follow
     * state that fillValues reads. Errors are not shown to the user, and a failure leaves the page
     * unfilled.
     */
    private void getOthreUserInfo(int userid){
        UserInfoGetAction action = new UserInfoGetAction(getActivity(), new AbstractAction.OnSuccessListener<User>() {
            @Override
            public void onSuccess(AbstractAction<User> action, BaseResponse<User> response) {
                user = response.getData();
                dynamicListViewAdapter.setUser(user);
                fillValues(user);
                // fillValues does not itself fetch the want-do list, so it is requested here once
                // the user is known.
                getWandDoThingsList();
            }
        }, new AbstractAction.OnFailListener<User>() {
            @Override
            public void onFail(AbstractAction<User> action, int msg) {

            }
        });

        action.setShowErrorInfo(false);
        StringRequest request = action.execute(userid, ownId);
        TenYearsUtil.addRequest(getActivity(), request);
    }

    @Override
    public void onShareFinished(boolean succeed) {
        // Only a successful share broadcasts the "ShareAll" action. A failed share sends nothing.
        if (succeed) {
            // 分享成功，通知全局
            Intent intent = new Intent("ShareAll");
            intent.putExtra("ShareResult", true);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. On another user's page it does nothing until that user has loaded,
        // because getWandDoThingsList returns early on a null user.
        getWandDoThingsList();
        // The first resume after onCreateView skips the notice mark and self refresh, since
        // onActivityCreated has just filled the page; later resumes do both.
        if (!isCreateView) {
            showOrHideNoticeMark();
            ThingsApplication.getInstance().updateSelfUserInfo(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // Refills from the user field, which on another user's page holds that user
                    // rather than the refreshed self, and is null until that user has loaded.
                    if (user != null) fillValues(user);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        isCreateView = false;
    }

    private List<View> headerViewList;



    /**
     * The notice dot appears only on an own page and only when the application reports a pending
     * notice. It is hidden in every other case.
     */
    private void showOrHideNoticeMark() {
        if (imaNotice != null) {
            if (isMyself && ThingsApplication.getInstance().isNeedNotice()) {
                imaNotice.setVisibility(View.VISIBLE);
            } else {
                imaNotice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio indicator in step with the pager by index. This relies on the group's
     * children being in the same order as the pages.
     */
    @Override
    public void onPageSelected(int index) {
        ((RadioButton)naviGroup.getChildAt(index)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the two fixed header pages from headerViewList. The page object is the view itself,
     * so an identity check in isViewFromObject is enough.
     */
    private class HeaderPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return headerViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(headerViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same view instance is added each time its page is created and removed in
            // destroyItem, so a page is never inflated twice.
            View view  = headerViewList.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

    }

    @Override
    public void onRefresh() {
        // A pull refresh always fetches the signed-in user's info first. The spinner then ends
        // through the dynamics request, or directly on failure or when no user has loaded yet.
        ThingsApplication.getInstance().updateSelfUserInfo(getActivity(), new Runnable() {
            @Override
            public void run() {
                // fillValues ends the refresh through the dynamics request; without a loaded
                // user it is ended here.
                if (user != null) fillValues(user);
                else pullView.onRefreshComplete();
            }
        }, new Runnable() {
            @Override
            public void run() {
                pullView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onThingComplete(Thing thing, boolean isSuccess) {
        // Opens the record screen for the thing's project id whether or not the completion
        // succeeded.
        RecordActivity.startActivity(getActivity(), String.valueOf(thing.getProjectid()), true);
    }

    private List<Thing> wandDoThings;
    private SchoolHomeAdapter wandDoThingsListViewAdapter;

    /**
     * Zero until the first want-do response. switchTabsTextView then falls back to the
     * application's stored count.
     */
    private int wandDoThingsCount;

    /**
     * Fetches the ids of the shown user's want-do things and resolves them to Thing objects
     * through the application. It then stores the count globally, relabels the tabs for the
     * current mode, and notifies the want-do adapter.
     */
    private void getWandDoThingsList() {
        if (user == null) return;
        UserWantDoListAction action = new UserWantDoListAction(getActivity(), new AbstractAction.OnSuccessListener<List<Integer>>() {
            @Override
            public void onSuccess(AbstractAction<List<Integer>> action, BaseResponse<List<Integer>> response) {
                wandDoThings.clear();
                // Example: a response of three ids gives a count of 3, three resolved things and a
                // want-do label showing 3. An empty response clears the list and stores 0.
                wandDoThingsCount = response.getData().size();

                if (wandDoThingsCount > 0) {
                    wandDoThings.addAll(ThingsApplication.getInstance().getWantDoThings(response.getData()));
                }

                ThingsApplication.getInstance().setWantDoThingsCount(wandDoThingsCount);
                switchTabsTextView(tabMode);
                wandDoThingsListViewAdapter.notifyDataSetChanged();

            }
        }, new AbstractAction.OnFailListener<List<Integer>>() {
            @Override
            public void onFail(AbstractAction<List<Integer>> action, int msg) {

            }
        });
        StringRequest request = action.execute(user.getUserid());
        TenYearsUtil.addRequest(getActivity(), request);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the want-do list only when the fragment becomes visible again, not when it is
        // hidden.
        if (hidden) return;
        getWandDoThingsList();
    }

    /**
     * Both overrides return null.
     */
    @Override
    public String getRfabIdentificationCode() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

}
