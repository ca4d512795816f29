/*
 * Carries one comic as five strings fixed by the constructor and read through getters; nothing is
 * checked or converted, so null or empty values pass through as given.
 */
package com.melsatra.comiccms.list;

/**
 * One comic of a list reply (recommend, rank, category, search).
 */
public class list_comic {
    private String name;
    private String serialize;
    private String pic;
    private String id;
    private String content;

    /**
     * All five parameters are Strings, so a call must keep this order.
     */
    public list_comic(String name, String serialize, String pic, String id, String content) {
        this.name = name;
        this.serialize = serialize;
        this.pic = pic;
        this.id = id;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getSerialize() {
        return serialize;
    }

    public String getPic() {
        return pic;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
