/*
 * Exercises main against the Harness server: the home pager's recommend, rank and category pages,
 * the shelf, history and cache tabs backed by files, login, the daily ad unlock, the announcement
 * and the web tab. Helpers reach into the ViewPager2's inner RecyclerView to find a page's views
 * and wait on them with waitFor, since pages and rows appear only after replies are posted back to
 * the main looper. asked turns the request log into key/page strings so tests can check which
 * pages were fetched, and the reply map lets a test delay, fail or empty a single action.
 */
package com.melsatra.comiccms;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.activity.webview;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yinli.sspad.sdk.YLAdSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends Harness {
    /**
     * A fresh instance each call, all over the same application storage, so files written here are
     * the ones main reads.
     */
    private static FileStorageUtils fs() {
        return new FileStorageUtils(RuntimeEnvironment.getApplication());
    }

    private static String record(String title, String id) {
        // this "1" with count "3" shows on the shelf as 读到第2/3话, one more than the stored index.
        return "{\"title\":\"" + title + "\",\"pic\":\"" + server.url("/pic/c.png") + "\",\"uptext\":\"更新至第3话\",\"id\":\"" + id + "\",\"this\":\"1\",\"count\":\"3\"}";
    }

    /** Launches main and waits for the category strip. */
    private static main home() {
        main m = launch(main.class, new Intent());
        // Four tabs are 最新 and 排行 plus the two classes the server's getComicClass returns.
        waitFor(() -> ((TabLayout) m.findViewById(R.id.shortcut)).getTabCount() == 4);
        return m;
    }

    private static ViewPager2 pager(main m) {
        return m.findViewById(R.id.sortpgview);
    }

    private static View page(main m, int p) {
        // Child 0 of a ViewPager2 is its inner RecyclerView; findViewByPosition stays null until
        // page p is laid out.
        return ((RecyclerView) pager(m).getChildAt(0)).getLayoutManager().findViewByPosition(p);
    }

    /** Waits until page p's list with the given id has rows, and returns it. */
    private static RecyclerView list(main m, int p, int id) {
        // Waits for both the page and its rows, because an early check could find the page before
        // its list reply arrived.
        waitFor(() -> page(m, p) != null && count(page(m, p).findViewById(id)) > 0);
        return page(m, p).findViewById(id);
    }

    private static SmartRefreshLayout smart(main m, int p, int id) {
        return page(m, p).findViewById(id);
    }

    private static void nav(main m, int item) {
        ((BottomNavigationView) m.findViewById(R.id.bottomnav)).setSelectedItemId(item);
    }

    private static Intent clickRow(main m, RecyclerView list, int row) {
        // Lays the list out first so the row at that position exists to be clicked.
        texts(list);
        list.getLayoutManager().findViewByPosition(row).performClick();
        // Consumes the started intent, so later calls see only newer starts.
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(vwcomic.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** key/page of every request for the action, in order. */
    private static List<String> asked(String action, String key) {
        // Formats key/page in request order, e.g. cid 7 page 2 gives 7/2; with key action it gives
        // getRecommendComic/1.
        List<String> out = new ArrayList<>();
        for (HttpUrl u : requests) {
            if (action.equals(u.queryParameter("action"))) {
                out.add(u.queryParameter(key) + "/" + u.queryParameter("page"));
            }
        }
        return out;
    }

    @Test
    public void homeShowsCategoriesRecommendRankAndCategoryPagesAndOpensAComic() {
        main m = home();
        TabLayout tabs = m.findViewById(R.id.shortcut);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        assertEquals(asList("最新", "排行", "热血", "恋爱"), names);
        // Each recommend row shows the name then the serialize text, hence four texts for two
        // comics.
        RecyclerView rec = list(m, 0, R.id.Recommendlist);
        assertEquals(asList("荐-1-a", "连载中", "荐-1-b", "连载中"), texts(rec));
        assertEquals(3, ((GridLayoutManager) rec.getLayoutManager()).getSpanCount());
        tabs.getTabAt(1).select();
        // The rank page opens on type day, so its first row is day-1-a.
        assertEquals("day-1-a", texts(list(m, 1, R.id.ranklist)).get(0));
        pager(m).setCurrentItem(3);
        RecyclerView sort = list(m, 3, R.id.sortlist);
        // Pager position 3 is the fourth tab, class cid 8.
        assertEquals("类8-1-a", texts(sort).get(0));
        // Row 1 is the second comic, whose id equals its name.
        assertEquals("类8-1-b", clickRow(m, sort, 1).getStringExtra("id"));
    }

    @Test
    public void shelfListsBookRecordsRefreshesAndOpensTheComic() {
        fs().writeFile("book/漫画A.comic", record("漫画A", "11"));
        main m = launch(main.class, new Intent());
        // The shelf rows are checked right after selection, with no wait, so book/ must be read at
        // once.
        nav(m, R.id.main_menu_book);
        RecyclerView books = m.findViewById(R.id.rbooklist);
        assertEquals(asList("漫画A", "更新至第3话", "读到第2/3话"), texts(books));
        assertEquals("11", clickRow(m, books, 0).getStringExtra("id"));
        fs().writeFile("book/漫画B.comic", record("漫画B", "12"));
        ((SmartRefreshLayout) m.findViewById(R.id.booksmart)).autoRefresh();
        waitFor(() -> count(books) == 2);
        assertTrue(texts(books).containsAll(asList("漫画A", "漫画B")));
    }

    @Test
    public void myTabShowsHistoryRecords() {
        main m = launch(main.class, new Intent());
        // Written after launch, so the tab must read ls/ when selected rather than at start.
        fs().writeFile("ls/漫画C.comic", record("漫画C", "13"));
        nav(m, R.id.main_menu_my);
        assertEquals("漫画C", texts(m.findViewById(R.id.lslist)).get(0));
    }

    @Test
    public void cacheTabListsDownloadedComicsWithChapterCountsAndRefreshes() {
        // Each chapter folder under a comic counts once, so two folders give 已缓存 2 话.
        fs().writeFile("down/漫画D/第1话/0.png", "x");
        fs().writeFile("down/漫画D/第2话/0.png", "x");
        main m = launch(main.class, new Intent());
        nav(m, R.id.main_menu_down);
        RecyclerView cached = m.findViewById(R.id.hclist);
        assertEquals(asList("漫画D", "已缓存 2 话"), texts(cached));
        fs().writeFile("down/漫画E/第1话/0.png", "x");
        ((SmartRefreshLayout) m.findViewById(R.id.hcsmart)).autoRefresh();
        waitFor(() -> count(cached) == 2);
    }

    @Test
    public void loginSendsTheDeviceIdAndShowsTheAccount() {
        // main must show this id as 账户:dev42, while the nickname waits for the login reply's
        // nichen.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        main m = launch(main.class, new Intent());
        TextView nick = m.findViewById(R.id.username);
        waitFor(() -> nick.getText().toString().equals("读者"));
        assertEquals("账户:dev42", ((TextView) m.findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void dailyUnlockWatchesAdsWritesTodaysFileAndHidesTheCard() {
        start.DAY_AD = "ok";
        main m = launch(main.class, new Intent());
        assertEquals(View.VISIBLE, m.findViewById(R.id.sggg).getVisibility());
        // With AD_CS reset to 2, the card's text names two ads.
        assertEquals("观看2个广告全天任意阅读", ((TextView) m.findViewById(R.id.adcstext)).getText().toString());
        m.findViewById(R.id.gkgg).performClick();
        // The unlock is done once today's file at start.YMD_FILE exists; a fresh main then hides
        // the card.
        waitFor(() -> fs().isFileExists(start.YMD_FILE));
        assertEquals(View.GONE, launch(main.class, new Intent()).findViewById(R.id.sggg).getVisibility());
    }

    @Test
    public void announcementShowsOnOpen() {
        start.SHOW_GG = "ok";
        start.GG_BT = "公告";
        start.GG_TEXT = "今日更新";
        launch(main.class, new Intent());
        assertEquals("公告", shadowOf(dialog()).getTitle());
        assertEquals("今日更新", shadowOf(dialog()).getMessage());
    }

    @Test
    public void lastNavItemOpensTheWebPage() {
        main m = launch(main.class, new Intent());
        nav(m, R.id.main_menu_qbook);
        // peek leaves the intent queued so follow can still consume it.
        assertEquals(start.CJ_URL, shadowOf(m).peekNextStartedActivity().getStringExtra("weburl"));
        WebView web = follow(m, webview.class).findViewById(R.id.web);
        assertEquals(start.CJ_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void listReplyWithoutSuccessToastsItsMessageAndListsNothing() {
        reply.put("getRecommendComic", body("{\"msg\":\"暂无数据\"}"));
        main m = home();
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // At most zero accepts both no adapter (-1) and an empty one.
        assertTrue(count(page(m, 0).findViewById(R.id.Recommendlist)) <= 0);
    }

    @Test
    public void loadMoreAppendsRefreshReplacesAndEachCategoryPagesApart() {
        main m = home();
        RecyclerView rec = list(m, 0, R.id.Recommendlist);
        smart(m, 0, R.id.Recommendsmart).autoLoadMore();
        // Page 2 appends two rows; texts holds two strings per row, so the names sit at indexes 0,
        // 2, 4 and 6.
        waitFor(() -> count(rec) == 4);
        assertEquals(asList("荐-1-a", "荐-1-b", "荐-2-a", "荐-2-b"), asList(texts(rec).get(0), texts(rec).get(2), texts(rec).get(4), texts(rec).get(6)));
        // Waits for the load-more to finish before the refresh starts.
        waitFor(() -> smart(m, 0, R.id.Recommendsmart).getState() == RefreshState.None);
        smart(m, 0, R.id.Recommendsmart).autoRefresh();
        // Refresh asks for page 1 again and replaces the four rows with two.
        waitFor(() -> count(rec) == 2);
        assertEquals("荐-1-a", texts(rec).get(0));
        pager(m).setCurrentItem(2);
        RecyclerView hot = list(m, 2, R.id.sortlist);
        pager(m).setCurrentItem(3);
        RecyclerView love = list(m, 3, R.id.sortlist);
        // The two class pages load more separately; each must ask for its own page 2, shown by 7/2
        // and 8/2 once page-1 requests are dropped.
        smart(m, 2, R.id.sortsmart).autoLoadMore();
        waitFor(() -> count(hot) == 4);
        smart(m, 3, R.id.sortsmart).autoLoadMore();
        waitFor(() -> count(love) == 4);
        List<String> recommend = asked("getRecommendComic", "action");
        // The refresh's request is the last recommend one and asks for page 1.
        assertEquals("getRecommendComic/1", recommend.get(recommend.size() - 1));
        List<String> more = asked("getComicListByClass", "cid");
        more.removeIf(asked -> asked.endsWith("/1"));
        assertEquals(asList("7/2", "8/2"), more);
    }

    @Test
    public void loadMoreAppendsOnTheMainThreadAndAFailedOneStopsAndAsksForTheSamePageAgain() throws InterruptedException {
        main m = home();
        RecyclerView rec = list(m, 0, R.id.Recommendlist);
        SmartRefreshLayout smart = smart(m, 0, R.id.Recommendsmart);
        waitFor(() -> smart.getState() == RefreshState.None);
        int before = asked("getRecommendComic", "action").size();
        // Holds the headers back one second so the rows can be checked while the reply is in
        // flight.
        reply.put("getRecommendComic", body(list("荐", "2")).setHeadersDelay(1, TimeUnit.SECONDS));
        smart.autoLoadMore();
        waitFor(() -> asked("getRecommendComic", "action").size() > before);
        // Real sleep with the looper not run: the reply has arrived by now, so two rows still
        // proves the append waits for the main looper.
        Thread.sleep(1500);
        assertEquals(2, count(rec));
        waitFor(() -> count(rec) == 4 && smart.getState() == RefreshState.None);

        int more = asked("getRecommendComic", "action").size();
        // Next, a reply without code 200 and then a dropped connection: each must end the
        // load-more with a toast, and neither may move the page on.
        reply.put("getRecommendComic", body("{\"msg\":\"暂无数据\"}"));
        smart.autoLoadMore();
        waitFor(() -> smart.getState() == RefreshState.None && "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        reply.put("getRecommendComic", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        smart.autoLoadMore();
        waitFor(() -> smart.getState() == RefreshState.None && "推荐加载失败！服务器或网络未连接！".equals(ShadowToast.getTextOfLatestToast()));
        List<String> pages = asked("getRecommendComic", "action");
        // Page 2 succeeded, so every request from here on, failed or not, must ask for page 3.
        pages.subList(more, pages.size()).forEach(page -> assertEquals("getRecommendComic/3", page));
    }

    @Test
    public void failedLoginIsSentAgainOnlyAfterAPause() throws InterruptedException {
        reply.put("userLogin", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        main m = launch(main.class, new Intent());
        waitFor(() -> last("userLogin") != null);
        Thread.sleep(300);
        int tries = asked("userLogin", "action").size();
        // After the first dropped attempt, 500 ms of looper time must bring no new login request.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(tries, asked("userLogin", "action").size());
        // With the override gone, a later retry within waitFor's five seconds succeeds.
        reply.remove("userLogin");
        waitFor(() -> ((TextView) m.findViewById(R.id.username)).getText().toString().equals("读者"));
    }

    @Test
    public void failedUnlockAdIsRequestedAgainOnlyAfterAPause() {
        start.DAY_AD = "ok";
        YLAdSdk.fill = false;
        main m = launch(main.class, new Intent());
        int toasts = ShadowToast.shownToastCount();
        m.findViewById(R.id.gkgg).performClick();
        // runOneTask never moves the clock, so a retry posted with a delay cannot run in this
        // loop.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly two new toasts, the latest being the retry notice.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("请求失败！正在重试！", ShadowToast.getTextOfLatestToast());
        // Once ads fill, waitFor moves the clock so the delayed retry runs and the unlock
        // completes.
        YLAdSdk.fill = true;
        waitFor(() -> fs().isFileExists(start.YMD_FILE));
    }

    @Test
    public void rankTypeSwitchRestartsAtPageOneAndReplacesTheList() {
        main m = home();
        pager(m).setCurrentItem(1);
        RecyclerView rank = list(m, 1, R.id.ranklist);
        smart(m, 1, R.id.ranksmart).autoLoadMore();
        waitFor(() -> count(rank) == 4);
        assertTrue(asked("getComicRank", "type").contains("day/2"));
        int before = asked("getComicRank", "type").size();
        // ritemlayoutb switches the type to week; that must restart at page 1 and replace the four
        // day rows.
        page(m, 1).findViewById(R.id.ritemlayoutb).performClick();
        waitFor(() -> count(rank) == 2);
        assertEquals("week-1-a", texts(rank).get(0));
        List<String> after = asked("getComicRank", "type");
        assertTrue(after.size() > before);
        // Every rank request after the switch asks week/1, so the day page count was not carried
        // over.
        after.subList(before, after.size()).forEach(asked -> assertEquals("week/1", asked));
    }

    @Test
    public void dailyUnlockNeedsAdCsVerifiedRewardsAndAsksForTheRest() {
        start.DAY_AD = "ok";
        // Three verified rewards are needed here instead of the default two.
        start.AD_CS = 3;
        main m = launch(main.class, new Intent());
        m.findViewById(R.id.gkgg).performClick();
        // Runs queued tasks one at a time until the second ad starts, without advancing the clock.
        for (int i = 0; i < 50 && !"正在观看广告...第2次".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The second ad goes unrewarded, so one of three is verified and the expected dialog asks
        // for 3 − 1 = 2 more.
        YLAdSdk.verify = false;
        waitFor(() -> dialog() != null);
        assertEquals("再观看 2 个广告即可免除今日无广告权益哦！", shadowOf(dialog()).getMessage());
        // Nothing is written while the unlock is short of AD_CS rewards.
        assertFalse(fs().isFileExists(start.YMD_FILE));
        YLAdSdk.verify = true;
        // The positive button starts the remaining ads; with verify back on they succeed and
        // today's file is written.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "今日无广告权益解锁成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fs().isFileExists(start.YMD_FILE));
    }
}
