package com.melsatra.comiccms.list;

import android.view.View;

/**
 * One category page of the home ViewPager2; holds the page's inflated sort_page view.
 */
public class list_sort {
    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
