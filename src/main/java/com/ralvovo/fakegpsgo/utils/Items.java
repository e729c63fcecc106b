/*
 * Holder for one more-apps row with no setters: the adapter reads title and icon to fill the row
 * and url to open on tap.
 */
package com.ralvovo.fakegpsgo.utils;

/**
 * One entry of the more-apps list.
 */
public class Items {
    private String url, title, icon;

    public Items(String url, String title, String icon) {
        this.url = url;
        this.title = title;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
