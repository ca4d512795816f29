/*
 * Gives each test subclass one shared mock backend and helpers for driving Robolectric activities.
 * The static block wires the dispatcher, starts the server and publishes its /api.php address as
 * the comiccms.api system property. The dispatcher logs every request into requests and answers
 * from reply when a test put an override there, else from answer. resetStatics runs before each
 * test so overrides, the request log and the app's static switches do not leak between tests.
 * waitFor, settle, texts and count let tests wait on background replies and read what lists show.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwchapter;
import com.yinli.sspad.sdk.YLAdSdk;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's activities against a MockWebServer that answers as ../shared/jobs.md's contract says:
 * list pages of two comics named after the list and page, two pages deep; comics with three chapters
 * of two pictures. start.API is read once per JVM, so one server serves the whole run; a test can
 * replace the reply to one action (or to app.json) through reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * Static, so one server and one port outlive every test class in the JVM.
     */
    static final MockWebServer server = new MockWebServer();
    /**
     * Keyed by the query's action value, or by "app.json" for that path; an entry wins over answer
     * until resetStatics clears it.
     */
    static final Map<String, MockResponse> reply = new ConcurrentHashMap<>();
    /**
     * Written on the server's dispatch thread and read by test threads, hence a copy-on-write
     * list; order is arrival order.
     */
    static final List<HttpUrl> requests = new CopyOnWriteArrayList<>();
    /**
     * Fixed reply for the /app.json path unless reply holds an app.json override.
     */
    static final String APP = "{\"appinfo\":{\"ver\":\"103\",\"text\":\"新版\",\"link\":\"https://dl.example/app.apk\"},"
            + "\"ad\":{\"kp\":\"ok\",\"cp\":\"ok\",\"xxl\":\"ok\",\"jl\":\"ok\",\"hf\":\"ok\",\"dayad\":\"no\",\"adcs\":\"2\"},"
            + "\"ggswitch\":\"no\",\"gg\":\"公告内容\",\"ggbt\":\"公告\"}";

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                requests.add(url);
                // A request to /app.json maps to the key "app.json"; any other path uses its
                // action parameter, which may be null, e.g. /api.php?action=searchComic&keyword=少年
                // maps to searchComic.
                String action = url.encodedPath().equals("/app.json") ? "app.json" : url.queryParameter("action");
                // A null action skips the map, since ConcurrentHashMap.get rejects null keys.
                MockResponse replaced = action == null ? null : reply.get(action);
                return replaced != null ? replaced : new MockResponse().setBody(answer(url, action));
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set while the class initialises, so the address is in place before any subclass test
        // creates an app activity.
        System.setProperty("comiccms.api", server.url("/api.php").toString());
    }

    static String answer(HttpUrl url, String action) {
        // Requests without an action get an empty body.
        if (action == null) {
            return "";
        }
        String page = url.queryParameter("page");
        switch (action) {
            case "app.json":
                return APP;
            case "userLogin":
                // Echoes the user parameter as the name; the fixed nichen 读者 is what tests wait
                // for on screen.
                return ok("{\"name\":\"" + url.queryParameter("user") + "\",\"nichen\":\"读者\",\"pic\":\"" + server.url("/pic/u.png") + "\"}");
            case "getComicClass":
                return ok("[{\"id\":\"7\",\"name\":\"热血\"},{\"id\":\"8\",\"name\":\"恋爱\"}]");
            case "getRecommendComic":
                return list("荐", page);
            case "getComicRank":
                return list(url.queryParameter("type"), page);
            case "getComicListByClass":
                return list("类" + url.queryParameter("cid"), page);
            case "searchComic":
                // Substring match over three fixed titles, joined with commas: keyword 少年 yields
                // 龙之少年 and 少年剑客, 樱花 yields one, and no match gives an empty list.
                StringBuilder found = new StringBuilder();
                for (String name : new String[]{"龙之少年", "少年剑客", "樱花少女"}) {
                    if (name.contains(url.queryParameter("keyword"))) {
                        found.append(found.length() == 0 ? "" : ",").append(comic(name));
                    }
                }
                return ok("{\"list\":[" + found + "]}");
            case "getComicInfo":
                String id = url.queryParameter("id");
                StringBuilder chapters = new StringBuilder();
                // Chapter ids are the comic id plus -1 to -3, e.g. id 5 gives 5-1, 5-2 and 5-3,
                // named 第1话 to 第3话.
                for (int i = 1; i <= 3; i++) {
                    chapters.append(i == 1 ? "" : ",").append("{\"id\":\"").append(id).append("-").append(i).append("\",\"name\":\"第").append(i).append("话\"}");
                }
                return ok("{\"id\":\"" + id + "\",\"name\":\"漫画" + id + "\",\"pic\":\"" + server.url("/pic/c.png") + "\",\"serialize\":\"连载中\","
                        + "\"content\":\"简介" + id + "\",\"uptext\":\"更新至第3话\",\"chapters\":[" + chapters + "]}");
            case "getChapterPics":
                String cid = url.queryParameter("cid");
                // Two pictures per chapter, named after the chapter id: cid 5-2 gives
                // /pic/5-2-1.png and /pic/5-2-2.png.
                return ok("{\"pics\":[{\"img\":\"" + server.url("/pic/" + cid + "-1.png") + "\"},{\"img\":\"" + server.url("/pic/" + cid + "-2.png") + "\"}]}");
            default:
                // No code field, so this reply lacks the 200 success marker that ok adds.
                return "{\"msg\":\"未知操作\"}";
        }
    }

    /**
     * Wraps data in the success envelope: code 200, a message, and data inserted as raw JSON.
     */
    static String ok(String data) {
        return "{\"code\":200,\"msg\":\"获取成功\",\"data\":" + data + "}";
    }

    static String comic(String name) {
        // Id and name are the same string; the picture path comes from name.hashCode(), so equal
        // names share a URL.
        return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"serialize\":\"连载中\",\"pic\":\"" + server.url("/pic/" + name.hashCode() + ".png") + "\",\"content\":\"\"}";
    }

    /** Page 1 and 2 of a list hold two comics each, named list-page-a and list-page-b; page 3 is empty. */
    static String list(String name, String page) {
        // page must be a decimal number; list("荐", "2") gives 荐-2-a and 荐-2-b, while "3" or higher
        // gives an empty list.
        int n = Integer.parseInt(page);
        return ok("{\"list\":[" + (n > 2 ? "" : comic(name + "-" + n + "-a") + "," + comic(name + "-" + n + "-b")) + "]}");
    }

    @Before
    public void resetStatics() {
        // Static state lives across tests in one JVM, so every override and log entry from the
        // previous test is dropped here.
        reply.clear();
        requests.clear();
        // All ad and announcement switches off and a fixed unlock file path; tests that need other
        // values set them after this runs.
        start.SHOW_KP = start.SHOW_CP = start.SHOW_XXL = start.SHOW_JL = start.SHOW_HF = "no";
        start.DAY_AD = "no";
        start.SHOW_GG = "no";
        start.AD_CS = 2;
        start.YMD_FILE = "dayad/20261217.txt";
        main.st = "ok";
        // Counters and the ad fill and verify flags go back to their starting values; MainTest
        // sets fill or verify to false in its failure cases.
        vwchapter.thisdowns = 0;
        vwchapter.dayads = 0;
        YLAdSdk.verify = true;
        YLAdSdk.fill = true;
    }

    static MockResponse body(String body) {
        return new MockResponse().setBody(body);
    }

    /** Runs the main looper, advancing its clock, until done holds; fails after five seconds. */
    static void waitFor(BooleanSupplier done) {
        // 250 rounds of 20 ms looper time give the five seconds; the real 20 ms sleep lets
        // background threads deliver replies between rounds.
        for (int i = 0; i < 250; i++) {
            // idleFor advances the paused looper clock, so posted delays and retries come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets replies in flight arrive, then runs what they posted to the main looper. */
    static void settle() throws InterruptedException {
        // No clock advance here: idle runs only tasks already due, so delayed posts stay pending.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that from last asked for, as the system would, and checks its class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    static AlertDialog dialog() {
        // Null when no dialog has been shown; the cast fails if the latest dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog and lets the dialog handle it. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last request the server got for an action, or null. */
    static HttpUrl last(String action) {
        HttpUrl found = null;
        for (HttpUrl url : requests) {
            // Keeps scanning so the latest match wins; requests without an action never match,
            // since equals(null) is false.
            found = action.equals(url.queryParameter("action")) ? url : found;
        }
        return found;
    }

    /** The texts of every TextView in the list's laid-out rows, row by row. */
    static List<String> texts(RecyclerView list) {
        // Under Robolectric the list has no size until measured and laid out; 1080 by 4000 pixels
        // binds as many rows as fit, and rows beyond that are left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Depth first in child order; subclasses of TextView such as buttons count as text too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static int count(RecyclerView list) {
        // -1 means no adapter yet, which tests tell apart from an adapter with no items.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
