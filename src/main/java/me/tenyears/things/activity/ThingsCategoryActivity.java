/*
 * Shows the things of one category, whose id arrives as an intent extra, in a pull-to-refresh list
 * that can complete them, mark them as wanted, or open their details. Each resume refreshes the
 * current user and then this school's things into the application store, which getThingsData
 * copies into things. It flags the category's entries and sends a want-do request whose success
 * callback marks completed and wanted things, then rebuilds displayedThings, the list the adapter
 * shows. A null entry in displayedThings is a divider between top things and the rest, so every
 * reader of it must skip nulls.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.CompleteAction;
import me.tenyears.things.actions.SchoolThingsGetAction;
import me.tenyears.things.actions.UserWantDoListAction;
import me.tenyears.things.adapter.SchoolHomeFullAdapter;
import me.tenyears.things.beans.SchoolThings;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.views.ThingsCategoryPullView;

public class ThingsCategoryActivity extends BaseThingsActivity implements SchoolHomeFullAdapter.OnThingWanDoListener,
		SwipeRefreshLayout.OnRefreshListener, SchoolHomeFullAdapter.OnThingCompleteListener {

	private ThingsCategoryPullView pullView;
	private TextView categoryNameTv;
	private ImageButton btnBack;
	private ListView listView;
	private SchoolHomeFullAdapter adapter;
	private TextView emptyViewTv;
	/**
	 * Time of the last detail launch in milliseconds; starts at 0, so the first tap always passes
	 * the one-second check in toDetail.
	 */
	private long lastToDetailTime;
	private ArrayList<Thing> things;
	private int categoryTypeId;
	private List<Thing> displayedThings;
	/**
	 * Read in onThingComplete to decide whether to open the record screen; it is only ever set to
	 * true in this class.
	 */
	private boolean hasCompletedThings;  //有过完成感言的事物

	private static final String CATEGORY_ID = "categoryId";

	public static void startActivity(Activity currentActivity, int categoryId) {
		Intent intent = new Intent(currentActivity, ThingsCategoryActivity.class);
		intent.putExtra(CATEGORY_ID, categoryId);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_things_category);
		things = new ArrayList<Thing>();
		// With no extra the id is 0, and the title and list then hold only things whose type is 0.
		categoryTypeId = getIntent().getIntExtra(CATEGORY_ID, 0);

		initTopView();
		initListView();
		initEmptyView();

	}

	private void initEmptyView() {
		emptyViewTv = (TextView) findViewById(R.id.emptyViewTv);

	}

	private void initTopView() {
		categoryNameTv = (TextView) findViewById(R.id.categoryNameTv);
		setTitleName();

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setTitleName() {
		List<ThingsCategory> thingsCategoryList = ThingsApplication.getInstance().getThingsCategoryList();
		// A null category list, or an id with no match, leaves the title text as the layout set
		// it.
		for (int i = 0; thingsCategoryList != null && i < thingsCategoryList.size(); i++) {
			if (categoryTypeId == thingsCategoryList.get(i).getId()) {
				categoryNameTv.setText(thingsCategoryList.get(i).getName());
				break;
			}
		}
	}

	private void initListView() {
		displayedThings = new ArrayList<Thing>();
		pullView = (ThingsCategoryPullView) findViewById(R.id.pullView);
		listView = pullView.getListView();
		pullView.setOnRefreshListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter = new SchoolHomeFullAdapter(this, displayedThings, this,  this));
		adapter.setMode(Attributes.Mode.Single);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions count header rows, so they are subtracted before indexing
				// displayedThings; a tap on a header gives a negative index and is ignored.
				position = position - listView.getHeaderViewsCount();
				if (position < 0 || position >= displayedThings.size())
					return;
				Thing thing = displayedThings.get(position);
				// The null check skips the divider row that markCompleteaAndWantDo inserts.
				if (thing != null)
					toDetail(thing, view.getTop());
			}
		});
	}

	@Override
	public void onRefresh() {
		// Only ends the refresh indicator; data is reloaded in onResume and after completions.
		pullView.onRefreshComplete();
	}

	@Override
	public void onThingComplete(final Thing thing, boolean promote) {
		// A thing already on top is not promoted again, so no reload and no scroll happen for it.
		promote = promote && !thing.isTop();
		thing.setComplete(true);
		thing.setCount(thing.getCount() + 1);

		//置顶
		if (promote) {
			thing.upToTop();
			ThingsApplication.getInstance().updateThing(thing);
			// Reloads asynchronously; the rows are rebuilt only when the want-do request succeeds,
			// after the notify and scroll below have run.
			getThingsData(false);
		}

		ThingsApplication.getInstance().getCurrentUser().thingCompleted(thing);

		adapter.notifyDataSetChanged();
		hasCompletedThings = true;

		//滚动到置顶View
		if (promote) {
			// Targets the last row covered by the user's completed-project set. For example, with
			// 1 header and 3 ids in the set it scrolls to position 1 + 3 - 1 = 3.
			int promotedThingPosition = listView.getHeaderViewsCount()
					+ ThingsApplication.getInstance().getCurrentUser().getProjectSet().size() - 1;
			listView.smoothScrollToPosition(promotedThingPosition);
		}

		//延迟一会跳转 发完成感言
		if (hasCompletedThings) {
			// Posting to the list's queue delays the launch until the queued list update and
			// scroll have been handled.
			listView.post(new Runnable() {
				@Override
				public void run() {
					RecordActivity.startActivity(ThingsCategoryActivity.this, String.valueOf(thing.getProjectid()), true);
				}
			});
		}
	}

	private void toDetail(Thing thing, float startY) {
		long now = System.currentTimeMillis();
		// Debounces taps: a second tap 400 ms after the first is dropped, one 1000 ms or more
		// later opens another detail screen.
		if (now - lastToDetailTime < 1000)
			return;
		lastToDetailTime = now;
		ThingDetailActivity.startActivity(this, startY, thing);
	}

	/**
	 * 获得事物类型
	 */
	private void getThingsData(boolean filterComplete) {
		// Rebuilt from the application's current thing map on each call, so things always mirrors
		// the store rather than accumulating.
		things.clear();
		things.addAll(ThingsApplication.getInstance().getThingMap(true).values());

		filterThings();

		// displayedThings is emptied and refilled together in the success callback below, so the
		// shown rows stay if that request fails.
		markCompleteaAndWantDo(filterComplete);
	}

	/**
	 * 标记已完成的事物  和 想做的事物
	 */
	private void markCompleteaAndWantDo(final boolean filterComplete) {
		UserWantDoListAction action = new UserWantDoListAction(this, new AbstractAction.OnSuccessListener<List<Integer>>() {

			@Override
			public void onSuccess(AbstractAction<List<Integer>> action, BaseResponse<List<Integer>> response) {

				// Completed ids come from the current user's project set, wanted ids from this
				// response; ids not among the loaded things are ignored.
				Set<Integer> completeThingsId = ThingsApplication.getInstance().getCurrentUser().getProjectSet();

				List<Integer> wantDoThingsId = response.getData();

				// Keyed by id, so if two things share an id only the last one gets the flags.
				SparseArray<Thing> thingMap = new SparseArray<Thing>();
				for (Thing thing : things) {
					thingMap.put(thing.getId(), thing);
				}

				for (int thingId : completeThingsId) {
					Thing completedThing = thingMap.get(thingId);
					if (completedThing != null) {
						completedThing.setComplete(true);
					}
				}

				for (int thingId : wantDoThingsId) {
					Thing wantedThing = thingMap.get(thingId);
					if (wantedThing != null) {
						wantedThing.setIsWantDo(true);
					}
				}

				int index = 0;
				int unCompleteIndex = 0;
				// Turns true once the divider is added, so at most one divider is inserted per
				// rebuild.
				boolean other = false;
				displayedThings.clear();
				for (Thing thing : things) {
					if (thing.getIsThisCategory()) {

						hasCompletedThings = hasCompletedThings || thing.isComplete();

						// Counted before the hidden and completed checks, so this number is the
						// thing's position among all of the category's things, skipped ones
						// included.
						unCompleteIndex++;  //增加序号【不完成的事物】

						if (thing.isHidden() || (filterComplete && thing.isComplete())) {
							continue;
						}

						// The first shown thing that is not on top gets a divider above it and
						// restarts numbering. For things A(top), B(top), C, D the rows become A=1,
						// B=2, divider, C=1, D=2.
						if (!thing.isTop() && !other) {  //之后没有置顶感言
							displayedThings.add(null);  //分割线
							other = true;
							index = 0;  //清零
						}

						if (!filterComplete) {  //序号【全部事物】! 会将列表置顶的放到最上面，所以每次都重新计算
							index++;
							thing.setIndex(index);
						} else if (!thing.isComplete()) {
							// With completion filtering, completed things are dropped above, so
							// only the remaining ones are renumbered, with their category-wide
							// position.
							thing.setIndex(unCompleteIndex);
						}

						displayedThings.add(thing);
					}
				}

				// The divider counts as a row, so one shown non-top thing is enough to hide the
				// empty view.
				isShowEmptyView();

				adapter.notifyDataSetChanged();

			}
		}, new AbstractAction.OnFailListener<List<Integer>>() {
			@Override
			public void onFail(AbstractAction<List<Integer>> action, int errorCode) {

			}
		});

		StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
		TenYearsUtil.addRequest(this, request);
	}

	private void isShowEmptyView() {
		if (displayedThings.size() > 0) {
			emptyViewTv.setVisibility(View.GONE);
			pullView.setVisibility(View.VISIBLE);
		} else {
			emptyViewTv.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.GONE);
		}
	}

	private void filterThings() {
		// Only ever sets the flag and never clears it, so a flag set by an earlier call stays on
		// that object.
		for (int i = 0; i < things.size(); i++) {
			if (things.get(i).getThingstype() == categoryTypeId)
				things.get(i).setIsThisCategory(true);
		}
	}

	private void wantDoThing(int position) {
		User user = ThingsApplication.getInstance().getCurrentUser();
		// The position indexes displayedThings, so it must not point at the divider, whose null
		// entry would fail on getId.
		final Thing thing = displayedThings.get(position);
		CompleteAction action = new CompleteAction(this, new AbstractAction.OnSuccessListener<ThingResult>() {
			@Override
			public void onSuccess(AbstractAction<ThingResult> action, BaseResponse<ThingResult> response) {
				getThingsData(false);
			}
		}, new AbstractAction.OnFailListener<ThingResult>() {
			@Override
			public void onFail(AbstractAction<ThingResult> action, int errorCode) {

			}
		});
		// Sends the school id, thing id and user id with a fixed 1; on success the whole list is
		// rebuilt, and failures are ignored.
		StringRequest request = action.executeWantDo(user.getSchoolid(), thing.getId(), user.getId(), 1);
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void OnThingWanDo(int position) {
		wantDoThing(position);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no current user nothing is fetched, since load reads the user's school id.
		if (ThingsApplication.getInstance().getCurrentUser() != null)
			load();
	}

	public void load() {
		Runnable getUserCallback = new Runnable() {
			@Override
			public void run() {
				SchoolThingsGetAction action = new SchoolThingsGetAction(ThingsCategoryActivity.this, new AbstractAction.OnSuccessListener<SchoolThings>() {

					@Override
					public void onSuccess(AbstractAction<SchoolThings> action, BaseResponse<SchoolThings> response) {
						ThingsApplication.getInstance().updateThings(response.getData().getList());
						getThingsData(false);
					}
				}, new AbstractAction.OnFailListener<SchoolThings>() {
					@Override
					public void onFail(AbstractAction<SchoolThings> action, int errorCode) {

					}
				});
				StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser().getSchoolid());
				TenYearsUtil.addRequest(ThingsCategoryActivity.this, request);
			}
		};
		// The same runnable goes in both callback slots, so the school's things are fetched
		// whichever one updateSelfUserInfo invokes.
		ThingsApplication.getInstance().updateSelfUserInfo(this, getUserCallback, getUserCallback);

	}
}
