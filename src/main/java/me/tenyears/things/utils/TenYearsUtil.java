/*
 * Static helpers for an Android app: a lazily built Volley request queue, dp/px conversion, screen
 * and view measurements, string and date formatting, MD5 hashing, update checks, reflective
 * property copying and a click throttle. Several results are cached in static fields on first use
 * and never refreshed, so the first caller's Activity or Context decides them. The single static
 * Handler is what initStatusBarHeight, postInHandler and postDelayedInHandler share; the status
 * bar height is written from a posted runnable, so it is only readable after that runnable has
 * run.
 */
package me.tenyears.things.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import me.tenyears.things.R;

public class TenYearsUtil {

	/**
	 * Time of the last click that isFastClick accepted; rejected clicks leave it unchanged.
	 */
	private static long lastClickTime;
	private static RequestQueue requestQueue;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * posted runnables run on that thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * Null means not yet queried; the boxed type tells that state apart from a real false.
	 */
	private static Boolean supportsOpenGLES2 = null;
	/**
	 * Zero means not yet measured. Once set, it is never refreshed, for example after a rotation.
	 */
	private static int screenWidth;
	private static int statusBarHeight;

	/**
	 * 加请求队列
	 * 
	 * @param context
	 * @param request
	 */
	public static void addRequest(Context context, Request<?> request) {
		// The queue is built once from whichever Context arrives first and is then reused by every
		// later call.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(request);
	}

	/**
	 * 将dp转换为px
	 * 
	 * @return
	 */
	public static int dp2pxInt(Context context, float dpValue) {
		// 获得手机分辨率的密度
		final float scale = context.getResources().getDisplayMetrics().density;
		// The result is rounded up. For example, 3dp at density 1.5 gives 4.5, which becomes 5;
		// 10dp at 1.5 gives exactly 15, which stays 15.
		float px = dpValue * scale;
		int pxInt = (int) px;
		if (px != pxInt) {
			pxInt += 1;
		}
		return pxInt;
	}
	
	/**
	 * 将px值转换为dp值
	 * 
	 * @return
	 */
	public static int px2dpInt(Context context, float pxValue) {
		// 获得手机分辨率的密度
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounded up the same way as dp2pxInt. For example, 5px at density 2 gives 2.5, which
		// becomes 3.
		float dp = pxValue / scale;
		int dpInt = (int) dp;
		if (dp != dpInt) {
			dpInt += 1;
		}
		return dpInt;
	}
	
	/**
	 * 获取ListView上的真实adapter
	 * <p>
	 * 如果当前adapter是HeaderViewListAdapter，则返回被WrappedAdapter
	 * </p>
	 * 
	 * @param lv ListView
	 * @return
	 */
	public static ListAdapter getListRealAdapter(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// Headers or footers added to a ListView make it wrap the adapter; unwrapping gives the
		// adapter the caller set. A plain adapter or null is returned as is.
		if (adapter != null && adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		return adapter;
	}
	
	/**
	 * The measurement is deferred to the global Handler. Until it runs, getStatusBarHeight returns
	 * 0, and while the stored value is still 0, each call posts another measurement.
	 */
	public static void initStatusBarHeight(final Activity activity) {
		if (statusBarHeight==0) {
			postInHandler(new Runnable() {
				
				@Override
				public void run() {
					Rect frame = new Rect();    
					activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);    
					// The top of the visible display frame is the height taken up by the status
					// bar above the window.
					statusBarHeight = frame.top;
				}
			});
		}
	}
	
	public static int getStatusBarHeight() {
		return statusBarHeight;
	}
	
	public static int getScreenWidth(Activity activity) {
		if (screenWidth == 0) {
			WindowManager winManager = activity.getWindowManager();
			Point size = new Point();
			winManager.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		}
		return screenWidth;
	}
	
