/*
 * Drives the real start activity through its splash, then builds main from the intent start fired
 * and prints its tab labels and the recommended comic names to standard output. Launch does not
 * extend Harness and starts no mock server, so it talks to whatever comiccms.api points at.
 */
package com.melsatra.comiccms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.adapter.comicadapter;
import com.melsatra.comiccms.list.list_comic;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the README's start command (tools/start.sh runs it with -Dtest=Launch): starts
 * the app's start activity against comiccms.api, follows it into main once the splash is done and
 * prints main's category tabs and recommended titles.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws InterruptedException {
        start splash = Robolectric.buildActivity(start.class).setup().get();
        await(splash::isFinishing);
        // Builds main from the intent start fired, as the system would.
        main home = Robolectric.buildActivity(main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TabLayout tabs = home.findViewById(R.id.shortcut);
        RecyclerView recommend = home.findViewById(R.id.Recommendlist);
        // More than two tabs means at least one category arrived beside the two fixed ones that
        // MainTest expects first.
        await(() -> tabs.getTabCount() > 2 && recommend.getAdapter() != null);
        StringBuilder out = new StringBuilder("main 的分类:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(' ').append(((android.widget.TextView) tabs.getTabAt(i).getCustomView()).getText());
        }
        out.append("\n最新:");
        for (list_comic comic : ((comicadapter) recommend.getAdapter()).getListComicList()) {
            out.append(' ').append(comic.getName());
        }
        System.out.println(out);
    }

    /**
     * Gives up silently after 500 rounds, about ten seconds of looper time, so a slow server leads
     * to printing whatever has loaded instead of a failed wait.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
