/*
 * Lists the current user's push messages and opens the related thing when one is tapped. onCreate
 * clears the application's notice flag, queues the first list request with this activity as
 * listener, then builds the list. Pull-to-refresh sends the same request with its own listeners so
 * the refresh indicator can be stopped. The list `data` is shared with the adapter and is only
 * changed in place. Tapping an unread message marks it read locally at once and sends a separate
 * read request whose result is ignored.
 */
package me.tenyears.things;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.PushListGetAction;
import me.tenyears.things.actions.SetMessageReadAction;
import me.tenyears.things.adapter.MessageListViewAdapter;
import me.tenyears.things.beans.BaiduMessage;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.TenYearsUtil;

public class MessageActivity extends BaseThingsActivity implements AbstractAction.OnSuccessListener<List<BaiduMessage>>, AbstractAction.OnFailListener<List<BaiduMessage>>, PullToRefreshBase.OnRefreshListener<ListView> {

    private ImageButton btnBack;
    private PullToRefreshListView pullView;
    private ListView listView;
    private MessageListViewAdapter adapter;
    /**
     * This is the same instance given to the adapter; it is filled with clear() and addAll(),
     * never reassigned, so the adapter always sees the current contents.
     */
    private List<BaiduMessage> data;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        data = new ArrayList<>();
        ThingsApplication.getInstance().setNeedNotice(false);
        // The request is only queued here and initList runs right after; onSuccess depends on the
        // adapter and tvEmpty that initList sets up.
        getPushList();
        initList();
    }

    @SuppressLint("NewApi")
    private void initList() {
        tvEmpty = (TextView)findViewById(R.id.tvEmpty);
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pullView = (PullToRefreshListView)findViewById(R.id.pullView);
        listView = pullView.getRefreshableView();
        pullView.setOnRefreshListener(this);
        ILoadingLayout topLoadingLayout = pullView.getLoadingLayoutProxy(true,false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter = new MessageListViewAdapter(this, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions include header views, so the header count is subtracted to get
                // the data index; with one header, tapped position 1 maps to data index 0.
                int dataPosition = position - listView.getHeaderViewsCount();
                final BaiduMessage message = data.get(dataPosition);
                // Only unread messages trigger the server call, and status 1 is set locally
                // without waiting for that call, so the redraw shows the message as read at once.
                if (!message.isViewed()) {
                    setMessageRead(dataPosition, message.getId());
                    message.setStatus(1);
                    adapter.notifyDataSetChanged();
                }
                int thingId = message.getMsg().getCustom_content().getProjectid();
                int commentid = message.getMsg().getCustom_content().getCommentid();
                // The thing comes from the application by project id; a commentid of zero or less
                // is turned into Integer.MAX_VALUE by MessageThingDetailActivity.
                Thing thing = ThingsApplication.getInstance().getThingById(thingId);
                MessageThingDetailActivity.startActivity(MessageActivity.this, thing, commentid);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
    }

    private void getPushList() {
        PushListGetAction action = new PushListGetAction(this, this, this);
        // Errors are not shown for this fetch, and onFail does nothing, so a failed first load
        // leaves the list empty.
        action.setShowErrorInfo(false);
        // No null check on the current user here, so a user must be set before this activity is
        // created.
        StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
        TenYearsUtil.addRequest(this, request);
    }

    @Override
    public void onFail(AbstractAction<List<BaiduMessage>> action, int errorCode) {
    }

    @Override
    public void onSuccess(AbstractAction<List<BaiduMessage>> action, BaseResponse<List<BaiduMessage>> response) {
        // 获取推送list
        if (action instanceof PushListGetAction) {
            // The response replaces the list instead of being appended to it; null data leaves the
            // list empty.
            this.data.clear();
            if (response.getData() != null) {
                this.data.addAll(response.getData());
            }
            adapter.notifyDataSetChanged();
            // The empty view is only ever hidden, here and in load().
            if (data.size() != 0) {
                // 隐藏空白页
                tvEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh reloads the whole list; there is no paging.
        load();
    }

    private void load() {
        // Anonymous listeners are used so that onRefreshComplete runs on both success and failure;
        // otherwise the pull indicator would keep spinning.
        PushListGetAction action = new PushListGetAction(this, new AbstractAction.OnSuccessListener<List<BaiduMessage>>() {
            @Override
            public void onSuccess(AbstractAction<List<BaiduMessage>> action, BaseResponse<List<BaiduMessage>> response) {
                data.clear();
                if (response.getData() != null) {
                    data.addAll(response.getData());
                }
                adapter.notifyDataSetChanged();
                if (data.size() != 0) {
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

    private void setMessageRead(int position, int id) {
        // Both listeners are empty, so the server's answer never changes the status already set
        // locally in the item click handler.
        SetMessageReadAction action = new SetMessageReadAction(this, new AbstractAction.OnSuccessListener<Result>() {
            @Override
            public void onSuccess(AbstractAction<Result> action, BaseResponse<Result> response) {
            }
        }, new AbstractAction.OnFailListener<Result>() {
            @Override
            public void onFail(AbstractAction<Result> action, int errorCode) {
            }
        });
        StringRequest request = action.execute(id);
        TenYearsUtil.addRequest(this, request);
    }
}
