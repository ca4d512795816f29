package com.yinli.sspad.sdk.bean;

/**
 * Stand-in for the ad SDK's ad description; the app only passes it back to the SDK's callbacks.
 */
public class AdInfo {
}
