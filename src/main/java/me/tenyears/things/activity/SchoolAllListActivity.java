/*
 * Lists all schools fetched from the server and closes with a staggered list animation. onCreate
 * binds an empty list to the adapter and sends a SchoolListAction request. onSuccess replaces the
 * list contents and refreshes the adapter, and onFail shows a server-error toast. The back button
 * and the back key both play the close animation when the list has items, finishing when it ends,
 * and finish at once when it is empty.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.SchoolListAction;
import me.tenyears.things.adapter.AllSchoolListAdapter;
import me.tenyears.things.beans.School;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

public class SchoolAllListActivity extends BaseThingsActivity implements
		AbstractAction.OnSuccessListener, AbstractAction.OnFailListener {
	private ListView mListView;
	private List<School> schoolList;
	private AllSchoolListAdapter mAdapter;
	/**
	 * Next list position to hide during the close animation; counts down from the last visible
	 * row.
	 */
	private int itemPosition;

	public static void startActivity(Activity currentActivity) {
		Intent intent = new Intent(currentActivity,
				SchoolAllListActivity.class);

		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	private ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_all_list);
		schoolList = new ArrayList<School>();
		init();
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new AllSchoolListAdapter(schoolList, this);
		mListView.setAdapter(mAdapter);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(schoolList == null || schoolList.size() <= 0)) {
					SchoolAllListActivity.this.listViewCloseAnim();
					return;
				}
				finish();
			}
		});

		getSchoolAllList();
	}

	private void getSchoolAllList() {
		SchoolListAction action = new SchoolListAction(this, this, this);
		action.setShowErrorInfo(false);
		StringRequest request = action.execute(null);
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	@Override
	public void onFail(AbstractAction action, int errorCode) {
		if (action instanceof SchoolListAction) {
			ToastUtil.showBottomToast(this, R.string.server_error);
		}
	}

	@Override
	public void onSuccess(AbstractAction action, BaseResponse response) {
		if (action instanceof SchoolListAction) {
			schoolList.clear();
			// The list is cleared and refilled rather than reassigned, since it is the instance
			// handed to the adapter in init.
			schoolList.addAll((List<School>) response.getData());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Plays the list close animation, hiding rows from the bottom up, and finishes the activity
	 * when the whole layout animation ends.
	 */
	private void listViewCloseAnim() {
		itemPosition = mListView.getLastVisiblePosition();
		LayoutAnimationController layoutAnimControl = AnimationUtils
				.loadLayoutAnimation(this, R.anim.list_layout_close_animation);

		Animation anim = layoutAnimControl.getAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each end this listener sees hides the row at itemPosition and steps up one row;
				// e.g. with last visible position 5 it hides 5, 4, … 0, then stops at -1.
				if (SchoolAllListActivity.this.itemPosition >= 0) {
					View view = SchoolAllListActivity.this.getViewByPosition(
							SchoolAllListActivity.this.itemPosition,
							SchoolAllListActivity.this.mListView);
					view.setVisibility(View.GONE);
					SchoolAllListActivity.this.itemPosition -= 1;
				}
			}
		});

		mListView.setLayoutAnimation(layoutAnimControl);
		mListView.setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				SchoolAllListActivity.this.finish();
			}
		});
		mListView.startLayoutAnimation();
	}

	/**
	 * Returns the on-screen child for a visible position; for any other the adapter builds a new
	 * view that is not attached, so hiding it changes nothing on screen.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		int firstListItemPosition = listView.getFirstVisiblePosition();
		// Last visible position from the child count, e.g. first position 3 with 6 children gives
		// 8.
		int lastListItemPosition = listView.getChildCount()
				+ firstListItemPosition - 1;
		View view;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			view = listView.getAdapter().getView(pos, null, listView);
		} else {
			view = listView.getChildAt(pos - firstListItemPosition);
		}

		return view;
	}

	@Override
	public void onBackPressed() {
		if (schoolList.size() > 0) {
			listViewCloseAnim();
		} else {
			finish();
		}
	}
}
