/*
 * Stand-in for the Baidu map SDK's PoiDetailResult (never produced: the app asks for no details).
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
