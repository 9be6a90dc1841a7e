package com.belrerex.anniversaryvideomaker.utils;

/**
 * Flags shared between screens.
 */
public class AppFlags {
    /**
     * true = magical templates, false = lyrical templates (set by Home, read by the template list).
     */
    public static boolean isMagical = false;
    /**
     * Set after a template render so Share's Back knows where it came from.
     */
    public static boolean fromTemplateRender = false;
    /**
     * Path of the last picked image (written by the gallery only).
     */
    public static String lastPickedImagePath = "";
}
