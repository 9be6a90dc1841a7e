/*
 * Turns RecyclerView drag gestures into calls on an ItemTouchListener. A long press starts a drag
 * in any of the four directions, and each move reports the source and target adapter positions.
 * Selection and release are reported only when the holder is a FilterAdapter.FilterHolder. Swiping
 * is turned off, so onSwiped has no work.
 */
package com.belrerex.anniversaryvideomaker.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterAdapter;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Set once in the constructor; if it is null, the first move or selection throws a
     * NullPointerException.
     */
    public final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state reports nothing. Every other state reports the holder as selected before
        // super.onSelectedChanged runs.
        if(actionState == ItemTouchHelper.ACTION_STATE_IDLE)
        {

        }
        else
        {
            if (viewHolder instanceof FilterAdapter.FilterHolder) {
                listener.onItemSelected((FilterAdapter.FilterHolder)viewHolder);
            }

        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions go in the first argument to makeMovementFlags, and 0 goes in the second.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT, 0);
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Always returns true after passing both holders' getAdapterPosition() values to the listener.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so the drag continues from
        // the target position.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the dragged view first, so the listener is called with the holder
        // already restored.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof FilterAdapter.FilterHolder) {
            listener.onItemCleared((FilterAdapter.FilterHolder)viewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public interface ItemTouchListener{
        void onItemMoved(int start, int end);
        void onItemSelected(FilterAdapter.FilterHolder holder);
        void onItemCleared(FilterAdapter.FilterHolder holder);
    }
}
