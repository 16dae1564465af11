// Stand-in for the Baidu map SDK's MKPoiResult: an empty result type (never produced here).
package com.baidu.mapapi;

public class MKPoiResult {
}
