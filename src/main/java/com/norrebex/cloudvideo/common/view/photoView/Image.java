package com.norrebex.cloudvideo.common.view.photoView;

/**
 * One picture of the family album, by its address.
 */
public class Image {
    private String url;

    public Image(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
