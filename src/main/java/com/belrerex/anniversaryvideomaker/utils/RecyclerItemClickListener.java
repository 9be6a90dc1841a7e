/*
 * Detects single taps on RecyclerView rows and passes the tapped child view and its adapter
 * position to an OnItemClickListener. It works by interception only; onTouchEvent and
 * onRequestDisallowInterceptTouchEvent do nothing.
 */
package com.belrerex.anniversaryvideomaker.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/***
 * Class to calculate item click position for adapters.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {


    public OnItemClickListener listener;
    public GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {

        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on the up event of
                // a tap, and that is what triggers the click in onInterceptTouchEvent.
                return true;
            }

        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // An event outside any child, or with no listener set, is not consumed, so it reaches
        // RecyclerView as usual.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }

        return false;

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
