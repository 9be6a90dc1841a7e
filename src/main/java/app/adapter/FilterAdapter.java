/*
 * Shows the shared static list Application.coverBitmaps as numbered, reorderable tiles. The count,
 * each bound image and every move all read or change that one list, so any other code using it
 * sees the new order. ItemTouchCallback drives a drag through onItemSelected, onItemMoved and
 * onItemCleared: the tile is highlighted, bitmaps are swapped step by step, and finally every row
 * is rebound so the numbers match the new order. Tapping a tile first asks EffectAdLoader to show
 * an interstitial, and only in its callback is FilterActivity opened for that position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.FilterActivity;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.ItemTouchCallback;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import androidx.core.content.ContextCompat;

import java.util.Collections;

/**
 * Adapter for the list of selected images.
 * Supports drag-to-reorder and tap-to-edit via FilterActivity.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder>
        implements ItemTouchCallback.ItemTouchListener {

    public Activity activity;

    public FilterAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_grid_item_1, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        // Load cover bitmap thumbnail
        Bitmap coverBitmap = Application.coverBitmaps.get(position);
        // The bitmap is already in memory, so Glide's memory and disk caches are turned off and
        // each bind loads straight from the list entry.
        com.bumptech.glide.Glide.with(activity)
                .load(coverBitmap)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.preview);

        // Labels are 1-based: position 0 shows "1", position 4 shows "5".
        holder.numberLabel.setText(String.valueOf(position + 1));

        // The long press only logs, and returning true marks the event as consumed.
        holder.preview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaHelper.logError("drag", "---*4--");
                return true;
            }
        });

        // Click opens the filter editor for this position (ad-gated)
        holder.clickArea.setOnClickListener(v -> showAdThenOpen(position, v));
    }

    // -----------------------------------------------------------------------
    // Selection
    // -----------------------------------------------------------------------

    @Override
    public void onItemSelected(FilterHolder holder) {
        holder.background.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
    }

    @Override
    public void onItemCleared(FilterHolder holder) {
        // The full rebind runs when a drag ends so the numbers, which are fixed at bind time,
        // follow the reordered list; the tile then returns to white.
        notifyDataSetChanged();
        holder.background.setBackgroundColor(Color.WHITE);
    }

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------

    private void showAdThenOpen(int position, View v) {
        EffectAdLoader.getInstance().showInterstitialAdGoogle(activity, () -> startFilterActivity(position));
    }

    private void startFilterActivity(int position) {
        // "mPos" carries the tapped row index and "flag" carries EffectRegistry.slideshowMode; the
        // receiving screen must read the same keys.
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra("mPos", position);
        intent.putExtra("flag", EffectRegistry.slideshowMode);
        activity.startActivity(intent);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // One element is moved by repeated adjacent swaps so the items between shift by one. From
        // 1 to 3, swaps (1,2) then (2,3) turn A,B,C,D into A,C,D,B; from 3 to 1, swaps (3,2) then
        // (2,1) turn A,B,C,D into A,D,B,C.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(Application.coverBitmaps, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(Application.coverBitmaps, i, i - 1);
            }
        }
        // Only the moved row is animated here; its number label keeps the old value until
        // onItemCleared rebinds everything.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Rebinds every row from Application.coverBitmaps.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Application.coverBitmaps.size();
    }

    // -----------------------------------------------------------------------
    // ViewHolder
    // -----------------------------------------------------------------------

    public class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public TextView numberLabel;
        /**
         * itemView is assigned by super(itemView) before field initializers run, so background is
         * the row's root view.
         */
        public View background = itemView;
        public AppCompatImageView clickArea;

        public FilterHolder(View itemView) {
            super(itemView);
            numberLabel = itemView.findViewById(R.id.text_number);
            preview = itemView.findViewById(R.id.image);
            clickArea = itemView.findViewById(R.id.btn_save);
        }
    }
}
