package com.melsatra.comiccms.adapter;

import android.content.Context;

import com.melsatra.comiccms.list.list_book;

import java.util.List;

/**
 * History rows (main's strip and the ls screen): same rows as the shelf.
 */
public class lsadapter extends bookadapter {
    public lsadapter(Context context, List<list_book> list) {
        super(context, list);
    }
}
