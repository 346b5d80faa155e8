/*
 * Builds the location options the app hands to the Baidu location client: bd09ll coordinates,
 * address lookup and GPS switched on.
 */
package com.dalnevex.teacher.util;

import com.baidu.location.LocationClientOption;

/**
 * 百度定位相关工具
 */
public class BaiduUtil {

	/**
	 * 默认定位参数：百度经纬度坐标（bd09ll）、需要地址信息、打开 GPS。
	 * 调用方在拿到第一次定位结果后即停止定位，因此不设置定时扫描。
	 */
	public static LocationClientOption getDefaultLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		return option;
	}
}