	/**
	 * 获取View最大的大小
	 * <p>
	 * 如果View
	 * <li>width或height属性没设置，则返回View真实大小
	 * <li>width或height属性设置了wrap_content，则对应值返回0
	 * </p>
	 * 
	 * @param view
	 * @return
	 */
	public static Point getMaxSize(View view) {
		// Before layout has run, these are 0.
		int width = view.getWidth();
		int height = view.getHeight();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		boolean wWrap = false;
		boolean hWrap = false;
		if (lp != null) {
			wWrap = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT;
			hWrap = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// Only WRAP_CONTENT forces 0. MATCH_PARENT or a fixed size keeps the measured size.
		width = wWrap ? 0 : width;
		height = hWrap ? 0 : height;
		return new Point(width, height);
	}
	
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; getMD5 below gives upper-case hex of the
	 * platform-charset bytes, so the two are not interchangeable.
	 */
	public static String translate2MD5(String src) {
		return Digest.computeMD5(src);
	}
	
	/**
	 * 用全局Handler执行Runnable
	 * 
	 * @param runnable
	 */
	public static void postInHandler(Runnable runnable) {
		// Runs on the Handler's thread after the current message finishes, not synchronously.
		handler.post(runnable);
	}

	/**
	 * 用全局Handler延迟执行Runnable
	 * 
	 * @param runnable
	 * @param delayMillis 延迟多少毫秒执行
	 */
	public static void postDelayedInHandler(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 当前设备是否支持openGLES2.0
	 * 
	 * @return
	 */
	public static boolean supportsOpenGLES2(Context context) {
		if (supportsOpenGLES2 == null) {
			final ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager
					.getDeviceConfigurationInfo();
			// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is version
			// 2.0 and anything higher also passes.
			supportsOpenGLES2 = configurationInfo.reqGlEsVersion >= 0x20000;
		}
		return supportsOpenGLES2;
	}

	/**
	 * 获取当前界面对应的View
	 * 
	 * @param activity
	 * @return
	 */
	public static View getContentView(Activity activity) {
		ViewGroup parentVG = (ViewGroup) activity
				.findViewById(android.R.id.content);
		// The child at index 0 of the content frame is the layout given to setContentView. If
		// nothing has been set, this is null.
		return parentVG.getChildAt(0);
	}

	/**
	 * 去掉URL地址前后的空白
	 * 
	 * @param url
	 * @return 首尾无白色符的URL地址，如果是空或不以http开头则返回null
	 */
	public static String checkURL(String url) {
		url = url == null ? null : url.trim();
		return url == null || url.isEmpty() || !url.toLowerCase().startsWith("http") ? null
				: url;
	}

	/**
	 * 按日期时间创建又拍云的文件名
	 * 
	 * @return 如/2013/04/22/2013042210522235634
	 */
	public static String createUpYunFilePath() {
		Random rand = new Random();
		String result;
		Calendar date = Calendar.getInstance();
		String year = String.valueOf(date.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, hence the +1.
		String month = fillDateTimeNum(date.get(Calendar.MONTH) + 1);
		String day = fillDateTimeNum(date.get(Calendar.DATE));
		String hour = fillDateTimeNum(date.get(Calendar.HOUR_OF_DAY));
		String minute = fillDateTimeNum(date.get(Calendar.MINUTE));
		String second = fillDateTimeNum(date.get(Calendar.SECOND));
		// The random suffix lies in 0 to 99999 and is not zero-padded, so the name's length
		// varies. For example, a suffix of 42 simply appends "42".
		result = "/" + year + "/" + month + "/" + day + "/" + year + month
				+ day + hour + minute + second + rand.nextInt(100000);
		return result;
	}

	/**
	 * 构造日期时间为2位数的格式
	 * 
	 * @param num
	 * @return 小于10则前补0；否则返回原值
	 */
	public static String fillDateTimeNum(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/**
	 * 去除首尾空白
	 * <p>
	 * 原理：<br>
	 * 1. 先反转字符串，去空白<br>
	 * 2. 再反转字符串，去空白<br>
	 * </p>
	 * 
	 * @param lineStr
	 * @return
	 */
	public static String trimBoth(String lineStr) {
		// String.trim strips chars up to and including the space from both ends. The second
		// reversal restores the original order of the trimmed text.
		StringBuilder strBuilder = new StringBuilder(lineStr);
		strBuilder = strBuilder.reverse();
		lineStr = strBuilder.toString().trim();

		strBuilder = new StringBuilder(lineStr);
		strBuilder = strBuilder.reverse();
		lineStr = strBuilder.toString().trim();
		return lineStr;
	}

	/**
	 * 到桌面
	 * 
	 * @param activity
	 */
	public static void toDesktop(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
	}

	/**
	 * 获取RadioGroup组中被选中按钮的序号，如果没有则返回-1
	 * 
	 * @param rp
	 * @return
	 */
	public static int getRadioGroupCheckedIndex(RadioGroup rp) {
		int result = -1;
		int count = rp.getChildCount();
		View childRb;
		for (int i = 0; i < count; ++i) {
			childRb = rp.getChildAt(i);
			// The index counts every child, including non-Checkable ones, so it is a child
			// position rather than a button count.
			if (childRb instanceof Checkable && ((Checkable) childRb).isChecked()) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 检测有无更新
	 * <ul>
	 * <li>不限于WIFI网络检测更新
	 * <li>无更新提示信息不为空时，用listener在无更新时提示
	 * </ul>
	 * 
	 * @param activity
	 * @param noUpdateInfo 无更新时的提示信息，如果是空，则不设置listener
	 */
	public static void checkUpdate(final Activity activity,
			final String noUpdateInfo) {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Passing null clears any listener left by an earlier call, because the agent keeps it
		// statically.
		if (noUpdateInfo==null || noUpdateInfo.isEmpty()) {
			UmengUpdateAgent.setUpdateListener(null);
		} else {
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					// 1: 无更新
					if (updateStatus == 1) {
						ToastUtil.showBottomToast(activity, noUpdateInfo);
					}
				}
			});
		}
		// This starts the check. Its result reaches the listener set above, if any.
		UmengUpdateAgent.update(activity);
	}

	/**
	 * 清理Volley内部缓存(缓存进cache目录中)
	 * <p>
	 * 直接删除cache目录下名称含volley的目录中的文件
	 * </p>
	 * @param context
	 */
	public static void clearInnerVolleyCache(Context context) {
		File cacheDir = context.getCacheDir();
		File volleyCacheDir = null;
		// Only the first entry whose name contains "volley" is used, and only the files directly
		// inside it are deleted.
		for(File f : cacheDir.listFiles()) {
			if (f.getName().toLowerCase().contains("volley")) {
				volleyCacheDir = f;
				break;
			}
		}
		if (volleyCacheDir != null) {
			File[] historyCaches = volleyCacheDir.listFiles();
			for(File f : historyCaches) {
				f.delete();
			}
		}
	}
	
	/**
	 * 格式化统计数
	 * <p>
	 * 0~999直接显示，1000~999999显示为xxxK，>=1000000显示为xxxM
	 * </p>
	 * @param num
	 * @return
	 */
	public static String formatStatsNum(int num) {
		String result;
		// Integer division truncates: 1999 gives "1K", 999999 gives "999K" and 2500000 gives "2M".
		// Negative numbers fall into this first branch unchanged.
		if (num < 1000) {
			result = String.valueOf(num);
		} else if (num < 1000000) {
			result = num / 1000 + "K";
		} else {
			result = num / 1000000 + "M";
		}
		return result;
	}
	
	/**
	 * 获取时间描述<br>
	 * <li>小于1分钟:刚刚
	 * <li>小于1小时:XX分钟前
	 * <li>小于1天:XX小时前
	 * <li>小于31天:XX天前
	 * <li>其它:按date_format格式化的日期
	 * 
	 * @param time 与0开始的时间差(秒)
	 * @return
	 */
	public static String getTimeDesc(Context context, long time) {
		// time must be in seconds since the epoch, like now.
		long now = System.currentTimeMillis() / 1000;
		long diff = now - time;
		String desc;
		if (diff < 60) {
			desc = ResourceUtil.getString(context, R.string.just_now);
		} else if (diff < 3600) {
			// For example, diff 150 gives 150 / 60 = 2 minutes. The hours and days branches
			// truncate the same way.
			desc = MessageFormat.format(ResourceUtil.getString(context, R.string.before_minutes),diff / 60);
		} else if (diff < 86400) {
			desc = MessageFormat.format(ResourceUtil.getString(context, R.string.before_hours), diff / 3600);
		} else if (diff < 2678400) {
			desc = MessageFormat.format(ResourceUtil.getString(context, R.string.before_days), diff / 86400);
		} else {
			Calendar calendar = Calendar.getInstance();
			// Converted back to milliseconds for Calendar.
			calendar.setTimeInMillis(time * 1000);
			DateFormat df = new SimpleDateFormat(ResourceUtil.getString(context, R.string.date_format));
			desc = df.format(calendar.getTime());
		}
		return desc;
	}
	
	/**
	 * 获取版本名称 
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo pi = context.getApplicationContext()
					.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			// On failure the error is only logged and the method returns null.
			Log.e("TenYearsUtil.getVersionName", e.getMessage(), e);
		}
		return versionName;
	}
	
	/**
	 * copy属性，只复制get/set对应的属性，且属性名要一致
	 * 
	 * @param src 源对象
	 * @param desc 目标对象
	 * @param clazz classs类，如：Student.class
	 * @param excludeFields 需要排除掉的属性
	 */
	public static void copyProperties(Object src, Object desc, Class<?> clazz,
			String... excludeFields) {
		if (src != null && desc != null) {
			// Field names listed in excludeFields are skipped. Static fields are always skipped.
			Set<String> set = new HashSet<String>();
			// 构造属性名称集合
			if (excludeFields != null && excludeFields.length > 0) {
				for (String excludeField : excludeFields) {
					set.add(excludeField);
				}
			}
				Field[] fields = clazz.getDeclaredFields();
				String field;
				Method methodGet, methodSet;
				String methodGetName, methodSetName;
				String methodNameSuffix;
				Class<?> clazzProperty;
				Object fieldVal;
				// Only fields declared directly on clazz are copied, not inherited ones. Accessors
				// are also looked up with getDeclaredMethod, so they must be declared on clazz
				// itself. The try is inside the loop, so a field without a getter or setter is
				// skipped and the fields after it are still copied.
				for (Field f : fields) {
					try {
					field = f.getName();
					if (!Modifier.isStatic(f.getModifiers())
							&& !set.contains(field)) {
						clazzProperty = f.getType();
						methodNameSuffix = Character.toUpperCase(field
								.charAt(0)) + field.substring(1);
						// Only a primitive boolean reads through is; a Boolean reads through get.
						// A field named isOpen reads through isOpen() but writes through setIsOpen().
						if (clazzProperty == boolean.class) {
							if (field.startsWith("is")) {
								methodGetName = field;
							} else {
								methodGetName = "is" + methodNameSuffix;
							}
						} else {
							methodGetName = "get" + methodNameSuffix;
						}
						methodSetName = "set" + methodNameSuffix;
						methodGet = clazz.getDeclaredMethod(methodGetName);
						methodSet = clazz.getDeclaredMethod(methodSetName,
								clazzProperty);
						// The getter is called on src and the setter on desc. Both must accept the
						// exact declared field type, or getDeclaredMethod throws and the field is
						// skipped.
						fieldVal = methodGet.invoke(src);
						methodSet.invoke(desc, fieldVal);
					}
					} catch (Exception e) {
						Log.e("TenYearsUtil.copyProperties", e.getMessage(), e);
					}
				}
		}
	}
	
	/**
	 * 判断网络是否可用
	 * <ul>
	 * <li>有可用且已连接的网络就返回true，否则返回false
	 * </ul>
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A network counts only when it is both available and connected. No active network
			// gives false.
			result = info != null && info.isAvailable() && info.isConnected();
		}
		return result;
	}
	
	/**
	 * MD5加密<p>
	 * <strong>注意:如果有大文件的话还是要考虑用流读的方式，不然会内存溢出的</strong>
	 * </p>
	 * @param plainText
	 * @return 16进制大写MD5加密
	 */
	public static String getMD5(String plainText) {    
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            StringBuffer sb = new StringBuffer();  
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            for(byte b : md.digest(plainText.getBytes())) {
                // 取高4位
                int i = b&0xF0;  
                //逻辑右移
                i = i >>> 4;
                // Each byte becomes two hex digits, high nibble then low, so leading zeros are
                // kept. For example, byte 0x0A appends "0" then "a", which becomes "0A" after
                // upper-casing.
                sb.append(Integer.toHexString(i));  
                sb.append(Integer.toHexString(b&0x0F));
            }  
            return sb.toString().toUpperCase();  
        } catch (NoSuchAlgorithmException  e) {  
            throw new RuntimeException("不支持MD5算法");      
        }  
    }  

	/**
	 * 判断是否是快速点击
	 * @return
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean isFastClick;
		// Clicks within 500 ms of the last accepted click are reported as fast. Because those
		// clicks do not move lastClickTime, steady tapping every 300 ms is accepted only about
		// every second tap.
		if (time - lastClickTime < 500) {
			isFastClick = true;
		} else {
			lastClickTime = time;
			isFastClick = false;
		}   
		return isFastClick;
	}
}
