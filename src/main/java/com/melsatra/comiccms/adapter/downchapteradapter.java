/*
 * Labels each chapter row saved or unsaved by whether its cache folder exists. A tap on an unsaved
 * row either spends a credit and calls down or, with no credit left, shows a toast and calls
 * vwchapter.Show_Jl. down fetches the chapter's picture list with getChapterPics, then asks main's
 * shared ImageDownloader for each picture, naming the files 0.jpg upward. Results are counted on
 * the main thread; once all have reported, one toast gives the outcome and every row rebinds.
 */
package com.melsatra.comiccms.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.list.list_chapter;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader's download sheet: one row per chapter with its saved state. A tap on an unsaved
 * chapter spends a credit (vwchapter.thisdowns) and saves its pictures under
 * down/<title>/<chapter>/; with no credit left the reward ad is offered. Uses the reader's
 * static client and handler.
 */
public class downchapteradapter extends RecyclerView.Adapter<downchapteradapter.ViewHolder> {
    private final Context context;
    private final List<list_chapter> list;

    public downchapteradapter(Context context, List<list_chapter> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downchapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        list_chapter chapter = list.get(position);
        // The folder name comes from vwcomic's static title, so it depends on the last comic
        // loaded on the detail screen.
        String dir = "down/" + vwcomic.ComicTitle + "/" + chapter.getName();
        holder.downname.setText(chapter.getName());
        // Saved means only that the chapter's folder exists. The value is computed at bind time
        // and captured by the listener, so it refreshes only when the row is rebound.
        boolean saved = main.fileStorageUtils.isFileExists(dir);
        holder.downstate.setText(saved ? "已缓存" : "缓存");
        holder.itemView.setOnClickListener(v -> {
            if (saved) {
                return;
            }
            if (vwchapter.thisdowns > 0) {
                // The credit is taken before the request, so it is used whether or not the
                // download succeeds.
                vwchapter.thisdowns--;
                down(chapter, dir);
            } else {
                Toast.makeText(context, "缓存次数不足！观看广告可获得10次", Toast.LENGTH_SHORT).show();
                vwchapter.Show_Jl((Activity) context, context);
            }
        });
    }

    private void down(list_chapter chapter, String dir) {
        Toast.makeText(context, "开始缓存：" + chapter.getName(), Toast.LENGTH_SHORT).show();
        Request request = new Request.Builder()
                .get()
                .url(start.API + "?action=getChapterPics&cid=" + chapter.getId())
                .build();
        vwchapter.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                vwchapter.handler.post(() -> Toast.makeText(context, "缓存失败！服务器未响应或网络未连接！", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string().trim());
                    String mes = jsonObject.optString("msg");
                    // pics stays null when msg lacks the success word; a missing or empty array is
                    // treated the same way.
                    JSONArray pics = mes.contains("成功") ? new JSONObject(jsonObject.optString("data")).optJSONArray("pics") : null;
                    if (pics == null || pics.length() == 0) {
                        vwchapter.handler.post(() -> Toast.makeText(context, "缓存失败！" + mes, Toast.LENGTH_SHORT).show());
                        return;
                    }
                    int count = pics.length();
                    // One-element arrays let the lambdas update counters, since captured locals
                    // must be effectively final.
                    int[] done = {0};
                    boolean[] ok = {true};
                    for (int i = 0; i < count; i++) {
                        String img = new JSONObject(pics.optString(i)).optString("img");
                        String path = dir + "/" + i + ".jpg";
                        // Each download starts from the main thread, and ImageDownloader reports
                        // on it too, so only that thread touches done and ok.
                        vwchapter.handler.post(() -> main.imageDownloader.downloadImage(img, path, success -> {
                            done[0]++;
                            ok[0] = ok[0] && success;
                            // Fires once, when the last result arrives in whatever order: with 3
                            // pictures returning true, false, true, done reaches 3 and ok is
                            // false, so the partial message shows.
                            if (done[0] == count) {
                                Toast.makeText(context, ok[0] ? "缓存完成：" + chapter.getName() : "部分图片缓存失败：" + chapter.getName(), Toast.LENGTH_SHORT).show();
                                // Rebinds every row so the saved state is read from disk again.
                                notifyDataSetChanged();
                            }
                        }));
                    }
                } catch (JSONException e) {
                    // Parse errors are reported on the main thread like the others, because
                    // callbacks here run on OkHttp's thread.
                    vwchapter.handler.post(() -> Toast.makeText(context, "缓存失败！解析出错 => " + e.getMessage(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView downname;
        TextView downstate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            downname = itemView.findViewById(R.id.downname);
            downstate = itemView.findViewById(R.id.downstate);
        }
    }
}
