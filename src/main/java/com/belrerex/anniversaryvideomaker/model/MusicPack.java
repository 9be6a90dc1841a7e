/*
 * A Serializable record for one audio track: id, display name, file name, URL and duration. All
 * are Strings with matching getters and setters and no validation.
 */
package com.belrerex.anniversaryvideomaker.model;

import java.io.Serializable;

public class MusicPack implements Serializable {

    /**
     * The field names use underscores and carry no annotations, so a name-based mapper such as
     * Gson with default settings would match these exact keys.
     */
    private String id;

    private String audio_name;

    private String file_name;

    private String audio_url;

    /**
     * The duration is a String, so callers must parse it themselves before doing any arithmetic.
     */
    private String audio_duration;


    public String getId() {
        return id;
    }



    public String getAudio_name() {
        return audio_name;
    }


    public String getFile_name() {
        return file_name;
    }


    public String getAudio_url() {
        return audio_url;
    }


    public String getAudio_duration() {
        return audio_duration;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setAudio_duration(String audio_duration) {
        this.audio_duration = audio_duration;
    }
}
