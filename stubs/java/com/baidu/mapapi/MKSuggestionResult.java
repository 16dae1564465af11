// Stand-in for the Baidu map SDK's MKSuggestionResult: an empty result type (never produced here).
package com.baidu.mapapi;

public class MKSuggestionResult {
}
