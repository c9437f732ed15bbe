/*
 * Shows the list of thing categories and creates a new thing under the category the user selects.
 * The thing's name comes from the intent extra. onCreate sets up the top bar and an empty list
 * bound to the adapter, then requests the categories. Their response fills that shared list and
 * caches it in ThingsApplication. The top-right button reads the adapter's selected position. If a
 * row is selected, it posts the thing with the current user's school and id. A successful add
 * stores the returned project id on the thing, hands it to ThingsApplication and closes the
 * screen.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ThingAddAction;
import me.tenyears.things.actions.ThingsCategoryListAction;
import me.tenyears.things.adapter.ChooseThingsCategoryListAdapter;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.ThingsCategory;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

public class ChooseThingsCategoryActivity extends BaseThingsActivity {

	private static final String THINGS_NAME = "things_name";

	private ImageButton btnBack;
	private TextView titleName;
	private TextView btnTopRightTv;

	private ListView categoryListView;
	private ChooseThingsCategoryListAdapter categoryListAdapter;
	private List<ThingsCategory> categoryList;

	private String thingsName;

	public static void startActivity(Activity currentActivity, String name) {
		Intent addThings = new Intent(currentActivity,
				ChooseThingsCategoryActivity.class);
		addThings.putExtra(THINGS_NAME, name);
		currentActivity.startActivity(addThings);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_things_category);

		thingsName = getIntent().getStringExtra(THINGS_NAME);

		initTopView();
		initListView();
		getCategoreList();
	}

	private void initListView() {
		// This list is shared with the adapter. Later updates change its contents in place and
		// notify the adapter, rather than replacing the list.
		categoryList = new ArrayList<ThingsCategory>();
		categoryListView = (ListView) findViewById(R.id.categoryList);
		categoryListAdapter = new ChooseThingsCategoryListAdapter(this,
				categoryList);
		categoryListView.setAdapter(categoryListAdapter);
	}

	private void initTopView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleName = (TextView) findViewById(R.id.titleName);
		btnTopRightTv = (TextView) findViewById(R.id.btnTopRightTv);

		titleName.setText(ResourceUtil.getString(this,
				R.string.choose_things_category_title));

		btnTopRightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick filters repeated taps, so a double tap cannot send two add requests.
				if (!TenYearsUtil.isFastClick()) {
					// A position of -1 means no row is selected yet; the selected row's category
					// id is passed on as the category argument.
					if (-1 < categoryListAdapter.getNowPosition()) {
						addThings(categoryList.get(categoryListAdapter.getNowPosition()).getId());
					} else {
						ToastUtil.showTopToast(ChooseThingsCategoryActivity.this,
								ResourceUtil.getString(ChooseThingsCategoryActivity.this, R.string.choose_least_one));
					}
				}
			}
		});
	}

	/**
	 * The Thing carries only the name here. The category id, school id and user id go to the
	 * request as execute arguments.
	 */
	private void addThings(final int categoryId) {
		Thing thing = new Thing();
		thing.setProjectname(thingsName);
		User user = ThingsApplication.getInstance().getCurrentUser();
		ThingAddAction thingsAddAction = new ThingAddAction(thing, this,
				new AbstractAction.OnSuccessListener<ThingResult>() {
					@Override
					public void onSuccess(
							AbstractAction<ThingResult> action,
							BaseResponse<ThingResult> response) {
						// The action returns the Thing it was built with, and the server's project
						// id is set on it before it is handed to ThingsApplication.
						Thing thing = ((ThingAddAction) action).getThing();
						thing.setId(response.getData().getProjectid());
						ThingsApplication.getInstance().setAddNewThing(thing);
						//发送成功提示
						ToastUtil.showCenterToast(ChooseThingsCategoryActivity.this, ResourceUtil.getString(ChooseThingsCategoryActivity.this, R.string.send_success));
						finish();
					}
				}, new AbstractAction.OnFailListener<ThingResult>() {
					@Override
					public void onFail(AbstractAction<ThingResult> action,
							int code) {
						// On failure the screen stays open, so the user can pick again and resend.
						ToastUtil.showBottomToast(ChooseThingsCategoryActivity.this, ResourceUtil.getString(ChooseThingsCategoryActivity.this, R.string.send_fail));
					}
				});
		StringRequest stringRequest = thingsAddAction.execute(
				user.getSchoolid(), user.getId(), thingsName,categoryId);
		TenYearsUtil.addRequest(this, stringRequest);
	}

	private void getCategoreList() {
		ThingsCategoryListAction categoryListAction = new ThingsCategoryListAction(
				this, new AbstractAction.OnSuccessListener() {

					@Override
					public void onSuccess(
							AbstractAction action,
							BaseResponse response) {
						// The list is cleared before adding, so repeated loads replace the
						// categories rather than append to them.
						categoryList.clear();
						categoryList.addAll((Collection) response.getData());
						categoryListAdapter.notifyDataSetChanged();
						ThingsApplication.getInstance().saveThingsCategoryList(categoryList);
					}
				}, new AbstractAction.OnFailListener() {
					@Override
					public void onFail(
							AbstractAction action,
							int code) {
					}
				});
		StringRequest stringRequest = categoryListAction.execute();
		TenYearsUtil.addRequest(this, stringRequest);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	/**
	 * It is public and takes a View, the signature a layout onClick attribute requires. It does
	 * the same as the back button.
	 */
	public void onBackClick(View v) {
		finish();
	}
}
