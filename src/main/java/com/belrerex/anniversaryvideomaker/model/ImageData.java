/*
 * A Serializable record of an image's name with its width and height. Width and height stay zero
 * until set.
 */
package com.belrerex.anniversaryvideomaker.model;

import java.io.Serializable;

public class ImageData implements Serializable {
    /**
     * The field names start with an uppercase letter, so reflection-based mappers that use field
     * names see ImgWidth, ImgName and ImgHeight.
     */
    private int ImgWidth;
    private String ImgName;
    private int ImgHeight;

    public void setImgHeight(int h) {
        this.ImgHeight = h;
    }

    public void setImgName(String imgName) {
        this.ImgName = imgName;
    }

    public void setImgWidth(int w) {
        this.ImgWidth = w;
    }

    public int getImgHeight() {
        return this.ImgHeight;
    }

    public int getImgWidth() {
        return this.ImgWidth;
    }

    public String getImgName() {
        return this.ImgName;
    }
}
