package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.model.ResourceData;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import java.util.ArrayList;

/**
 * Adapter that shows an image strip and marks the selected image with a checkmark.
 * The selected position is kept in the "frame" preferences.
 */
public class TrimAdapter extends RecyclerView.Adapter<TrimAdapter.TrimHolder> {

    public Activity activity;
    public ArrayList<ResourceData> items;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public TrimAdapter(Activity activity, ArrayList<ResourceData> items) {
        this.activity = activity;
        this.items = items;
        // The "frame" file keeps the last selected index under "position".
        prefs = activity.getSharedPreferences("frame", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public TrimHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trim, parent, false);
        return new TrimHolder(view);
    }

    @Override
    public void onBindViewHolder(TrimHolder holder, int position) {
        MediaHelper.logError("TrimeActivity", "****\t" + position + "\t" + items.size());
        Bitmap bitmap = MediaHelper.loadAssetBitmap(activity, items.get(position).getUrl());
        holder.image.setImageBitmap(bitmap);
        if (items.get(position).isSelected()) {
            // Both branches set visibility, so a recycled row never keeps a checkmark from its
            // previous item.
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }
    }

    /**
     * Selects just this one position - shows the checkmark on the matching item.
     */
    public void selectItem(int position) {
        try {
            // With a single item there is nothing to deselect, so the preference is left alone and
            // that item is simply marked.
            if (items.size() > 1) {
                // The old selection is found through the stored index (default 0), not by scanning
                // the list. An index stored from an earlier, longer list has no item to unmark.
                int previous = prefs.getInt("position", 0);
                if (previous < items.size()) {
                    items.get(previous).setSelected(false);
                }
                editor.putInt("position", position);
                // commit writes synchronously, so the stored index is current before the new flag
                // is set.
                editor.commit();
            }
            items.get(position).setSelected(true);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // -----------------------------------------------------------------------
    // ViewHolder
    // -----------------------------------------------------------------------

    public class TrimHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView checkmark;

        public TrimHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            checkmark = itemView.findViewById(R.id.im_checkmark);
        }
    }
}
