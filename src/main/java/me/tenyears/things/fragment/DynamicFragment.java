/*
 * Loads pages of Dynamic items for the current user's school and user id and shows them in a
 * pull-to-refresh list. onCreateView finds the views. onActivityCreated then sets the title, sends
 * the first-page request and attaches the adapter and both listeners. A refresh replaces the rows
 * with the first page. Load-more appends the page that starts at startId. onActivityResult copies
 * comments returned from a detail screen back into the row that opened it.
 */
package me.tenyears.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.DynamicFriendListAction;
import me.tenyears.things.adapter.DynamicFriendListViewAdapter;
import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.DynamicComment;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class DynamicFragment extends BaseRFABFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshListView.OnLoadMoreListener {

    /**
     * This is the extra key under which the returned Dynamic arrives in onActivityResult.
     */
    private static final String DYNAMIC = "dynamic";
    private RapidFloatingActionLayout rfab_group_sample_fragment_c_rfal;
    private RapidFloatingActionButton rfaButton;
    private RapidFloatingActionHelper rfabHelper;
    /**
     * The adapter shares this list by reference. After onActivityCreated it is only changed in
     * place, so the adapter always sees the current rows.
     */
    private List<Dynamic> dynamics;
    private User user;
    /**
     * This is the page size sent with every request.
     */
    private static final int COUNT = 10;
    /**
     * This is the cursor for load-more: the last id reported by the latest successful response.
     */
    private int startId;
    /**
     * This is false until a response arrives, and false again when a response's lastdata is 0. It
     * decides whether onLoadMore sends a request.
     */
    boolean isHaveMoreData;
    private TextView tvTitleName;
    private SwipeRefreshListView pullView;
    private ListView listView;
    private DynamicFriendListViewAdapter adapter;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("---DynamicFragment--");
        // The list must exist before the request is sent and before initList hands it to the
        // adapter. Volley delivers the response on the main thread after this method returns, so
        // the adapter the callback notifies already exists.
        dynamics = new ArrayList<>();
        user = ThingsApplication.getInstance().getCurrentUser();
        tvTitleName.setText(ResourceUtil.getString(getActivity(), R.string.title_friend_dynamic));
        getFriendDynamicList();
        initRFAB();
        initList();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dynamic, container, false);
        rfab_group_sample_fragment_c_rfal = (RapidFloatingActionLayout) v.findViewById(R.id.rfab_group_sample_fragment_c_rfal);
        tvTitleName = (TextView) v.findViewById(R.id.tvTitleName);
        pullView = (SwipeRefreshListView) v.findViewById(R.id.pullView);
        return v;
    }

    private void initList() {
        listView = pullView.getListView();
        listView.setDivider(ResourceUtil.getDrawable(getActivity(), R.color.all_c));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        adapter = new DynamicFriendListViewAdapter(getActivity(), dynamics, false, this);
        listView.setAdapter(adapter);

        // This fragment handles both gestures: onRefresh reloads the first page, and onLoadMore
        // fetches the next one.
        pullView.setOnRefreshListener(this);
        pullView.setOnLoadMoreListener(this);
    }

    private void getFriendDynamicList() {
        DynamicFriendListAction dynamicFriendListAction = new DynamicFriendListAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                // The cursor and the more-data flag are updated before the rows change. For
                // example, a response with lastdata 0 makes the next load-more show only the
                // no-more-data toast.
                startId = response.getLastid();
                isHaveMoreData = (response.getLastdata() == 0 ? false : true);
                // Clearing and then adding replaces the rows without replacing the list object the
                // adapter holds.
                dynamics.clear();
                dynamics.addAll((List<Dynamic>) response.getData());
                // Both indicators are stopped whichever gesture started the request, and the
                // failure callback does the same.
                pullView.onRefreshComplete();
                pullView.loadMoreFinished();
                adapter.notifyDataSetChanged();
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {
                pullView.onRefreshComplete();
                pullView.loadMoreFinished();
            }
        });
        // Passing 0 where getMoreList passes startId asks for the first page.
        StringRequest stringRequest = dynamicFriendListAction.execute(user.getSchoolid(), user.getUserid(), 0, COUNT);
        TenYearsUtil.addRequest(getActivity(), stringRequest);
    }


    private void getMoreList() {
        DynamicFriendListAction dynamicFriendListAction = new DynamicFriendListAction(getActivity(), new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                startId = response.getLastid();
                isHaveMoreData = (response.getLastdata() == 0 ? false : true);
                // This appends without clearing, so rows build up across pages; for example, two
                // full pages give 20 rows.
                dynamics.addAll((List<Dynamic>) response.getData());
                pullView.onRefreshComplete();
                pullView.loadMoreFinished();
                adapter.notifyDataSetChanged();
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {
                pullView.onRefreshComplete();
                pullView.loadMoreFinished();
            }
        });
        StringRequest stringRequest = dynamicFriendListAction.execute(user.getSchoolid(), user.getUserid(), startId, COUNT);
        TenYearsUtil.addRequest(getActivity(), stringRequest);

    }

    @Override
    public String getRfabIdentificationCode() {
        return getString(R.string.rfab_identification_code_fragment_c);
    }

    private void initRFAB() {
        if (rfaButton == null) {
        }
    }

    @Override
    public String getTitle() {
        // This returns the simple class name, "DynamicFragment".
        return getClass().getSimpleName();
    }

    @Override
    public void onRefresh() {
        getFriendDynamicList();
    }

    @Override
    public void onLoadMore() {
        if (isHaveMoreData) {
            getMoreList();
        } else {
            // No request is sent in this branch. After 500 ms the indicators are stopped and a
            // no-more-data toast is shown.
            pullView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullView.onRefreshComplete();
                    pullView.loadMoreFinished();
                    ToastUtil.showBottomToast(getActivity(), ResourceUtil.getString(getActivity(), R.string.no_more_data));
                }
            }, 500);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 5 is handled. The returned Dynamic supplies the new
        // comments and comment count for the row the adapter recorded before the detail screen
        // opened.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                int position = adapter.getToNextListPosition();
                // The position of the row that opened the detail (0-based).
                if (position >= 0) {
                    Bundle bundle = data.getExtras();
                    Dynamic dynamic = (Dynamic) bundle.getSerializable(DYNAMIC);
                    List<DynamicComment> dclist = dynamic.getCommentlist();
                    // The row's own comment list is cleared and refilled rather than swapped for
                    // the returned one. A negative position skips all of this, and the rows stay
                    // unchanged.
                    dynamics.get(position).getCommentlist().clear();
                    dynamics.get(position).getCommentlist().addAll(dclist);
                    dynamics.get(position).setCommentcount(dynamic.getCommentcount());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
