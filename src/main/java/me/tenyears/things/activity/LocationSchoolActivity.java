/*
 * Drives a school-selection and login screen built from three stacked panels over a map. Location
 * fixes arrive about once a second in MyLocationListenner and go to showRightLatlng. When two
 * fixes in a row lie less than 50 m apart, it stops locating and runs one nearby POI search.
 * onGetPoiResult records the POIs in locationSchoolMap and baiduSchoolList, and getSchoolAllList
 * sends them to the server. onSuccess fills the list adapter, makes the first returned school the
 * preselected one and marks it on the map. The user confirms that school or picks another from the
 * list, then sets a date on three wheels. login sends the school and the date, and a successful
 * reply stores the user and opens MainActivity.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.LoginAction;
import me.tenyears.things.actions.SchoolListAction;
import me.tenyears.things.actions.SchoolLocationListAction;
import me.tenyears.things.adapter.SchoolChooserListViewAdapter;
import me.tenyears.things.beans.School;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.WeChatUser;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

/**
 * Acts as the change listener for the year and month wheels and as the success and fail listener
 * for every action it starts, so onSuccess and onFail tell the replies apart by action type.
 */
public class LocationSchoolActivity extends BaseThingsActivity implements OnWheelChangedListener ,AbstractAction.OnSuccessListener, AbstractAction.OnFailListener{

	MapView mMapView;
	BaiduMap mBaiduMap;
	double nowLat;
	double nowLon;

	private WeChatUser wechatUser;
	
	/**
	 * Handed to the list adapter at construction; onSuccess refills it in place with clear and
	 * addAll rather than assigning a new list, then notifies the adapter.
	 */
	private List<School> schoolList;
	private List<PoiInfo> locationList;
	/**
	 * POI results keyed by uid. onSuccess looks up each returned school's baiduid here to get its
	 * address and marker position. A repeated uid overwrites the earlier entry, while
	 * baiduSchoolList keeps both.
	 */
	private HashMap<String, PoiInfo> locationSchoolMap;
	/**
	 * Every received fix is appended and nothing removes it; showRightLatlng compares only the
	 * last two entries.
	 */
	private List<LatLng> bdLatLngList;

	/**
	 * Set to the first school in onSuccess, or taken from the list adapter in login; both ok_iv
	 * and login read its name.
	 */
	private School resultSchool;
	private SharedPreferences preferenced;
	
	private ListView mListView;
	private TelephonyManager telephonyManager;
	private SchoolChooserListViewAdapter schoolChooserListViewAdapter;

	private LinearLayout framelayout_two_layout;
	private LinearLayout location_school_layout;
	private RelativeLayout framelayout_three_layout;
	private RelativeLayout empty_layout;
	private ImageView back_btn;
	private ImageView back_iv, three_submit_iv;
	private ImageView ok_iv;
	private TextView have_code_tv;
	private TextView have_code_two_tv;
	private TextView in_school_name_tv;
	private TextView school_name_tv, school_address_tv;
	private TextView choise_school_tv;
	/**
	 * True once ok_iv has confirmed the preselected school, reset to false whenever the school
	 * list is opened.
	 */
	private Boolean ok_tag = false;
	private TextView tvLocationTip;
	private TextView tvApply;
	private TextView tvEmptyStr;

	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	// 定位相关
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	private PoiSearch mPoiSearch;

	/**
	 * POI id and name pairs that getSchoolAllList serializes to JSON as the school-list request
	 * body.
	 */
	private List<BaiduSchool> baiduSchoolList;
	/**
	 * Still null when initThreeLayout runs, so the wheels start on today's date.
	 */
	private Calendar selectedDate;
	/**
	 * One-shot guard, so only the first close pair of fixes starts a nearby search; it is never
	 * set back to true.
	 */
	private boolean isGetRightLatlng = true;
	/**
	 * Set by finish() and read by the 15-second runnable posted in onCreate.
	 */
	private boolean isActivityFinish;
	/**
	 * 自定义覆盖物图标
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_location);
	/**
	 * Makes only the first school of the server reply the preselected one; it is cleared right
	 * after that school is shown.
	 */
	private Boolean firstTag = true;
	protected WheelView wheelYear;
	/**
	 * getYears builds this many entries, counting down from the current year; in year Y the wheel
	 * holds Y down to Y-79.
	 */
	protected static final int YEARS_COUNT = 80;
	protected WheelView wheelMonth;
	/**
	 * setWheelSelected finds an entry by comparing its text with TenYearsUtil.fillDateTimeNum of
	 * the value, so these labels must be in that same form.
	 */
	protected static final String[] MONTHS = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	protected WheelView wheelDay;

