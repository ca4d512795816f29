package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;

import org.junit.Test;

public class StartTest extends Harness {
    @Test
    public void splashFillsConfigThenOpensMainThroughTheSplashAd() {
        start splash = launch(start.class, new Intent());
        waitFor(splash::isFinishing);
        assertEquals("ok", start.SHOW_KP);
        assertEquals(2, start.AD_CS);
        assertEquals("公告", start.GG_BT);
        assertTrue(requests.get(0).encodedPath().equals("/app.json"));
        follow(splash, main.class);
    }
}
