/*
 * Holds one record as six strings fixed by the constructor and exposed only through getters;
 * nothing is parsed or checked, so count and thischapter stay text that callers must convert.
 */
package com.melsatra.comiccms.list;

/**
 * One shelf or history record (book/ or ls/ JSON file); thischapter is the 0-based chapter index.
 */
public class list_book {
    private String title;
    private String pic;
    private String uptext;
    private String id;
    private String thischapter;
    private String count;

    /**
     * Every parameter is a String, so callers must keep the order title, pic, uptext, id,
     * thischapter, count.
     */
    public list_book(String title, String pic, String uptext, String id, String thischapter, String count) {
        this.title = title;
        this.pic = pic;
        this.uptext = uptext;
        this.id = id;
        this.thischapter = thischapter;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUptext() {
        return uptext;
    }

    public String getId() {
        return id;
    }

    public String getThischapter() {
        return thischapter;
    }

    public String getCount() {
        return count;
    }
}