	/**
	 * Serializable pair of POI uid and name. fastjson reads it through the getters when
	 * getSchoolAllList builds the request body.
	 */
	public static class BaiduSchool implements Serializable {
		private static final long serialVersionUID = 5941315644305063853L;
		private String id;
		private String name;

		public BaiduSchool(String id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Only the first fix centres the map; later fixes just move the location layer.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * The lists are created before initOneLayout because its POI listener fills them.
	 * initOneLayout must run before initTwoLayout, because the list adapter is built with
	 * framelayout_three_layout, which initOneLayout finds. Locating starts inside initOneLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_school);
		telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// wechatUser supplies the uid, name and head URL sent by login, and the uid saved after
		// login succeeds.
		wechatUser = (WeChatUser) getIntent().getSerializableExtra("WechatAccount");
		locationSchoolMap = new HashMap<String, PoiInfo>();
		baiduSchoolList = new ArrayList<BaiduSchool>();
		schoolList = new ArrayList<School>();
		bdLatLngList = new ArrayList<LatLng>();
		initOneLayout();
		initTwoLayout();
		initThreeLayout();
		// After 15 s, the empty tip appears only if the locating tip is still on screen (no school
		// list reply has come), no school has been picked and finish() has not run.
		empty_layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(tvLocationTip.isShown()&&!isActivityFinish&&resultSchool==null){
					have_code_tv.setVisibility(View.VISIBLE);
					tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip));
					empty_layout.setVisibility(View.VISIBLE);
					empty_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this, R.anim.show_layout_alpha)));
					tvApply.setVisibility(View.GONE);
				}
			}
		}, 15*1000);
	}

	/**
	 * Finds the first panel's views and wires its buttons, then sets up the map, the location
	 * client and the POI search listener. It ends with locating started.
	 */
	private void initOneLayout() {
		tvLocationTip = (TextView) findViewById(R.id.tvLocationTip);
		have_code_tv = (TextView) findViewById(R.id.have_code_tv);
		// Html.fromHtml lets the markup inside the string resource render as styled text.
		have_code_tv.setText(Html.fromHtml(ResourceUtil.getString(this, R.string.have_code)));
		have_code_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EnterCodeActivity.startActivity(LocationSchoolActivity.this, wechatUser);
			}
		});
		initRightArrow(have_code_tv, true);
		tvApply = (TextView) findViewById(R.id.tvApply);
		// The apply label is built as HTML, so the mail address part shows underlined.
		tvApply.setText(Html.fromHtml(ResourceUtil.getString(this, R.string.apply)+"<u>"+ResourceUtil.getString(this, R.string.mail)+"</u>"));
		tvEmptyStr = (TextView) findViewById(R.id.tvEmptyStr);
		tvApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens a send chooser with the mail resource as the only recipient address.
				Intent data=new Intent(Intent.ACTION_SEND);  
				data.putExtra(Intent.EXTRA_EMAIL, new String[]{ResourceUtil.getString(LocationSchoolActivity.this, R.string.mail)});    
				data.setType("application/octet-stream");
				data.setType("plain/text");
				startActivity(Intent.createChooser(data, ResourceUtil.getString(LocationSchoolActivity.this, R.string.choose_app)));    
			}
		});
		school_name_tv = (TextView) findViewById(R.id.school_name_tv);
		school_address_tv = (TextView) findViewById(R.id.school_address_tv);
		empty_layout = (RelativeLayout) findViewById(R.id.empty_layout);
		framelayout_two_layout = (LinearLayout) findViewById(R.id.framelayout_two_layout);
		framelayout_three_layout = (RelativeLayout) findViewById(R.id.framelayout_three_layout);
		choise_school_tv = (TextView) findViewById(R.id.choise_school_tv);
		initRightArrow(choise_school_tv, false);
		ok_iv = (ImageView) findViewById(R.id.ok_iv);
		ok_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				framelayout_three_layout.setVisibility(View.VISIBLE);
				framelayout_three_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
						R.anim.framelayout_downup_show)));
				ok_tag = true;
				// Setting ok_tag here makes login submit the preselected school instead of asking
				// the list adapter, until the list is opened again.
				in_school_name_tv.setText(MessageFormat.format(ResourceUtil.getString(LocationSchoolActivity.this, R.string.in_school_title), resultSchool.getSchoolname()));
			}
		});
		location_school_layout = (LinearLayout) findViewById(R.id.location_school_layout);
		choise_school_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing ok_tag here makes login take the school from the list adapter instead
				// of the preselected one.
				framelayout_two_layout.setVisibility(View.VISIBLE);
				framelayout_two_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
						R.anim.framelayout_downup_show)));
				ok_tag = false;
				// 切换到学校列表后停止定位
				mLocClient.stop();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		// Zoom level 16 applies before any fix; the first fix then only moves the centre.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(u);

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 1000 ms, which showRightLatlng compares pairwise.
		option.setScanSpan(1000);
		// This removes the map view's child at index 1. The loop below then searches the remaining
		// children by type.
		mMapView.removeViewAt(1);
		// 不显示缩放控件
		View zoom = null;
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		// 彻底不占控件大小
		mMapView.showScaleControl(false);

		// The options must be set before start() for this session to use them.
		mLocClient.setLocOption(option);
		mLocClient.start();

		mPoiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					have_code_tv.setVisibility(View.VISIBLE);
					tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip));
					empty_layout.setVisibility(View.VISIBLE);
					empty_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
							R.anim.show_layout_alpha)));
					tvApply.setVisibility(View.GONE);
				}else{
					int locationsize = result.getAllPoi().size();
					if (locationsize==0){
						have_code_tv.setVisibility(View.VISIBLE);
						tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip));
						empty_layout.setVisibility(View.VISIBLE);
						empty_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
								R.anim.show_layout_alpha)));
						tvApply.setVisibility(View.GONE);
					}else{
						locationList = new ArrayList<PoiInfo>();
						locationList = result.getAllPoi();
						for(int i =0 ;i< locationsize;i++){
							locationSchoolMap.put(locationList.get(i).uid, locationList.get(i));
							baiduSchoolList.add(new BaiduSchool(locationList.get(i).uid, locationList.get(i).name));
						}
						// The request is queued first, and the search object is destroyed only
						// after that.
						getSchoolAllList();
						mPoiSearch.destroy();
					}
				}
			}
			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				mPoiSearch.destroy();
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

	}
	/**
	 * Builds the school-list panel. The adapter also receives framelayout_three_layout and
	 * in_school_name_tv, which it can use when a row is chosen.
	 */
	private void initTwoLayout() {
		have_code_two_tv = (TextView) findViewById(R.id.have_code_two_tv);
		have_code_two_tv.setText(Html.fromHtml(ResourceUtil.getString(this, R.string.have_code)));
		initRightArrow(have_code_two_tv, true);
		have_code_two_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reuses have_code_tv's listener, so both buttons open the same code-entry screen.
				have_code_tv.performClick();
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		in_school_name_tv = (TextView) findViewById(R.id.in_school_name_tv);
		schoolChooserListViewAdapter = new SchoolChooserListViewAdapter(this, schoolList,
				framelayout_three_layout, in_school_name_tv);
		mListView.setAdapter(schoolChooserListViewAdapter);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		// Hides the list and restarts locating. Because isGetRightLatlng is already false by then,
		// the new fixes only move the location layer and never search again.
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				framelayout_two_layout.setVisibility(View.GONE);
				framelayout_two_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
						R.anim.framelayout_updown_gone)));
				// 返回后重新开始定位
				mLocClient.start();
			}
		});
	}

	/**
	 * Builds the date panel. Its submit button converts the wheel date with getSelectedTime and
	 * passes the result to login.
	 */
	private void initThreeLayout() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		three_submit_iv = (ImageView) findViewById(R.id.three_submit_iv);
		back_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				framelayout_three_layout.setVisibility(View.GONE);
				framelayout_three_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
						R.anim.framelayout_updown_gone)));
			}
		});
		three_submit_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login(getSelectedTime());
			}
		});
		wheelYear = (WheelView) findViewById(R.id.wheelYear);
		wheelMonth = (WheelView) findViewById(R.id.wheelMonth);
		wheelDay = (WheelView) findViewById(R.id.wheelDay);
		wheelYear.setViewAdapter(new ChooserArrayAdapter(this, wheelYear, getYears()));
		wheelMonth.setViewAdapter(new ChooserArrayAdapter(this, wheelMonth, MONTHS));
		// getDays(0, 0) skips the set calls and gives the current month's day count; onChanged
		// rebuilds the list when year or month change.
		wheelDay.setViewAdapter(new ChooserArrayAdapter(this, wheelDay, getDays(0, 0)));
		wheelYear.addChangingListener(this);
		wheelMonth.addChangingListener(this);
		selectedDate = selectedDate == null ? Calendar.getInstance() : selectedDate;
		setWheelSelected(selectedDate);
	}

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are set first to 6 by 12
	 * dp and the arrow sits at the right end of the text.
	 */
	private void initRightArrow(TextView textView, boolean isGreen) {
		Drawable dra = null;
		if (isGreen) {
			dra = ResourceUtil.getDrawable(this, R.drawable.green_right_arrow_drawable);
		} else {
			dra = ResourceUtil.getDrawable(this, R.drawable.step_rightarrow_btn_bg);
		}
		dra.setBounds(0, 0, TenYearsUtil.dp2pxInt(this, 6), TenYearsUtil.dp2pxInt(this, 12));
		textView.setCompoundDrawables(null, null, dra, null);
	}

	/**
	 * Reads the three wheels' raw item texts; month "03" and day "09" parse to 3 and 9 and form
	 * "yyyy-3-9" for the chosen year. This is parsed as midnight in the default time zone and
	 * divided by 1000 to get seconds. If parsing throws, 0 is returned.
	 */
	private long getSelectedTime() {
		int year = Integer.parseInt(((ChooserArrayAdapter) wheelYear.getViewAdapter()).getCurrentItemText());
		int month = Integer.parseInt(((ChooserArrayAdapter) wheelMonth.getViewAdapter()).getCurrentItemText());
		int day = Integer.parseInt(((ChooserArrayAdapter) wheelDay.getViewAdapter()).getCurrentItemText());
		long seconds = 0;
		try {
			SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-M-d");
			Date date = bartDateFormat.parse(year + "-" + month + "-" + day);
			seconds = date.getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/**
	 * Locating is stopped before the map is destroyed. mMapView is then nulled, so a late fix hits
	 * the null check in onReceiveLocation and returns.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// 开启定位
		mLocClient.start();
		super.onRestart();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (!TenYearsUtil.isNetworkAvailable(LocationSchoolActivity.this)) {
				have_code_tv.setVisibility(View.VISIBLE);
				tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip));
				empty_layout.setVisibility(View.VISIBLE);
				empty_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
						R.anim.show_layout_alpha)));
				tvApply.setVisibility(View.GONE);
				mLocClient.stop();
				return;
			}
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				// 使用animateMapStatus移动位置
				mBaiduMap.animateMapStatus(u);
			}
			showRightLatlng(new LatLng(location.getLatitude(), location.getLongitude()));
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * Appends the fix and measures its distance to the previous one, cast to int so 49.9 m becomes
	 * 49. A gap of 30 m stops locating, searches within 10000 m around the newest fix for up to 50
	 * results on page 0, and centres the map there. A gap of 120 m waits for the next fix.
	 */
	private void showRightLatlng(LatLng ll) {
		bdLatLngList.add(ll);
		if (2 <= bdLatLngList.size()) {
			int gap = (int) DistanceUtil.getDistance(bdLatLngList.get(bdLatLngList.size() - 2),
					bdLatLngList.get(bdLatLngList.size() - 1));
			if (50 > gap) {
				if (isGetRightLatlng) {
					isGetRightLatlng = false;
					// 两次定位相距不足50米时视为位置准确，停止定位并搜索附近学校
					mLocClient.stop();
					mPoiSearch.searchNearby(new PoiNearbySearchOption()
							.location(bdLatLngList.get(bdLatLngList.size() - 1))
							.keyword(ResourceUtil.getString(this, R.string.collage)).radius(10000).pageNum(0).pageCapacity(50));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bdLatLngList.get(bdLatLngList.size() - 1));
					// 使用animateMapStatus移动位置
					mBaiduMap.animateMapStatus(u);
				}
			}
		}
	}

	/**
	 * Calendar.MONTH is zero-based, so 1 is added to match the "01" to "12" labels.
	 */
	protected void setWheelSelected(Calendar date) {
		setWheelSelected(wheelYear, date.get(Calendar.YEAR));
		setWheelSelected(wheelMonth, date.get(Calendar.MONTH) + 1);
		setWheelSelected(wheelDay, date.get(Calendar.DATE));
	}

	/**
	 * Selects the first item whose text equals the padded value. If none matches, index 0 stays
	 * selected, which on the year wheel is the current year.
	 */
	private void setWheelSelected(WheelView wheel, int value) {
		ChooserArrayAdapter adapter = ((ChooserArrayAdapter) wheel.getViewAdapter());
		int count = adapter.getItemsCount();
		String fillDigitNum = TenYearsUtil.fillDateTimeNum(value);

		int index = 0;
		for (int i = 0; i < count; i++) {
			if (adapter.getItemText(i).equals(fillDigitNum)) {
				index = i;
				break;
			}
		}
		wheel.setCurrentItem(index);
	}

	protected String[] getYears() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[YEARS_COUNT];
		for (int i = 0; i < YEARS_COUNT; i++) {
			years[i] = String.valueOf(year - i);
		}
		return years;
	}

	/**
	 * With a positive year and month, the calendar is moved to that month before reading its last
	 * day. February of a leap year gives 29 entries, April gives 30.
	 */
	protected String[] getDays(int year, int month) {
		Calendar cal = Calendar.getInstance();
		if (year > 0 && month > 0) {
			// From the first day, so today's 29th to 31st cannot roll a shorter month into the next.
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
		}
		int maxDate = cal.getActualMaximum(Calendar.DATE);
		String[] days = new String[maxDate];
		for (int i = 1; i <= maxDate; i++) {
			days[i - 1] = TenYearsUtil.fillDateTimeNum(i);
		}
		return days;
	}

	/**
	 * Keeps its own WheelView, so the styling code can tell whether it is drawing the year, month
	 * or day wheel.
	 */
	protected class ChooserArrayAdapter extends ArrayWheelAdapter<String> {

		private WheelView wheelView;

		public ChooserArrayAdapter(Context context, WheelView wv, String[] items) {
			super(context, items);
			wheelView = wv;
		}

		@SuppressLint("RtlHardcoded")
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextColor(0xff6a6a6a);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
			view.setTypeface(null, Typeface.NORMAL);
			view.setHeight(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 32f));
			if (wheelView == wheelYear) {
				view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 10), 0, 0, 0);
				view.setGravity(Gravity.CENTER_VERTICAL);
			} else if (wheelView == wheelMonth) {
				view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 15), 0, 0, 0);
			} else if (wheelView == wheelDay) {
				view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 25), 0, 0, 0);
				view.setGravity(Gravity.CENTER_VERTICAL);
			}
		}

		@Override
		public void configureTextView(int index, TextView view) {
			super.configureTextView(index, view);
			if (index == wheelView.getCurrentItem()) {
				view.setTextColor(ResourceUtil.getColor(LocationSchoolActivity.this, R.color.main_green));
				if (wheelView == wheelYear) {
					view.setText(view.getText().toString().replaceAll(ResourceUtil.getString(context, R.string.year), "") + ResourceUtil.getString(context, R.string.year));
					view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 35), 0, 0, 0);
					view.setGravity(Gravity.CENTER_VERTICAL);
				} else if (wheelView == wheelMonth) {
					view.setText(view.getText().toString().replaceAll(ResourceUtil.getString(context, R.string.month), "") + ResourceUtil.getString(context, R.string.month));
					view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 15), 0, 0, 0);
				} else if (wheelView == wheelDay) {
					view.setText(view.getText().toString().replaceAll(ResourceUtil.getString(context, R.string.day), "") + ResourceUtil.getString(context, R.string.day));
					view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 20), 0, 0, 0);
					view.setGravity(Gravity.CENTER_VERTICAL);
				}
			} else {
				view.setTextColor(0xff6a6a6a);
				if (wheelView == wheelYear) {
					view.setText(view.getText().toString().replaceAll(ResourceUtil.getString(context, R.string.year), ""));
					view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 40), 0, 0, 0);
					view.setGravity(Gravity.CENTER_VERTICAL);
				} else if (wheelView == wheelMonth) {
					view.setText(view.getText().toString().replaceAll(ResourceUtil.getString(context, R.string.month), ""));
					view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 15), 0, 0, 0);
				} else if (wheelView == wheelDay) {
					view.setText(view.getText().toString().replaceAll(ResourceUtil.getString(context, R.string.day), ""));
					view.setPadding(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 25), 0, 0, 0);
					view.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		}

		/**
		 * Returns the adapter's item text, not the styled view text, so getSelectedTime and
		 * onChanged can parse it as a number.
		 */
		public String getCurrentItemText() {
			return getItemText(wheelView.getCurrentItem()).toString();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		ChooserArrayAdapter yearAdapter = ((ChooserArrayAdapter) wheelYear.getViewAdapter());
		ChooserArrayAdapter monthAdapter = ((ChooserArrayAdapter) wheelMonth.getViewAdapter());
		ChooserArrayAdapter dayAdapter = ((ChooserArrayAdapter) wheelDay.getViewAdapter());

		int currentDayPosition = wheelDay.getCurrentItem();
		int year = Integer.parseInt(yearAdapter.getCurrentItemText());
		int month = Integer.parseInt(monthAdapter.getCurrentItemText());
		String[] newDays = getDays(year, month);

		int length = newDays.length;
		if (length != dayAdapter.getItemsCount()) {
			currentDayPosition = currentDayPosition >= length ? length - 1 : currentDayPosition;
			wheelDay.setViewAdapter(new ChooserArrayAdapter(this, wheelDay, newDays));
			wheelDay.setCurrentItem(currentDayPosition, true);
		}
	}
	/**
	 * Sends baiduSchoolList as a JSON string through SchoolListAction, with the action's own error
	 * display turned off; the reply arrives in onSuccess or onFail.
	 */
	private void getSchoolAllList() {
		SchoolListAction action = new SchoolListAction(this, this, this);
		action.setShowErrorInfo(false);
		StringRequest request = action.execute(JSON.toJSONString(baiduSchoolList));
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i); // 返回键改为回到桌面
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * When the preselected school was confirmed through ok_iv since the list was last opened, ok_tag
	 * keeps that school. Otherwise the school chosen in the list adapter is used.
	 */
	private void login(long timeSeconds) {
		if (!ok_tag) {
			resultSchool = schoolChooserListViewAdapter.getResultSchool();
		}
		in_school_name_tv.setText(MessageFormat.format(ResourceUtil.getString(LocationSchoolActivity.this, R.string.in_school_title), resultSchool.getSchoolname()));
		
		LoginAction loginAction = new LoginAction(this, this, this);
		loginAction.setShowErrorInfo(false);
		// Uses the wechatUser fields, the school id and the date in seconds, together with the
		// device id and the application's push id.
		StringRequest request = loginAction.execute(wechatUser.getUid(), String.valueOf(resultSchool.getId()), wechatUser.getName(), String.valueOf(timeSeconds), "2", telephonyManager.getDeviceId(), wechatUser.getHeadUrl(), null,ThingsApplication.getInstance().getPushId(),null);
		TenYearsUtil.addRequest(this, request);
	}

	@Override
	public void onFail(AbstractAction action, int errorCode) {
		if (action instanceof SchoolLocationListAction) {
			tvEmptyStr.setText(ResourceUtil.getString(this, R.string.school_empty_tip));
			empty_layout.setVisibility(View.VISIBLE);
			tvApply.setVisibility(View.GONE);
		}else if (action instanceof SchoolListAction) {
			ToastUtil.showBottomToast(this, R.string.server_error);
		} else if (action instanceof LoginAction) {
			ToastUtil.showBottomToast(this, R.string.server_error);
		} 
	}

	@Override
	public void onSuccess(AbstractAction action, BaseResponse response) {
		if (action instanceof SchoolListAction) {
			tvLocationTip.setVisibility(View.GONE);
			schoolList.clear();
			schoolList.addAll((List<School>) response.getData());
			schoolChooserListViewAdapter.notifyDataSetChanged();

			if (null == schoolList || 0 == schoolList.size()) {
				mLocClient.stop();
				have_code_tv.setVisibility(View.VISIBLE);
				// An empty reply uses a different tip and is the one empty case that shows the
				// apply link.
				tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip_other));
				empty_layout.setVisibility(View.VISIBLE);
				empty_layout.startAnimation((AnimationUtils.loadAnimation(LocationSchoolActivity.this,
						R.anim.show_layout_alpha)));
				tvApply.setVisibility(View.VISIBLE);
			}else {
				empty_layout.setVisibility(View.GONE);
				int size = schoolList.size();
				for (int i = 0; i < size; i++) {
					// Each school's baiduid is used directly to look up its POI in
					// locationSchoolMap. The loop fills addresses for every school, while the
					// firstTag branch acts only on the first.
					schoolList.get(i).setAddress(locationSchoolMap.get(schoolList.get(i).getBaiduid()).address);
					if (firstTag) {
						// 停止定位
						mLocClient.stop();
						location_school_layout.setVisibility(View.VISIBLE);// 底布局
						resultSchool = schoolList.get(i);
						school_name_tv.setText(resultSchool.getSchoolname());
						school_address_tv.setText(resultSchool.getAddress());// 默认显示学校的地址
						firstTag = false;
						initOverlay(locationSchoolMap.get(schoolList.get(i).getBaiduid()));
					}
				}
			}
		} else if (action instanceof LoginAction){
			ThingsApplication.getInstance().setUser((User) response.getData());
			preferenced = getSharedPreferences("ThingPerference", MODE_PRIVATE);
			// commit writes synchronously, so the saved uid is on disk before MainActivity starts.
			preferenced.edit().putString("UnionId", wechatUser.getUid()).commit();
			MainActivity.startActivity(this);
			finish();
		}
	}

	/**
	 * Places the bd icon at the POI's position with z-index 7. Any Throwable is caught and
	 * dropped, so a failure just leaves no marker.
	 */
	private void initOverlay(PoiInfo pinfo) {
		try {
			MarkerOptions ooA = new MarkerOptions().position(new LatLng(pinfo.location.latitude, pinfo.location.longitude)).icon(bd).zIndex(7)
					.perspective(true);
			mBaiduMap.addOverlay(ooA);
		} catch (Throwable e) {
		}
	}

	@Override
	public void finish() {
		super.finish();
		isActivityFinish = true;
	}
}
