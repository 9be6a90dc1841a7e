/*
 * Feeds a grid of colour swatches. getCount and getItem read the colors array directly. getView
 * inflates row_color only when there is no recycled view to reuse. Each int is an ARGB colour
 * painted as a ColorDrawable into the cell's CircleImageView. The array is held by reference, so
 * changes to it show once the grid is notified.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrerex.anniversaryvideomaker.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Grid adapter of text colours: every entry, the first included, is a circle filled with its
 * colour.
 */
public class ColorAdapter extends BaseAdapter {

    public int[] colors;
    public Activity activity;

    public ColorAdapter(int[] colors, Activity activity) {
        this.colors = colors;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.row_color, parent, false);
        }
        CircleImageView circle = view.findViewById(R.id.color_circle);
        // The drawable is set on every call, so a recycled cell never keeps the previous
        // position's colour.
        circle.setImageDrawable(new ColorDrawable(colors[position]));
        return view;
    }
}
