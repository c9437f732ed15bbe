/*
 * Locates the device with the Baidu location client, which delivers a fix every second, and waits
 * until two consecutive fixes are less than 50 m apart. It then runs one nearby POI keyword search
 * within 10 km and sends each result's uid and name to the server. The server returns matching
 * schools, and the first of them is shown with its address and a map marker. The user either
 * confirms that school with the ok icon or picks another from a sliding list panel, then chooses a
 * birth date on three wheels and submits. The login request carries the school id, the date in
 * epoch seconds and the WeChat user data; on success the user is stored and the school home screen
 * opens. State shared across callbacks decides which school is submitted, and location is stopped
 * and restarted as panels open and close and as the activity pauses and restarts.
 */
package me.tenyears.things;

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

import me.tenyears.things.activity.BaseThingsActivity;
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
 * Serves as the change listener for the year and month wheels and as the success and fail listener
 * for every server action it starts; onSuccess and onFail tell the callers apart by the action's
 * class.
 */
public class LocationSchoolActivity extends BaseThingsActivity implements OnWheelChangedListener, AbstractAction.OnSuccessListener, AbstractAction.OnFailListener{
	/**
	 * Panel holding the birthday wheels and submit button; it is also handed to the list adapter.
	 */
	private RelativeLayout framelayout_three_layout;
	private ImageView three_submit_iv;
	private ImageView ok_iv;
	private ImageView back_btn, back_iv;
	private LinearLayout framelayout_two_layout;
	/**
	 * The adapter holds this same list instance, so results are cleared and refilled in place;
	 * replacing the reference would leave the adapter showing stale data.
	 */
	private List<School> schoolList;
	private SchoolChooserListViewAdapter schoolChooserListViewAdapter;
	private ListView mListView;
	private TextView choise_school_tv;
	private LinearLayout location_school_layout;
	private Calendar selectedDate;
	private WeChatUser wechatUser;
	private TextView in_school_name_tv, have_code_tv;
	private RelativeLayout empty_layout;
	private TextView school_name_tv, tvApply, tvEmptyStr, school_address_tv, have_code_two_tv;
	private TelephonyManager telephonyManager;
	/**
	 * Set to the first server school in onSuccess; login replaces it with the adapter's choice
	 * unless the ok icon was used.
	 */
	private School resultSchool;
	private SharedPreferences preferences;
	/**
	 * Stopped when the list panel opens, on pause, on destroy, once a stable fix is found and when
	 * schools arrive; started again on restart and when the list panel is closed.
	 */
	LocationClient mLocClient;
	
	private List<PoiInfo> locationList;
	private List<BaiduSchool> baiduSchoolList;
	/**
	 * Keyed by POI uid, so the baiduid of each school returned by the server can be mapped back to
	 * its Baidu address and location.
	 */
	private HashMap<String, PoiInfo> locationSchoolMap;
	/**
	 * One-shot guard: the nearby search runs only once, even if more fixes arrive before the
	 * client has stopped.
	 */
	private boolean isGetRightLatlng = true;
	/**
     * 存放每次定位得到的坐标
     */
	private List<LatLng> bdLatLngList;
	/**
     * 当前的经纬度
     */
    double nowLat, nowLon;
    
