/*
 * Runs the app's main screen: a bottom navigation bar switches between a home page of category
 * tabs, a bookshelf, a downloads list and a profile page with reading history. The home page loads
 * its comic lists from start.API with OkHttp and fills a ViewPager2 whose tabs are two fixed
 * entries plus the classes the server returns. Bookshelf, history and downloads are read from
 * local storage through FileStorageUtils. Requests are posted on a main-thread Handler, parsed on
 * OkHttp's callback thread and applied to views through runOnUiThread. onCreate must set up the
 * views, then the client, handler and tab lists in init, and only then start the network loads and
 * ad calls.
 */
package com.melsatra.comiccms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.AnimationUtils;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ImageDownloader;
import com.melsatra.comiccms.Uitl.NavigationBarHelper;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.melsatra.comiccms.adapter.bookadapter;
import com.melsatra.comiccms.adapter.comicadapter;
import com.melsatra.comiccms.adapter.downitemadapter;
import com.melsatra.comiccms.adapter.lsadapter;
import com.melsatra.comiccms.adapter.sortadapter;
import com.melsatra.comiccms.list.list_book;
import com.melsatra.comiccms.list.list_comic;
import com.melsatra.comiccms.list.list_down_item;
import com.melsatra.comiccms.list.list_sort;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;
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

/**
 * Views and helpers are static so the static loaders initBook, initLsbook and initDown can run
 * from outside this activity. They hold whatever the most recent onCreate assigned, so those
 * loaders need an instance that has already run findId and created fileStorageUtils.
 */
public class main extends AppCompatActivity {

