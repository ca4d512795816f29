package com.melsatra.comiccms.list;

/**
 * One cached comic under down/: its name and the number of cached chapters.
 */
public class list_down_item {
    private String name;
    private String count;

    public list_down_item(String name, String count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
