package com.melsatra.comiccms.list;

/**
 * One chapter of a comic: its server id and name.
 */
public class list_chapter {
    private final String id;
    private final String name;

    public list_chapter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
