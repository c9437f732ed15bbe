/*
 * Shows a list of users as rows of two cards side by side: row r holds users 2r and 2r+1, and an
 * odd last user leaves the right card hidden. Each card shows the avatar, name, a completion time
 * line and a credit score, plus a follow button that is hidden on the current user's own card.
 * Tapping a card opens that user's home page. The follow button sends a follow or unfollow
 * request, and on success asks the hosting ThingDetailActivity to reload, which is how the card
 * picks up the new state.
 */
package me.tenyears.things.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.FollowAction;
import me.tenyears.things.activity.OtherHomeActivity;
import me.tenyears.things.activity.ThingDetailActivity;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.RoundImageView;

public class ThingDetailUsersAdapter extends BaseAdapter {

    private List<User> data;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Current user's id, read once at construction. It hides the follow button on the user's own
     * card and is sent with every follow request. A current user must exist when the adapter is
     * built.
     */
    private int userid;

    public ThingDetailUsersAdapter(Context context, List<User> data){
        layoutInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.userid = ThingsApplication.getInstance().getCurrentUser().getUserid();
    }

    @Override
    public int getCount() {
        // Rows for two users each, rounded up: 5 users give 2 + 1 = 3 rows, and 4 users give 2.
        return data.size()/2+data.size()%2;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder on
        // its tag.
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.user_card_list_item,parent, false);
            holder=new ViewHolder();
            holder.firstCardLayout= (RelativeLayout) convertView.findViewById(R.id.firstCardLayout);
            holder.secondCardLayout= (RelativeLayout) convertView.findViewById(R.id.secondCardLayout);
            holder.firstImaHeard= (RoundImageView) convertView.findViewById(R.id.firstImaHeard);
            holder.firstFollowIb= (ImageButton) convertView.findViewById(R.id.firstFollowIb);
            holder.firstUserNameTv= (TextView)convertView.findViewById(R.id.firstUserNameTv);
            holder.firstTimeTv= (TextView) convertView.findViewById(R.id.firstTimeTv);
            holder.firstScoreTv= (TextView) convertView.findViewById(R.id.firstScoreTv);

            holder.secondImaHeard= (RoundImageView) convertView.findViewById(R.id.secondImaHeard);
            holder.secondFollowIb= (ImageButton) convertView.findViewById(R.id.secondFollowIb);
            holder.secondUserNameTv= (TextView)convertView.findViewById(R.id.secondUserNameTv);
            holder.secondTimeTv= (TextView) convertView.findViewById(R.id.secondTimeTv);
            holder.secondScoreTv= (TextView) convertView.findViewById(R.id.secondScoreTv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // The left card of row position shows the user at index position * 2.
        final User firstUser=data.get(position*2);
        final User secondUser;
        // Only the last row can lack a partner: with 5 users, row 2 gets user 4, and because 5 is
        // odd there is no second user.
        if(getCount()==position+1){
            if(data.size()%2==0){
                secondUser=data.get(position*2+1);
            }else{
                secondUser=null;
            }
        }else {
            secondUser=data.get(position*2+1);
        }

        if(firstUser!=null){
            fillValue(firstUser,holder.firstImaHeard,holder.firstFollowIb,holder.firstUserNameTv,holder.firstTimeTv,holder.firstScoreTv);
            holder.firstCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherHomeActivity.startActivity((Activity) context, firstUser.getUserid());
                }
            });
        }
        if(secondUser!=null){
            holder.secondCardLayout.setVisibility(View.VISIBLE);
            fillValue(secondUser,holder.secondImaHeard,holder.secondFollowIb,holder.secondUserNameTv,holder.secondTimeTv,holder.secondScoreTv);
            holder.secondCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherHomeActivity.startActivity((Activity) context, secondUser.getUserid());
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the empty slot's space, so a lone card keeps the
            // width of the cards in full rows.
            holder.secondCardLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Fills one card. Views are recycled, so every field and listener is set on each call.
     */
    private void fillValue(final User user,RoundImageView frameImaHeard,ImageButton frameFollowIb,TextView frameUserNameTv,TextView frameTimeTv,TextView frameScoreTv){
        /*设置圆角*/
        frameImaHeard.setRadius(0);
        frameImaHeard.setCircle(true);
        ResourceUtil.loadImage(frameImaHeard, user.getImg(), R.drawable.user_default, R.drawable.user_default, true);
        // The follow button is hidden on the current user's own card; on any other card its icon
        // shows whether that user is already followed.
        if(userid==user.getUserid()){
            frameFollowIb.setVisibility(View.GONE);
        }else{
            if (user.isFollowed()) {
                frameFollowIb.setImageDrawable(ResourceUtil.getDrawable(context, R.drawable.icon_user_followon));
            } else {
                frameFollowIb.setImageDrawable(ResourceUtil.getDrawable(context, R.drawable.icon_user_follow));
            }
            frameFollowIb.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the button is gone; a GONE view receives no taps.
        frameFollowIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followOrUnFollow(user);
            }
        });

        frameUserNameTv.setText(user.getName());
        String timeFormat ;
        // Picks one of two time format resources by isFristDo; either one gets getThingDoTime as
        // {0} and is parsed as HTML.
        if(user.isFristDo()){
            timeFormat= ResourceUtil.getString(context, R.string.time_finish_things);
        }else{
            timeFormat= ResourceUtil.getString(context, R.string.time_ago_finish_things);
        }
        frameTimeTv.setText(Html.fromHtml(MessageFormat.format(timeFormat, user.getThingDoTime())));
        String scoreFormat = ResourceUtil.getString(context, R.string.score_in_card);
        // Credit is turned into a string first, so MessageFormat inserts it as it is instead of
        // formatting it as a number with locale grouping such as 1,234.
        frameScoreTv.setText(Html.fromHtml(MessageFormat.format(scoreFormat, String.valueOf(user.getCredit()))));
    }

    /**
     * The User is not changed here. Its followed flag is refreshed only by the activity reload on
     * success, and a failure leaves the card as it was. The success cast requires the context to
     * be a ThingDetailActivity.
     */
    private void followOrUnFollow(User user){
        FollowAction followAction = new FollowAction((Activity) context, new AbstractAction.OnSuccessListener() {
            @Override
            public void onSuccess(AbstractAction action, BaseResponse response) {
                ((ThingDetailActivity)context).load();
            }
        }, new AbstractAction.OnFailListener() {
            @Override
            public void onFail(AbstractAction action, int errorCode) {
            }
        });
        StringRequest sr;
        // Sends 1 when the user is already followed and 0 otherwise, with the target user's id
        // first and the current user's id second.
        if(user.isFollowed())
            sr = followAction.execute(user.getUserid(), userid, 1);
        else
            sr = followAction.execute(user.getUserid(), userid, 0);
        TenYearsUtil.addRequest(context, sr);
    }

    class ViewHolder{
        RelativeLayout firstCardLayout;
        RoundImageView firstImaHeard;
        ImageButton firstFollowIb;
        TextView firstUserNameTv;
        TextView firstTimeTv;
        TextView firstScoreTv;

        RelativeLayout secondCardLayout;
        RoundImageView secondImaHeard;
        ImageButton secondFollowIb;
        TextView secondUserNameTv;
        TextView secondTimeTv;
        TextView secondScoreTv;
    }
}
