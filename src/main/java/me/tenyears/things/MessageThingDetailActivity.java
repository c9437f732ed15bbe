/*
 * Opens the thing detail screen from a message, passing the thing and a comment id as extras; a
 * comment id of zero or less becomes Integer.MAX_VALUE first.
 */
package me.tenyears.things;

import android.app.Activity;
import android.content.Intent;

import me.tenyears.things.beans.Thing;

public class MessageThingDetailActivity extends ThingDetailActivity {

    public static void startActivity(Activity currentActivity, Thing thing, int commentId) {
        if (commentId <= 0) {
            commentId = Integer.MAX_VALUE;
        }
        Intent intent = new Intent(currentActivity, MessageThingDetailActivity.class);
        // The extra key is the Thing class's simple name.
        intent.putExtra(Thing.class.getSimpleName(), thing);
        intent.putExtra("CommentId",commentId);
        currentActivity.startActivity(intent);
        //开启展开动画
        currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }
}
