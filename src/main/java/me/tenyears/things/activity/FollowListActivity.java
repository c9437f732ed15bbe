/*
 * Shows one of two follow lists for a user in a pull-to-refresh list, fetching entries from the
 * server on create and on each refresh. The launch intent carries the user id and a flag that
 * picks the list; the flag also sets the title and is passed to the adapter. Each result replaces
 * the contents of the data list that backs the adapter. An empty-state text appears when nothing
 * comes back or the request fails. Leaving with rows present plays a closing layout animation that
 * hides rows from the bottom up and finishes the activity when the animation ends.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.FollowListGetAction;
import me.tenyears.things.adapter.FollowListViewAdapter;
import me.tenyears.things.beans.Follower;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

/**
 * 
 * 	关注-粉丝 列表Activity
 * 
 */
public class FollowListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Shared by startActivity and onCreate so that writer and reader use the same extra key.
     */
    private static final String IS_MY_FOOLOW_LIST = "isMyFollowList";

    private ImageButton btnBack;
    private TextView tvTitleName,tvEmpty;
    private SwipeRefreshListView pullView;
    private ListView listView;
    private FollowListViewAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; it is only cleared and refilled, never
     * replaced, so the adapter always sees the current entries.
     */
    private List<Follower> data;
    /**
     * itemPosition counts down during the closing animation; ownId stays 0 unless the list belongs
     * to someone other than the current user.
     */
    private int itemPosition, userid, ownId;
    private boolean isMyFollowList;

    public static void startActivity(Activity activity, int userid, boolean isMyFollowList) {
        Intent intent = new Intent(activity, FollowListActivity.class);
        intent.putExtra(IS_MY_FOOLOW_LIST, isMyFollowList);
        intent.putExtra("userid", userid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        isMyFollowList = getIntent().getBooleanExtra(IS_MY_FOOLOW_LIST, false);
        userid = getIntent().getIntExtra("userid", 0);
        // ownId gets the current user's id only when viewing another user's list, so the request
        // carries 0 for one's own list.
        if (userid != ThingsApplication.getInstance().getCurrentUser().getUserid()) {
            ownId = ThingsApplication.getInstance().getCurrentUser().getUserid();
        }

        data = new ArrayList<Follower>();
        // The request starts before initView, yet its callbacks use pullView, adapter and tvEmpty;
        // this relies on the response arriving after onCreate has returned.
        getFollowList(isMyFollowList);
        initView();
    }

    private void initView() {
    	tvEmpty = (TextView)findViewById(R.id.tvEmpty);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        if (isMyFollowList) {
            tvTitleName.setText(ResourceUtil.getString(this, R.string.my_follow_top_title));
        } else {
            tvTitleName.setText(ResourceUtil.getString(this, R.string.have_followed_top_title));
        }

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows the closing animation has nothing to play, so the activity finishes
                // at once.
                if (adapter != null && adapter.getCount() > 0) {
                    listViewCloseAnim();
                } else {
                    finish();
                }
            }
        });

        pullView = (SwipeRefreshListView)findViewById(R.id.pullView);
        listView = pullView.getListView();
        pullView.setOnRefreshListener(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter = new FollowListViewAdapter(this, data, isMyFollowList));
        listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this,
                R.anim.listview_downup_animation));

    }

    public void getFollowList(boolean isMyFollowList) {
        FollowListGetAction action = new FollowListGetAction(this,new AbstractAction.OnSuccessListener<List<Follower>>() {

                    @Override
                    public void onSuccess(AbstractAction<List<Follower>> action, BaseResponse<List<Follower>> response) {
                    	pullView.onRefreshComplete();
                        // Clearing first makes a refresh replace the old rows instead of
                        // appending; a null payload leaves the list empty and shows tvEmpty.
                        data.clear();
                        if (response.getData() != null) {
                            data.addAll(response.getData());
                        }

                        adapter.notifyDataSetChanged();
                        if (data.size() > 0) {
                            listView.startLayoutAnimation();
                            tvEmpty.setVisibility(View.GONE);
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                }, new AbstractAction.OnFailListener<List<Follower>>() {
                    @Override
                    public void onFail(AbstractAction<List<Follower>> action,
                            int errCode) {
                    	// Rows from an earlier load are kept on failure while the empty text shows
                    	// and the spinner stops; no error toast appears because setShowErrorInfo
                    	// is false.
                    	tvEmpty.setVisibility(View.VISIBLE);
                    	pullView.onRefreshComplete();
                    }
                });
        action.setShowErrorInfo(false);
        StringRequest request=action.execute(isMyFollowList, userid, ownId);
        TenYearsUtil.addRequest(this, request);
    }

    private void listViewCloseAnim() {
        // Starts at the last visible row; each animation end hides the row at itemPosition and
        // moves one up, so with rows 0 to 5 visible the ends hide 5, then 4, then 3.
        itemPosition = listView.getLastVisiblePosition();
        LayoutAnimationController layoutAnimControl = AnimationUtils
                .loadLayoutAnimation(this, R.anim.list_layout_close_animation);
        layoutAnimControl.getAnimation().setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getViewByPosition(itemPosition, listView).setVisibility(
                                View.GONE);
                        itemPosition -= 1;
                    }
                });

        listView.setLayoutAnimation(layoutAnimControl);
        // When the whole layout animation has ended the activity finishes, and the slide-out
        // transition in finish plays.
        listView.setLayoutAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        listView.startLayoutAnimation();
    }

    /**
     * For a visible position it returns the on-screen child: with first visible 3 and five
     * children the range is 3 to 7, so position 5 is child 2. Outside that range the adapter
     * builds a new view that is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title bar's back button.
        if (adapter != null && adapter.getCount() > 0) {
            listViewCloseAnim();
        } else {
            finish();
        }
    }

	@Override
	public void onRefresh() {
		// Reloads the same list for the same user.
		getFollowList(isMyFollowList);
	}
}
