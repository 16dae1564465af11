// Stand-in for the Baidu map SDK's MKAddrInfo: the result of a reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
	public GeoPoint geoPt;
	public int type;
}
