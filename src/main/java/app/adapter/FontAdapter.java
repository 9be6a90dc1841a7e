/*
 * Feeds a grid of font samples. Each cell reuses a recycled view or inflates row_font, and getItem
 * returns the font's asset path. getView builds a Typeface from that path on every call, so each
 * time a cell is bound the font is loaded from assets again.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.R;

/**
 * Grid adapter of fonts: each cell shows a sample text in the font loaded from its asset path
 * (for example "Fonts/x.ttf").
 */
public class FontAdapter extends BaseAdapter {

    public String[] fonts;
    public Activity activity;

    public FontAdapter(String[] fonts, Activity activity) {
        this.fonts = fonts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.row_font, parent, false);
        }
        TextView sample = view.findViewById(R.id.font_sample);
        // The typeface is set each time so a recycled cell does not show the previous font. The
        // path must name an existing asset.
        sample.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts[position]));
        return view;
    }
}
