package com.yinli.sspad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import java.util.HashMap;

/**
 * Stand-in for the ad SDK, which no registry serves: it shows no ad. A splash ad reports itself
 * shown and closed, a reward ad reports itself watched to the end (or, while fill is off, a load
 * error), both on the main thread; the display-only ads show nothing and report nothing.
 */
public class YLAdSdk {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** Whether a reward ad reports its reward verified; only a test sets it otherwise. */
    public static boolean verify = true;
    /** Whether a reward ad loads at all; only a test sets it otherwise, and then it reports an error. */
    public static boolean fill = true;

    public static void loadSplashAd(Activity activity, ViewGroup container, String slotId, YLAdLoadAdapter listener) {
        handler.post(() -> listener.onAdClose(new AdInfo()));
    }

    public static void loadRewardAd(Activity activity, String slotId, YLRewardAdAdapter listener) {
        if (fill) {
            handler.post(() -> listener.onReward(new AdInfo(), verify, new HashMap<>()));
        } else {
            handler.post(() -> listener.onError(-1, "no fill"));
        }
    }

    public static void loadInteractionAd(Activity activity, String slotId, YLAdLoadAdapter listener) {
    }

    public static void loadExpressAd(Activity activity, View container, String slotId, YLAdLoadAdapter listener) {
    }

    public static void loadBannerAd(Activity activity, ViewGroup container, String slotId, YLAdLoadAdapter listener) {
    }
}
