// Stand-in for Baidu map's BitmapDescriptor.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
