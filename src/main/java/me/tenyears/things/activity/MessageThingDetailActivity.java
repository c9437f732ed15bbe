/*
 * Opens the thing detail screen for a message, passing the thing and a comment id as extras, with
 * a right-to-left transition.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;

import me.tenyears.things.R;
import me.tenyears.things.beans.Thing;

public  class MessageThingDetailActivity extends ThingDetailActivity {

    public static void startActivity(Activity currentActivity, Thing thing,int commentid) {
        // Zero or negative ids become Integer.MAX_VALUE, so the extra is always positive; 0 is
        // sent as 2147483647.
        if (commentid <= 0) {
            commentid = Integer.MAX_VALUE;
        }
        Intent data = new Intent(currentActivity, MessageThingDetailActivity.class);
        data.putExtra("Thing", thing);
        data.putExtra("CommentId", commentid);
        currentActivity.startActivity(data);
        currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }
}
