/*
 * Serves as the launch screen. It downloads the remote app config and copies its ad switches and
 * notice fields into public static fields that other activities read. It then checks for a newer
 * app version and either shows a splash ad or waits one second before opening main. Download or
 * parse failures show a dialog whose retry button calls init again and whose other button closes
 * the activity. The statics are filled only after a successful parse, so other screens read null
 * from them until then.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.BrowserUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class start extends AppCompatActivity {
    public final static int LIST_MOD = 3;
    /**
     * The API address can be overridden by the comiccms.api system property; the config address is
     * derived from it in init.
     */
    public static final String API = System.getProperty("comiccms.api", "https://comics.example/api.php");
    public static final String CJ_URL = "https://comics.example/searchrk.php";
    public static final String AD_KP = "1223";
    public static final String AD_JL = "1224";
    public static final String AD_HF = "1225";
    public static final String AD_CP = "1226";
    public static final String AD_XXL = "1227";
    public static int AD_CS = 0;
    /**
     * Set in onCreate to a path under dayad/, named by the current date in yyyyMMdd form with a
     * .txt suffix.
     */
    public static String YMD_FILE;
    public static String SHOW_KP;
    public static String SHOW_JL;
    public static String SHOW_XXL;
    public static String SHOW_CP;
    public static String SHOW_HF;
    public static String DAY_AD;
    public static String SHOW_GG;
    public static String GG_TEXT;
    public static String GG_BT;
    private OkHttpClient client;
    private Handler handler;
    private ViewGroup ad_kp;
    /**
     * Compared with the ver field of the remote appinfo; only a strictly greater remote value
     * triggers the update dialog.
     */
    private int Appver = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.start);
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        ad_kp = findViewById(R.id.ad_kp);
        // init only posts to the main handler, so its request starts after onCreate returns and
        // YMD_FILE is already set by then.
        init(this, this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        YMD_FILE = "dayad/" + sdf.format(new Date()) + ".txt";
    }

    private void init(Activity activity, Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(API.replace("api.php", "app.json"))
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> ShowUtw.show(context, "启动失败", "1.服务器可能响应失败\n2.网络可能未连接！", "重试", "退出", new ShowUtw.UtwOnclickB() {
                            @Override
                            public void clickA() {
                                init(activity, context);
                            }

                            @Override
                            public void clickB() {
                                finish();
                            }
                        }));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject data = new JSONObject(response.body().string().trim());
                            // The appinfo and ad fields are read as strings and reparsed. If
                            // either key is missing, optString gives an empty string and the
                            // JSONObject constructor throws, which routes to the retry dialog.
                            JSONObject appinfo = new JSONObject(data.optString("appinfo"));
                            JSONObject ad = new JSONObject(data.optString("ad"));
                            SHOW_CP = ad.optString("cp");
                            SHOW_XXL = ad.optString("xxl");
                            SHOW_JL = ad.optString("jl");
                            SHOW_HF = ad.optString("hf");
                            SHOW_KP = ad.optString("kp");
                            DAY_AD = ad.optString("dayad");
                            SHOW_GG = data.optString("ggswitch");
                            GG_TEXT = data.optString("gg");
                            GG_BT = data.optString("ggbt");
                            // adcs falls back to 0 when it is absent or not numeric.
                            AD_CS = ad.optInt("adcs", 0x0);
                            // With Appver at 103, a remote ver of 104 shows the update dialog,
                            // whose only button opens the download link and finishes without ever
                            // starting main. A missing ver reads as 0, and startup continues
                            // normally.
                            if (appinfo.optInt("ver") > Appver) {
                                runOnUiThread(() -> ShowUtw.show(context, "App更新了！=> " + appinfo.optString("ver"), appinfo.optString("text"), "下载", new ShowUtw.UtwOnclickA() {
                                    @Override
                                    public void click() {
                                        BrowserUtils.openBrowser(context, appinfo.optString("link"));
                                        finish();
                                    }
                                }));
                            } else {
                                runOnUiThread(() -> ShowKp(activity, context, SHOW_KP));
                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> ShowUtw.show(context, "启动失败", "App数据解析失败！\n" + e.getMessage(), "重试", "退出", new ShowUtw.UtwOnclickB() {
                                @Override
                                public void clickA() {
                                    init(activity, context);
                                }

                                @Override
                                public void clickB() {
                                    finish();
                                }
                            }));
                        }
                    }
                });
            }
        });
    }

    /**
     * Finishing start after launching main keeps the launch screen off the back stack.
     */
    private void startMain(Context context) {
        context.startActivity(new Intent(context, main.class));
        finish();
    }

    private void ShowKp(Activity activity, Context context, String isshow) {
        // The switch is on when the value contains "ok"; an error, a close or a click on the
        // splash ad each continues to main.
        if (isshow.contains("ok")) {
            YLAdSdk.loadSplashAd(activity, ad_kp, AD_KP, new YLAdLoadAdapter() {
                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    startMain(context);
                }

                @Override
                public void onAdClose(AdInfo adInfo) {
                    super.onAdClose(adInfo);
                    startMain(context);
                }

                @Override
                public void onAdClick(AdInfo adInfo) {
                    super.onAdClick(adInfo);
                    startMain(context);
                }
            });
        } else {
            // Without the ad, main opens after a fixed 1000 ms delay.
            handler.postDelayed(() -> startMain(context), 1000);
        }
    }

    private void log(String log) {
        Log.d("startlog", log);
    }
}
