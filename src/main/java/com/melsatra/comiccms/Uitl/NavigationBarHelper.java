package com.melsatra.comiccms.Uitl;

import android.content.Context;
import android.content.res.Resources;

public class NavigationBarHelper {
    /** The platform's navigation bar height in px, 0 where there is none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
