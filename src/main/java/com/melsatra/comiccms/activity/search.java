/*
 * Runs a keyword search against the comic API and shows the results in a grid. Pressing Enter in
 * the text field sets the in-flight flag and calls search, which hides the keyboard, posts the
 * request to the main handler and lets OkHttp run it asynchronously. The callback parses the reply
 * on a background thread and hands the new adapter and the flag reset to the UI thread. A banner
 * ad is loaded on create when the remote config stored by the start activity enables it.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.KeyboardUtils;
import com.melsatra.comiccms.adapter.comicadapter;
import com.melsatra.comiccms.list.list_comic;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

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

public class search extends AppCompatActivity {
    private RecyclerView soulist;
    private OkHttpClient client;
    private Handler handler;
    private EditText edittext;
    private int spage = 1;
    /**
     * Set while a search request is in flight so repeated Enter presses do not start parallel
     * requests. It is cleared on network failure, after any reply, and on an empty keyword.
     */
    private boolean sou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.search);
        rootlayout = findViewById(R.id.rootlayout);
        soulist = findViewById(R.id.soulist);
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        edittext = findViewById(R.id.edittext);
        findViewById(R.id.end).setOnClickListener(v -> finish());
        // Enter arrives as both a key-down and a key-up event; the flag makes the second one a
        // no-op. Returning false lets the field still handle the key itself.
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!sou) {
                        sou = true;
                        search(search.this);
                    }
                }
                return false;
            }
        });
        Show_Hf(this);
    }

    private void Show_Hf(Activity activity) {
        // SHOW_HF stays null until the start activity has parsed its config, so the banner is
        // skipped in that case; the switch is on when its value contains "ok".
        if (start.SHOW_HF != null) {
            if (start.SHOW_HF.contains("ok")) {
                YLAdSdk.loadBannerAd(
                        activity,
                        findViewById(R.id.ad_hf),
                        start.AD_HF,
                        new YLAdLoadAdapter()
                );
            }
        }
    }

    private LinearLayout rootlayout;

    private void search(Context context) {
        String keyword = String.valueOf(edittext.getText());
        // Only the exact empty string is rejected; a keyword made of spaces is sent as is.
        if (!keyword.isEmpty()) {
            KeyboardUtils.hideSoftKeyboard(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Request request = new Request.Builder()
                            .get()
                            .url(start.API + "?action=searchComic&keyword=" + Uri.encode(keyword))
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls back off the main thread, so the toast and the flag
                            // reset are moved onto the UI thread.
                            runOnUiThread(() -> {
                                Toast.makeText(context, "服务器未响应或网络未连接！", Toast.LENGTH_SHORT).show();
                                sou = false;
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject searchjson = new JSONObject(response.body().string().trim());
                                // Success is judged by the msg text containing the success word,
                                // not by a status code. The data field is read as a string and
                                // reparsed, which accepts both a nested object and a JSON-encoded
                                // string.
                                if (searchjson.optString("msg").contains("成功")) {
                                    JSONObject data = new JSONObject(searchjson.optString("data"));
                                    JSONArray jsonArray = data.optJSONArray("list");
                                    List<list_comic> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject list_data = new JSONObject(jsonArray.optString(i));
                                        list.add(new list_comic(list_data.optString("name"), list_data.optString("serialize"), list_data.optString("pic"), list_data.optString("id"), list_data.optString("content")));
                                    }
                                    // Each search replaces the adapter and layout manager, so
                                    // results never accumulate across queries; the grid has
                                    // start.LIST_MOD columns.
                                    search.this.runOnUiThread(() -> {
                                        comicadapter comicadapter = new comicadapter(list, context);
                                        soulist.setAdapter(comicadapter);
                                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, start.LIST_MOD);
                                        soulist.setLayoutManager(gridLayoutManager);
                                        sou = false;
                                    });
                                } else {
                                    // A reply without the success text only clears the flag,
                                    // leaving the previous results on screen and showing no
                                    // message.
                                    search.this.runOnUiThread(() -> sou = false);
                                }

                            } catch (JSONException e) {
                                // Any parse error in the reply, including one malformed list
                                // entry, discards all results of this request.
                                search.this.runOnUiThread(() -> {
                                    Toast.makeText(context, "搜索结果解析失败！请联系管理员！", Toast.LENGTH_SHORT).show();
                                    sou = false;
                                });
                            }
                        }
                    });
                }
            });
        } else {
            // Clearing here matters because onKey already set the flag; without it no later search
            // could start.
            sou = false;
            Toast.makeText(context, "搜索关键词不可为空！", Toast.LENGTH_SHORT).show();
        }

    }

}
