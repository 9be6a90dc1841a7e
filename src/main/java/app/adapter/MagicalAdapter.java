/*
 * Keeps one list that mixes three kinds of rows: effect cards, native ad rows (entries whose
 * getAddNativeBanner is non-null) and a trailing loading row. The loading row is an empty
 * MagicalData appended by addLoading and taken off the end by removeLoading. showLoading tells
 * getItemViewType to treat the last entry as that row, so the two calls must be paired to keep the
 * flag and the list tail in agreement. Card heights come from each effect's own width and height.
 * A card tap reports the raw adapter position, which also counts ad and loading rows.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.MagicalData;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import com.bumptech.glide.request.RequestOptions;

import databinding.LayoutUniversalBinding;

import java.util.ArrayList;

/**
 * Adapter for the effect cards list, with a loading row and native ad rows.
 */
public class MagicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final int TYPE_ITEM = 0, TYPE_LOADING = 1, TYPE_AD = 2;

    public ArrayList<MagicalData> items;
    public MagicalItemListener listener;
    public Activity activity;
    public boolean showLoading = false;

    public MagicalAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    // -----------------------------------------------------------------------
    // Item accessors
    // -----------------------------------------------------------------------

    public MagicalData getItem(int position) {
        return items.get(position);
    }

    public void addItem(MagicalData data) {
        items.add(data);
        // Each append is notified on its own, so addAll of three items issues three insert
        // notifications.
        notifyItemInserted(items.size() - 1);
    }

    public void insertItem(MagicalData data, int position) {
        items.add(position, data);
        // Everything from position onward is reported as changed, not inserted. Inserting at 2
        // into five items yields six and reports a change starting at 2 with count 6.
        notifyItemRangeChanged(position, items.size());
    }

    public void addAll(ArrayList<MagicalData> data) {
        for (MagicalData item : data) {
            addItem(item);
        }
    }

    public void addLoading() {
        showLoading = true;
        // The placeholder has no banner, so only showLoading makes it render as a loading row.
        addItem(new MagicalData());
    }

    public void removeLoading() {
        showLoading = false;
        // Whatever entry is last gets removed, so this must follow addLoading with nothing
        // appended since. On an empty list, items.get throws IndexOutOfBoundsException.
        int position = items.size() - 1;
        MagicalData item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        showLoading = false;
        // Entries are removed from the front one at a time, so each removal is notified
        // separately.
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    public final void removeItem(MagicalData data) {
        // indexOf finds the first entry equal to data; when there is none, the list is left
        // unchanged.
        int position = items.indexOf(data);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    // -----------------------------------------------------------------------
    // View type logic
    // -----------------------------------------------------------------------

    @Override
    public int getItemViewType(int position) {
        MagicalData data = items.get(position);
        // The loading check comes first, so while showLoading is true the last entry is a loading
        // row even if it holds a banner or an effect.
        if (position == items.size() - 1 && showLoading) {
            return TYPE_LOADING;
        }
        if (data.getAddNativeBanner() != null) {
            return TYPE_AD;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM:
                viewHolder = createItemHolder(parent, inflater);
                break;
            case TYPE_LOADING:
                viewHolder = new LoadingHolder(inflater.inflate(R.layout.row_effect_loading, parent, false));
                break;
            case TYPE_AD:
                // Ad rows inflate layout_nativead, which AdHolder binds to LayoutUniversalBinding.
                return new AdHolder(inflater.inflate(R.layout.layout_nativead, parent, false));
        }
        return viewHolder;
    }

    public final RecyclerView.ViewHolder createItemHolder(ViewGroup parent, LayoutInflater inflater) {
        return new MagicalItemHolder(inflater.inflate(R.layout.row_effects_updated, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MagicalData data = items.get(position);
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_ITEM:
                MagicalItemHolder itemHolder = (MagicalItemHolder) holder;
                Log.w("BindViewData", "********************Item View************************" + position);

                // Card width is half the screen width in pixels minus dpToPx(32), and height keeps
                // the effect's aspect ratio in integer math, multiplying before dividing. For
                // example, with a 1080 px screen and dpToPx(32) of 96, width is 444; an effect 720
                // wide and 1280 high gets 1280*444/720 = 789. getEffectWidth must not be 0.
                int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - MediaHelper.dpToPx(32.0F));
                int height = data.getEffectHeight() * width / data.getEffectWidth();

                itemHolder.container
                        .setLayoutParams(new LinearLayout.LayoutParams(width, height));

                itemHolder.nameLabel.setText(data.getEffectName());

                // Glide first shows a preview at 0.70 of the size, then the full image sized to
                // the card.
                com.bumptech.glide.Glide.with(activity)
                        .load(data.getEffectThumb())
                        .thumbnail(0.70f)
                        .apply(new RequestOptions()
                                .override(width, height))
                        .into(itemHolder.thumbnail);
                break;

            case TYPE_LOADING:
                Log.w("BindViewData", "**********************LoadingView**********************" + position);
                break;

            case TYPE_AD:
                Log.w("BindViewData", "********************NATIVE ADS************************" + position);
                AdHolder adHolder = (AdHolder) holder;
                // EffectAdLoader fills the ad into the row's binding on every bind, including
                // rebinds after scrolling.
                EffectAdLoader.getInstance().showNativeList(activity, adHolder.binding);
                break;
        }
    }

    // -----------------------------------------------------------------------
    // Count
    // -----------------------------------------------------------------------

    @Override
    public int getItemCount() {
        // The count is 0 if items is null; the constructor always creates the list.
        return items == null ? 0 : items.size();
    }

    public void setListener(MagicalItemListener listener) {
        this.listener = listener;
    }

    // -----------------------------------------------------------------------
    // ViewHolders
    // -----------------------------------------------------------------------

    public class AdHolder extends RecyclerView.ViewHolder {
        public LayoutUniversalBinding binding;

        public AdHolder(View itemView) {
            super(itemView);
            binding = LayoutUniversalBinding.bind(itemView);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    public class MagicalItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public CardView card;
        public CardView container;
        public TextView nameLabel;

        public MagicalItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            card = itemView.findViewById(R.id.notice_card);
            container = itemView.findViewById(R.id.card_container);
            nameLabel = itemView.findViewById(R.id.effectNameLabel);
            // Marking the label selected lets a marquee ellipsize setting in the layout scroll the
            // name.
            nameLabel.setSelected(true);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View v) {
            // The position indexes items directly, ad and loading rows included.
            MagicalAdapter.getListener(MagicalAdapter.this).onPositionSelected(getAdapterPosition());
        }
    }

    // -----------------------------------------------------------------------
    // Activity / listener accessors
    // -----------------------------------------------------------------------

    public static Activity getActivity(MagicalAdapter adapter) {
        return adapter.activity;
    }

    public static MagicalItemListener getListener(MagicalAdapter adapter) {
        return adapter.listener;
    }

    public interface MagicalItemListener {
        void onPositionSelected(int pos);
    }
}
