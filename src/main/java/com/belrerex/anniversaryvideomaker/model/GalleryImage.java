package com.belrerex.anniversaryvideomaker.model;

/**
 * One gallery file; count is how many times it is in the current selection.
 */
public class GalleryImage {

    private String imagePath;
    private boolean selected;
    private int count;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void incrementCount() {
        count++;
    }

    /**
     * Lowers the count by one, never below 0.
     */
    public void decrementCount() {
        if (count > 0) {
            count--;
        }
    }
}
