/*
 * Holds a URL, an int resource value and a selection flag, each readable and writable. The flag
 * starts false and is changed only through setSelected.
 */
package com.belrerex.anniversaryvideomaker.model;

public class ResourceData {
    private String Url;
    private int Resource;
    private boolean Selected;

    public String getUrl() {
        return this.Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public int getResource() {
        return this.Resource;
    }

    public void setResource(int resource) {
        this.Resource = resource;
    }

    public boolean isSelected() {
        return this.Selected;
    }

    public void setSelected(boolean selected) {
        this.Selected = selected;
    }
}
