/*
 * Lets a user pick a school entry date on three wheels, then logs in with that date. startActivity
 * passes the WeChat user, school and code as intent extras. onCreate reads them, and init builds
 * the wheels and starts them at today's date. Changing the year or month runs onChanged, which
 * rebuilds the day wheel to fit that month's length. The submit button turns the chosen date into
 * epoch seconds and sends a LoginAction; onSuccess stores the returned user and opens the school
 * home screen, while onFail shows a toast.
 */
package me.tenyears.things;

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

import me.tenyears.things.activity.BaseThingsActivity;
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

/**
 * 选择入学时间界面
 * 
 */
public class ChooseSchoolTimeActivity extends BaseThingsActivity implements OnWheelChangedListener,
		AbstractAction.OnSuccessListener, AbstractAction.OnFailListener {
	
	private WeChatUser wechatUser;
	private School resultSchool;
	private Calendar selectedDate;
	private String code;
	protected WheelView wheelYear;
	protected WheelView wheelMonth;
	protected WheelView wheelDay;

	/**
	 * The year wheel lists this many years, counting back from the current year and including it,
	 * so 80 gives the current year down to the current year minus 79.
	 */
	protected static final int YEARS_COUNT = 80;
	/**
	 * Index i holds month i+1, so a wheel index and Calendar.MONTH differ by one.
	 */
	protected static final String[] MONTHS = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };

	private TextView in_school_name_tv;
	private ImageView back_iv;
	private ImageView three_submit_iv;

	private TelephonyManager telephonyManager;

	public static final String SCHOOL_ID = "schoolid";
	public static final String SCHOOL_NAME = "schoolname";
	public static final String CODE = "code";

	private SharedPreferences preferences;

	/**
	 * Puts the arguments as extras under the keys that onCreate reads back. The WeChat user goes
	 * under the literal "WechatAccount", so both sides must use that same string. The new screen
	 * slides in from the right.
	 */
	public static void startActivity(Activity currentActivity,
			WeChatUser wechatUser, int schoolid, String schoolname, String code) {
		Intent intent = new Intent(currentActivity,
				ChooseSchoolTimeActivity.class);
		intent.putExtra("WechatAccount", wechatUser);
		intent.putExtra(SCHOOL_ID, schoolid);
		intent.putExtra(SCHOOL_NAME, schoolname);
		intent.putExtra(CODE, code);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school_time);

		this.wechatUser = (WeChatUser) getIntent().getSerializableExtra(
				"WechatAccount");
		this.code = getIntent().getStringExtra(CODE);

		School school = new School();
		// With no SCHOOL_ID extra, the school id defaults to 0, and login then sends it as "0".
		school.setSchoolid(getIntent().getIntExtra(SCHOOL_ID, 0));
		school.setSchoolname(getIntent().getStringExtra(SCHOOL_NAME));

		resultSchool = school;

		init();
	}

	private void init() {

		// Kept for login, which reads the device id from it.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		in_school_name_tv = (TextView) findViewById(R.id.in_school_name_tv);
		in_school_name_tv.setText(MessageFormat.format(
				ResourceUtil.getString(this, R.string.in_school_title),
				resultSchool.getSchoolname()));

		back_iv = (ImageView) findViewById(R.id.back_iv);
		three_submit_iv = (ImageView) findViewById(R.id.three_submit_iv);

		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		three_submit_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				login(getSelectedTime());
			}
		});

		wheelYear = (WheelView) findViewById(R.id.wheelYear);
		wheelMonth = (WheelView) findViewById(R.id.wheelMonth);
		wheelDay = (WheelView) findViewById(R.id.wheelDay);

		ChooserArrayAdapter yearsAdapter = new ChooserArrayAdapter(this,
				wheelYear, getYears());
		wheelYear.setViewAdapter(yearsAdapter);

		ChooserArrayAdapter monthsAdapter = new ChooserArrayAdapter(this,
				wheelMonth, MONTHS);
		wheelMonth.setViewAdapter(monthsAdapter);

		// getDays(0, 0) gives the days of the current month, which matches the current date that
		// setWheelSelected picks below.
		ChooserArrayAdapter daysAdapter = new ChooserArrayAdapter(this,
				wheelDay, getDays(0, 0));
		wheelDay.setViewAdapter(daysAdapter);

		// set listeners
		wheelYear.addChangingListener(this);
		wheelMonth.addChangingListener(this);

		// Nothing in this class assigns selectedDate before this point, so the wheels start at
		// today.
		selectedDate = selectedDate == null ? Calendar.getInstance()
				: selectedDate;
		// This call must come after all three adapters are set, because setWheelSelected casts
		// each wheel's adapter to ChooserArrayAdapter.
		setWheelSelected(selectedDate);
	}

	protected void setWheelSelected(Calendar date) {
		// set current selected values in wheels
		setWheelSelected(wheelYear, date.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12, in the same order as
		// MONTHS.
		setWheelSelected(wheelMonth, date.get(Calendar.MONTH) + 1);
		setWheelSelected(wheelDay, date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Scans the items in order and selects the first whose text equals val as formatted by
	 * TenYearsUtil.fillDateTimeNum. If no item matches, index stays 0 and the wheel shows its
	 * first item: the current year, the first month or day one.
	 */
	private void setWheelSelected(WheelView wheel, int val) {
		ChooserArrayAdapter adapter = (ChooserArrayAdapter) wheel
				.getViewAdapter();

		int index = 0;
		int count = adapter.getItemsCount();
		String valString = TenYearsUtil.fillDateTimeNum(val);
		for (int i = 0; i < count; i++) {
			if (adapter.getItemText(i).equals(valString)) {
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
	public void onFail(AbstractAction action, int errorCode) {
		if (action instanceof LoginAction) {
			ToastUtil
					.showBottomToast(this, R.string.server_error);
		}
	}

	@Override
	public void onSuccess(AbstractAction action, BaseResponse response) {
		if (action instanceof LoginAction) {
			// On login success, stores the returned User app-wide and saves the WeChat uid under
			// "UnionId" in private preferences. It then opens the school home screen. Last, it
			// closes this screen and, by class name through ActivityMap, the location and
			// code-entry screens earlier in the flow.
			ThingsApplication.getInstance().setUser((User) response.getData());
			preferences = getSharedPreferences("ThingPerference", MODE_PRIVATE);
			preferences.edit().putString("UnionId", wechatUser.getUid()).commit();

			SchoolHomeActivity.startActivity(this);

			finish();
			ActivityMap.getInstance().finishActivity(
					LocationSchoolActivity.class.getName());
			ActivityMap.getInstance().finishActivity(
					EnterCodeActivity.class.getName());
		}
	}

	/**
	 * Index 0 is the current year and each later index is one year earlier, so the wheel lists the
	 * newest year first.
	 */
	protected String[] getYears() {
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[YEARS_COUNT];
		for (int i = 0; i < YEARS_COUNT; i++) {
			years[i] = String.valueOf(curYear - i);
		}
		return years;
	}

	/**
	 * 获取日期文字
	 * 
	 * @param year
	 *            0表示初始化
	 */
	protected String[] getDays(int year, int month) {
		// Starts from "now"; the year and month are overridden, on day 1 so that a later day does
		// not roll into the next month. getActualMaximum then gives the month length. For example,
		// a leap-year February gives 29 items, "01".."29".
		Calendar cal = Calendar.getInstance();
		if (year > 0 && month > 0) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
		}
		int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[maxDate];
		for (int i = 1; i <= maxDate; i++) {
			days[i - 1] = TenYearsUtil.fillDateTimeNum(i);
		}
		return days;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		ChooserArrayAdapter yearsAdapter = (ChooserArrayAdapter) wheelYear
				.getViewAdapter();
		ChooserArrayAdapter monthsAdapter = (ChooserArrayAdapter) wheelMonth
				.getViewAdapter();
		ChooserArrayAdapter daysAdapter = (ChooserArrayAdapter) wheelDay
				.getViewAdapter();
		int prevDateSelectedIndex = wheelDay.getCurrentItem();
		int selectedYear = Integer.parseInt(yearsAdapter.getCurrentItemText());
		int selectedMonth = Integer.parseInt(monthsAdapter
				.getCurrentItemText());
		String[] daysNew = getDays(selectedYear, selectedMonth);
		int newDatesLen = daysNew.length;
		int oldDatesLen = daysAdapter.getItemsCount();
		if (newDatesLen != oldDatesLen) {
			if (prevDateSelectedIndex >= newDatesLen) {
				// 如果最大天数少于原天数，则以最后一天为初始值
				prevDateSelectedIndex = newDatesLen - 1;
			}
			daysAdapter = new ChooserArrayAdapter(this, wheelDay, daysNew);
			wheelDay.setViewAdapter(daysAdapter);
			wheelDay.setCurrentItem(prevDateSelectedIndex, true);
		}
	}

	/**
	 * Reads the adapters' item texts, not the views, so display suffixes never reach parseInt.
	 * Builds "year-month-day" with unpadded numbers for the pattern "yyyy-M-d", so month "03"
	 * becomes "3". The date is parsed as local midnight in the default time zone, and dividing the
	 * milliseconds by 1000 gives epoch seconds. If parsing throws, the stack trace is printed and
	 * 0 is returned.
	 */
	private long getSelectedTime() {
		int selectedYear = Integer.parseInt(((ChooserArrayAdapter) wheelYear
				.getViewAdapter()).getCurrentItemText());
		int selectedMonth = Integer.parseInt(((ChooserArrayAdapter) wheelMonth
				.getViewAdapter()).getCurrentItemText());
		int selectedDay = Integer.parseInt(((ChooserArrayAdapter) wheelDay
				.getViewAdapter()).getCurrentItemText());
		long time = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
			Date date = formatter.parse(selectedYear + "-"
					+ String.valueOf(selectedMonth) + "-" + selectedDay);
			time = date.getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * This activity is the context and both listeners, so the login result comes back through
	 * onSuccess or onFail above. The arguments go to execute as strings, in its parameter order,
	 * and the returned request is handed to TenYearsUtil.addRequest.
	 */
	private void login(long timecode) {
		LoginAction loginAction = new LoginAction(this, this, this);
		loginAction.setShowErrorInfo(false);
		StringRequest request = loginAction.execute(wechatUser.getUid(),
				String.valueOf(resultSchool.getSchoolid()), wechatUser.getName(),
				String.valueOf(timecode), "2", telephonyManager.getDeviceId(),
				wechatUser.getHeadUrl(), null,
				ThingsApplication.getInstance().getPushId(), code);
		TenYearsUtil.addRequest(this, request);
	}

	/**
	 * One adapter per wheel. It remembers its WheelView so the styling methods can tell the year,
	 * month and day wheels apart by identity, and so getCurrentItemText can read that wheel's
	 * selection.
	 */
	protected class ChooserArrayAdapter extends ArrayWheelAdapter<String> {

		private WheelView wheelView;

		public ChooserArrayAdapter(Context context, WheelView wheel,
				String[] items) {
			super(context, items);
			this.wheelView = wheel;
		}

		@SuppressLint("RtlHardcoded")
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextColor(0xFF6A6A6A);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
			view.setTypeface(null, Typeface.NORMAL);
			view.setHeight(TenYearsUtil.dp2pxInt(
					ChooseSchoolTimeActivity.this, 32));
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
		public void configureTextView(int index, TextView tv) {
			super.configureTextView(index, tv);
			if (index == wheelView.getCurrentItem()) {
				tv.setTextColor(ResourceUtil.getColor(
						ChooseSchoolTimeActivity.this, R.color.main_green));
				if (wheelView == wheelYear) {
					tv.setText(tv.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(context,
											R.string.year), "")
							+ ResourceUtil.getString(context, R.string.year));
					tv.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 35), 0, 0, 0);
					tv.setGravity(Gravity.CENTER_VERTICAL);
				} else if (wheelView == wheelMonth) {
					tv.setText(tv.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(context,
											R.string.month), "")
							+ ResourceUtil.getString(context, R.string.month));
					tv.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 15), 0, 0, 0);
				} else if (wheelView == wheelDay) {
					tv.setText(tv.getText()
							.toString()
							.replaceAll(
									ResourceUtil.getString(context,
											R.string.day), "")
							+ ResourceUtil.getString(context, R.string.day));
					tv.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 20), 0, 0, 0);
					tv.setGravity(Gravity.CENTER_VERTICAL);
				}
			} else {
				tv.setTextColor(0xFF6A6A6A);
				if (wheelView == wheelYear) {
					tv.setText(tv.getText().toString().replaceAll(
							ResourceUtil.getString(context, R.string.year), ""));
					tv.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 40), 0, 0, 0);
					tv.setGravity(Gravity.CENTER_VERTICAL);
				} else if (wheelView == wheelMonth) {
					tv.setText(tv.getText().toString()
							.replaceAll(ResourceUtil.getString(context, R.string.month), ""));
					tv.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 15), 0, 0, 0);
				} else if (wheelView == wheelDay) {
					tv.setText(tv.getText().toString()
							.replaceAll(ResourceUtil.getString(context, R.string.day), ""));
					tv.setPadding(TenYearsUtil.dp2pxInt(
							ChooseSchoolTimeActivity.this, 25), 0, 0, 0);
					tv.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		}

		/**
		 * Returns the stored item text at the current index, which is the bare number the wheel
		 * was built from, with no display suffix.
		 */
		public String getCurrentItemText() {
			return getItemText(wheelView.getCurrentItem()).toString();
		}
	}

}
