/*
 * Declares an empty final class that has no declared members at all.
 */
package com.belrerex.anniversaryvideomaker.utils;

public final class PlaceholderU {}
