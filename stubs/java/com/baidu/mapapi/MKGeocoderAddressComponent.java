// Stand-in for the Baidu map SDK's MKGeocoderAddressComponent: the city of a reverse geocode.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
