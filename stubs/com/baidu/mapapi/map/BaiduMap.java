// Stand-in for Baidu map's BaiduMap: map state changes that draw nothing.
package com.baidu.mapapi.map;

public class BaiduMap {
	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void addOverlay(MarkerOptions options) {
	}
}
