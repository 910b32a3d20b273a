/*
 * Lists the colours of one Palette as swatches, each showing its upper-cased hex label on its own
 * colour. createHolder builds the rows and bindHolder fills them, picking the label colour from
 * the colour's brightness. A tap on any row's container goes to one shared listener, which finds
 * the holder's current adapter position, logs that colour's hex value and passes its argb int to
 * the ColorListener. The palette is read again on every bind and tap, so its count and order must
 * match what the RecyclerView was last notified of.
 */
package com.veltazo.wallmate.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.model2.Palette;

public class ColorAdapter extends RecyclerView.Adapter {

    private Palette colors;

    private ColorListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ColorAdapter.this.bindHolder((ColorAdapter.ColorHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ColorAdapter.this.createHolder(parent, viewType);
    }

    public interface ColorListener {
        void onColorClick(int color);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public ColorAdapter(Palette colors) {
        this.colors = colors;
    }

    public ColorAdapter.ColorHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.list_item_color, parent, false);

        return new ColorAdapter.ColorHolder(v, clickListener);
    }

    public void bindHolder(ColorAdapter.ColorHolder holder, int position) {
        // toUpperCase returns a new string, so only the displayed text is upper-cased.
        holder.label.setText(colors.getColor(position).hex.toUpperCase());
        holder.background.setBackgroundColor(colors.getColor(position).argb);

        // dark colors get a white label, light ones a black label
        if(colors.getColor(position).brightness < 160) {
            // Example: brightness 159 gets white text, 160 gets black.
            holder.label.setTextColor(Color.WHITE);
        } else {
            holder.label.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return colors.getColorCount();
    }

    /**
     * The color name is logged on every tap on a listed colour, even when no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The whole container receives taps, so the holder is found from the container view,
            // not the label.
            ColorAdapter.ColorHolder viewHolder = (ColorAdapter.ColorHolder) com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v);
            // Ignores taps on rows whose position is pending, such as a row just removed.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Logger.log(colors.getColor(viewHolder.getAdapterPosition()).hex);
            if(listener != null) {
                listener.onColorClick(colors.getColor(viewHolder.getAdapterPosition()).argb);
            }
        }
    };

    public static class ColorHolder extends RecyclerView.ViewHolder {
        public View background;
        public TextView label;
        public FrameLayout container;

        public ColorHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            background = itemView.findViewById(R.id.bg);
            label = (TextView) itemView.findViewById(R.id.text_view);
            // container is the click target; background only shows the colour.
            container = (FrameLayout) itemView.findViewById(R.id.fl);

            container.setOnClickListener(clickListener);
        }
    }
}