    //标题高亮色
    public static final String img_color = "#f2680c";
    //进度高亮色
    public static final String progress_color = "#f2680c";
    //排行榜按钮高亮背景色
    public static final String rank_btn_bg = "#f2680c";
    //排行榜按钮文字色
    public static final String rank_text_color = "#ffffff";
    //标签页高亮色
    public static final String selected_color = "#f2680c";
    //标签页未选中色
    public static final String unselected_color = "#9e9e9e";
    //导航栏按钮选中色
    public static final String navselected_color = "#f2680c";
    //导航栏按钮未选中色
    public static final String navunselected_color = "#9e9e9e";
    //分类默认选中项
    private int selectedTablayoutItem = 0;
    //分类加载完成选中字体颜色
    public static final String chapter_selected_color = "#f2680c";
    //分类加载完成未选中字体颜色
    public static final String chapter_unselected_color = "#9e9e9e";
    /**
     * Set in findId and configured in init, where its listener swaps the four page layouts and its
     * padding makes room for the system navigation bar.
     */
    private BottomNavigationView bottomnav;
    //分类页面布局
    private LinearLayout  Recommend,rank,Sort;
    /**
     * One client serves every request in this class; it is created in init, so login, initSort and
     * the list loaders can only be called after init.
     */
    private OkHttpClient client;
    /**
     * Created in init with the no-argument constructor during onCreate, so it is bound to the main
     * looper; every posted request builder and every delayed retry therefore runs on the UI
     * thread.
     */
    private Handler handler;
    //组件
    public static RecyclerView hclist,lslist,rbooklist;
    /**
     * hcsmart refreshes the downloads list and booksmart the bookshelf; both are finished by the
     * static loaders that fill their lists.
     */
    public static SmartRefreshLayout hcsmart,booksmart;
    /**
     * Holds one list_sort per home tab; its index matches sortID and sortname and the ViewPager2
     * position. Indices 0 and 1 are the fixed latest and rank pages, and server classes follow
     * from index 2.
     */
    private List<list_sort> listSorts;
    private TabLayout shortcut;
    private ViewPager2 sortpgview;
    //数据区
    private List<String> sortID,sortname;
    /**
     * Read when the rank URL is built inside the posted runnable; the four rank buttons set it to
     * day, week, month or total.
     */
    private String rank_type = "day";
    /**
     * A non-null entry marks a tab position whose page has already been set up, so onPageSelected
     * runs the setup only once per position. Positions must stay within 0 to 998.
     */
    private String[] loadView = new String[999];
    /**
     * Page counters for the latest and rank lists; a refresh resets them to 1, a load-more adds
     * one and a failed load-more takes it back.
     */
    private int Recommendpage = 1,Rankpage = 1;
    /**
     * Per-position page counters for the category tabs, each set to 1 in init, so every category
     * pages on its own.
     */
    private int[] sortpages = new int[999];
    public static String st = "ok";
    //激励广告
    private int dayads;
    //通用Android_id
    public static String AndroidID;
    //通用文件管理
    public static FileStorageUtils fileStorageUtils;
    //图片下载
    public static ImageDownloader imageDownloader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lets the window draw beneath the system bars, which is why init pads the bottom
        // navigation by the navigation bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.main);
        // Both helpers are created before findId and init because init checks for the unlock file
        // and the shelf loaders read files through fileStorageUtils.
        imageDownloader = new ImageDownloader(this);
        AndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        fileStorageUtils = new FileStorageUtils(this);
        // Must come before init, which attaches listeners to hcsmart, booksmart and bottomnav.
        findId();
        //内容
        init(this);
        // initSort and login post on the handler and use the client created in init, so they must
        // run after it.
        initSort(this);
        login();
        // Both loaders share one try block: a JSONException from a bad bookshelf file skips the
        // history list as well, and the exception is dropped without a message.
        try{
            initBook(this);//书架
            initLsbook(this);//历史
          }catch (JSONException e){

        }
        // Outside the try block because initDown declares no checked exception, so downloads load
        // even when a shelf file fails to parse.
        initDown(this);//下载
        Show_CP( this);
        ShowGG( this);
    }
    /**
     * Shows a one-button notice titled start.GG_BT with text start.GG_TEXT, only when
     * start.SHOW_GG is non-null and contains "ok"; the button callback does nothing further.
     */
    private void ShowGG(Context context){
         if(start.SHOW_GG!=null){
            if (start.SHOW_GG.contains("ok")) {
                ShowUtw.show(context, start.GG_BT, start.GG_TEXT, "收到", new ShowUtw.UtwOnclickA() {
                    @Override
                    public void click() {

                    }
                });
            }
        }
    }

    /**
     * Runs the reward-ad unlock loop. Each verified reward adds one to dayads and either writes
     * the unlock file or loads the next ad right away. With start.AD_CS at 3, rewards one and two
     * chain into new loads and the third writes the file and stops. An unverified reward asks
     * whether to keep watching.
     */
    private void loaddayad(Activity activity, Context context){
        // The count shown is the view about to start, so the first call reads 1 while dayads is
        // still 0.
        String msgs = "正在观看广告...第" + String.valueOf(dayads+1) + "次";
        Toast.makeText(activity, msgs, Toast.LENGTH_SHORT).show();
    //加载广告，传入加载时请求信息
    YLAdSdk.loadRewardAd(activity, start.AD_JL, new YLRewardAdAdapter() {
    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        Toast.makeText(activity, "请求失败！正在重试！", Toast.LENGTH_SHORT).show();
        // A load error requests the ad again after three seconds, with the same activity and context.
        handler.postDelayed(() -> loaddayad(activity,context), 3000);
    }
        @Override
        public void onReward(AdInfo adInfo, boolean verify, Map<String, Object> rewardInfo) {
            super.onReward(adInfo, verify, rewardInfo);
            // Only a verified reward counts toward the unlock; an unverified one leaves dayads
            // unchanged and opens the prompt below.
            if(verify){
                dayads=dayads+1;
                if(dayads>=start.AD_CS){
                    // init checks whether this file exists to hide the ad-unlock banner, so the
                    // unlock is seen on later launches.
                    fileStorageUtils.writeFile(start.YMD_FILE,"ok");
                    String msg = "今日无广告权益解锁成功！";
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }else{
                    loaddayad(activity,context);
                }
            }else{
                // The remaining count is start.AD_CS minus dayads; with AD_CS 3 after one verified
                // view the prompt asks for 2 more.
                String msg = "再观看 " + String.valueOf(start.AD_CS - dayads) +" 个广告即可免除今日无广告权益哦！";
                ShowUtw.show(context, "温馨提示", msg, "观看", "取消", new ShowUtw.UtwOnclickB() {
                    @Override
                    public void clickA() {
                        loaddayad(activity,context);
                    }

                    @Override
                    public void clickB() {
                        // Cancelling the prompt closes this activity rather than just the dialog.
                        finish();
                    }
                });

            }
        }
    });
}
/**
 * Requests an interstitial ad only when start.SHOW_CP is non-null and contains "ok"; the plain
 * adapter adds no handling of its callbacks.
 */
