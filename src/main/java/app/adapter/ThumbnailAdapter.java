/*
 * Shows each ResourceData url as a small thumbnail. The bitmap is decoded through
 * MediaHelper.loadAssetBitmap, then handed to Glide, which scales it to 100 by 100 pixels. No
 * listener is defined, so the rows only display images.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.model.ResourceData;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Adapter for displaying small square image thumbnails.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    public Activity activity;
    public ArrayList<ResourceData> items;

    public ThumbnailAdapter(Activity activity, ArrayList<ResourceData> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        // Decoding happens on the calling thread before Glide runs, so Glide only resizes a bitmap
        // already in memory, showing a half-size version first.
        Bitmap bitmap = MediaHelper.loadAssetBitmap(activity, items.get(position).getUrl());
        com.bumptech.glide.Glide.with(activity).
                load(bitmap)
                .apply(new RequestOptions().override(100, 100))
                .thumbnail(0.5f)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // -----------------------------------------------------------------------
    // ViewHolder
    // -----------------------------------------------------------------------

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.thumbnail_small);
        }
    }
}
