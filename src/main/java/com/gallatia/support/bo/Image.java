package com.gallatia.support.bo;

import java.util.ArrayList;

/**
 * A picture of a manual: the file name it is saved under and the URL it is fetched from.
 */
public class Image {

    private String name;

    private String url;

    public Image(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public static class ImageList extends ArrayList<Image> {}
}
