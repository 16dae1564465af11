/*
 * Passes WeChat callback intents to the inherited Frontia share handling, unchanged.
 */
package com.renrorio.employment.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity{
	@Override  
    protected boolean handleIntent() {  
        return super.handleIntent();  
    }  
}
