package com.belrerex.anniversaryvideomaker.model;

/**
 * One song: its title, its file path, and its length in milliseconds as text.
 */
public class Music {

    private String title;
    private String duration;
    private String filepath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
