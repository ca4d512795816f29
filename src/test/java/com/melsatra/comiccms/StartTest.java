/*
 * Robolectric tests for the splash screen: it fetches /app.json, keeps the config in static fields
 * on start, then opens main. With kp set to ok, main opens through the splash ad; otherwise it
 * opens after a delay. A failed or unparseable config shows a dialog whose positive button retries
 * and whose negative button finishes without starting anything. A ver of 104 instead of 103 shows
 * an update dialog that opens the download link.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;

public class StartTest extends Harness {
    @Test
    public void splashFillsConfigThenOpensMainThroughTheSplashAd() {
        start splash = launch(start.class, new Intent());
        waitFor(splash::isFinishing);
        assertEquals("ok", start.SHOW_KP);
        assertEquals(2, start.AD_CS);
        assertEquals("公告", start.GG_BT);
        // The config fetch is the first request the splash sends.
        assertEquals("/app.json", requests.get(0).encodedPath());
        follow(splash, main.class);
    }

    @Test
    public void withoutTheSplashAdMainOpensAfterOneSecond() {
        reply.put("app.json", body(APP.replace("\"kp\":\"ok\"", "\"kp\":\"no\"")));
        start splash = launch(start.class, new Intent());
        waitFor(() -> requests.size() == 1);
        // With kp off, the splash is still open once the config arrives; main follows only after
        // the delay.
        assertTrue(!splash.isFinishing());
        waitFor(splash::isFinishing);
        follow(splash, main.class);
    }

    @Test
    public void failedOrUnparseableConfigOffersRetryAndExit() {
        reply.put("app.json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        start splash = launch(start.class, new Intent());
        waitFor(() -> dialog() != null);
        assertEquals("1.服务器可能响应失败\n2.网络可能未连接！", shadowOf(dialog()).getMessage().toString());

        // The retry gets a body that parses as JSON but fails config parsing, which gives the
        // second message.
        reply.put("app.json", body("{\"appinfo\":\"\"}"));
        AlertDialog failed = dialog();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialog() != failed);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("App数据解析失败！"));

        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // Exit finishes the splash without starting main.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void newerVersionBlocksStartWithTheUpdateDialog() {
        reply.put("app.json", body(APP.replace("\"ver\":\"103\"", "\"ver\":\"104\"")));
        start splash = launch(start.class, new Intent());
        waitFor(() -> dialog() != null);
        assertEquals("App更新了！=> 104", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the update link with ACTION_VIEW and finishes the splash.
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://dl.example/app.apk", browser.getDataString());
        assertTrue(splash.isFinishing());
    }
}
