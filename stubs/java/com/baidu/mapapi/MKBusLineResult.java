// Stand-in for the Baidu map SDK's MKBusLineResult: an empty result type (never produced here).
package com.baidu.mapapi;

public class MKBusLineResult {
}
