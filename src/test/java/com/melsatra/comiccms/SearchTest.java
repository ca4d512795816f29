/*
 * Robolectric tests for the search screen: pressing enter in the edit field sends a searchComic
 * request with the keyword and fills a three-column grid with the results. By counting searchComic
 * requests, the tests check three things. One enter press sends one search, an empty keyword sends
 * none, and a reply that fails to parse or reports no success still lets the next enter search
 * again.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.search;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends Harness {
    /**
     * Sends enter as down then up; searches() is used to check that this pair yields one request,
     * not two.
     */
    private static void enter(EditText edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static long searches() {
        return requests.stream().filter(url -> "searchComic".equals(url.queryParameter("action"))).count();
    }

    @Test
    public void enterListsTheMatchesInAGrid() {
        main home = launch(main.class, new Intent());
        home.findViewById(R.id.startsearch).performClick();
        search page = follow(home, search.class);
        EditText edit = page.findViewById(R.id.edittext);
        RecyclerView list = page.findViewById(R.id.soulist);
        edit.setText("少年");
        enter(edit);
        // Each result cell holds a title and then a status, so two matches give four texts.
        waitFor(() -> count(list) == 2);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("龙之少年", "连载中", "少年剑客", "连载中"), texts(list));
        assertEquals("少年", last("searchComic").queryParameter("keyword"));
    }

    @Test
    public void emptyKeywordWarnsAndOneEnterPressSearchesOnce() {
        search page = launch(search.class, new Intent());
        EditText edit = page.findViewById(R.id.edittext);
        RecyclerView list = page.findViewById(R.id.soulist);
        // An empty field only toasts; the later count of 1 shows that no request went out.
        enter(edit);
        assertEquals("搜索关键词不可为空！", ShadowToast.getTextOfLatestToast());

        edit.setText("少女");
        enter(edit);
        waitFor(() -> count(list) == 1);
        assertEquals(1, searches());
        edit.setText("海贼");
        enter(edit);
        waitFor(() -> count(list) == 0);
        assertEquals(2, searches());
    }

    @Test
    public void unparseableOrUnsuccessfulReplyLetsTheNextEnterSearchAgain() throws InterruptedException {
        search page = launch(search.class, new Intent());
        EditText edit = page.findViewById(R.id.edittext);
        edit.setText("少年");
        // A non-JSON body gives the parse toast and then a JSON body without success follows.
        // After each one the next enter must still search, reaching three requests once the
        // default reply returns two results.
        reply.put("searchComic", body("<html>502</html>"));
        enter(edit);
        waitFor(() -> "搜索结果解析失败！请联系管理员！".equals(ShadowToast.getTextOfLatestToast()));
        reply.put("searchComic", body("{\"msg\":\"搜索失败\"}"));
        enter(edit);
        waitFor(() -> searches() == 2);
        // settle lets the unsuccessful reply finish before the default reply is restored.
        settle();
        reply.remove("searchComic");
        enter(edit);
        waitFor(() -> count(page.findViewById(R.id.soulist)) == 2);
        assertEquals(3, searches());
    }
}
