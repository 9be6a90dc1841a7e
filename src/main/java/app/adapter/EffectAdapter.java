/*
 * Shows a list of Effect entries as thumbnails loaded from each effect's thumb URL, and reports a
 * choice through EffectSelectionListener. Only the label view in each row takes clicks. Its
 * handler reads the effect at the holder's current adapter position and passes that effect's id,
 * zip and folder name, so the effects list and the adapter's notifications must stay in step.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.model.Effect;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {


    public Context context;
    public EffectSelectionListener listener;
    public ArrayList<Effect> effects;

    public EffectAdapter(Context context, ArrayList<Effect> effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public EffectAdapter.EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_effects, parent, false);
        return new EffectAdapter.EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectAdapter.EffectHolder holder, final int position) {

        // The thumb value is logged, then handed unchanged to Glide, which loads it into the row's
        // image; the label text is left as the layout inflates it.
        String thumb = effects.get(position).getEffectThumb();
        MediaHelper.logError("thumb", thumb);
        com.bumptech.glide.Glide.with(context).load(thumb).into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public void setListener(EffectSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Arguments arrive in this order: the row position, the effect's id, its zip value as
     * effectUrl and its folder name as effectName.
     */
    public interface EffectSelectionListener {
        void onEffectSelected(int pos, String effectId, String effectUrl, String effectName);
    }

    public class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView label;

        public EffectHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_effect);
            label = itemView.findViewById(R.id.effectLabel);
            // Only the label receives clicks; tapping the thumbnail image reports nothing.
            label.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // The position comes from getAdapterPosition() at click time. setListener must have been called first,
            // since listener is not null-checked.
            listener.onEffectSelected(getAdapterPosition(), effects.get(getAdapterPosition()).getId(), effects.get(getAdapterPosition()).getEffectZip(), effects.get(getAdapterPosition()).getEffectFolderName());
        }

    }


}
