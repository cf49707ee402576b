/*
 * Gson-mapped data for one button of a page; Page sorts buttons by order before storing them.
 * ButtonList is a concrete class so Gson can fill a typed list from a JSON array.
 */
package com.gallatia.support.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Button {

    private String title;
    private String titleTalkback;

    @SerializedName("page_id")
    private String pageId;

    private int order;

    public String getTitle() {
        return title;
    }

    public String getTitleTalkback() {
        return titleTalkback;
    }

    public String getPageId() {
        return pageId;
    }

    public int getOrder() {
        return order;
    }

    public static class ButtonList extends ArrayList<Button>{}

}
