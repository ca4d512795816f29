/*
 * Full-screen reader for one comic chapter: it fetches the chapter's image list from start.API
 * over OkHttp and shows it in a vertical or horizontal RecyclerView, with a seekbar tracking the
 * current image. The current chapter index, the Handler, the HTTP client and the views live in
 * static fields, so the static loadComicImage, end and Show_Jl can be called without an instance.
 * Because of that, onCreate must find the views and run init before the first load, since the load
 * dereferences those statics. Three bottom sheets (directory, settings, download) are either
 * expanded or hidden, and the back key closes them one at a time. While the activity lives, the
 * reading position is saved every 500 ms, and reward ads unlock a daily ad-free marker or add
 * cached downloads.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.adapter.comicimageadapter;
import com.melsatra.comiccms.adapter.downchapteradapter;
import com.melsatra.comiccms.list.fragment_image;
import com.melsatra.comiccms.list.list_comicimage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vwchapter extends AppCompatActivity {
    private FileStorageUtils fileStorageUtils;
    /**
     * True while the chapter directory is in forward order, so the next tap of the order toggle
     * reverses it.
     */
    private boolean fz = true;
    /**
     * Same order flag for the download list, toggled by the hcfanzhuan label.
     */
    private boolean hcfz = true;
    /**
     * Directory sheet; opened by showml and kept open when the order toggle is tapped.
     */
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Settings sheet, opened by showset.
     */
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehaviorb;
    /**
     * Download sheet, opened by showdown and kept open when its own order toggle is tapped.
     */
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehaviorc;
    /**
     * Created in init and shared by every chapter request; onDestroy cancels its in-flight calls.
     */
    public static OkHttpClient client;
    /**
     * Main-looper handler; OkHttp callbacks run on a background thread, so all view updates, the
     * history loop and ad retries are posted through it.
     */
    public static Handler handler;
    public static LinearProgressIndicator progress_horizontal;
    public static RecyclerView chapterlist;
    /**
     * Index into vwcomic.pubchapterlist of the chapter being shown; read from the intent, moved by
     * the previous/next buttons and set again by loadComicImage.
     */
    public static int chapterposition;
    public static RecyclerView imagelist;
    /**
     * Replaced by a new list on each successful load and filled, on the OkHttp thread, with image
     * URLs in the order the server returned them.
     */
    public static List<String> imagvwpgpics;

    /**
     * Image count of the loaded chapter; the seekbar max equals it, so a progress of imagecount is
     * one past the last index.
     */
    public static int imagecount;
    public static SeekBar seekbar;
    public static TextView seekbartext;
    public static LinearLayout control_header;
    public static LinearLayout control_footer;
    private SwitchMaterial hstswitch;
    /**
     * Last seekbar progress, applied to the image list when the user lets go of the thumb.
     */
    private int setprogress = 0;
    public static boolean controlshow = true;
    public static TextView addbooktext;
    public static RecyclerView downlist;
    /**
     * Rewarded views counted toward the daily unlock; it is static and nothing in this class
     * resets it, so the count carries over to later readers in the same process.
     */
    public static int dayads;
    public static int thisjlads;
    /**
     * Raised by 10 for each rewarded view in Show_Jl.
     */
    public static int thisdowns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setfindId fills the static views and init creates the handler and client
        // before loadComicImage uses them. The bottom sheets are set up afterwards, which works
        // because the load only posts its UI work.
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the system bars and hides the navigation bar for reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.vwchapter);
        setfindId();
        init(vwchapter.this);
        setclick(vwchapter.this);
        loadComicImage(vwchapter.this, chapterposition, false, 0);
        LinearLayout bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        LinearLayout bottomSheetLayoutb = findViewById(R.id.bottomSheetLayoutb);
        LinearLayout bottomdownlayout = findViewById(R.id.bottomdownlayout);
        bottomSheetBehaviorb = BottomSheetBehavior.from(bottomSheetLayoutb);
        // A peek height of 0, hideable and starting hidden means the sheet has no collapsed strip
        // showing at the bottom.
        bottomSheetBehaviorb.setPeekHeight(0);
        bottomSheetBehaviorb.setHideable(true);
        bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorb.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Turning COLLAPSED into HIDDEN means a drag down dismisses the sheet fully, so it
                // is only ever expanded or hidden.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Directory sheet, with the same expanded-or-hidden setup as the settings sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Download sheet, with the same expanded-or-hidden setup.
        bottomSheetBehaviorc = BottomSheetBehavior.from(bottomdownlayout);
        bottomSheetBehaviorc.setHideable(true);
        bottomSheetBehaviorc.setPeekHeight(0);
        bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorc.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Starts the 500 ms save loop, which keeps running until onDestroy clears the handler's
        // callbacks.
        onRefloadLsjl(vwchapter.this);
        Show_Dayad(this, vwchapter.this);
    }

    /**
     * The ad prompt appears only when start.DAY_AD contains "ok" and the marker file
     * start.YMD_FILE is missing; loaddayad writes that file once enough ads have been watched.
     * Choosing cancel finishes the activity, so the chapter stays open only if the user agrees to
     * watch.
     */
    private void Show_Dayad(Activity activity, Context context) {
        if (start.DAY_AD != null && start.DAY_AD.contains("ok")) {
            if (!fileStorageUtils.isFileExists(start.YMD_FILE)) {
                ShowUtw.show(context, "温馨提示", "观看" + String.valueOf(start.AD_CS) + "个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickA() {
                        loaddayad(activity, context);
                    }

                    @Override
                    public void clickB() {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Each call loads one reward ad and chains itself until dayads reaches start.AD_CS. Example
     * with AD_CS 3 and dayads 0: three rewarded views raise the count 1, 2, 3, and on the third
     * the "ok" marker is written. The toast shows the attempt number as dayads + 1.
     */
    private void loaddayad(Activity activity,Context context) {
        Toast.makeText(activity, "正在观看广告...第" + String.valueOf(dayads + 1) + "次", Toast.LENGTH_SHORT).show();
        YLAdSdk.loadRewardAd(activity, start.AD_JL, new YLRewardAdAdapter() {

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                Toast.makeText(activity, "请求失败！正在重试！", Toast.LENGTH_SHORT).show();
                // Every load error requests the ad again after three seconds.
                handler.postDelayed(() -> loaddayad(activity,context), 3000);
            }

            @Override
            public void onReward(AdInfo adInfo, boolean reward, Map<String, Object> extraInfo) {
                super.onReward(adInfo, reward, extraInfo);
                // A false reward means the ad closed without granting its reward; the dialog shows
                // how many ads remain (AD_CS - dayads) and lets the user watch again or leave.
                if (reward) {
                    dayads++;
                    if (dayads >= start.AD_CS) {
                        fileStorageUtils.writeFile(start.YMD_FILE, "ok");
                        Toast.makeText(activity, "今日无广告权益解锁成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        loaddayad(activity,context);
                    }
                } else {
                    ShowUtw.show(context, "温馨提示", "再观看 " + String.valueOf(start.AD_CS - dayads) + " 个广告即可免除今日无广告权益哦！", "观看", "取消", new ShowUtw.UtwOnclickB() {
                        @Override
                        public void clickA() {
                            loaddayad(activity,context);
                        }

                        @Override
                        public void clickB() {
                            finish();
                        }
                    });
                }


            }
        });
    }

    /**
     * Static so it can run without a reader instance; each rewarded view adds 10 to thisdowns.
     * Unlike loaddayad, a load error only shows a toast and does not retry.
     */
    public static void Show_Jl(Activity activity, Context context) {

        YLAdSdk.loadRewardAd(activity, start.AD_JL, new YLRewardAdAdapter() {


            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                Toast.makeText(context, "请求广告失败！"  + "请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReward(AdInfo adInfo, boolean reward, Map<String, Object> extraInfo) {
                super.onReward(adInfo, reward, extraInfo);
                if (reward) {
                    // The toast is posted through the handler so it runs on the main looper.
                    handler.post(() -> Toast.makeText(activity, "观看完成！返回即可获得奖励！", Toast.LENGTH_SHORT).show());
                    thisdowns += 10;
                    // A dialog that only acknowledges; its click does nothing.
                    ShowUtw.show(context, "恭喜您O(∩_∩)O", "广告观看完成！缓存次数+10", "收到", new ShowUtw.UtwOnclickA() {
                        @Override
                        public void click() {

                        }
                    });
                } else {
                    Toast.makeText(context, "请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each back press hides at most one sheet, checked in the order directory, settings, download.
     * Only when all three are hidden does the key fall through to default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 检查按下的键是否为“返回”键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 检查底部表单是否展开
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                // 隐藏底部表单
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true; // 表示event被处理
            } else if (bottomSheetBehaviorb.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                // 如果b表单不是隐藏的，则隐藏它
                bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true; // 表示event被处理
            } else if (bottomSheetBehaviorc.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                // 如果c表单不是隐藏的，则隐藏它
                bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true; // 表示event被处理
            }
        }
        // 对于其他情况，继续默认处理
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending handler message stops the 500 ms history loop, pending ad retries
        // and queued UI posts. Cancelling the client's calls sends in-flight chapter requests to
        // onFailure, which returns early for cancelled calls.
        super.onDestroy();
        setprogress = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (client != null) {
            client.dispatcher().cancelAll();
        }
        // The static flag would otherwise keep its last value for the next reader opened in the
        // process.
        controlshow = true;
    }

    // 每500毫秒保存一次阅读记录，已在书架中的同时更新书架
    private void onRefloadLsjl(Context context) {
        // Each run writes the record to ls/<title>.comic. It overwrites book/<title>.comic only
        // when that file already exists, so saving progress never adds a comic to the shelf.
        // "this" is the chapter index and "count" the total number of chapters, both as strings.
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject book = new JSONObject();
                try {
                    book.put("title", vwcomic.ComicTitle)
                            .put("pic", vwcomic.ComicPic)
                            .put("uptext", vwcomic.ComicUptext)
                            .put("id", vwcomic.ComicId)
                            .put("this", String.valueOf(chapterposition))
                            .put("count", String.valueOf(vwcomic.pubchapterlist.size()));
                    fileStorageUtils.writeFile("ls/" + vwcomic.ComicTitle + ".comic", book.toString());
                    if (fileStorageUtils.isFileExists("book/" + vwcomic.ComicTitle + ".comic")) {
                        fileStorageUtils.writeFile("book/" + vwcomic.ComicTitle + ".comic", book.toString());
                    }
                } catch (JSONException ignored) {

                }
                // Rescheduling sits after the catch, so the loop continues even when building the
                // JSON fails.
                handler.postDelayed(this, 500);
            }
        });
    }

    private void setclick(Context context) {
        LinearLayout addbook = findViewById(R.id.addbook);

        //上一章&下一章
        ImageView syz = findViewById(R.id.syz);
        ImageView xyz = findViewById(R.id.xyz);

        //目录正反序
        TextView fzb = findViewById(R.id.fanzhuan);
        LinearLayout showml = findViewById(R.id.showml);
        showml.setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        TextView hcfz = findViewById(R.id.hcfanzhuan);
        // The local TextView hcfz shadows the boolean field, which is why the field is reached
        // through vwchapter.this. Installing a new reversed layout manager flips the displayed
        // order without touching the adapter data, and each tap alternates the label and the flag.
        hcfz.setOnClickListener(v -> {
            if (vwchapter.this.hcfz) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                downlist.setLayoutManager(layoutManager);
                hcfz.setText("反转");
                vwchapter.this.hcfz = false;
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setReverseLayout(false);
                layoutManager.setStackFromEnd(false);
                downlist.setLayoutManager(layoutManager);
                hcfz.setText("正序");
                vwchapter.this.hcfz = true;
            }
            // Re-expanding the sheet keeps it open after the tap.
            bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Same flip for the chapter directory, which uses a fresh layout manager each time and
        // leaves the shared adapter untouched.
        fzb.setOnClickListener(v -> {
            if (fz) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                chapterlist.setLayoutManager(layoutManager);
                fzb.setText("反转");
                fz = false;
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setReverseLayout(false);
                layoutManager.setStackFromEnd(false);
                chapterlist.setLayoutManager(layoutManager);
                fzb.setText("正序");
                fz = true;
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        });
        syz.setOnClickListener(view -> {
            // Index 0 is the first chapter, so going back from it only shows a toast.
            if (chapterposition - 1 < 0) {
                Toast.makeText(context, "没有上一章了！", Toast.LENGTH_SHORT).show();
            } else {
                chapterposition -= 1;
                loadComicImage(context, chapterposition, false, 0);
            }
        });
        xyz.setOnClickListener(view -> {
            // The last valid index is size - 1. For example, with 12 chapters at index 11, the
            // next button only shows a toast.
            if (chapterposition + 1 > vwcomic.pubchapterlist.size() - 1) {
                Toast.makeText(context, "没有下一章了！", Toast.LENGTH_SHORT).show();
            } else {
                chapterposition += 1;
                loadComicImage(context, chapterposition, false, 0);
            }
        });
        findViewById(R.id.showset).setOnClickListener(view -> {
            // 设置
            bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        findViewById(R.id.showdown).setOnClickListener(view -> {
            bottomSheetBehaviorc.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        findViewById(R.id.end).setOnClickListener(view -> {
            finish();
        });
        // The shelf is toggled by whether book/<title>.comic exists: an existing file is deleted,
        // otherwise the record is written. The record is built in both cases, and if a put throws,
        // the fields added before it are the ones written. A write failure is reported as a
        // storage-permission hint.
        addbook.setOnClickListener(view -> {
            JSONObject book = new JSONObject();
            try {
                book.put("title", vwcomic.ComicTitle)
                        .put("pic", vwcomic.ComicPic)
                        .put("uptext", vwcomic.ComicUptext)
                        .put("id", vwcomic.ComicId)
                        .put("this", String.valueOf(chapterposition))
                        .put("count", String.valueOf(vwcomic.pubchapterlist.size()));
            } catch (JSONException ignore) {

            }
            if (fileStorageUtils.isFileExists("book/" + vwcomic.ComicTitle + ".comic")) {
                if (fileStorageUtils.deleteFile("book/" + vwcomic.ComicTitle + ".comic")) {
                    Toast.makeText(context, "已移除书架", Toast.LENGTH_SHORT).show();
                    addbooktext.setText("加入书架");
                } else {
                    Toast.makeText(context, "移除书架失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (fileStorageUtils.writeFile("book/" + vwcomic.ComicTitle + ".comic", book.toString())) {
                    Toast.makeText(context, "加入书架成功！", Toast.LENGTH_SHORT).show();
                    addbooktext.setText("移除书架");
                } else {
                    Toast.makeText(context, "加入书架失败！请检查是否有储存权限！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Must run before init and loadComicImage, which dereference these static view fields.
     */
    private void setfindId() {
        downlist = findViewById(R.id.downlist);
        addbooktext = findViewById(R.id.addbooktext);
        hstswitch = findViewById(R.id.hstswitch);
        control_header = findViewById(R.id.control_header);
        control_footer = findViewById(R.id.control_footer);
        seekbartext = findViewById(R.id.seekbartext);
        seekbar = findViewById(R.id.seekbar);
        progress_horizontal = findViewById(R.id.progress_horizontal);
        chapterlist = findViewById(R.id.chapterlist);
        imagelist = findViewById(R.id.imagelist);

    }

    private void init(Context context) {
        fileStorageUtils = new FileStorageUtils(context);
        TextView comictitle = findViewById(R.id.bt);
        LinearLayout seekbarlayout = findViewById(R.id.seekbarlayout);
        comictitle.setText(vwcomic.ComicTitle);

        //初始化进度条
        progress_horizontal.setIndicatorColor(Color.parseColor(main.progress_color));
        // Without the extra, reading starts at chapter 0.
        chapterposition = getIntent().getIntExtra("chapter_position", 0);
        main.log("position" + chapterposition);
        // Created here rather than at field level; the history loop and every load depend on it,
        // so init must come before both.
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        // The directory shares vwcomic.chapteradapterb, which loadComicImage notifies after each
        // load.
        chapterlist.setAdapter(vwcomic.chapteradapterb);
        chapterlist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        downchapteradapter downchapteradapter = new downchapteradapter(context, vwcomic.pubchapterlist);
        downlist.setAdapter(downchapteradapter);
        downlist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // When a scroll settles or starts, the seekbar jumps to the first visible image, and its
        // listener then updates the "n/total" text.
        imagelist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // 确保有可见的项
                if (firstVisibleItemPosition >= 0) {
                    // 更新 SeekBar 的进度
                    runOnUiThread(() -> seekbar.setProgress(firstVisibleItemPosition));
                }
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for user drags and for programmatic setProgress calls alike, so the
                // label follows both.
                seekbartext.setText(progress + "/" + imagecount);
                setprogress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbarlayout.setVisibility(View.GONE);
                // Progress runs from 0 to imagecount, and imagecount has no image, so it is
                // clamped to the last index. Example: with 20 images, dragging to 20 scrolls to
                // position 19.
                if (setprogress == imagecount) {
                    imagelist.scrollToPosition(setprogress - 1);
                } else {
                    imagelist.scrollToPosition(setprogress);
                }
            }
        });
        // main.st selects the reading mode: containing "ok" means vertical scrolling, anything
        // else means horizontal paging. The switch is shown checked for horizontal.
        if (main.st.contains("ok")) {
            //false
        } else {
            //true
            hstswitch.setChecked(true);
        }
        // Flipping the mode reloads the same chapter with selected=true, so the first visible
        // image is restored in the new layout.
        hstswitch.setOnClickListener(v -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager) imagelist.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (hstswitch.isChecked()) {
                main.st = "no";
            } else {
                main.st = "ok";
            }
            // Same clamp as the seekbar's: a position equal to imagecount becomes the last index.
            if (firstVisibleItemPosition == imagecount) {
                firstVisibleItemPosition = firstVisibleItemPosition - 1;
                loadComicImage(context, chapterposition, true, firstVisibleItemPosition);
            } else {
                loadComicImage(context, chapterposition, true, firstVisibleItemPosition);
            }
        });
        // The label starts as "add to shelf" in the layout and changes only if the shelf file
        // already exists.
        if (fileStorageUtils.isFileExists("book/" + vwcomic.ComicTitle + ".comic")) {
            addbooktext.setText("移除书架");
        }
    }

    public static void end(Context context) {
        // Posting keeps finish on the main looper even when called from an OkHttp callback. The
        // context must be an Activity, or the cast throws.
        handler.post(() -> ((Activity) context).finish());
    }

    /**
     * Validates the index, marks the chapter as current, then requests its image list and swaps
     * the image adapter on the main looper. selected and selectedposition restore a scroll
     * position after a reload. Every failure path shows a retry-or-exit dialog.
     */
    public static void loadComicImage(Context context, int position, boolean selected, int selectedposition) {
        // Only the upper bound is checked here; callers keep position non-negative. An empty list
        // or an index past the end ends the activity.
        if (vwcomic.pubchapterlist.size() <= 0) {
            Toast.makeText(context, "章节列表为空！", Toast.LENGTH_SHORT).show();
            end(context);
            return;
        } else if (vwcomic.pubchapterlist.size() <= position) {
            Toast.makeText(context, "该章节不存在！", Toast.LENGTH_SHORT).show();
            end(context);
            return;
        }
        // Updated before the request, so the history loop and the previous/next buttons see the
        // new chapter even before its images arrive.
        chapterposition = position;
        progress_horizontal.setVisibility(View.VISIBLE);
        String ChapterID = vwcomic.pubchapterlist.get(position).getId();
        chapterlist.scrollToPosition(position);
        // A chapter with an empty id cannot be requested, so the reader closes.
        if (ChapterID.isEmpty()) {
            Toast.makeText(context, "章节不存在！", Toast.LENGTH_SHORT).show();
            end(context);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Request request = new Request.Builder()
                            .get()
                            .url(start.API + "?action=getChapterPics&cid=" + ChapterID)
                            .build();
                    // enqueue runs the callbacks on an OkHttp thread, so every view change below
                    // is posted back to the handler.
                    client.newCall(request).enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // onDestroy cancels calls in flight; the reader is gone, so nothing shows.
                            if (call.isCanceled()) {
                                return;
                            }
                            handler.post(() -> ShowUtw.show(context, "获取出错", "服务器未响应或网络未连接！错误 => " + e.getMessage(), "重试", "退出", new ShowUtw.UtwOnclickB() {
                                @Override
                                public void clickA() {
                                    // A retry after a network failure keeps the requested scroll
                                    // position, while the retries for server and parse errors
                                    // below reload from image 0.
                                    loadComicImage(context, position, selected, selectedposition);
                                }

                                @Override
                                public void clickB() {
                                    end(context);
                                }
                            }));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                // The whole body is read and trimmed. A body that is not JSON
                                // throws JSONException and leads to the parse-error dialog, while
                                // an IOException while reading it propagates to OkHttp.
                                JSONObject jsonObject = new JSONObject(response.body().string().trim());
                                String mes = jsonObject.optString("msg");

                                // Success is decided by the msg text containing the success word;
                                // any other msg is shown to the user as the error.
                                if (mes.contains("成功")) {

                                    // optString turns "data" into text and it is parsed again,
                                    // which accepts either a nested object or a JSON-encoded
                                    // string.
                                    JSONObject datajson = new JSONObject(jsonObject.optString("data"));
                                    JSONArray results = datajson.optJSONArray("pics");
                                    List<list_comicimage> imgsall = new ArrayList<>();
                                    imagvwpgpics = new ArrayList<>();
                                    List<fragment_image> imgsvw = new ArrayList<>();
                                    imgsvw.clear();
                                    imagvwpgpics.clear();
                                    // A missing or empty pics array is treated as an error, even
                                    // though msg reported success.
                                    if (results != null && results.length() > 0) {

                                        for (int i = 0; i < results.length(); i++) {
                                            // Each element is read as text and re-parsed, and
                                            // "img" is its image URL; a missing img yields an
                                            // empty string.
                                            JSONObject resultsjson = new JSONObject(results.optString(i));
                                            String thisimg = resultsjson.optString("img");

                                            imagvwpgpics.add(thisimg);
                                            imgsvw.add(new fragment_image());
                                            imgsall.add(new list_comicimage(thisimg));
                                        }
                                        handler.post(() -> {
                                            progress_horizontal.setVisibility(View.GONE);
                                            // Detaching the old adapter first drops the previous
                                            // chapter's images before the new one is set.
                                            imagelist.setAdapter(null);
                                            // "auto" sizing goes with the vertical list and "max"
                                            // with the horizontal one.
                                            if (main.st.contains("ok")) {
                                                comicimageadapter comicimageadapter = new comicimageadapter(context, imgsall, "auto", "auto");
                                                imagelist.setAdapter(comicimageadapter);
                                                imagelist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                                            } else {
                                                comicimageadapter comicimageadapter = new comicimageadapter(context, imgsall, "max", "max");
                                                imagelist.setAdapter(comicimageadapter);
                                                imagelist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                                            }
                                            if (selected) {
                                                imagelist.scrollToPosition(selectedposition);
                                            }
                                            // Rebinds the directory rows after chapterposition
                                            // changed.
                                            chapterlist.getAdapter().notifyDataSetChanged();
                                            // setMax runs before any setProgress, so a restored
                                            // position is not clamped to the previous chapter's
                                            // max. Progress is reset to 0, then moved to
                                            // selectedposition when restoring.
                                            seekbar.setMax(imgsall.size());
                                            imagecount = imgsall.size();

                                            seekbar.setProgress(0);
                                            seekbartext.setText("0/" + String.valueOf(imgsall.size()));
                                            if (selected) {
                                                seekbar.setProgress(selectedposition);
                                            }
                                        });

                                    } else {
                                        // The error dialog shows msg, which here still reads as
                                        // success.
                                        handler.post(() -> {
                                            progress_horizontal.setVisibility(View.GONE);
                                            ShowUtw.show(context, "获取出错", mes, "重试", "退出", new ShowUtw.UtwOnclickB() {
                                                @Override
                                                public void clickA() {
                                                    loadComicImage(context, position, false, 0);
                                                }

                                                @Override
                                                public void clickB() {
                                                    end(context);
                                                }
                                            });
                                        });
                                    }
                                } else {
                                    // Any other server message is shown as the error, with retry
                                    // reloading the chapter from image 0.
                                    handler.post(() -> {
                                        progress_horizontal.setVisibility(View.GONE);
                                        ShowUtw.show(context, "获取出错", mes, "重试", "退出", new ShowUtw.UtwOnclickB() {
                                            @Override
                                            public void clickA() {
                                                loadComicImage(context, position, false, 0);
                                            }

                                            @Override
                                            public void clickB() {
                                                end(context);
                                            }
                                        });
                                    });
                                }
                            } catch (JSONException e) {
                                // Raised by the body or by any nested parse; retry reloads the
                                // chapter from image 0.
                                handler.post(() -> {
                                    progress_horizontal.setVisibility(View.GONE);
                                    ShowUtw.show(context, "解析出错", "解析漫画时出现问题！错误 => " + e.getMessage(), "重试", "退出", new ShowUtw.UtwOnclickB() {
                                        @Override
                                        public void clickA() {
                                            loadComicImage(context, position, false, 0);
                                        }

                                        @Override
                                        public void clickB() {
                                            end(context);
                                        }
                                    });
                                });
                            }

                        }
                    });
                }
            });
        }
    }
}
