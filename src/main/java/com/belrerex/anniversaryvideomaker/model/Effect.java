/*
 * Holds one effect entry that Gson maps to and from JSON through the annotations on each field.
 * Plain getters and setters let other code build or read the entry.
 */
package com.belrerex.anniversaryvideomaker.model;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Serializable lets instances be written with Java object serialization, which all five String
 * fields support.
 */
public class Effect implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("effect_name")
    private String effectName;

    @Expose
    @SerializedName("effect_folder_name")
    private String effectFolderName;

    @Expose
    @SerializedName("effect_zip")
    private String effectZip;

    @Expose
    @SerializedName("effect_thumb")
    private String effectThumb;

    public String getEffectFolderName() {
        return effectFolderName;
    }

    public String getEffectName() {
        return effectName;
    }

    public String getEffectThumb() {
        return effectThumb;
    }

    public String getEffectZip() {
        return effectZip;
    }

    public String getId() {
        return id;
    }

    public void setEffectFolderName(String effectFolderName) {
        this.effectFolderName = effectFolderName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public void setEffectThumb(String effectThumb) {
        this.effectThumb = effectThumb;
    }

    public void setEffectZip(String effectZip) {
        this.effectZip = effectZip;
    }

    public void setId(String id) {
        this.id = id;
    }
}
