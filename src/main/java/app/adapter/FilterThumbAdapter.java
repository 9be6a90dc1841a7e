/*
 * Shows one thumbnail per Filters entry and reports the tapped entry's FilterType through
 * FilterSelectionListener. The chosen row is kept in the static selectedPosition, which starts at
 * -1 for nothing chosen. That value is shared by every instance of this adapter, so a new adapter
 * over a different list still sees the previous choice. A tap on the position already chosen does
 * nothing.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.model.Filters;

import java.util.ArrayList;

import filter.FilterType;

public class FilterThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry supplies the bitmap shown (image) and the FilterType reported on tap (filter).
     */
    public ArrayList<Filters> filters;
    public static int selectedPosition = -1;
    public FilterSelectionListener listener;

    public FilterThumbAdapter(ArrayList<Filters> filters, FilterSelectionListener listener) {
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v("THUMBNAILS_ADAPTER", "On Create View Holder Called");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_thumb, parent, false);
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Filters filter = filters.get(position);
        Log.v("THUMBNAILS_ADAPTER", "On Bind View Called");
        ThumbHolder thumbHolder = (ThumbHolder) holder;
        thumbHolder.thumbnail.setImageBitmap(filter.image);
        thumbHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_START);
        fadeIn(thumbHolder.thumbnail, position);
        thumbHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires before the position is stored, so tapping row 2 twice in a
                // row calls it once. No row is redrawn afterwards.
                if (getSelectedPosition() != position) {
                    getListener(FilterThumbAdapter.this).onFilterSelected(filter.filter);

                    setSelectedPosition(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Fades the thumbnail in; the selected position is stored only on tap.
     */
    public final void fadeIn(View item, int position) {
        // Every bind restarts the fade from fully transparent to opaque over 250 ms, including
        // rebinds of rows scrolled back into view; position plays no part.
        item.setAlpha(0.0F);
        item.animate()
                .alpha(1.0F)
                .setDuration(250L)
                .start();
    }

    public interface FilterSelectionListener {

        public void onFilterSelected(FilterType filter);
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView thumbnail;

        public ThumbHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_thumb);
        }
    }

    public static int getSelectedPosition() {
        return selectedPosition;
    }

    public static void setSelectedPosition(int selectedPosition) {
        FilterThumbAdapter.selectedPosition = selectedPosition;
    }

    public static FilterSelectionListener getListener(FilterThumbAdapter adapter) {
        return adapter.listener;
    }
}
