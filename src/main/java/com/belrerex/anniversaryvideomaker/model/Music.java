package com.belrerex.anniversaryvideomaker.model;

/**
 * One song: filename is the title, filepath the file, and filesize the length in milliseconds as
 * text.
 */
public class Music {

    private String filename;
    private String filesize;
    private String filepath;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
