/*
 * Lists files with their name and a rounded thumbnail, and forwards two kinds of taps to
 * FileSelectionListener. A tap on the thumbnail reports the absolute path, and a tap on the tool
 * icon reports a File and the row position. Glide loads each thumbnail straight from a file Uri
 * with both caches off, so each bind reads the file again and a file rewritten under the same path
 * shows its new content. setListener must be called before any tap, because both click paths call
 * the listener directly.
 */
package app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Adapter for displaying a list of files with a thumbnail and name.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {

    public Activity activity;
    public ArrayList<File> items;
    public FileSelectionListener listener;

    public FileAdapter(Activity activity, ArrayList<File> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.path_item_cover, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(FileHolder holder, final int position) {
        holder.nameText.setText(items.get(position).getName());
        // The absolute path is turned back into a File and then a file Uri for Glide; ic_loading
        // shows until the decode finishes, and corners are rounded by 10 pixels.
        final String path = items.get(position).getAbsolutePath();
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        com.bumptech.glide.Glide.with(activity).load(uri).apply(new RequestOptions()
                .transform(new RoundedCorners(10))
                .placeholder(R.drawable.ic_loading)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(holder.thumb);
        // Both lambdas capture path and position as they were at bind time, so a row that moves
        // without being rebound reports its old values.
        holder.thumb.setOnClickListener(v -> onPathClicked(path, v));
        holder.actionButton.setOnClickListener(v -> onFileActionClicked(path, position, v));
    }

    private void onPathClicked(String path, View view) {
        listener.onPathSelected(path);
    }

    /**
     * A new File is built from the path rather than taken from items, so the callback gets an
     * equal path, not the listed instance.
     */
    private void onFileActionClicked(String path, int position, View view) {
        File file = new File(path);
        listener.onFileSelected(file, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(FileSelectionListener listener) {
        this.listener = listener;
    }

    // -----------------------------------------------------------------------
    // ViewHolder
    // -----------------------------------------------------------------------

    public class FileHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameText;
        public AppCompatImageView thumb;
        public AppCompatImageView actionButton;

        public FileHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_cover);
            thumb = itemView.findViewById(R.id.material);
            actionButton = itemView.findViewById(R.id.tool);
        }
    }

    // -----------------------------------------------------------------------
    // Listener
    // -----------------------------------------------------------------------

    public interface FileSelectionListener {
        void onPathSelected(String path);
        void onFileSelected(File file, int position);
    }
}
