/*
 * Checks, through the app's own FileStorageUtils, that two JSON records written under ls/ show up
 * as two rows of lslist, and that clicking clear empties both the adapter and the folder.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.activity.ls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LsTest extends Harness {
    @Test
    public void historyScreenListsRecordsAndClearEmptiesIt() {
        FileStorageUtils files = new FileStorageUtils(RuntimeEnvironment.getApplication());
        // Files must exist before launch, since the row count is asserted as soon as setup
        // returns, with no wait.
        files.writeFile("ls/漫画1.comic", "{\"title\":\"漫画1\",\"pic\":\"\",\"uptext\":\"更新至第3话\",\"id\":\"1\",\"this\":\"0\",\"count\":\"3\"}");
        files.writeFile("ls/漫画2.comic", "{\"title\":\"漫画2\",\"pic\":\"\",\"uptext\":\"\",\"id\":\"2\",\"this\":\"1\",\"count\":\"3\"}");
        ls page = launch(ls.class, new Intent());
        RecyclerView list = page.findViewById(R.id.lslist);
        assertEquals(2, count(list));
        assertTrue(texts(list).contains("漫画1"));

        page.findViewById(R.id.clear).performClick();
        // Asserted right after the click with no looper run, so clearing must happen within the
        // click itself.
        assertEquals(0, count(list));
        assertTrue(files.getDirListByTime("ls", false).isEmpty());
    }
}