    /**
     * Read in login: when true, the located resultSchool is kept; when false, the list adapter's
     * choice replaces it.
     */
    private Boolean ok_tag = false;  //用户是否点击了那个ok图标
    /**
     * 学校标注图标
     */
    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_location);
    
    /**
     * Only the first school of the first non-empty server response becomes resultSchool and gets a
     * map marker.
     */
    private Boolean firstTag = true;
    
    /**
     * 年、月、日三个滚轮
     */
    protected WheelView wheelYear, wheelMonth, wheelDay;

	/**
	 * 选取最近多少年
	 */
	protected static final int YEARS_COUNT = 80;
	
	/**
	 * Wheel positions are matched by exact text, so these strings must equal what fillDateTimeNum
	 * gives for 1 to 12, or setWheelSelected falls back to position 0.
	 */
	protected static final String[] MONTHS = new String[] {
			"01","02", "03","04","05", "06", "07","08","09","10","11", "12" };

    // 定位相关
    MapView mMapView;
    /**
     * 百度地图
     */
    BaiduMap mBaiduMap;
    /**
     * Only the first fix recenters the map; later fixes just move the location dot.
     */
    boolean isFirstLoc = true; // 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    public MyLocationListenner myListener = new MyLocationListenner();
    
    /**
     * 检索周围POI
     */
    private PoiSearch mPoiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_school);
		// Used only in login, for the device id.
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//获取微信的用户信息
		wechatUser = (WeChatUser) getIntent().getSerializableExtra("WechatAccount");
		// The collections must exist before the init methods run: initTwoLayout hands schoolList
		// to the adapter, and the location client started in initOneLayout feeds bdLatLngList.
		locationSchoolMap = new HashMap<String, PoiInfo>();
		baiduSchoolList = new ArrayList<LocationSchoolActivity.BaiduSchool>();
		schoolList = new ArrayList<School>();
		bdLatLngList = new ArrayList<LatLng>();
		// Order matters: initTwoLayout passes framelayout_three_layout, found here, to the
		// adapter.
		initOneLayout();
		initTwoLayout();
		initThreeLayout();
	}

	/**
	 * 初始化第1个布局：定位地图和学校信息
	 */
	private void initOneLayout() {
		have_code_tv = (TextView) findViewById(R.id.have_code_tv);
		// Parsed as HTML, so the string resource may carry markup.
		have_code_tv.setText(Html.fromHtml(ResourceUtil.getString(this, R.string.have_code)));
		have_code_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnterCodeActivity.startActivity(LocationSchoolActivity.this, wechatUser);
			}
		});
		initRightArrow(have_code_tv, true);
		
		tvApply = (TextView) findViewById(R.id.tvApply);
		// The mail address is wrapped in <u> so it shows underlined after the apply text.
		tvApply.setText(Html.fromHtml(ResourceUtil.getString(LocationSchoolActivity.this, R.string.apply) + "<u>" + ResourceUtil.getString(this,
				R.string.mail) + "</u>"));
		tvEmptyStr = (TextView) findViewById(R.id.tvEmptyStr);
		//点击发邮件申请
		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent email = new Intent(android.content.Intent.ACTION_SEND);
			    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ResourceUtil.getString(LocationSchoolActivity.this, R.string.mail)});
			    email.setType("application/octet-stream");
			    // setType replaces the type set on the line above, so only this value goes out
			    // with the intent.
			    email.setType("plain/text");
			    startActivity(Intent.createChooser(email, ResourceUtil.getString(LocationSchoolActivity.this, R.string.choose_app)));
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
		// Shows the birthday panel and sets ok_tag, so that login submits the school shown on the
		// map rather than a list choice.
		ok_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				framelayout_three_layout.setVisibility(View.VISIBLE);
				framelayout_three_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, 
				        R.anim.framelayout_downup_show));
				ok_tag = true;
				// The school name is passed to MessageFormat as argument 0 of the title pattern.
				in_school_name_tv.setText(MessageFormat.format(ResourceUtil.getString(LocationSchoolActivity.this, R.string.in_school_title), resultSchool.getSchoolname()));
			}
		});
		
		location_school_layout = (LinearLayout) findViewById(R.id.location_school_layout);
		// Opens the school list and stops location so no new fixes arrive while the user chooses;
		// back_btn starts it again.
		choise_school_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				framelayout_two_layout.setVisibility(View.VISIBLE);
				framelayout_two_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, 
				        R.anim.framelayout_downup_show));
				//停止定位
				mLocClient.stop();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		//地图级别变为 16 级
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
        // 配置定位图层
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        // Every fix is delivered to myListener.onReceiveLocation.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        //打开gps
        option.setOpenGps(true); 
        //设置坐标类型
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, which gives showRightLatlng consecutive fixes to compare.
        option.setScanSpan(1000);
        //屏蔽地图上面的+和-号
        mMapView.removeViewAt(1);
		// Looks for the first ZoomControls child left after the removal above and hides it; the
		// code expects such a child to be there.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for(int i = 0; i < childCount; i++){
		    View child = mMapView.getChildAt(i);
		    if(child instanceof ZoomControls){
		        zoom = child;
		        break;
		    }
		}
		zoom.setVisibility(View.GONE);
		mMapView.showScaleControl(false);
        // The options are applied before start, so the first fix already uses GPS and bd09ll
        // coordinates.
        mLocClient.setLocOption(option);
        mLocClient.start();
		
		//初始化检索的方法
		mPoiSearch = PoiSearch.newInstance();
		// On an error or an empty result it shows the empty layout with school_empty_tip and hides
		// the apply link; otherwise it records each POI and asks the server which of them are
		// known schools.
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				if (result == null
					    || result.error != SearchResult.ERRORNO.NO_ERROR) {
					have_code_tv.setVisibility(View.VISIBLE);
					tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip));
					//显示学校空布局
					empty_layout.setVisibility(View.VISIBLE);
					empty_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, R.anim.show_layout_alpha));
					//隐藏学校添加
					tvApply.setVisibility(View.GONE);
				    return;
				} 
				int size = result.getAllPoi().size();
				if (size == 0) {
					have_code_tv.setVisibility(View.VISIBLE);
					tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, R.string.school_empty_tip));
					//显示学校空布局
					empty_layout.setVisibility(View.VISIBLE);
					empty_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, R.anim.show_layout_alpha));
					//隐藏学校添加
					tvApply.setVisibility(View.GONE);
					return;
				}
				// The new list is discarded at once; the result's own list is used.
				locationList = new ArrayList<PoiInfo>();
				locationList = result.getAllPoi();
				// If a uid repeats, the map keeps the last POI for it, but baiduSchoolList gets
				// one entry per POI, so the server sees the uid twice.
				for (int i = 0; i < size; i++) {
					locationSchoolMap.put(locationList.get(i).uid, locationList.get(i));
					baiduSchoolList.add(new BaiduSchool(locationList.get(i).uid, locationList.get(i).name));
				}
				getSchoolAllList();
				/**
				 * 销毁检索实例
				 */
				mPoiSearch.destroy();
			}
			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				/**
				 * 销毁检索实例
				 */
				mPoiSearch.destroy();
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	//发给服务器查询对应学校的百度POI信息
	public static class BaiduSchool implements Serializable {
		private static final long serialVersionUID = 5941315644305063853L;
		
		private String id;
		private String name;

		public BaiduSchool(String id, String name) {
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
	 * 初始化第2个隐藏滚动布局
	 */
	private void initTwoLayout() {
		have_code_two_tv = (TextView) findViewById(R.id.have_code_two_tv);
		have_code_two_tv.setText(Html.fromHtml(ResourceUtil.getString(this, R.string.have_code)));
		initRightArrow(have_code_two_tv, true);
		have_code_two_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to have_code_tv, so both links open EnterCodeActivity with the same
				// WeChat user.
				have_code_tv.performClick();
			}
		});
		
		mListView = (ListView) findViewById(R.id.listview);
		in_school_name_tv = (TextView) findViewById(R.id.in_school_name_tv);
		// The adapter gets the list, the birthday panel and its title view, so a list choice can
		// lead into the same birthday step.
		schoolChooserListViewAdapter = new SchoolChooserListViewAdapter(LocationSchoolActivity.this, schoolList, framelayout_three_layout, in_school_name_tv);
		mListView.setAdapter(schoolChooserListViewAdapter);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting location after the search has run only updates the location dot,
				// because isGetRightLatlng is already false.
				framelayout_two_layout.setVisibility(View.GONE);
				framelayout_two_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, 
				        R.anim.framelayout_updown_gone));
				//开始定位
				mLocClient.start();
			}
		});
	}
	
	/**
	 * 初始化第3个滚动布局,并且添加UI监听
	 */
	private void initThreeLayout() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		three_submit_iv = (ImageView) findViewById(R.id.three_submit_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing ok_tag makes the next submit use the adapter's school instead of the
				// located one.
				framelayout_three_layout.setVisibility(View.GONE);
				framelayout_three_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, 
				        R.anim.framelayout_updown_gone));
				ok_tag = false;
			}
		});
		three_submit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The birthday is passed to login in epoch seconds.
				login(getSelectedTime());
			}
		});
		wheelYear = (WheelView) findViewById(R.id.wheelYear);
		wheelMonth = (WheelView) findViewById(R.id.wheelMonth);
		wheelDay = (WheelView) findViewById(R.id.wheelDay);
		
		ChooserArrayAdapter yearsAdapter = new ChooserArrayAdapter(this, wheelYear, getYears());
		wheelYear.setViewAdapter(yearsAdapter);
		
		ChooserArrayAdapter monthAdapter = new ChooserArrayAdapter(this, wheelMonth, MONTHS);
		wheelMonth.setViewAdapter(monthAdapter);
		
		// getDays(0, 0) gives the day count of the current month until a year or month is chosen.
		ChooserArrayAdapter daysAdapter = new ChooserArrayAdapter(this, wheelDay, getDays(0, 0));
		wheelDay.setViewAdapter(daysAdapter);
		
		// Only year and month changes can alter the number of days, so the day wheel has no
		// listener.
		wheelYear.addChangingListener(this);
		wheelMonth.addChangingListener(this);
		
		// Nothing in this class sets selectedDate before this point, so the wheels open on today's
		// date.
		selectedDate = selectedDate == null ? Calendar.getInstance() : selectedDate;
		this.setWheelSelected(selectedDate);
	}

	private void initRightArrow(TextView textView, boolean hasGreenRightArrow) {
		Drawable rightArrow = hasGreenRightArrow ? ResourceUtil.getDrawable(this, R.drawable.green_right_arrow_drawable) : ResourceUtil.getDrawable(
				this, R.drawable.step_rightarrow_btn_bg);
		// setCompoundDrawables uses the drawable's own bounds, so a 6 by 12 dp size is set first;
		// without bounds the arrow would not be drawn.
		rightArrow.setBounds(0, 0, TenYearsUtil.dp2pxInt(this, 6), TenYearsUtil.dp2pxInt(this, 12));
		textView.setCompoundDrawables(null, null, rightArrow, null);
	}

	/**
	 * Reads the adapters' item text, not the displayed text that carries unit suffixes, so
	 * parseInt sees plain digits; for example 1995, 3 and 7 become "19950307", which is parsed at
	 * local midnight. A parse failure returns 0.
	 */
	private long getSelectedTime() {
		int year = Integer.parseInt(((ChooserArrayAdapter) wheelYear.getViewAdapter()).getCurrentItemText());
		int month = Integer.parseInt(((ChooserArrayAdapter) wheelMonth.getViewAdapter()).getCurrentItemText());
		int day = Integer.parseInt(((ChooserArrayAdapter) wheelDay.getViewAdapter()).getCurrentItemText());
		long time = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"); 
			// Pads month and day to two digits to fit the yyyyMMdd pattern.
			Date date = formatter.parse(String.valueOf(year) + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day);
			// Milliseconds divided by 1000 give the seconds value sent to the server.
			time = date.getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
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
        // The map view is paused along with the activity, and location updates stop while it is
        // not in the foreground.
        mMapView.onPause();
        //退出时停止监听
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
    	//重新定位
    	mLocClient.start(); 
    	super.onRestart();
    }
    
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null mMapView means onDestroy has run, so the fix is dropped.
            if (location == null || mMapView == null){
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())//定位精度
                    .direction(100).latitude(location.getLatitude())//纬线
                    .longitude(location.getLongitude()).build();//经线
            mBaiduMap.setMyLocationData(locData);
            
            // Each fix, the first included, then goes to showRightLatlng for the stability check.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            //判断定位是否稳定
            showRightLatlng(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    
    /**
     * 连续两次定位相距小于50米时认为位置可靠，检索附近学校
     */
    private void showRightLatlng(LatLng latLng) {
		// Every fix is appended, so the last two entries are always the two most recent fixes.
		bdLatLngList.add(latLng);
		if (2 <= bdLatLngList.size()) {
			double distance = DistanceUtil.getDistance(bdLatLngList.get(bdLatLngList.size() - 2), bdLatLngList.get(bdLatLngList.size() - 1));
			// The distance is truncated before the test: 50.9 m becomes 50 and waits for another
			// fix, while 49.9 m becomes 49 and passes.
			if (50 <= (int) distance) {
				return;
			}
			// Location stops, and a search for the keyword runs around the newest fix within 10
			// km, returning at most 50 results from page 0.
			if (isGetRightLatlng) {
				isGetRightLatlng = false;
				//停止定位
				mLocClient.stop();
				// 检索附近学校
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(bdLatLngList.get(bdLatLngList.size() - 1))
						.keyword(ResourceUtil.getString(LocationSchoolActivity.this, R.string.collage)).radius(10000).pageNum(0).pageCapacity(50));
				// 地图设置中心点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bdLatLngList.get(bdLatLngList.size() - 1));
				mBaiduMap.animateMapStatus(u);
			}
		}
	}
    
	/**
	 * 设置年月日滚轮
	 * 
	 * @param date
	 */
	protected void setWheelSelected(Calendar date) {
		// Calendar.MONTH counts from 0, so 1 is added to match the "01" to "12" items.
		setWheelSelected(wheelYear, date.get(Calendar.YEAR));
		setWheelSelected(wheelMonth, date.get(Calendar.MONTH) + 1);
		setWheelSelected(wheelDay, date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Scans the items for the text fillDateTimeNum gives for the value; when nothing matches,
	 * position 0 is selected.
	 */
	private void setWheelSelected(WheelView wheelView, int value) {
		ChooserArrayAdapter cwvAdapter = ((ChooserArrayAdapter) wheelView.getViewAdapter());
		int count = cwvAdapter.getItemsCount();
		String valueText = TenYearsUtil.fillDateTimeNum(value);
		int position = 0;
		for (int index = 0; index < count; index++) {
			if (cwvAdapter.getItemText(index).equals(valueText)) {
				position = index;
				break;
			}
		}
		wheelView.setCurrentItem(position);
	}

	/**
	 * Index 0 is the current year and the list counts down, so the last of the 80 entries is 79
	 * years earlier.
	 */
	protected String[] getYears() {
		int c_year = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[YEARS_COUNT];
		for (int i = 0; i < YEARS_COUNT; i++) {
			years[i] = String.valueOf(c_year - i);
		}
		return years;
	}

	protected String[] getDays(int selYear, int selMonth) {
		Calendar tmpDateCal = Calendar.getInstance();
		if (selYear > 0 && selMonth > 0) {
			// The day is set to 1 before year and month so that, for example, on the 31st,
			// switching to a 30-day month cannot roll the calendar into the next month.
			tmpDateCal.set(Calendar.DAY_OF_MONTH, 1);
			tmpDateCal.set(Calendar.YEAR, selYear);
			tmpDateCal.set(Calendar.MONTH, selMonth - 1);
		}
		// A leap-year February gives 29, so the items run "01" to "29" as padded by
		// fillDateTimeNum.
		int days = tmpDateCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days_s = new String[days];
		for (int i = 1; i <= days; i++) {
			days_s[i - 1] = TenYearsUtil.fillDateTimeNum(i);
		}
		return days_s;
	}

	/**
	 * 年、月变化时刷新日滚轮
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		ChooserArrayAdapter years = ((ChooserArrayAdapter) wheelYear.getViewAdapter());
		ChooserArrayAdapter months = ((ChooserArrayAdapter) wheelMonth.getViewAdapter());
		ChooserArrayAdapter days = ((ChooserArrayAdapter) wheelDay.getViewAdapter());
		int dayIndex = wheelDay.getCurrentItem();
		int selectedYear = Integer.parseInt(years.getCurrentItemText());
		int selectedMonth = Integer.parseInt(months.getCurrentItemText());

		String[] newDays = getDays(selectedYear, selectedMonth);
		int newItems = newDays.length;
		int cItems = days.getItemsCount();
		// The day adapter is rebuilt only when the month length changes.
		if (newItems != cItems) {
			// Clamps the day: with day 31 (index 30) selected, moving to a 30-day month selects
			// index 29.
			dayIndex = dayIndex >= newItems ? newItems - 1 : dayIndex;
			wheelDay.setViewAdapter(new ChooserArrayAdapter(this, wheelDay, newDays));
			wheelDay.setCurrentItem(dayIndex, true);
		}
	}

	/**
	 * 设置滚轮内容的适配器
	 */
	protected class ChooserArrayAdapter extends ArrayWheelAdapter<String> {
		private WheelView wheelView;

		public ChooserArrayAdapter(Context context, WheelView wheelView, String[] items) {
			super(context, items);
			this.wheelView = wheelView;
		}

		@SuppressLint("RtlHardcoded")
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Base style for every item; the indexed overload below then adjusts the current item.
			view.setTextColor(0xFF6A6A6A);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
			view.setTypeface(null, Typeface.NORMAL);
			view.setHeight(TenYearsUtil.dp2pxInt(LocationSchoolActivity.this, 32));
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
					// The unit is stripped before it is appended, so a reused view never shows it
					// twice; replaceAll treats the unit string as a regular expression.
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
				view.setTextColor(0xFF6A6A6A);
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
		 * Returns the adapter's item text, so the unit suffix added to the views never reaches the
		 * callers' parseInt.
		 */
		public String getCurrentItemText() {
			return getItemText(wheelView.getCurrentItem()).toString();
		}

	}
	
	/**
	 * 去服务器拿到对应的学校信息
	 */
	private void getSchoolAllList() {
		// This activity is both the success and the fail listener, so the reply lands in onSuccess
		// or onFail.
		SchoolListAction schoolListAction = new SchoolListAction(this, this, this);
		schoolListAction.setShowErrorInfo(false);
		// The body is a JSON array of {id, name} objects, one per recorded POI.
		StringRequest schoolListRequest = schoolListAction.execute(JSON.toJSONString(baiduSchoolList));
		TenYearsUtil.addRequest(this, schoolListRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen and consumes the key instead of finishing, so the activity is
		// not destroyed by Back; repeated key events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 提交学校和生日登录
	 */
	private void login(long birthday) {
		// The list adapter's choice wins unless the ok icon was used and not cancelled.
		if (!ok_tag) {
			resultSchool = schoolChooserListViewAdapter.getResultSchool();
		}
		in_school_name_tv.setText(MessageFormat.format(ResourceUtil.getString(this, R.string.in_school_title), resultSchool.getSchoolname()));
		LoginAction loginAction = new LoginAction(this, this, this);
		loginAction.setShowErrorInfo(false);
		// Sends the WeChat uid, name and head image URL, the school id, the birthday in seconds,
		// the device id and the push id; the constant and the null slots are passed as they are.
		StringRequest loginRequest = loginAction.execute(wechatUser.getUid(), String.valueOf(resultSchool.getId()), wechatUser.getName(), 
			String.valueOf(birthday), "2", telephonyManager.getDeviceId(), wechatUser.getHeadUrl(), null, ThingsApplication.getInstance().getPushId(), null);
		TenYearsUtil.addRequest(this, loginRequest);
	}
	
	@Override
	public void onFail(AbstractAction action, int statusCode) {
		// Errors are hidden by setShowErrorInfo(false) on both requests, so this method gives the
		// only feedback.
		if (action instanceof SchoolLocationListAction) {
			tvEmptyStr.setText(ResourceUtil.getString(this, R.string.school_empty_tip));
			empty_layout.setVisibility(View.VISIBLE);
			tvApply.setVisibility(View.GONE);
		} else if (action instanceof SchoolListAction) {
			ToastUtil.showBottomToast(this, R.string.server_error);
		} else if (action instanceof LoginAction) {
			ToastUtil.showBottomToast(this, R.string.server_error);
		}
	}
	
	@Override
	public void onSuccess(AbstractAction action, BaseResponse baseResponse) {
		if (action instanceof SchoolListAction) {
			// Cleared and refilled in place; see the field note on why the reference is kept.
			schoolList.clear();
			schoolList.addAll((List<School>)baseResponse.getData());
			schoolChooserListViewAdapter.notifyDataSetChanged();
			//判断是否有学校数据
			if (null == schoolList || 0 == schoolList.size()) {
				//停止百度定位（停止全部定位）
				mLocClient.stop();
				// Unlike the empty-POI case, this path shows the apply link, with
				// school_empty_tip_other as the tip.
				have_code_tv.setVisibility(View.VISIBLE);
				tvEmptyStr.setText(ResourceUtil.getString(LocationSchoolActivity.this, 
					R.string.school_empty_tip_other));
				//显示学校空布局
				empty_layout.setVisibility(View.VISIBLE);
				empty_layout.startAnimation(AnimationUtils.loadAnimation(LocationSchoolActivity.this, 
				        R.anim.show_layout_alpha));
				//显示学校添加
				tvApply.setVisibility(View.VISIBLE);
			} else {
				/**
				 * 第一个学校作为定位到的学校，并为每个学校补上百度的地址
				 */
				empty_layout.setVisibility(View.GONE);
				int size = schoolList.size();
				for (int i = 0; i < size; i++) {
					// Expects each returned baiduid to be one of the uids that were sent, since
					// the POI record supplies the address.
					schoolList.get(i).setAddress(locationSchoolMap.get(schoolList.get(i).getBaiduid()).address);
					// firstTag makes only the first school fill the card and place a marker.
					if (firstTag) {
						//停止定位
						mLocClient.stop();
						location_school_layout.setVisibility(View.VISIBLE);
						resultSchool = schoolList.get(i);
						school_name_tv.setText(resultSchool.getSchoolname());
						school_address_tv.setText(resultSchool.getAddress());
						firstTag = false;
						//在地图上标注学校
						initOverlay(locationSchoolMap.get(schoolList.get(i).getBaiduid()));
					}
				}
			}
		} else if (action instanceof LoginAction) {
			ThingsApplication.getInstance().setUser((User) baseResponse.getData());
			// commit writes the UnionId synchronously before the home screen opens.
			preferences = getSharedPreferences("ThingPerference", MODE_PRIVATE);
			preferences.edit().putString("UnionId", wechatUser.getUid()).commit();
			//微信登入成功
			SchoolHomeActivity.startActivity(LocationSchoolActivity.this);
			// Finishing removes this screen, so Back from the home screen does not return here.
			finish();
		}
	}
	
	/**
	 * 构建postion图标
	 * 
	 * @param pinfo
	 */
	private void initOverlay(PoiInfo pinfo) {
		// Places marker icon bd at the POI's coordinates with zIndex 7.
		MarkerOptions oo = new MarkerOptions()
				.position(new LatLng(pinfo.location.latitude, pinfo.location.longitude)).icon(bd).zIndex(7).perspective(true);
		mBaiduMap.addOverlay(oo);
	}

}
