// Stand-in for Baidu map's MyLocationData and its Builder.
package com.baidu.mapapi.map;

public class MyLocationData {
	public float accuracy, direction;
	public double latitude, longitude;

	public static class Builder {
		private final MyLocationData data = new MyLocationData();

		public Builder accuracy(float accuracy) {
			data.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			data.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			data.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			data.longitude = longitude;
			return this;
		}

		/**
		 * Returns one shared instance; Baidu's builder makes a new one.
		 */
		public MyLocationData build() {
			return data;
		}
	}
}
