/*
 * Lists the book records saved as JSON files in the "ls" storage directory in a vertical
 * RecyclerView. The list is rebuilt on create, on every start, and after the clear button wipes
 * the directory. The storage helper and the list view are static fields so that the static
 * initLsbook can reach them. Both are assigned in onCreate, so initLsbook works only once this
 * activity has been created.
 */
package com.melsatra.comiccms.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.adapter.lsadapter;
import com.melsatra.comiccms.list.list_book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ls extends AppCompatActivity {
    public static FileStorageUtils fileStorageUtils;
    public static RecyclerView lslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ls);
        fileStorageUtils = new FileStorageUtils(this);
        lslist = findViewById(R.id.lslist);
        findViewById(R.id.end).setOnClickListener(v -> finish());
        // Deletes the whole directory, then rebuilds so the list shows the now-empty result; a
        // parse failure is swallowed and leaves the old adapter in place.
        findViewById(R.id.clear).setOnClickListener(v -> {
            fileStorageUtils.deleteDir("ls");
            try {
                initLsbook(this);
            } catch (JSONException ignored) {
            }
        });
        try {
            initLsbook(this);
        } catch (JSONException ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            initLsbook(this);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Each file is parsed as one JSON object, and any missing key becomes an empty string through
     * optString. A single unparsable file throws before setAdapter, so the list keeps whatever
     * adapter it already had.
     */
    public static void initLsbook(Context context) throws JSONException {
        List<list_book> list = new ArrayList<>();
        for (String fileName : fileStorageUtils.getDirListByTime("ls", false)) {
            JSONObject data = new JSONObject(fileStorageUtils.readFile("ls/" + fileName));
            list.add(new list_book(data.optString("title"), data.optString("pic"), data.optString("uptext"), data.optString("id"), data.optString("this"), data.optString("count")));
        }
        lsadapter lsadapter = new lsadapter(context, list);
        lslist.setAdapter(lsadapter);
        lslist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
