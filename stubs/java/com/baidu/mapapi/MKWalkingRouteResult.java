// Stand-in for the Baidu map SDK's MKWalkingRouteResult: an empty result type (never produced here).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
