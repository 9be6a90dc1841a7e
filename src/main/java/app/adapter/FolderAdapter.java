/*
 * Shows one preview per folder path, reading the image file named by the R.string.cover resource
 * inside that folder. Clicks on a row's container are reported as the adapter position through
 * FolderClickListener, which must be set before the first click.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.R;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {


    public ArrayList<String> paths;
    public Context context;
    public FolderClickListener listener;


    public FolderAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public FolderAdapter.FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folder, parent, false);
        return new FolderAdapter.FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderAdapter.FolderHolder holder, int position) {

        // The file is decoded at full size on the calling thread during every bind. A missing or
        // unreadable file yields null, which leaves the preview empty.
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position) + "/" + context.getResources().getString(R.string.cover), new BitmapFactory.Options());
        holder.preview.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    public class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView preview, badge;
        public RelativeLayout container;

        public FolderHolder(View itemView) {
            super(itemView);

            preview = itemView.findViewById(R.id.image);
            badge = itemView.findViewById(R.id.im_badge);
            container = itemView.findViewById(R.id.container);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so it reflects moves since binding; it is
            // RecyclerView.NO_POSITION while the row has no valid position.
            listener.onItemClicked(getAdapterPosition());
        }
    }


    public interface FolderClickListener {
        public void onItemClicked(int pos);
    }
}
