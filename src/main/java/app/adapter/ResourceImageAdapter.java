/*
 * Fills a list of image tiles from ResourceData entries whose url is decoded by
 * MediaHelper.loadAssetBitmap. On a tile tap, that same url and the row position go to
 * ImageSelectionListener. The listener must be set with setListener before the first tap.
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

import java.util.ArrayList;

/**
 * Adapter for displaying a list of resource images; a tap reports the image's url and position.
 */
public class ResourceImageAdapter extends RecyclerView.Adapter<ResourceImageAdapter.ImageHolder> {

    public Activity activity;
    public ArrayList<ResourceData> items;
    public ImageSelectionListener listener;

    public ResourceImageAdapter(Activity activity, ArrayList<ResourceData> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_pick, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        // The bitmap is loaded on the calling thread during every bind, and this adapter keeps no
        // copy, so scrolling back to a row decodes it again.
        Bitmap bitmap = MediaHelper.loadAssetBitmap(activity, items.get(position).getUrl());
        holder.image.setImageBitmap(bitmap);
        // position is captured at bind time, while onImageClicked reads items again at click time,
        // so the url comes from the list as it is then.
        holder.image.setOnClickListener(v -> onImageClicked(position, v));
    }

    private void onImageClicked(int position, View v) {
        listener.onImageSelected(items.get(position).getUrl(), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ImageSelectionListener listener) {
        this.listener = listener;
    }

    // -----------------------------------------------------------------------
    // ViewHolder
    // -----------------------------------------------------------------------

    public class ImageHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_pick);
        }
    }

    // -----------------------------------------------------------------------
    // Listener
    // -----------------------------------------------------------------------

    public interface ImageSelectionListener {
        /**
         * imagePath receives the entry's url exactly as stored.
         */
        void onImageSelected(String imagePath, int position);
    }
}
