/*
 * Binds a list of followers to follow_list_item rows, each showing an avatar, a name, a time and,
 * depending on who the row is, a follow button, an unfollow button or neither. Which button shows
 * depends on three things: whether the row is the current user, whether the adapter was built for
 * a follow list, and whether the hosting activity's intent "userid" extra is the current user's
 * id. If none of those settles it, the follower's getIsgz flag decides. Both buttons lead to
 * followOrUnFollow, which sends a FollowAction request and, on success, asks the hosting
 * FollowListActivity to reload its list. The context must therefore be an Activity, and a
 * FollowListActivity for the reload.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.FollowAction;
import me.tenyears.things.activity.FollowListActivity;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.beans.Follower;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.CancelAndOkDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;

public class FollowListViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Follower> data;
    private Context context;
    /**
     * The current user's id, read once at construction. It is compared with the intent extra and
     * sent as the acting user in every follow request.
     */
    private int userid;
    /**
     * True when the adapter shows a follow list rather than fans. It is also passed back to
     * getFollowList after a successful follow change.
     */
    private boolean isMyFollowList;

    /**
     * Reads the current user from ThingsApplication, so a user must already be set when the
     * adapter is created.
     */
    public FollowListViewAdapter(Context context, List<Follower> data, boolean isMyFollowList) {
        layoutInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.isMyFollowList=isMyFollowList;
        userid=ThingsApplication.getInstance().getCurrentUser().getUserid();
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so changes the caller makes to it appear after a notify
        // call.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows are inflated and their children looked up once, then kept in the view tag; recycled
        // views take the holder back from the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.follow_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.followLayout= (RelativeLayout) view.findViewById(R.id.followLayout);
            viewHolder.imag= (RoundImageView) view.findViewById(R.id.imag);
            viewHolder.txtName= (TextView) view.findViewById(R.id.txtName);
            viewHolder.txtTime= (TextView) view.findViewById(R.id.txtTime);
            viewHolder.cancelFollowBtn= (Button) view.findViewById(R.id.cancelFollowBtn);
            viewHolder.followBtn= (Button) view.findViewById(R.id.followBtn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final Follower follower = data.get(position);
        boolean followerIsMine=false;
        if(follower.getUserid()==ThingsApplication.getInstance().getCurrentUser().getUserid()){//item里的用户是我
            followerIsMine=true;
        }

        // Both buttons get an explicit visibility on every path, because a recycled row would
        // otherwise keep the previous row's buttons.
        if(followerIsMine){
            //不显示任何状态
            viewHolder.cancelFollowBtn.setVisibility(View.GONE);
            viewHolder.followBtn.setVisibility(View.GONE);
        }else{//item里的用户不是我
            // Everyone in my own follow list is already followed; on another user's list getIsgz tells.
            if(isMyFollowList && ((Activity)context).getIntent().getIntExtra("userid", 0)==userid){//在我的关注列表
                viewHolder.cancelFollowBtn.setVisibility(View.VISIBLE);
                viewHolder.followBtn.setVisibility(View.GONE);
            }else{//在粉丝列表或他人的关注列表
                if(follower.getIsgz()){//已经被关注的状态
                    viewHolder.cancelFollowBtn.setVisibility(View.VISIBLE);
                    viewHolder.followBtn.setVisibility(View.GONE);
                }else{//未被关注的状态
                    viewHolder.cancelFollowBtn.setVisibility(View.GONE);
                    viewHolder.followBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        // Listeners are set again on each bind, so a recycled row's buttons act on the follower
        // now at this position, not on an earlier one.
        viewHolder.cancelFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unfollow (type 1) is sent only from the dialog's Runnable, that is, after the
                // user confirms.
                new CancelAndOkDialog((Activity)context,ResourceUtil.getString(context,R.string.dialog_follow_title),new Runnable() {
                    @Override
                    public void run() {
                    followOrUnFollow(follower,1);
                    }
                }).show();
            }
        });

        viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follow (type 0) is sent at once, with no confirmation.
                followOrUnFollow(follower,0);
            }
        });

        viewHolder.imag.setRadius(0);
        viewHolder.imag.setCircle(true);
        // user_default is passed for both drawable arguments of loadImage.
        ResourceUtil.loadImage(viewHolder.imag, follower.getImg(), R.drawable.user_default, R.drawable.user_default,true);
        viewHolder.txtName.setText(follower.getName());
        viewHolder.txtTime.setText(follower.getTime());

        // followerIsMine is reassigned above, so the anonymous listener needs this final copy.
        final boolean finalFollowerIsMine = followerIsMine;
        viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the current user's own row does nothing; any other row opens that user's
                // home page.
                if(!finalFollowerIsMine){//不是我
                    OtherHomeActivity.startActivity((Activity)context,follower.getUserid());
                }
            }
        });
        return view;
    }

    /**
     * Runs the base notify, then restarts the given ListView's layout animation. The caller must
     * pass the list this adapter feeds.
     */
    public void notifyDataSetChanged(ListView listview) {
        super.notifyDataSetChanged();
        listview.startLayoutAnimation();
    }

    /**
     * type is 0 for follow and 1 for unfollow, as the callers use it. The target is the row's user
     * and the actor is the current user. On success the row states are rebuilt by reloading the
     * list rather than by flipping the buttons locally.
     */
    private void followOrUnFollow(Follower user, int type) {
        FollowAction action=new FollowAction((Activity) context, new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
               ((FollowListActivity)context).getFollowList(isMyFollowList);
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {
            }
        });
        // execute builds the request, which is then handed to TenYearsUtil.addRequest together
        // with the context.
        StringRequest request=action.execute(user.getUserid(),userid,type);
        TenYearsUtil.addRequest(context,request);
    }

    /**
     * Holds the child views found once per inflated row, so binding skips findViewById.
     */
    class ViewHolder {
        public RelativeLayout followLayout;
        public RoundImageView imag;
        public TextView txtName, txtTime;
        public Button cancelFollowBtn, followBtn;
    }

}
