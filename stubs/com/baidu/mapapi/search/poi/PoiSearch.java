// Stand-in for Baidu place search's PoiSearch: places from /stubserver/seed.json within the radius whose name or address contains the keyword (ignoring case), nearest first.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(new PoiResult(find(option)));
				}
			}
		});
		// Always true here; the answer comes from the seed file on a later main-looper turn, not
		// from Baidu's servers.
		return true;
	}

	public void destroy() {
		destroyed = true;
	}

	private static List<PoiInfo> find(PoiNearbySearchOption option) {
		InputStream in = PoiSearch.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null) throw new IllegalStateException("no /stubserver/seed.json on the class path");
		JSONArray schools;
		try (Scanner sc = new Scanner(in, "UTF-8")) {
			schools = JSON.parseObject(sc.useDelimiter("\\A").next()).getJSONArray("schools");
		}
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		String key = option.keyword == null ? "" : option.keyword.toLowerCase();
		for (int i = 0; i < schools.size(); i++) {
			JSONObject s = schools.getJSONObject(i);
			PoiInfo poi = new PoiInfo();
			poi.uid = s.getString("placeId");
			poi.name = s.getString("name");
			poi.address = s.getString("address");
			poi.location = new LatLng(s.getDoubleValue("latitude"), s.getDoubleValue("longitude"));
			if (DistanceUtil.getDistance(option.location, poi.location) <= option.radius
					&& (String.valueOf(poi.name).toLowerCase().contains(key) || String.valueOf(poi.address).toLowerCase().contains(key))) {
				found.add(poi);
			}
		}
		found.sort(Comparator.comparingDouble((PoiInfo poi) -> DistanceUtil.getDistance(option.location, poi.location)));
		int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
		return new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
	}
}