private void Show_CP(Activity activity){
    if(start.SHOW_CP!=null) {
        if (start.SHOW_CP.contains("ok")) {
            //加载广告，传入加载时请求信息
            YLAdSdk.loadInteractionAd(activity, start.AD_CP, new YLAdLoadAdapter());
        }
    }
}
    /**
     * Loads an express ad into the my_ad_xxl container when start.SHOW_XXL contains "ok"; it is
     * called on every selection of the profile tab, so each selection requests a new ad.
     */
    private void Show_Xxl(Activity activity){
    if(start.SHOW_XXL!=null){
        if(start.SHOW_XXL.contains("ok")){
            //加载广告，传入加载时请求信息
            YLAdSdk.loadExpressAd(activity, findViewById(R.id.my_ad_xxl), start.AD_XXL, new YLAdLoadAdapter());
        }}
}
    //下载页面
    public static void initDown(Context context){
        // Lists the subdirectories of "down" and, for each one, puts its name and the value
        // getDirCountInDirRecursive returns for "down/<name>", as text, into a list_down_item. A
        // fresh adapter and layout manager are set on each call, so the list is rebuilt rather
        // than patched.
        List<String> names = fileStorageUtils.getDirListByNumber("down",false);
        List<list_down_item> lists = new ArrayList<>();
        for(String name:names){
            String t = String.valueOf(fileStorageUtils.getDirCountInDirRecursive("down/" + name));
            list_down_item list_down_item = new list_down_item(name,t);
            lists.add(list_down_item);
        }
        downitemadapter downitemadapter = new downitemadapter(context,lists);
        hclist.setAdapter(downitemadapter);
        hclist.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        // Ends the pull-to-refresh started by the hcsmart listener in init, which calls this
        // method.
        hcsmart.finishRefresh();
    }
       //刷新书架
    @Override
    protected void onStart() {
        // Reloads bookshelf, history and downloads each time the activity becomes visible, so
        // changes made in other screens show on return; on first launch this repeats the loads
        // onCreate just made.
        super.onStart();
        try{
            initBook(this);//书架
            initLsbook(this);
        }catch (JSONException ignored){

        }
        initDown(this);//下载
    }
    /**
     * Sets up the unlock banner, the pull-to-refresh and navigation listeners, the shared client
     * and handler, and the fixed first two home tabs. It must run after findId and before
     * initSort, login and any list loader.
     */
    private void init(Context context){
        ((TextView) findViewById(R.id.adcstext)).setText("观看"+String.valueOf(start.AD_CS)+"个广告全天任意阅读");
        // When start.DAY_AD is null the banner stays visible; when it contains "ok" the banner
        // hides only if today's unlock file exists; any other value hides it.
        if(start.DAY_AD!=null) {
            if (start.DAY_AD.contains("ok")) {
                if (fileStorageUtils.isFileExists(start.YMD_FILE)) {
                    findViewById(R.id.sggg).setVisibility(View.GONE);
                }
            }else{
                findViewById(R.id.sggg).setVisibility(View.GONE);
            }
        }

        ((ImageView)findViewById(R.id.startls)).setColorFilter(Color.parseColor(img_color));
        //观看广告解锁
        findViewById(R.id.gkgg).setOnClickListener(view -> {
            loaddayad((Activity)context,context);
        });
        // Plays the animated gift image from resources with a cross-fade into lwimg.
        ImageView imgLwBan = findViewById(R.id.lwimg);
        Glide.with(imgLwBan.getContext())
                .asGif() // You can also use ".asBitmap()"
                .load(R.mipmap.giftpremiumanimation)
                .apply(new RequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgLwBan);
        //刷新下载内容
        hcsmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
             // Pulling the downloads list rescans the "down" directory from disk.
             initDown(context);
            }
        });
        // Seeds the three parallel lists with the latest and rank entries so that classes appended
        // by initSort start at index 2, matching the position branches in setSortpgview.
        sortID = new ArrayList<>();
        sortname = new ArrayList<>();
        client = new OkHttpClient();
        handler = new Handler();
        listSorts = new ArrayList<>();
        listSorts.add(new list_sort());
        listSorts.add(new list_sort());
        sortID.add("0");
        sortID.add("0");
        sortname.add("最新");
        sortname.add("排行");
        // Every category starts on page 1, so the first load-more of any tab asks for page 2.
        for(int i=0;i<sortpages.length;i++){
            sortpages[i] = 1;
        }
        // Pulling the bookshelf only re-reads the "book" files; a JSONException leaves the old
        // list and the refresh header in place.
        booksmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                try{
                    initBook(context);//书架
                }catch (JSONException ignored){

                }
            }
        });
        // The history icon and the history label both open the ls screen.
        findViewById(R.id.startls).setOnClickListener(view -> context.startActivity(new Intent(context,ls.class)));
        findViewById(R.id.startlsjl).setOnClickListener(view -> context.startActivity(new Intent(context,ls.class)));
        findViewById(R.id.startsearch).setOnClickListener(view -> context.startActivity(new Intent(context,search.class)));
        // The four page layouts are looked up on each selection. Returning true marks the item
        // selected. The qbook item only opens a web view at start.CJ_URL and reaches the final
        // return false, so the bar stays on the previous tab.
        bottomnav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                LinearLayout huancunlayout = findViewById(R.id.huancunlayout);
                LinearLayout homelayout = findViewById(R.id.homelayout);
                LinearLayout booklayout = findViewById(R.id.booklayout);
                LinearLayout mylayout = findViewById(R.id.mylayout);
                if(item.getItemId()==R.id.main_menu_home) {
                    homelayout.setVisibility(View.VISIBLE);
                    booklayout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.GONE);
                    huancunlayout.setVisibility(View.GONE);
                    return true;
                }else if(item.getItemId()==R.id.main_menu_book){
                    booklayout.setVisibility(View.VISIBLE);
                    mylayout.setVisibility(View.GONE);
                    homelayout.setVisibility(View.GONE);
                    huancunlayout.setVisibility(View.GONE);
                    try{
                        initBook(context);//书架
                    }catch (JSONException ignored){

                    }
                    return true;
                }else if(item.getItemId()==R.id.main_menu_down) {
                    booklayout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.GONE);
                    homelayout.setVisibility(View.GONE);
                    huancunlayout.setVisibility(View.VISIBLE);
                    return true;
                }else if(item.getItemId()==R.id.main_menu_my) {
                    huancunlayout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.VISIBLE);
                    booklayout.setVisibility(View.GONE);
                    homelayout.setVisibility(View.GONE);
                    try{
                        initLsbook(context);
                    }catch (JSONException ignored){

                    }
                    Show_Xxl(main.this);
                    return true;
                }else if(item.getItemId()==R.id.main_menu_qbook) {
                    Intent intent = new Intent(context,webview.class)
                            .putExtra("weburl",start.CJ_URL);
                    context.startActivity(intent);
                    }
                    return false;
                }
        });
        // Hides the pill indicator behind the selected item so only the text and icon colors show
        // selection.
        bottomnav.setItemActiveIndicatorColor(ColorStateList.valueOf(Color.TRANSPARENT));
        //设置文字选择状态色
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected }, // 选中
                new int[] {}, // 默认
        };
        // Order matters: ColorStateList uses the first state set that matches, and the empty set
        // matches everything, so the selected color must come first.
        int[] colors = new int[] {
                Color.parseColor(navselected_color),
                Color.parseColor(navunselected_color), // 默认颜色
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomnav.setItemTextColor(colorStateList);
        bottomnav.setItemIconTintList(colorStateList);
        //修正底部距离
        int navigationBarHeight = NavigationBarHelper.getNavigationBarHeight(context);
        // Pads the bar by the system navigation bar height because FLAG_LAYOUT_NO_LIMITS lets the
        // layout extend beneath it.
        bottomnav.setPadding(0, 0, 0, navigationBarHeight);
        //导航栏按钮大小
        bottomnav.setItemIconSize(70);
    }
    /**
     * Binds the views every later step uses; called from onCreate before init.
     */
    private void findId(){
        hcsmart = findViewById(R.id.hcsmart);
        hclist = findViewById(R.id.hclist);
        lslist = findViewById(R.id.lslist);
        bottomnav = findViewById(R.id.bottomnav);
        rbooklist = findViewById(R.id.rbooklist);
        booksmart = findViewById(R.id.booksmart);
        shortcut = findViewById(R.id.shortcut);
        sortpgview = findViewById(R.id.sortpgview);
    }
    /**
     * Reports the device id to the server. On a reply containing "成功", it shows nickname, account
     * name and avatar from data. Any other reply, or unparseable JSON, leaves the profile views
     * unchanged. A network failure calls login again three seconds later, which posts a fresh request.
     */
    private void login(){
        // The views are looked up on each call. The retry is posted on the main-thread handler, so
        // this also runs on the UI thread when it repeats.
        ImageView userpic = findViewById(R.id.userpic);
        TextView username = findViewById(R.id.username);
        TextView user = findViewById(R.id.user);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The device id is appended to the query string as it is, with no encoding.
                Request request = new Request.Builder().get().url(start.API + "?action=userLogin&user=" + AndroidID).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                      handler.postDelayed(() -> login(), 3000);
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            // Runs on OkHttp's callback thread; the views are only touched inside
                            // runOnUiThread below.
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if(msg.contains("成功")) {
                                // Re-parsing optString lets data be either a nested object or a
                                // JSON-encoded string, since org.json renders a nested object back
                                // to its text.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.optString("data"));
                                runOnUiThread(() -> {
                                    username.setText(jsonObject1.optString("nichen"));
                                    user.setText("账户:" + jsonObject1.optString("name"));
                                    Glide.with(userpic.getContext()).load(jsonObject1.optString("pic"))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .apply(new RequestOptions())
                                            .into(userpic);
                                });
                            }
                        } catch (JSONException ignored) {}
                    }
                });
            }
        });
    }
    /**
     * Fetches the comic classes, appends one tab per class to the parallel lists, sets the pager
     * adapter and links the tabs, then registers the tab and page listeners. On a network failure
     * it only logs and shows a toast; no retry is made and the pager keeps no adapter.
     */
    private void initSort(Context context){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                                       .get()
                                       .url(start.API + "?action=getComicClass")
                                       .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            // Logged on the UI thread together with the toast; the message joins
                            // the API address and the exception text.
                            log(start.API  + e.getMessage());
                            String msgs = "服务器连接失败或网络未连接！" + e.getMessage();
                            Toast.makeText(context,msgs,Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if(msg.contains("成功")) {
                                JSONArray data = jsonObject.optJSONArray("data");
                                // Each class adds one name, one id and one page holder; with three
                                // classes the lists grow to five entries and the classes sit at
                                // positions 2, 3 and 4.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = new JSONObject(data.optString(i));
                                    sortname.add(jsonObject1.optString("name"));
                                    sortID.add(jsonObject1.optString("id"));
                                    listSorts.add(new list_sort());
                                }
                                // The adapter is built on the callback thread from the finished
                                // listSorts and only attached to the pager on the UI thread.
                                sortadapter sortadapter = new sortadapter(main.this,listSorts);
                                    runOnUiThread(() -> {
                                        sortpgview.setAdapter(sortadapter);
                                        // Keeps up to five pages on either side of the current one
                                        // alive instead of letting the pager recycle them.
                                        sortpgview.setOffscreenPageLimit(5);
                                        // The mediator creates one tab per adapter position and
                                        // styles its label: position selectedTablayoutItem (0)
                                        // gets 19 and the highlight color, the rest 16 and the
                                        // gray.
                                        new TabLayoutMediator(shortcut, sortpgview, new TabLayoutMediator.TabConfigurationStrategy() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                                // 设置默认选中的Tab项（此处选择第一个，索引为0）
                                                TextView sortbtn = new TextView(context);
                                                sortbtn.setText(sortname.get(position));
                                                if (position == selectedTablayoutItem) {
                                                    // 加载时左侧第一个高亮
                                                    sortbtn.setTextSize(19);
                                                    sortbtn.setTextColor(Color.parseColor(selected_color));
                                                } else {
                                                    sortbtn.setTextSize(16);
                                                    sortbtn.setTextColor(Color.parseColor(unselected_color));
                                                }
                                                tab.setCustomView(sortbtn);
                                            }
                                        }).attach();
                                        // The listeners are added only after the tabs exist, so
                                        // they are registered once and only when the class list
                                        // loaded.
                                        setSortTabtext(context);
                                        setSortpgview(context);
                                    });
                            }else {
                                runOnUiThread(() -> Toast.makeText(context,msg,Toast.LENGTH_SHORT).show());
                            }
                        }catch (JSONException e){
                            runOnUiThread(() -> Toast.makeText(context
                                    ,"解析失败！请联系管理员，报错 => " + e.getMessage(),
                                    Toast.LENGTH_SHORT).show());
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the tab's label view on every selection change: a new TextView takes the highlight
     * color and is passed to AnimationUtils.textGrowAnimation with 19, matching the size of the
     * initially selected tab.
     */
    private void setSortTabtext(Context context){
        shortcut.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView sortbtn = new TextView(context);
                sortbtn.setTextColor(Color.parseColor(selected_color));
                sortbtn.setText(sortname.get(tab.getPosition()));
                tab.setCustomView(sortbtn);
                AnimationUtils.textGrowAnimation(sortbtn,19,100);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs get a new gray label at a fixed 16, undoing the larger selected
                // size.
                TextView sortbtn = new TextView(context);
                sortbtn.setTextColor(Color.parseColor(unselected_color));
                sortbtn.setText(sortname.get(tab.getPosition()));
                sortbtn.setTextSize(16);
                tab.setCustomView(sortbtn);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Sets up each tab's page the first time it is selected: position 0 starts the latest list, 1
     * the rank list, and any higher position the matching category list. Later visits to the same
     * position do nothing.
     */
    private void setSortpgview(Context context){
        sortpgview.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if(loadView[position]==null){
                    // Only non-null matters here; the text itself is never read.
                    loadView[position] = "loadview "+String.valueOf(position)+" OK";
                    // These two lookups run on every first visit, for any position, before the
                    // branch chooses which page to set up.
                    Recommend = listSorts.get(0).getView().findViewById(R.id.Recommend);
                    rank = listSorts.get(1).getView().findViewById(R.id.rank);
                    if(position==0){
                        setRecommend(context);
                        Recommend.setVisibility(View.VISIBLE);
                    } else if(position==1){
                        setRank(context);
                        rank.setVisibility(View.VISIBLE);
                    } else {
                        try{
                            // Any exception while setting up a category page, including one from
                            // setSortlists, opens a dialog whose button closes the activity.
                            Sort = listSorts.get(position).getView().findViewById(R.id.Sort);
                            Sort.setVisibility(View.VISIBLE);
                            setSortlists(context,position);
                        }catch (Exception e) {
                            ShowUtw.show(context, "分类加载错误！", e.getMessage(), "好", new ShowUtw.UtwOnclickA() {
                                @Override
                                public void click() {
                                    finish();
                                }
                            });
                        }
                    }
                }
            }});
    }

    @SuppressLint("SetTextI18n")
    private void setRecommend(Context context){
        // Looks up the list and its refresh layout inside the first page's view held by listSorts
        // entry 0.
        RecyclerView Recommendlist = listSorts.get(0).getView().findViewById(R.id.Recommendlist);
        SmartRefreshLayout RecommendSmart = listSorts.get(0).getView().findViewById(R.id.Recommendsmart);
        // autoRefresh shows the refresh header; the first page is requested by the direct call at
        // the end of this method.
        RecommendSmart.autoRefresh();
        RecommendSmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRecommendComic(context,false,Recommendlist,RecommendSmart);
            }
        });
        RecommendSmart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRecommendComic(context,true,Recommendlist,RecommendSmart);
            }
        });
        // First load is a refresh, so it resets Recommendpage to 1 and installs a new adapter.
        loadRecommendComic(context,false,Recommendlist,RecommendSmart);
    }

    /**
     * isMore advances the shared Recommendpage, otherwise it resets to 1; a failed load-more steps
     * it back. The counter is read inside the posted runnable when the URL is built. For example, a
     * refresh followed by two load-mores requests pages 1, 2 and 3.
     */
    private void loadRecommendComic(Context context, boolean isMore, RecyclerView Recommendlist,SmartRefreshLayout smartRefreshLayout){
        if(isMore){
            Recommendpage++;
        }else{
            Recommendpage = 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                                          .get()
                                          .url(start.API + "?action=getRecommendComic&page="+String.valueOf(Recommendpage)).build();
                // Every outcome finishes both refresh and load-more on the UI thread, so the
                // header or footer is cleared whichever one was active.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            if(isMore){
                                Recommendpage--;
                            }
                            Toast.makeText(context,"推荐加载失败！服务器或网络未连接！",Toast.LENGTH_SHORT).show();
                        });
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try{
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if(msg.contains("成功")) {
                                // As in login, data is re-parsed from optString so a nested object
                                // or a JSON string both work; a missing list array makes jsonArray
                                // null here.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.optString("data"));
                                JSONArray jsonArray = jsonObject1.optJSONArray("list");
                                List<list_comic> listComicList = new ArrayList<>();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.optString(i));
                                    listComicList.add(new list_comic(jsonObject2.optString("name")
                                            ,jsonObject2.optString("serialize")
                                            ,jsonObject2.optString("pic")
                                            ,jsonObject2.optString("id")
                                            ,jsonObject2.optString("content")));
                                }
                                // Appending relies on an earlier refresh having set a comicadapter
                                // on the list; the new items are added to that adapter's own list
                                // and redrawn.
                                if(isMore){
                                    comicadapter comicadapter = (com.melsatra.comiccms.adapter.comicadapter) Recommendlist.getAdapter();
                                    runOnUiThread(() -> {
                                        comicadapter.getListComicList().addAll(listComicList);
                                        smartRefreshLayout.finishLoadMore();
                                        comicadapter.notifyDataSetChanged();
                                    });
                                }else{
                                    // A refresh replaces the adapter and the grid layout manager,
                                    // using start.LIST_MOD as the span count.
                                    comicadapter comicadapter = new comicadapter(listComicList,context);
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishRefresh();
                                        Recommendlist.setAdapter(comicadapter);
                                        Recommendlist.setLayoutManager(new GridLayoutManager(context,start.LIST_MOD));
                                    });
                                }
                            } else {
                                // A reply without "成功" shows the server's msg and, for a
                                // load-more, steps the page counter back so the same page is asked
                                // for next time.
                                runOnUiThread(()->{
                                    smartRefreshLayout.finishRefresh();
                                    smartRefreshLayout.finishLoadMore();
                                    if(isMore){
                                        Recommendpage--;
                                    }
                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch(JSONException e){
                            runOnUiThread(() -> {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                                if(isMore){
                                    Recommendpage--;
                                }
                                Toast.makeText(context,"推荐漫画解析失败！请联系管理员！",Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }
    /**
     * Sets up the rank page: day is highlighted and loaded first, and each of the four buttons
     * sets rank_type, reloads from page 1 and recolors itself with the highlight while turning the
     * other three white with dark text.
     */
    private void setRank(Context context){
        TextView ritemtwa,ritemtwb,ritemtwc,ritemtwd;
        LinearLayout ritemlayouta,ritemlayoutb,ritemlayoutc,ritemlayoutd;
        RecyclerView ranklist = listSorts.get(1).getView().findViewById(R.id.ranklist);
        SmartRefreshLayout ranksmart = listSorts.get(1).getView().findViewById(R.id.ranksmart);
        ritemlayouta = listSorts.get(1).getView().findViewById(R.id.ritemlayouta);
        ritemlayoutb = listSorts.get(1).getView().findViewById(R.id.ritemlayoutb);
        ritemlayoutc = listSorts.get(1).getView().findViewById(R.id.ritemlayoutc);
        ritemlayoutd = listSorts.get(1).getView().findViewById(R.id.ritemlayoutd);
        ritemtwa = listSorts.get(1).getView().findViewById(R.id.ritemtwa);
        ritemtwb = listSorts.get(1).getView().findViewById(R.id.ritemtwb);
        ritemtwc = listSorts.get(1).getView().findViewById(R.id.ritemtwc);
        ritemtwd = listSorts.get(1).getView().findViewById(R.id.ritemtwd);
        //按日
        ritemlayouta.setBackgroundColor(Color.parseColor(rank_btn_bg));
        ritemtwa.setTextColor(Color.parseColor(rank_text_color));
        ranksmart.autoRefresh();
        // The first page is requested directly before the refresh and load-more listeners are
        // attached.
        loadRankComic(context,false,ranklist,ranksmart);
        ranksmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRankComic(context,false,ranklist,ranksmart);
            }
        });
        ranksmart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRankComic(context,true,ranklist,ranksmart);
            }
        });
        ritemlayouta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rank_type is changed before the load is posted, so the runnable builds the URL
                // with the new type.
                rank_type = "day";
                ranksmart.autoRefresh();
                loadRankComic(context, false, ranklist, ranksmart);
                ritemlayouta.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwa.setTextColor(Color.parseColor(rank_text_color));
                ritemlayoutb.setBackgroundColor(context.getColor(R.color.white));
                ritemtwb.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutc.setBackgroundColor(context.getColor(R.color.white));
                ritemtwc.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutd.setBackgroundColor(context.getColor(R.color.white));
                ritemtwd.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
       //按周
        ritemlayoutb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank_type = "week";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayoutb.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwb.setTextColor(Color.parseColor(rank_text_color));
                ritemlayouta.setBackgroundColor(context.getColor(R.color.white));
                ritemtwa.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutc.setBackgroundColor(context.getColor(R.color.white));
                ritemtwc.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutd.setBackgroundColor(context.getColor(R.color.white));
                ritemtwd.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
        //按月
        ritemlayoutc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank_type = "month";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayoutc.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwc.setTextColor(Color.parseColor(rank_text_color));
                ritemlayouta.setBackgroundColor(context.getColor(R.color.white));
                ritemtwa.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutb.setBackgroundColor(context.getColor(R.color.white));
                ritemtwb.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutd.setBackgroundColor(context.getColor(R.color.white));
                ritemtwd.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
        //按热
        ritemlayoutd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank_type = "total";
                ranksmart.autoRefresh();
                loadRankComic(context,false,ranklist,ranksmart);
                ritemlayoutd.setBackgroundColor(Color.parseColor(rank_btn_bg));
                ritemtwd.setTextColor(Color.parseColor(rank_text_color));
                ritemlayouta.setBackgroundColor(context.getColor(R.color.white));
                ritemtwa.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutb.setBackgroundColor(context.getColor(R.color.white));
                ritemtwb.setTextColor(Color.parseColor("#2c2c2c"));
                ritemlayoutc.setBackgroundColor(context.getColor(R.color.white));
                ritemtwc.setTextColor(Color.parseColor("#2c2c2c"));
            }
        });
    }

    /**
     * Same flow as the latest list, with Rankpage and rank_type in the URL. Choosing week and then
     * loading more asks for type=week&page=1 and then type=week&page=2; switching buttons sets the
     * page back to 1.
     */
    private void loadRankComic(Context context, boolean isMore, RecyclerView Recommendlist,SmartRefreshLayout smartRefreshLayout){
        if(isMore){
            Rankpage++;
        }else{
            Rankpage = 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // rank_type and Rankpage are read when the runnable runs, not when the load was
                // asked for.
                Request request = new Request.Builder()
                        .get()
                        .url(start.API + "?action=getComicRank&type=" + rank_type +
                                "&page=" + String.valueOf(Rankpage)).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            if(isMore){
                                Rankpage--;
                            }
                            Toast.makeText(context,"推荐加载失败！服务器或网络未连接！",Toast.LENGTH_SHORT).show();
                        });
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try{
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if(msg.contains("成功")) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.optString("data"));
                                JSONArray jsonArray = jsonObject1.optJSONArray("list");
                                List<list_comic> listComicList = new ArrayList<>();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.optString(i));
                                    listComicList.add(new list_comic(jsonObject2.optString("name")
                                            ,jsonObject2.optString("serialize")
                                            ,jsonObject2.optString("pic")
                                            ,jsonObject2.optString("id")
                                            ,jsonObject2.optString("content")));
                                }
                                if(isMore){
                                    // As with the latest list, appending needs a comicadapter
                                    // already set by a successful refresh of the rank list.
                                    comicadapter comicadapter = (com.melsatra.comiccms.adapter.comicadapter) Recommendlist.getAdapter();
                                    runOnUiThread(() -> {
                                        comicadapter.getListComicList().addAll(listComicList);
                                        smartRefreshLayout.finishLoadMore();
                                        comicadapter.notifyDataSetChanged();
                                    });
                                }else{
                                    comicadapter comicadapter = new comicadapter(listComicList,context);
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishRefresh();
                                        Recommendlist.setAdapter(comicadapter);
                                        Recommendlist.setLayoutManager(new GridLayoutManager(context,start.LIST_MOD));
                                    });
                                }
                            } else {
                                runOnUiThread(()->{
                                    smartRefreshLayout.finishRefresh();
                                    smartRefreshLayout.finishLoadMore();
                                    if(isMore){
                                        Rankpage--;
                                    }
                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch(JSONException e){
                            runOnUiThread(() -> {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                                if(isMore){
                                    Rankpage--;
                                }
                                Toast.makeText(context,"推荐漫画解析失败！请联系管理员！",Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }
    /**
     * Wires one category page; the listeners capture position, so every refresh and load-more of
     * this page uses its own cid and page counter.
     */
    private void setSortlists(Context context,int position){
        RecyclerView sortlist = listSorts.get(position).getView().findViewById(R.id.sortlist);
        SmartRefreshLayout sortsmart = listSorts.get(position).getView().findViewById(R.id.sortsmart);
        sortsmart.autoRefresh();
        sortsmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSortComic(context,false,sortlist,sortsmart,position);
            }
        });
        sortsmart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadSortComic(context,true,sortlist,sortsmart,position);
            }
        });
        loadSortComic(context,false,sortlist,sortsmart,position);
    }
    /**
     * Pages by sortpages[position] and sends sortID.get(position) as cid. For position 3 with id
     * "7", a refresh asks cid=7&page=1 and one load-more then asks cid=7&page=2, without touching
     * other tabs' counters.
     */
    private void loadSortComic(Context context, boolean isMore, RecyclerView Recommendlist,SmartRefreshLayout smartRefreshLayout,int position){
        if(isMore){
            sortpages[position]++;
        }else{
            sortpages[position] = 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // sortpages[position] is read when the runnable runs, after the increment or reset
                // above.
                Request request = new Request.Builder().get().url(start.API + "?action=getComicListByClass&cid="+sortID.get(position)+"&page="+String.valueOf(sortpages[position])).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                            if(isMore){
                                sortpages[position]--;
                            }
                            Toast.makeText(context,"推荐加载失败！服务器或网络未连接！",Toast.LENGTH_SHORT).show();
                        });
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try{
                            JSONObject jsonObject = new JSONObject(response.body().string().trim());
                            String msg = jsonObject.optString("msg");
                            if(msg.contains("成功")) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.optString("data"));
                                JSONArray jsonArray = jsonObject1.optJSONArray("list");
                                List<list_comic> listComicList = new ArrayList<>();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.optString(i));
                                    listComicList.add(new list_comic(jsonObject2.optString("name")
                                            ,jsonObject2.optString("serialize")
                                            ,jsonObject2.optString("pic")
                                            ,jsonObject2.optString("id")
                                            ,jsonObject2.optString("content")));
                                }
                                if(isMore){
                                    // Appending needs a comicadapter already set on this category
                                    // list by an earlier successful refresh.
                                    comicadapter comicadapter = (com.melsatra.comiccms.adapter.comicadapter) Recommendlist.getAdapter();
                                    runOnUiThread(() -> {
                                        comicadapter.getListComicList().addAll(listComicList);
                                        smartRefreshLayout.finishLoadMore();
                                        comicadapter.notifyDataSetChanged();
                                    });
                                }else{
                                    comicadapter comicadapter = new comicadapter(listComicList,context);
                                    runOnUiThread(() -> {
                                        smartRefreshLayout.finishRefresh();
                                        Recommendlist.setAdapter(comicadapter);
                                        Recommendlist.setLayoutManager(new GridLayoutManager(context,start.LIST_MOD));
                                    });
                                }
                            } else {
                                runOnUiThread(()->{
                                    smartRefreshLayout.finishRefresh();
                                    smartRefreshLayout.finishLoadMore();
                                    if(isMore){
                                        sortpages[position]--;
                                    }
                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch(JSONException e){
                            runOnUiThread(() -> {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                                if(isMore){
                                    sortpages[position]--;
                                }
                                Toast.makeText(context,"推荐漫画解析失败！请联系管理员！",Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
            }
        });
    }
    /**
     * Builds the bookshelf from each file under "book", in the order getDirListByTime gives,
     * parsing each as JSON into title, pic, uptext, id, this and count. A file that is not valid
     * JSON throws out of the method, leaving the old adapter and the refresh header in place.
     */
    public static void initBook(Context context) throws JSONException {
        List<list_book> list_books = new ArrayList<>();
        for(String fileName:fileStorageUtils.getDirListByTime("book",false)){
            JSONObject jsonObject = new JSONObject(fileStorageUtils.readFile("book/"+fileName));
            list_book list_book = new list_book(jsonObject.optString("title"),
                    jsonObject.optString("pic"),
                    jsonObject.optString("uptext"),
                    jsonObject.optString("id"),
                    jsonObject.optString("this"),
                    jsonObject.optString("count"));
            list_books.add(list_book);
        }
        // A fresh adapter and vertical layout manager are set on every call, so the list is
        // rebuilt from disk rather than patched.
        bookadapter bookadapter = new bookadapter(context,list_books);
        rbooklist.setAdapter(bookadapter);
        rbooklist.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        // Ends the bookshelf pull-to-refresh started by the booksmart listener in init.
        booksmart.finishRefresh();
    }
    /**
     * Builds the history strip the same way from files under "ls", shown as a horizontal list; a
     * bad file throws JSONException before the adapter is replaced. No refresh layout is finished
     * here.
     */
    public static void initLsbook(Context context) throws JSONException {
        List<list_book> list_books = new ArrayList<>();
        for(String fileName:fileStorageUtils.getDirListByTime("ls",false)){
            JSONObject jsonObject = new JSONObject(fileStorageUtils.readFile("ls/"+fileName));
            list_book list_book = new list_book(jsonObject.optString("title"),
                    jsonObject.optString("pic"),
                    jsonObject.optString("uptext"),
                    jsonObject.optString("id"),
                    jsonObject.optString("this"),
                    jsonObject.optString("count"));
            list_books.add(list_book);
        }
        lsadapter lsadapter = new lsadapter(context,list_books);
        lslist.setAdapter(lsadapter);
        lslist.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
    }
    /**
     * All debug output from this class goes to logcat under one tag.
     */
    public static void log(String message){
        Log.d("comicCmsLog",message);
    }
}
