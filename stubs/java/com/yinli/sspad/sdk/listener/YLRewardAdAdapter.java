package com.yinli.sspad.sdk.listener;

import com.yinli.sspad.sdk.bean.AdInfo;

import java.util.Map;

/**
 * Stand-in for the ad SDK's reward ad listener: every callback does nothing unless overridden.
 */
public class YLRewardAdAdapter {
    public void onError(int code, String msg) {
    }

    public void onReward(AdInfo adInfo, boolean verify, Map<String, Object> rewardInfo) {
    }
}
