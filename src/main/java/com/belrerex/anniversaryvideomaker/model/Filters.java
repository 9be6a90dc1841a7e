/*
 * A mutable pair of a Bitmap, which is null until set, and a FilterType created fresh for each
 * instance.
 */
package com.belrerex.anniversaryvideomaker.model;

import android.graphics.Bitmap;

import filter.FilterType;

public class Filters {

    public Bitmap image = null;
    public FilterType filter = new FilterType();

}
