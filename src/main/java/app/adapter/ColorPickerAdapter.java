/*
 * Builds the cells of a color grid from an int array: the cell at index 0 always shows a close
 * icon, and every later cell shows the same circle image tinted with colors[position]. getItem and
 * getItemId both return the position, so callers look the color up in colors themselves.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrerex.anniversaryvideomaker.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Color picker adapter; the first entry shows a close icon, the others a tinted circle.
 */
public class ColorPickerAdapter extends BaseAdapter {

    public int[] colors;
    public Activity activity;

    public ColorPickerAdapter(int[] colors, Activity activity) {
        this.colors = colors;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View colorView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            throw new AssertionError();
        }
        // convertView is not reused; each call inflates a fresh row with no parent, which is why
        // the ViewHolder and InflateParams warnings are suppressed above.
        colorView = inflater.inflate(R.layout.row_color_picker, null);
        CircleImageView img = colorView.findViewById(R.id.background);
        // colors[0] is never shown. With five colors the grid has five cells: cell 0 is the close
        // icon and cells 1 to 4 are tinted with colors[1] to colors[4].
        if (position == 0) {
            img.setImageResource(R.drawable.close);
        } else {
            img.setColorFilter(colors[position]);
        }
        img.requestLayout();
        return colorView;
    }
}
