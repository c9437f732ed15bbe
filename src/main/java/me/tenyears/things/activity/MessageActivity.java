/*
 * Shows the current user's push messages in a pull-to-refresh list. It fetches them once on
 * creation and again on each pull. Both fetches clear and refill the same data list that the
 * adapter wraps, then notify the adapter, so the rows redraw without a new adapter. Tapping an
 * unread message marks it read on screen at once and sends the read mark to the server. The tap
 * then opens the referenced thing's detail, if the application has that thing in memory. When
 * leaving with messages on screen, a closing layout animation plays first and finishes the
 * activity when it ends; with no messages, it finishes at once.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.PushListGetAction;
import me.tenyears.things.actions.SetMessageReadAction;
import me.tenyears.things.adapter.MessageListViewAdapter;
import me.tenyears.things.beans.BaiduMessage;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

/**
 * The activity is its own success and fail listener for the first fetch, and the refresh listener
 * for the pull view.
 */
public class MessageActivity extends BaseThingsActivity implements AbstractAction.OnSuccessListener<List<BaiduMessage>>, AbstractAction.OnFailListener<List<BaiduMessage>>, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshListView pullView;
    private ListView listView;
    private ImageButton btnBack;
    private MessageListViewAdapter adapter;
    /**
     * Handed to the adapter once and only changed in place with clear and addAll, never
     * reassigned, so the adapter always sees the current messages.
     */
    private List<BaiduMessage> data;
    /**
     * Row index for the closing animation: it starts at the last visible position and counts down
     * each time the row animation's listener fires.
     */
    private int itemPosition;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        data = new ArrayList<BaiduMessage>();
        ThingsApplication.getInstance().setNeedNotice(false);
        // The fetch starts before initList creates adapter and listView. Its callback uses both,
        // so it depends on the response being delivered later, after onCreate has returned.
        getPushList();
        initList();
    }

    @SuppressLint("NewApi")
    private void initList(){
        tvEmpty= (TextView) findViewById(R.id.tvEmpty);
        btnBack= (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same rule as onBackPressed: animate the list away when it has rows,
                // otherwise finish straight away.
                if(adapter != null && adapter.getCount() > 0) {
                    listViewCloseAnim();
                } else {
                    finish();
                }
            }
        });
        pullView = (SwipeRefreshListView) findViewById(R.id.pullView);
        listView = pullView.getListView();
        pullView.setOnRefreshListener(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The adapter keeps a reference to data, so later in-place changes show after a notify.
        listView.setAdapter(adapter = new MessageListViewAdapter(this, data));
        // Rows enter with this animation; listViewCloseAnim later swaps in the closing one on the
        // same list.
        listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.listview_downup_animation));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include header views, so they are removed to index data; with
                // one header, a tap at position 1 reads data.get(0).
                position-=listView.getHeaderViewsCount();
                BaiduMessage message=data.get(position);
                // Only an unread message sends a request, so tapping a read one again sends
                // nothing. Status 1 is set locally right away, so the row redraws as read without
                // waiting for the server.
                if(!message.isViewed()){
                    setMessageRead(position,message.getId());
                    message.setStatus(1);
                    adapter.notifyDataSetChanged();
                }
                int thingId=message.getMsg().getCustom_content().getProjectid();
                int commentid=message.getMsg().getCustom_content().getCommentid();
                // Looked up in the application's cache of things; when it is not there, the tap
                // only marks the message read.
                Thing thing= ThingsApplication.getInstance().getThingById(thingId);

                if(thing!=null){
                    MessageThingDetailActivity.startActivity(MessageActivity.this,thing,commentid);
                 }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one at the end of the closing animation, plays the
        // left-to-right exit transition.
        overridePendingTransition(R.anim.in_leftright,R.anim.out_leftright);
    }

    private void getPushList(){
        PushListGetAction action=new PushListGetAction(this,this,this);
        // Error info is off and onFail is empty, so a failed first fetch leaves the list empty
        // with no message.
        action.setShowErrorInfo(false);
        StringRequest request=action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
        TenYearsUtil.addRequest(this, request);
    }

    @Override
    public void onSuccess(AbstractAction<List<BaiduMessage>> action, BaseResponse<List<BaiduMessage>> response) {
        // Only PushListGetAction results are handled here; the refresh path in load has its own
        // listeners.
        if(action instanceof PushListGetAction){
            data.clear();
            // A null payload leaves the list empty after the clear.
            if(response.getData()!=null)
            data.addAll(response.getData());
            adapter.notifyDataSetChanged(listView);
            // The empty text is only ever hidden, here and on a refresh, never shown again. Its
            // initial visibility comes from the layout.
            if(data.size()!=0){
                tvEmpty.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onFail(AbstractAction<List<BaiduMessage>> action, int errorCode) {

    }

    /**
     * Refresh version of getPushList, with the same update of data and the empty text. Its own
     * callbacks also end the pull view's refresh indicator on both success and failure, so the
     * spinner stops either way.
     */
    private void load() {
        PushListGetAction action = new PushListGetAction(this, new AbstractAction.OnSuccessListener<List<BaiduMessage>>() {
            @Override
            public void onSuccess(AbstractAction<List<BaiduMessage>> action, BaseResponse<List<BaiduMessage>> response) {
                MessageActivity.this.data.clear();
                if (response.getData() != null) {
                    MessageActivity.this.data.addAll(response.getData());
                }
                adapter.notifyDataSetChanged(listView);
                if (MessageActivity.this.data.size() != 0) {
                    tvEmpty.setVisibility(View.GONE);
                }
                pullView.onRefreshComplete();
            }
        }, new AbstractAction.OnFailListener<List<BaiduMessage>>() {
            @Override
            public void onFail(AbstractAction<List<BaiduMessage>> action, int errorCode) {
                pullView.onRefreshComplete();
            }
        });
        action.setShowErrorInfo(false);
        StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
        TenYearsUtil.addRequest(this, request);
    }

    /**
     * Sends the read mark for the message id; both callbacks are empty, so the reply has no effect
     * on the screen.
     */
    private void setMessageRead(int position,int id){
        SetMessageReadAction action=new SetMessageReadAction(this,new AbstractAction.OnSuccessListener<Result>() {
            @Override
            public void onSuccess(AbstractAction<Result> action, BaseResponse<Result> response) {

            }
        },new AbstractAction.OnFailListener<Result>() {
            @Override
            public void onFail(AbstractAction<Result> action, int errorCode) {

            }
        });
        StringRequest request=action.execute(id);
        TenYearsUtil.addRequest(this,request);
    }

    /**
     * Swaps in the closing layout animation and replays it over the visible rows. Whenever the row
     * animation's listener fires, it hides the row at itemPosition and moves one row up. With rows
     * 0 to 4 visible, rows 4, 3, 2, 1 and 0 are hidden in turn. When the whole layout animation
     * ends, the activity finishes.
     */
    private void listViewCloseAnim() {
        itemPosition = listView.getLastVisiblePosition();
        LayoutAnimationController layoutAnimControl =
                AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_close_animation);

        layoutAnimControl.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getViewByPosition(itemPosition,listView).setVisibility(View.GONE);
                --itemPosition;
            }
        });

        listView.setLayoutAnimation(layoutAnimControl);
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
     * Maps an adapter position to its on-screen child by offset from the first visible position:
     * first visible 10 and pos 12 give child 2. A position outside the visible range gets a fresh
     * view from the adapter that is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back so that a list with rows is animated away before the activity
        // finishes.
        if(adapter != null && adapter.getCount() > 0) {
            listViewCloseAnim();
        } else {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        load();
    }
}
