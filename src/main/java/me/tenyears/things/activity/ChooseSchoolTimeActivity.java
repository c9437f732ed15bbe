/*
 * Lets a user pick the date they entered a school on year, month and day wheels, then logs them in
 * with that date and the school and invitation code passed in from the previous screen. onCreate
 * reads the intent extras into wechatUser, code and resultSchool, and init wires the views and
 * fills the wheels, starting on today's date. Changing the year or month wheel rebuilds the day
 * wheel through onChanged. The submit button sends the selected date in epoch seconds to
 * LoginAction. This activity receives the success and fail callbacks. On success it stores the
 * user, remembers the union id and replaces the sign-up screens with MainActivity.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.LoginAction;
import me.tenyears.things.beans.School;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.WeChatUser;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ActivityMap;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

public class ChooseSchoolTimeActivity extends BaseThingsActivity implements
		OnWheelChangedListener, AbstractAction.OnSuccessListener,
		AbstractAction.OnFailListener {

	/**
	 * The year wheel lists this many years, counting back from the current one.
	 */
	protected static final int YEARS_COUNT = 80;
	/**
	 * Index i holds month i + 1. onChanged and getSelectedTime parse these labels back into
	 * numbers.
	 */
	protected static final String[] MONTHS = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };

	private TelephonyManager telephonyManager;
	private TextView in_school_name_tv;
	private WeChatUser wechatUser;
	private School resultSchool;

	/**
	 * Only init reads or writes this, so the wheels always start on the current date.
	 */
	private Calendar selectedDate;
	private ImageView back_iv;
	private ImageView three_submit_iv;
	protected WheelView wheelYear;
	protected WheelView wheelMonth;
	protected WheelView wheelDay;
	private SharedPreferences preferences;

	public static final String CODE = "code";
	public static final String SCHOOL_ID = "schoolid";
	public static final String SCHOOL_NAME = "schoolname";
	private String code;

	/**
	 * The extra keys written here must match the literals onCreate reads back. The public
	 * constants CODE, SCHOOL_ID and SCHOOL_NAME hold the same strings.
	 */
	public static void startActivity(Activity currentActivity,
			WeChatUser wechatUser, int schoolid, String schoolname, String code) {
		Intent intent = new Intent(currentActivity,
				ChooseSchoolTimeActivity.class);
		intent.putExtra("WechatAccount", wechatUser);
		intent.putExtra("schoolid", schoolid);
		intent.putExtra("schoolname", schoolname);
		intent.putExtra("code", code);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school_time);
		wechatUser = (WeChatUser) getIntent().getSerializableExtra(
				"WechatAccount");
		code = getIntent().getStringExtra("code");
		School result = new School();
		// If the extra is missing, the school id defaults to 0. login sends that id as text.
		result.setSchoolid(getIntent().getIntExtra("schoolid", 0));
		result.setSchoolname(getIntent().getStringExtra("schoolname"));
		resultSchool = result;
		init();
	}

	private void init() {
		// Kept only so that login can send the device id.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		in_school_name_tv = (TextView) findViewById(R.id.in_school_name_tv);
		// Fills the in_school_title pattern with the school name as its first argument.
		in_school_name_tv.setText(MessageFormat.format(
				ResourceUtil.getString(this, R.string.in_school_title),
				resultSchool.getSchoolname()));
		back_iv = (ImageView) findViewById(R.id.back_iv);
		three_submit_iv = (ImageView) findViewById(R.id.three_submit_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseSchoolTimeActivity.this.finish();
			}
		});

		three_submit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the current wheel selection into epoch seconds and sends it to the server
				// as part of the login.
				login(getSelectedTime());
			}
		});

		// wheelview
		wheelYear = (WheelView) findViewById(R.id.wheelYear);
		wheelMonth = (WheelView) findViewById(R.id.wheelMonth);
		wheelDay = (WheelView) findViewById(R.id.wheelDay);

		wheelYear.setViewAdapter(new ChooserArrayAdapter(this, wheelYear,
				getYears()));
		wheelMonth.setViewAdapter(new ChooserArrayAdapter(this, wheelMonth,
				MONTHS));
		// getDays(0, 0) sizes the day wheel to the current month. onChanged resizes it once the
		// year or month changes.
		wheelDay.setViewAdapter(new ChooserArrayAdapter(this, wheelDay,
				getDays(0, 0)));

		// Only year and month changes can alter the month length, so the day wheel gets no
		// listener.
		wheelYear.addChangingListener(this);
		wheelMonth.addChangingListener(this);

		selectedDate = selectedDate == null ? Calendar.getInstance()
				: selectedDate;
		setWheelSelected(selectedDate);
	}

	protected void setWheelSelected(Calendar ca) {
		setWheelSelected(wheelYear, ca.get(Calendar.YEAR));
		setWheelSelected(wheelMonth, ca.get(Calendar.MONTH) + 1);
		setWheelSelected(wheelDay, ca.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Formats the number with the same helper getDays uses and searches the adapter's item texts
	 * in order. If nothing matches, the wheel falls back to its first item.
	 */
	private void setWheelSelected(WheelView wheel, int value) {
		ChooserArrayAdapter adapter = (ChooserArrayAdapter) wheel
				.getViewAdapter();
		int index = 0;
		int count = adapter.getItemsCount();
		String val = TenYearsUtil.fillDateTimeNum(value);
		for (int i = 0; i < count; i++) {
			if (adapter.getItemText(i).equals(val)) {
				index = i;
				break;
			}
		}
		wheel.setCurrentItem(index);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}

	@Override
	public void onFail(AbstractAction action, int code) {
		if (action instanceof LoginAction) {
			ToastUtil.showBottomToast(this, R.string.server_error);
		}
	}

	@Override
	public void onSuccess(AbstractAction action,
			BaseResponse response) {
		if (action instanceof LoginAction) {
			ThingsApplication.getInstance().setUser(
					(User) response.getData());
			preferences = getSharedPreferences("ThingPerference",
					Context.MODE_PRIVATE);
			// Saves the WeChat uid so that a later launch can find the account under the UnionId
			// key.
			preferences.edit().putString("UnionId", wechatUser.getUid()).commit();
			MainActivity.startActivity(this);
			finish();
			// Closes the earlier screens of this sign-up flow by class name, so that Back from
			// MainActivity does not return to them.
			ActivityMap.getInstance().finishActivity(
					LocationSchoolActivity.class.getName());
			ActivityMap.getInstance().finishActivity(
					EnterCodeActivity.class.getName());
		}
	}

	/**
	 * Index 0 is the current year and each next index is one year earlier. In 2024 the list runs
	 * from 2024 down to 1945.
	 */
	protected String[] getYears() {
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[YEARS_COUNT];

		for (int i = 0; i < YEARS_COUNT; i++) {
			int val = curYear - i;
			String year = String.valueOf(val);
			years[i] = year;
		}

		return years;
	}

	/**
	 * Non-positive arguments keep today's calendar, so the count is the current month's length. It
	 * returns zero-padded labels from 1 up to the month's actual maximum.
	 */
	protected String[] getDays(int yearI, int monthI) {
		Calendar now = Calendar.getInstance();
		if (yearI > 0 && monthI > 0) {
			// start from the 1st so the month does not roll over
			now.set(Calendar.DAY_OF_MONTH, 1);
			now.set(Calendar.YEAR, yearI);
			now.set(Calendar.MONTH, monthI - 1);
		}
		// For example, getDays(2024, 2) gives 29 labels because 2024 is a leap year, and
		// getDays(2023, 2) gives 28.
		int maxDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[maxDays];

		int curDay = 1;
		while (curDay <= maxDays) {
			days[curDay - 1] = TenYearsUtil.fillDateTimeNum(curDay);
			curDay++;
		}

		return days;

	}

	/**
	 * Runs for both the year and month wheels. It reads both current values and rebuilds the day
	 * wheel for that month.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		ChooserArrayAdapter yearAda = (ChooserArrayAdapter) wheelYear
				.getViewAdapter();
		ChooserArrayAdapter monthAda = (ChooserArrayAdapter) wheelMonth
				.getViewAdapter();
		ChooserArrayAdapter dayAda = (ChooserArrayAdapter) wheelDay
				.getViewAdapter();

		int dayIndex = wheelDay.getCurrentItem();

		int yearVal = Integer.parseInt(yearAda.getCurrentItemText());
		int monthVal = Integer.parseInt(monthAda.getCurrentItemText());

		String[] newDays = getDays(yearVal, monthVal);
		int newDayCnt = newDays.length;
		int curDayCnt = dayAda.getItemsCount();

		// The day adapter is replaced only when the month length changes. A switch between two
		// 31-day months keeps the existing wheel.
		if (newDayCnt != curDayCnt) {
			// 判断日期在设置的范围内
			if (dayIndex >= newDayCnt) {
				// For example, with Jan 31 selected (index 30), switching to February 2023 gives
				// 28 days, so the selection moves to index 27, the 28th.
				dayIndex = newDayCnt - 1;
			}
			wheelDay.setViewAdapter(new ChooserArrayAdapter(this, wheelDay,
					newDays));
			wheelDay.setCurrentItem(dayIndex, true);
		}

	}

	/**
	 * Reads the raw item texts rather than the displayed TextViews, so the unit suffixes the
	 * adapter adds on screen never reach parseInt.
	 */
	private long getSelectedTime() {
		ChooserArrayAdapter yearAda = (ChooserArrayAdapter) wheelYear
				.getViewAdapter();
		ChooserArrayAdapter monthAda = (ChooserArrayAdapter) wheelMonth
				.getViewAdapter();
		ChooserArrayAdapter dayAda = (ChooserArrayAdapter) wheelDay
				.getViewAdapter();
		int year = Integer.parseInt(yearAda.getCurrentItemText());
		int month = Integer.parseInt(monthAda.getCurrentItemText());
		int day = Integer.parseInt(dayAda.getCurrentItemText());
		long second = 0;
		try {
			// Single-letter M and d accept the unpadded numbers built below. Parsing uses the
			// default time zone, so the result is local midnight of that date.
			SimpleDateFormat birthSdf = new SimpleDateFormat("yyyy-M-d");
			Date birthDate = birthSdf.parse(year + "-" + month + "-" + day);
			// Converts milliseconds to the seconds the login request carries.
			second = birthDate.getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return second;
	}

	private void login(long second) {
		// The activity itself is passed as both the success and the fail listener, so the results
		// arrive in onSuccess and onFail.
		LoginAction login = new LoginAction(this, this, this);
		login.setShowErrorInfo(false);
		StringRequest request = login.execute(wechatUser.getUid(),
				String.valueOf(resultSchool.getSchoolid()), wechatUser.getName(),
				String.valueOf(second), "2", telephonyManager.getDeviceId(),
				wechatUser.getHeadUrl(), null, ThingsApplication.getInstance()
						.getPushId(), code);

		TenYearsUtil.addRequest(this, request);
	}

	/**
	 * Keeps the wheel it belongs to, so the styling code can tell the year, month and day wheels
	 * apart by identity.
	 */
	protected class ChooserArrayAdapter extends ArrayWheelAdapter<String> {
		private WheelView wheelView;

		public ChooserArrayAdapter(Context context, WheelView wheelview,
				String[] items) {
			super(context, items);
			wheelView = wheelview;
		}

		/**
		 * Configures text view. Is called for the TEXT(s) in this adapter
		 * allows classes to inherit and implement additional formatting
		 * 
		 * @param view
		 *            the text view to format
		 */
		@SuppressLint("RtlHardcoded")
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextColor(0xff6a6a6a);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
			view.setTypeface(null, Typeface.NORMAL);
			view.setHeight(TenYearsUtil.dp2pxInt(ChooseSchoolTimeActivity.this,
					32));
			// Each wheel gets its own left padding. Only the year and day wheels also center
			// vertically.
			if (wheelView == wheelYear) {
				view.setPadding(TenYearsUtil.dp2pxInt(
						ChooseSchoolTimeActivity.this, 10), 0, 0, 0);
				view.setGravity(Gravity.CENTER_VERTICAL);
			} else if (wheelView == wheelMonth) {
				view.setPadding(TenYearsUtil.dp2pxInt(
						ChooseSchoolTimeActivity.this, 15), 0, 0, 0);
			} else if (wheelView == wheelDay) {
				view.setPadding(TenYearsUtil.dp2pxInt(
						ChooseSchoolTimeActivity.this, 25), 0, 0, 0);
				view.setGravity(Gravity.CENTER_VERTICAL);
			}
		}

		@Override
		public void configureTextView(int index, TextView textview) {
			super.configureTextView(index, textview);
			// The selected row is drawn in main_green with its unit appended. Every other row is
			// grey and shows the bare number.
			if (index == wheelView.getCurrentItem()) {
				textview.setTextColor(ResourceUtil.getColor(
						ChooseSchoolTimeActivity.this, R.color.main_green));
				if (wheelView == wheelYear) {
					// The unit is stripped before it is appended again, so a view styled more than
					// once still shows a single suffix.
					textview.setText(textview
							.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(this.context,
											R.string.year), "")
							+ ResourceUtil.getString(this.context,
									R.string.year));
					textview.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 35), 0, 0, 0);
					textview.setGravity(Gravity.CENTER_VERTICAL);
				} else if (wheelView == wheelMonth) {
					textview.setText(textview
							.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(this.context,
											R.string.month), "")
							+ ResourceUtil.getString(this.context,
									R.string.month));
					textview.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 15), 0, 0, 0);
				} else if (wheelView == wheelDay) {
					textview.setText(textview
							.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(this.context,
											R.string.day), "")
							+ ResourceUtil.getString(this.context,
									R.string.day));
					textview.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 20), 0, 0, 0);
					textview.setGravity(Gravity.CENTER_VERTICAL);
				}

			} else {
				// Removing the unit here clears a suffix left from when this row was the selected
				// one.
				textview.setTextColor(0xff6a6a6a);
				if (wheelView == wheelYear) {
					textview.setText(textview
							.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(this.context,
											R.string.year), ""));
					textview.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 40), 0, 0, 0);
					textview.setGravity(Gravity.CENTER_VERTICAL);
				} else if (wheelView == wheelMonth) {
					textview.setText(textview
							.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(this.context,
											R.string.month), ""));
					textview.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 15), 0, 0, 0);
				} else if (wheelView == wheelDay) {
					textview.setText(textview
							.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(this.context,
											R.string.day), ""));
					textview.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 25), 0, 0, 0);
					textview.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		}

		/**
		 * Returns the raw item at the wheel's current index, without the unit suffix shown on
		 * screen.
		 */
		public String getCurrentItemText() {
			return getItemText(wheelView.getCurrentItem()).toString();
		}

	}
}
