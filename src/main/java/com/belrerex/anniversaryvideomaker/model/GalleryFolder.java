/*
 * Groups a folder name with its list of GalleryImage entries. The getter returns the stored list
 * itself, so changes made by callers show in the folder.
 */
package com.belrerex.anniversaryvideomaker.model;

import java.util.ArrayList;

public class GalleryFolder {

    /**
     * These fields are package-private, so classes in this package can set them without the
     * setters. Both start null.
     */
    String folderName;
    ArrayList<GalleryImage> galleryImageData;

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<GalleryImage> getGalleryImageData() {
        return this.galleryImageData;
    }

    public void setGalleryImageData(ArrayList<GalleryImage> galleryImageData) {
        this.galleryImageData = galleryImageData;
    }

}
