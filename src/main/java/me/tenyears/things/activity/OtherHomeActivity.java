/*
 * Shows another user's profile by hosting a PersonalFragment. startActivity puts the user id in
 * the intent. onCreate reads that id, defaulting to 0, and on a fresh start only adds the fragment
 * with the id as its arguments.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import me.tenyears.things.R;
import me.tenyears.things.fragment.PersonalFragment;

public class OtherHomeActivity extends BaseThingsActivity {
    private PersonalFragment personalFragment;
    private FragmentTransaction transaction;
    private int userid;

    public static void startActivity(Activity activity,int userid){
        Intent intent=new Intent(activity,OtherHomeActivity.class);
        intent.putExtra("userid",userid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_home);
        userid=getIntent().getIntExtra("userid",0);
        // When recreated, the fragment manager restores the profile fragment with its arguments.
        if(savedInstanceState==null){
            initFragment();
        }
    }

    /**
     * The arguments are set before the fragment is added, because a fragment refuses setArguments
     * once it is attached. The custom animations apply to this add.
     */
    private void initFragment(){
        if(personalFragment==null){
            personalFragment=new PersonalFragment();
        }
        Bundle bundle=new Bundle();
        bundle.putInt("userid",userid);
        personalFragment.setArguments(bundle);
        transaction= getFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.fragment_in,R.anim.fragment_out);
        transaction.add(R.id.fragment_container, personalFragment);
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse of the entry transition used in startActivity.
        overridePendingTransition(R.anim.in_leftright,R.anim.out_leftright);
    }
}
