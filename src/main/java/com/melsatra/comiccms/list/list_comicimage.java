package com.melsatra.comiccms.list;

/**
 * One page picture of a chapter.
 */
public class list_comicimage {
    private final String img;

    public list_comicimage(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
