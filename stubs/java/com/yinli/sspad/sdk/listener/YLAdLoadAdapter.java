package com.yinli.sspad.sdk.listener;

import com.yinli.sspad.sdk.bean.AdInfo;

/**
 * Stand-in for the ad SDK's ad listener: every callback does nothing unless overridden.
 */
public class YLAdLoadAdapter {
    public void onError(int code, String msg) {
    }

    public void onAdClose(AdInfo adInfo) {
    }

    public void onAdClick(AdInfo adInfo) {
    }
}
