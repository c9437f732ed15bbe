/*
 * Shows ranking search results in the same follow_list_item rows the follow list uses, with the
 * avatar, username and enrolment year. The follow or unfollow button is chosen only from the
 * user's getIsgz flag, unless the row is the current user, in which case neither shows. Follow and
 * unfollow both go through followOrUnFollow. On success it asks the owning RankingFragment to run
 * its search again, so the buttons redraw from fresh results. The context comes from the
 * fragment's activity at construction.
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

import java.text.SimpleDateFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.FollowAction;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.beans.RankingUser;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.CancelAndOkDialog;
import me.tenyears.things.fragment.RankingFragment;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;

public class RankingUserSearchListViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<RankingUser> data;
    private Context context;
    /**
     * The current user's id, read once here and sent as the acting user in follow requests.
     */
    private int userid;
    /**
     * Kept so a successful follow change can call getSearchResult to refresh the results.
     */
    RankingFragment rankingFragment;

    /**
     * Calls getActivity at construction, so the fragment must already be attached. A current user
     * must also be set in ThingsApplication.
     */
    public RankingUserSearchListViewAdapter(RankingFragment rankingFragment, List<RankingUser> data) {
        layoutInflater = LayoutInflater.from(rankingFragment.getActivity());
        this.data = data;
        this.rankingFragment=rankingFragment;
        this.context = rankingFragment.getActivity();
        userid=ThingsApplication.getInstance().getCurrentUser().getUserid();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches the children once; recycled rows reuse the holder from the tag.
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
        final RankingUser rankingUser = data.get(position);
        boolean followerIsMine=false;
        if(rankingUser.getUserid()==ThingsApplication.getInstance().getCurrentUser().getUserid()){//item里的用户是我
            followerIsMine=true;
        }

        // Unlike the follow list, there is no intent check here: getIsgz alone decides for other
        // users. Both buttons are set on each path because rows are recycled.
        if(followerIsMine){
            //不显示任何状态
            viewHolder.cancelFollowBtn.setVisibility(View.GONE);
            viewHolder.followBtn.setVisibility(View.GONE);
        }else{//item里的用户不是我
            if(rankingUser.getIsgz()){//已经被关注的状态
                viewHolder.cancelFollowBtn.setVisibility(View.VISIBLE);
                viewHolder.followBtn.setVisibility(View.GONE);
            }else{//未被关注的状态
                viewHolder.cancelFollowBtn.setVisibility(View.GONE);
                viewHolder.followBtn.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are bound again on each call, so a recycled row acts on the user now at this
        // position.
        viewHolder.cancelFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unfollow (type 1) is sent only after the user confirms in the dialog.
                new CancelAndOkDialog((Activity)context,ResourceUtil.getString(context,R.string.dialog_follow_title),new Runnable() {
                    @Override
                    public void run() {
                        followOrUnFollow(rankingUser,1);
                    }
                }).show();
            }
        });

        viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follow (type 0) is sent immediately, with no dialog.
                followOrUnFollow(rankingUser,0);
            }
        });

        viewHolder.imag.setRadius(0);
        viewHolder.imag.setCircle(true);
        // user_default is passed for both drawable arguments of loadImage.
        ResourceUtil.loadImage(viewHolder.imag, rankingUser.getUserlogo(), R.drawable.user_default, R.drawable.user_default,true);
        viewHolder.txtName.setText(rankingUser.getUsername());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年入学");
        // Seconds are multiplied by 1000L to get milliseconds as a long. For example, 1409500000
        // gives 2014年入学 in the device time zone.
        String inSchoolTime = format.format(rankingUser.getTime() * 1000L);
        viewHolder.txtTime.setText(inSchoolTime);

        // followerIsMine is reassigned above, so the click listener captures this final copy.
        final boolean finalFollowerIsMine = followerIsMine;
        viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the current user's own row is ignored.
                if(!finalFollowerIsMine){//不是我
                    OtherHomeActivity.startActivity((Activity)context,rankingUser.getUserid());
                }
            }
        });
        return view;
    }

    /**
     * Runs the base notify, then restarts the passed ListView's layout animation.
     */
    public void notifyDataSetChanged(ListView listview) {
        super.notifyDataSetChanged();
        listview.startLayoutAnimation();
    }

    /**
     * type is 0 to follow and 1 to unfollow; the target is the row's user and the actor is the
     * current user. Success reruns the fragment's search rather than changing rows locally.
     */
    private void followOrUnFollow(RankingUser user, int type) {
        FollowAction action=new FollowAction((Activity) context, new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                rankingFragment.getSearchResult();
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {
            }
        });
        StringRequest request=action.execute(user.getUserid(),userid,type);
        // The request from execute is handed to TenYearsUtil.addRequest together with the context.
        TenYearsUtil.addRequest(context,request);
    }

    /**
     * Caches the row layout, avatar, two texts and both buttons for reuse.
     */
    class ViewHolder {
        public RelativeLayout followLayout;
        public RoundImageView imag;
        public TextView txtName, txtTime;
        public Button cancelFollowBtn, followBtn;
    }

}
