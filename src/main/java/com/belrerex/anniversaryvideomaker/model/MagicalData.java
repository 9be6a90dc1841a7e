/*
 * Carries the data for one effect: title, description and thumbnail, its command and output, size
 * and duration, two long values, the image and static-asset lists, a native ad and a saved flag.
 * Every member is a plain field with a getter and setter. Nothing is checked, and the only
 * defaults are Java's zero, false and null. Lists and the ad are stored and returned by reference,
 * so callers share them.
 */
package com.belrerex.anniversaryvideomaker.model;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;
import java.util.ArrayList;

public class MagicalData implements Serializable {
    /**
     * Text values such as the date and command are kept as String, so this class does no parsing
     * or format check.
     */
    private String EffectDate;
    private String EffectCommand;
    private long EffectView;
    private long EffectUsed;
    private String Title;
    private String Description;
    private String EffectThumb;
    private String EffectOutput;
    private NativeAd AddNativeBanner;
    /**
     * Both lists are kept exactly as given and are null until setImageArray and setStaticArray
     * run. Their element types, ImageData and StaticData, are both Serializable.
     */
    private ArrayList<ImageData> ImageArray;
    private ArrayList<StaticData> StaticArray;
    private String EffectId;
    /**
     * Width, height and duration are ints, and no unit or range is enforced here.
     */
    private int EffectHeight;
    private String EffectZip;
    private String EffectName;
    private int EffectWidth;
    /**
     * The accessors are named setSavedActivity and isSavedActivity, so bean-style tools expose
     * this as a property named savedActivity.
     */
    private boolean isSavedActivity;
    private int EffectDuration;

    public void setTitle(String title) {
        this.Title = title;
    }

    public void setEffectOutput(String effectOutput) {
        this.EffectOutput = effectOutput;
    }

    /**
     * Stores the caller's list without copying it, so later edits to that list are seen through
     * getStaticArray.
     */
    public void setStaticArray(ArrayList<StaticData> staticArray) {
        this.StaticArray = staticArray;
    }

    public void setImageArray(ArrayList<ImageData> imageArray) {
        this.ImageArray = imageArray;
    }

    public void setSavedActivity(boolean savedActivity) {
        this.isSavedActivity = savedActivity;
    }

    /**
     * The ad object is only held here; nothing in this class loads, shows or destroys it.
     */
    public void setAddNativeBanner(NativeAd addNativeBanner) {
        this.AddNativeBanner = addNativeBanner;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    /**
     * The command is stored verbatim, and nothing here builds or validates it.
     */
    public void setEffectCommand(String effectCommand) {
        this.EffectCommand = effectCommand;
    }

    public void setEffectDate(String effectDate) {
        this.EffectDate = effectDate;
    }

    public void setEffectDuration(int effectDuration) {
        this.EffectDuration = effectDuration;
    }

    public void setEffectHeight(int effectHeight) {
        this.EffectHeight = effectHeight;
    }

    public void setEffectId(String effectId) {
        this.EffectId = effectId;
    }

    public void setEffectName(String effectName) {
        this.EffectName = effectName;
    }

    public void setEffectThumb(String effectThumb) {
        this.EffectThumb = effectThumb;
    }

    public void setEffectUsed(long effectUsed) {
        this.EffectUsed = effectUsed;
    }

    public void setEffectView(long effectView) {
        this.EffectView = effectView;
    }

    public void setEffectWidth(int effectWidth) {
        this.EffectWidth = effectWidth;
    }

    public void setEffectZip(String effectZip) {
        this.EffectZip = effectZip;
    }

    public int getEffectHeight() {
        return this.EffectHeight;
    }

    public String getEffectOutput() {
        return this.EffectOutput;
    }

    public ArrayList<StaticData> getStaticArray() {
        return this.StaticArray;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so callers that iterate must
     * check for null.
     */
    public ArrayList<ImageData> getImageArray() {
        return this.ImageArray;
    }

    public String getEffectZip() {
        return this.EffectZip;
    }

    public boolean isSavedActivity() {
        return this.isSavedActivity;
    }

    public int getEffectWidth() {
        return this.EffectWidth;
    }

    public String getEffectThumb() {
        return this.EffectThumb;
    }

    public long getEffectView() {
        return this.EffectView;
    }

    public long getEffectUsed() {
        return this.EffectUsed;
    }

    public NativeAd getAddNativeBanner() {
        return this.AddNativeBanner;
    }

    public String getEffectName() {
        return this.EffectName;
    }


    public String getDescription() {
        return this.Description;
    }

    public String getEffectId() {
        return this.EffectId;
    }

    public String getTitle() {
        return this.Title;
    }

    public int getEffectDuration() {
        return this.EffectDuration;
    }

    public String getEffectDate() {
        return this.EffectDate;
    }

    public String getEffectCommand() {
        return this.EffectCommand;
    }

}
