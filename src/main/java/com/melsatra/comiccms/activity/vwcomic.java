/*
 * Loads one comic's details and chapters from the server using the intent's id, then shows the
 * cover, title, update text, description and chapter list. The request is queued from the main
 * looper and answered on an OkHttp thread, which parses the JSON and hands results back through
 * runOnUiThread. On success it copies the comic into public static fields and a reader-mode
 * adapter for other screens. Any failure opens a retry-or-exit dialog.
 */
package com.melsatra.comiccms.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.adapter.chapteradapter;
import com.melsatra.comiccms.list.list_chapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comic detail, opened with the comic's "id": loads it (getComicInfo), fills the static fields
 * the reader reads, and lists the chapters; a chapter opens the reader at it.
 */
public class vwcomic extends AppCompatActivity {
    /**
     * Set only in show, after a successful load; downchapteradapter builds cache folder names from
     * ComicTitle.
     */
    public static String ComicTitle;
    public static String ComicPic;
    public static String ComicUptext;
    public static String ComicId;
    /**
     * Holds the same list object that the detail screen's adapter shows, so a position from either
     * adapter indexes this list.
     */
    public static List<list_chapter> pubchapterlist = new ArrayList<>();
    /**
     * Reader-mode adapter (reader true) over the same list, rebuilt on every successful load.
     */
    public static chapteradapter chapteradapterb;
    private OkHttpClient client;
    private Handler handler;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.vwcomic);
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        id = getIntent().getStringExtra("id");
        findViewById(R.id.end).setOnClickListener(v -> finish());
        load(this);
    }

    private void load(Context context) {
        // Only posts the request to the main looper; the network call itself runs later on
        // OkHttp's threads, so load returns at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(start.API + "?action=getComicInfo&id=" + id)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Callbacks arrive off the main thread, so the dialog is shown through
                        // runOnUiThread.
                        runOnUiThread(() -> fail(context, "服务器未响应或网络未连接！错误 => " + e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject json = new JSONObject(response.body().string().trim());
                            String msg = json.optString("msg");
                            // Success is judged by the msg text containing the server's success
                            // word, not by HTTP status; any other msg is shown as the error.
                            if (msg.contains("成功")) {
                                // data is read as a string and parsed again, which works whether
                                // the server sends an object or a JSON-encoded string; chapter
                                // entries are handled the same way.
                                JSONObject data = new JSONObject(json.optString("data"));
                                JSONArray chapters = data.optJSONArray("chapters");
                                List<list_chapter> list = new ArrayList<>();
                                for (int i = 0; i < chapters.length(); i++) {
                                    JSONObject chapter = new JSONObject(chapters.optString(i));
                                    list.add(new list_chapter(chapter.optString("id"), chapter.optString("name")));
                                }
                                runOnUiThread(() -> show(context, data, list));
                            } else {
                                runOnUiThread(() -> fail(context, msg));
                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> fail(context, "解析漫画时出现问题！错误 => " + e.getMessage()));
                        }
                    }
                });
            }
        });
    }

    private void show(Context context, JSONObject data, List<list_chapter> list) {
        ComicTitle = data.optString("name");
        ComicPic = data.optString("pic");
        ComicUptext = data.optString("uptext");
        // ComicId is taken from the intent id here, so it and the other static fields describe the
        // same loaded comic.
        ComicId = id;
        pubchapterlist = list;
        chapteradapterb = new chapteradapter(context, list, true);
        Glide.with(context).load(ComicPic).into((ImageView) findViewById(R.id.comicpic));
        ((TextView) findViewById(R.id.comictitle)).setText(ComicTitle);
        ((TextView) findViewById(R.id.comicuptext)).setText(ComicUptext);
        ((TextView) findViewById(R.id.comiccontent)).setText(data.optString("content"));
        RecyclerView comicchapters = findViewById(R.id.comicchapters);
        // The visible list gets its own non-reader adapter, so taps here open the reader instead
        // of loading in place.
        comicchapters.setAdapter(new chapteradapter(context, list, false));
        comicchapters.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    private void fail(Context context, String msg) {
        ShowUtw.show(context, "加载失败", msg, "重试", "退出", new ShowUtw.UtwOnclickB() {
            @Override
            public void clickA() {
                // Retry runs the whole request again with the same id.
                load(context);
            }

            @Override
            public void clickB() {
                finish();
            }
        });
    }
}
