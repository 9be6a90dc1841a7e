/*
 * Runs on the UI thread after FilterActivity's background rendering finishes. It installs the
 * thumbnail adapter on the filter list, refreshes it and dismisses the blocking loading dialog.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.app.Dialog;

import app.adapter.FilterThumbAdapter;

public class FilterListUpdater implements Runnable {
    public final FilterActivity activity;
    public final FilterThumbAdapter filterAdapter;
    public final Dialog dialog;

    public FilterListUpdater(FilterActivity filterActivity, FilterThumbAdapter filterAdapter, Dialog dialog) {
        this.activity = filterActivity;
        this.filterAdapter = filterAdapter;
        this.dialog = dialog;
    }


    @Override
    public void run() {
        activity.filterList.setAdapter(this.filterAdapter);
        this.filterAdapter.notifyDataSetChanged();
        this.dialog.dismiss();
    }
}
