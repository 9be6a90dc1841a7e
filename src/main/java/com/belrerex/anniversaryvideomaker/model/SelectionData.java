/*
 * Records one picked file by its path and two indexes, folder and file. The constructor sets every
 * field, and each can be changed later through its setter.
 */
package com.belrerex.anniversaryvideomaker.model;

public class SelectionData {
    private String filepath;
    private int fileIndex;
    private int folderIndex;

    /**
     * The argument order is folder index, file index, then path, which differs from the field
     * order. The indexes are stored with no bounds check.
     */
    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }

    public int getFolderIndex() {
        return this.folderIndex;
    }

    public void setFolderIndex(int folderIndex) {
        this.folderIndex = folderIndex;
    }

    public int getFileIndex() {
        return this.fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getFilepath() {
        return this.filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
