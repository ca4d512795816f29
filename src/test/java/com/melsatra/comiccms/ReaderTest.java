/*
 * Robolectric tests drive the comic detail screen and the chapter reader against a mock web
 * server, checking the recorded requests, the files the reader writes and the reader's state. The
 * helpers build on each other. detail opens main and then the detail screen for comic id 5, and
 * waits for its three chapter rows. open taps one of those rows and follows the reader it starts,
 * and read also waits for that chapter's two page images. reload runs an action and waits until
 * the image list has a new adapter. The reader keeps its lists, seek bar, counters and sheet
 * behaviour in static fields, so the tests read them on vwchapter rather than on the instance.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.activity.vwcomic;
import com.yinli.sspad.sdk.YLAdSdk;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends Harness {
    /**
     * Launches main first, as the app's flow does, then the detail screen for id 5. It blocks
     * until the chapter list holds three rows, because every caller clicks one of those rows right
     * after.
     */
    private static vwcomic detail() {
        launch(main.class, new Intent());
        vwcomic page = launch(vwcomic.class, new Intent().putExtra("id", "5"));
        waitFor(() -> count(page.findViewById(R.id.comicchapters)) == 3);
        return page;
    }

    /** Opens the reader from the detail screen's chapter row pos, after main as in the app. */
    private static vwchapter open(int pos) {
        vwcomic page = detail();
        RecyclerView list = page.findViewById(R.id.comicchapters);
        // The returned labels are discarded; the call comes before getChildAt(pos), the same
        // pattern used before every child lookup in these tests.
        texts(list);
        list.getChildAt(pos).performClick();
        return follow(page, vwchapter.class);
    }

    /**
     * Waits for two page rows, the page count each chapter has in these tests; the seek bar max of
     * 2 checked below matches it.
     */
    private static vwchapter read(int pos) {
        vwchapter r = open(pos);
        waitFor(() -> count(vwchapter.imagelist) == 2);
        return r;
    }

    /**
     * Keeps the current adapter before running the action, then waits for one that is non-null and
     * a different object. A reload that keeps the old adapter, or an action that never sets a new
     * one, leaves the condition false.
     */
    private static void reload(Runnable action) {
        RecyclerView.Adapter<?> old = vwchapter.imagelist.getAdapter();
        action.run();
        waitFor(() -> vwchapter.imagelist.getAdapter() != null && vwchapter.imagelist.getAdapter() != old);
    }

    /**
     * Collects the cid of each getChapterPics request in recorded order, so tests can check which
     * chapters loaded and how often. A cid reads comic-chapter, e.g. 5-2 for chapter row 1 of
     * comic 5.
     */
    private static List<String> cids() {
        return requests.stream().filter(u -> "getChapterPics".equals(u.queryParameter("action")))
                .map(u -> u.queryParameter("cid")).collect(Collectors.toList());
    }

    private static String last() {
        return last("getChapterPics").queryParameter("cid");
    }

    /**
     * Sends a whole press as down then up, the pair a real back key delivers.
     */
    private static void back(vwchapter r) {
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Builds the storage helper on the reader, so tests can check files by relative paths such as
     * book/, ls/ and down/.
     */
    private static FileStorageUtils files(vwchapter r) {
        return new FileStorageUtils(r);
    }

    @Test
    public void detailShowsComicAndOpensReaderAtTappedChapter() {
        vwcomic page = detail();
        // The detail screen must have asked for getComicInfo with the id from the intent.
        assertTrue(requests.stream().anyMatch(u -> "getComicInfo".equals(u.queryParameter("action")) && "5".equals(u.queryParameter("id"))));
        assertEquals("漫画5", text(page.findViewById(R.id.comictitle)));
        assertEquals("更新至第3话", text(page.findViewById(R.id.comicuptext)));
        assertEquals("简介5", text(page.findViewById(R.id.comiccontent)));
        // The same title, update text and id also land in static fields; the reader header shows
        // this title later (R.id.bt).
        assertEquals(Arrays.asList("漫画5", "更新至第3话", "5"), Arrays.asList(vwcomic.ComicTitle, vwcomic.ComicUptext, vwcomic.ComicId));
        RecyclerView list = page.findViewById(R.id.comicchapters);
        assertEquals(Arrays.asList("第1话", "第2话", "第3话"), texts(list));
        list.getChildAt(1).performClick();
        // Row 1 passes its zero-based index as chapter_position; peek leaves the intent in place
        // for follow.
        assertEquals(1, shadowOf(page).peekNextStartedActivity().getIntExtra("chapter_position", -1));
        follow(page, vwchapter.class);
    }

    @Test
    public void readerOpensChapterVerticallySwitchesHorizontalAndGoesToNext() {
        vwchapter r = read(1);
        // Row 1 is the second chapter, so the cid is 5-2.
        assertEquals("5-2", last());
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) vwchapter.imagelist.getLayoutManager()).getOrientation());
        assertEquals(2, vwchapter.seekbar.getMax());
        // The max is the page count 2 and progress starts at 0, which gives the label 0/2.
        assertEquals("0/2", text(vwchapter.seekbartext));
        assertEquals("漫画5", text(r.findViewById(R.id.bt)));

        // Switching to horizontal reloads the same chapter, so a second request for 5-2 goes out.
        reload(() -> r.findViewById(R.id.hstswitch).performClick());
        assertEquals(Arrays.asList("5-2", "5-2"), cids());
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) vwchapter.imagelist.getLayoutManager()).getOrientation());

        // xyz moves to the next chapter: position 1 becomes 2, and cid 5-3 is requested.
        reload(() -> r.findViewById(R.id.xyz).performClick());
        assertEquals("5-3", last());
        assertEquals(2, vwchapter.chapterposition);
    }

    @Test
    public void chapterSheetLoadsTappedChapterPageTapTogglesControlsBackClosesSheetFirst() {
        vwchapter r = read(1);
        r.findViewById(R.id.showml).performClick();
        waitFor(() -> vwchapter.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        texts(vwchapter.chapterlist);
        // Sheet row 0 is chapter 1, so tapping it reloads with cid 5-1 and then hides the sheet.
        reload(() -> vwchapter.chapterlist.getChildAt(0).performClick());
        assertEquals("5-1", last());
        waitFor(() -> vwchapter.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN);
        texts(vwchapter.chapterlist);
        TextView first = vwchapter.chapterlist.getChildAt(0).findViewById(R.id.chaptername);
        TextView second = vwchapter.chapterlist.getChildAt(1).findViewById(R.id.chaptername);
        // The highlight follows the chapter now being read (row 0), not the one first opened.
        assertEquals(Color.parseColor(main.chapter_selected_color), first.getCurrentTextColor());
        assertEquals(Color.parseColor(main.chapter_unselected_color), second.getCurrentTextColor());

        texts(vwchapter.imagelist);
        // Taps on two different pages both toggle the same flag: the first hides the header and
        // footer, the second shows them.
        vwchapter.imagelist.getChildAt(0).performClick();
        assertEquals(View.GONE, vwchapter.control_header.getVisibility());
        assertEquals(View.GONE, vwchapter.control_footer.getVisibility());
        assertFalse(vwchapter.controlshow);
        vwchapter.imagelist.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, vwchapter.control_header.getVisibility());
        assertEquals(View.VISIBLE, vwchapter.control_footer.getVisibility());

        r.findViewById(R.id.showml).performClick();
        waitFor(() -> vwchapter.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // The first back only hides the open sheet and keeps the reader; the second back finishes
        // it.
        back(r);
        waitFor(() -> vwchapter.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN);
        assertFalse(r.isFinishing());
        back(r);
        assertTrue(r.isFinishing());
    }

    @Test
    public void shelfButtonAddsThenRemovesTheRecord() {
        vwchapter r = read(0);
        r.findViewById(R.id.addbook).performClick();
        // The shelf record is a file under book/ named after the comic title, and the button label
        // tracks whether that file exists.
        assertTrue(files(r).isFileExists("book/漫画5.comic"));
        assertEquals("移除书架", text(vwchapter.addbooktext));
        r.findViewById(R.id.addbook).performClick();
        assertFalse(files(r).isFileExists("book/漫画5.comic"));
        assertEquals("加入书架", text(vwchapter.addbooktext));
    }

    @Test
    public void historyRecordFollowsTheChapterRead() throws Exception {
        vwchapter r = read(0);
        FileStorageUtils f = files(r);
        waitFor(() -> f.isFileExists("ls/漫画5.comic"));
        // The history field this holds the zero-based chapter position as a string: 0 after
        // opening row 0, then 1 after one next.
        assertEquals("0", new JSONObject(f.readFile("ls/漫画5.comic")).getString("this"));
        reload(() -> r.findViewById(R.id.xyz).performClick());
        waitFor(() -> f.readFile("ls/漫画5.comic").contains("\"this\":\"1\""));
        assertEquals("5", new JSONObject(f.readFile("ls/漫画5.comic")).getString("id"));
    }

    @Test
    public void downloadSheetSavesChapterSpendsACreditAndCacheTabCountsIt() {
        // One credit is set before opening, so the download tap spends it (1 to 0) instead of
        // playing a reward ad as in downloadWithoutCreditPlaysRewardAdInstead.
        vwchapter.thisdowns = 1;
        vwchapter r = read(0);
        FileStorageUtils f = files(r);
        r.findViewById(R.id.showdown).performClick();
        texts(vwchapter.downlist);
        // Download row 1 is the second chapter; its two pages are saved as 0.jpg and 1.jpg under
        // down/title/chapter name.
        vwchapter.downlist.getChildAt(1).performClick();
        assertEquals(0, vwchapter.thisdowns);
        waitFor(() -> f.isFileExists("down/漫画5/第2话/0.jpg") && f.isFileExists("down/漫画5/第2话/1.jpg"));
        assertEquals("5-2", last());
        // initDown refreshes main's cache list, which must now show the comic with one chapter
        // cached.
        main.initDown(r);
        assertEquals(Arrays.asList("漫画5", "已缓存 1 话"), texts(main.hclist));
    }

    @Test
    public void readerOffersDailyUnlockAndWatchingWritesTheDayFile() {
        // With DAY_AD on, the reader offers the daily unlock dialog; open is enough because only
        // the dialog is checked.
        start.DAY_AD = "ok";
        vwchapter r = open(0);
        AlertDialog d = dialog();
        assertEquals("观看2个广告即可免除今日无广告权益哦！", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each reward ad reports itself watched, so after the positive button the day file appears
        // and dayads reaches 2.
        waitFor(() -> files(r).isFileExists(start.YMD_FILE));
        assertEquals(2, vwchapter.dayads);
    }

    @Test
    public void failedUnlockAdIsRequestedAgainOnlyAfterAPause() {
        start.DAY_AD = "ok";
        // With fill off, each reward ad load reports an error instead of a reward.
        YLAdSdk.fill = false;
        vwchapter r = open(0);
        int toasts = ShadowToast.shownToastCount();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Steps the main looper by hand, at most 20 tasks and stopping once idle. An immediate
        // retry would show as extra toasts, and exactly two new ones are expected, the last being
        // the retry notice.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("请求失败！正在重试！", ShadowToast.getTextOfLatestToast());
        // Once fill is restored, the later retry succeeds and writes the day file.
        YLAdSdk.fill = true;
        waitFor(() -> files(r).isFileExists(start.YMD_FILE));
    }

    @Test
    public void firstAndLastChapterStopWithToastsAndNoRequest() throws Exception {
        vwchapter r = read(0);
        // syz on the first chapter only toasts; cids below shows it sent no request.
        r.findViewById(R.id.syz).performClick();
        assertEquals("没有上一章了！", ShadowToast.getTextOfLatestToast());
        reload(() -> r.findViewById(R.id.xyz).performClick());
        reload(() -> r.findViewById(R.id.xyz).performClick());
        // Two nexts reach position 2, the last of three chapters. A third next only toasts, and
        // after settle the cids show that no fourth request was sent.
        r.findViewById(R.id.xyz).performClick();
        assertEquals("没有下一章了！", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(Arrays.asList("5-1", "5-2", "5-3"), cids());
        assertEquals(2, vwchapter.chapterposition);
    }

    @Test
    public void seekbarStoppedOnePastTheEndScrollsToTheLastPage() {
        vwchapter r = read(0);
        int[] to = {-1};
        // Replaces the layout manager so the scroll target is recorded rather than applied, and
        // the progress-to-page mapping can be read directly.
        vwchapter.imagelist.setLayoutManager(new LinearLayoutManager(r) {
            @Override
            public void scrollToPosition(int position) {
                to[0] = position;
            }
        });
        // The listener is called by hand because setProgress alone does not fire
        // onStopTrackingTouch.
        SeekBar.OnSeekBarChangeListener l = shadowOf(vwchapter.seekbar).getOnSeekBarChangeListener();
        // Progress runs 0..2 while page indexes are 0..1. Stopping at 2, one past the last index,
        // scrolls to page 1 and the label shows 2/2; stopping at 0 scrolls to page 0.
        vwchapter.seekbar.setProgress(2);
        l.onStopTrackingTouch(vwchapter.seekbar);
        assertEquals(1, to[0]);
        assertEquals("2/2", text(vwchapter.seekbartext));
        vwchapter.seekbar.setProgress(0);
        l.onStopTrackingTouch(vwchapter.seekbar);
        assertEquals(0, to[0]);
    }

    @Test
    public void reverseSwitchesFlipTheirListsAndBack() {
        vwchapter r = read(0);
        // fanzhuan flips the chapter sheet list and hcfanzhuan the download list. Each click
        // toggles reverseLayout and swaps the button label.
        int[] ids = {R.id.fanzhuan, R.id.hcfanzhuan};
        RecyclerView[] lists = {vwchapter.chapterlist, vwchapter.downlist};
        for (int i = 0; i < 2; i++) {
            r.findViewById(ids[i]).performClick();
            assertTrue(((LinearLayoutManager) lists[i].getLayoutManager()).getReverseLayout());
            assertEquals("反转", text(r.findViewById(ids[i])));
            r.findViewById(ids[i]).performClick();
            assertFalse(((LinearLayoutManager) lists[i].getLayoutManager()).getReverseLayout());
            assertEquals("正序", text(r.findViewById(ids[i])));
        }
    }

    @Test
    public void historyLoopAddsNoShelfRecordButRefreshesAnExistingOne() {
        // Reading writes the history file under ls/ but must not create a shelf record by itself.
        vwchapter r = read(2);
        FileStorageUtils f = files(r);
        waitFor(() -> f.isFileExists("ls/漫画5.comic"));
        assertFalse(f.isFileExists("book/漫画5.comic"));
        // Once a shelf file exists, even just {}, the loop rewrites it with the current position
        // 2.
        f.writeFile("book/漫画5.comic", "{}");
        waitFor(() -> f.readFile("book/漫画5.comic").contains("\"this\":\"2\""));
    }

    @Test
    public void downloadWithoutCreditPlaysRewardAdInstead() throws Exception {
        // No credit is set here, so tapping a download row plays a reward ad worth 10 credits
        // instead of downloading.
        vwchapter r = read(1);
        texts(vwchapter.downlist);
        vwchapter.downlist.getChildAt(0).performClick();
        waitFor(() -> vwchapter.thisdowns == 10);
        assertEquals("广告观看完成！缓存次数+10", shadowOf(dialog()).getMessage().toString());
        // settle lets pending work finish. The chapter folder must still be absent, and no pics
        // request may go out beyond the initial 5-2.
        settle();
        assertFalse(files(r).isFileExists("down/漫画5/第1话"));
        assertEquals(Arrays.asList("5-2"), cids());
    }

    @Test
    public void failedOrUnsuccessfulPicsReplyOffersRetryAndExitClosesReader() {
        // The first pics request drops its connection, which shows the network dialog. The reply
        // is then changed, so the retry gets JSON carrying only a msg, and that msg becomes the
        // next dialog's message.
        reply.put("getChapterPics", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        vwchapter r = open(0);
        waitFor(() -> dialog() != null);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("服务器未响应或网络未连接！"));
        reply.put("getChapterPics", body("{\"msg\":\"章节已下架\"}"));
        AlertDialog first = dialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != first);
        assertEquals("章节已下架", shadowOf(dialog()).getMessage().toString());
        // The negative button on the error dialog closes the reader.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(r::isFinishing);
    }

    @Test
    public void leavingWhileAChapterLoadsShowsNoErrorDialog() throws Exception {
        // The pics reply is held back two seconds so the reader can be torn down while the request
        // is still pending.
        reply.put("getChapterPics", body("{}").setHeadersDelay(2, TimeUnit.SECONDS));
        vwcomic page = detail();
        RecyclerView list = page.findViewById(R.id.comicchapters);
        texts(list);
        list.getChildAt(0).performClick();
        // The reader is built through a controller from the intent the detail screen started, so
        // it can be paused, stopped and destroyed by hand.
        ActivityController<vwchapter> reader = Robolectric.buildActivity(vwchapter.class, shadowOf(page).getNextStartedActivity()).setup();
        waitFor(() -> last("getChapterPics") != null);
        reader.pause().stop().destroy();
        settle();
        // The late reply must not open an error dialog on the destroyed reader.
        assertNull(dialog());
    }
}
