/*
 * Shows one numbered button per timeline segment, drawn selected at the timeline's current index
 * and shaded by that segment's timeline flag. Once a selected EditorItem is given through
 * setFrames, its flags add start, reverse and end markers to each column. Taps and long presses
 * are resolved to the row's current adapter position and passed to the KeyframeListener. Every
 * bind reads timeline and frames again, so changes to them show only after a notify call such as
 * the one in setFrames.
 */
package com.veltazo.wallmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.wallmate.R;
import com.veltazo.wallmate.model2.Settings;
import com.veltazo.wallmate.model2.EditorBase.EditorItem;

import java.util.ArrayList;

/**
 * One row per timeline column. The column equal to timeline.getCurrentIndex() is drawn selected, and
 * frames supplies the start and end markers for each keyframe.
 */
public class KeyframeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Settings timeline;
    private final Context context;

    private KeyframeListener listener;

    /**
     * Null until setFrames is called; while it is null or not selected, no start, end or reverse
     * icons are shown.
     */
    private EditorItem frames;

    private boolean selectable;

    public interface KeyframeListener {
        void onKeyframeClick(int position);
        void onKeyframeLongClick(int position);
    }

    public KeyframeAdapter(Context context, Settings timeline) {
        this.context = context;

        this.timeline = timeline;
    }

    public void setListener(KeyframeListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws only the last column, at index getSegmentCount() - 1.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

        notifyItemChanged(timeline.getSegmentCount()-1);
    }

    /**
     * Redraws every row, since the icons of any column may change with the new flags.
     */
    public void setFrames(EditorItem frames) {
        this.frames = frames;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.list_item_keyframe, parent, false);

        // Both listeners are shared by all holders; the position is looked up at tap time rather
        // than stored, so it stays right after rows move.
        return new KeyframeHolder(view, clickListener, longClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        KeyframeHolder holder = (KeyframeHolder) viewHolder;

        // Labels are 1-based: position 0 shows "1".
        holder.label.setText(String.valueOf(position+1));

        // Set in both branches so a recycled button does not stay selected.
        if(position == timeline.getCurrentIndex()) {
            holder.button.setSelected(true);
        } else {
            holder.button.setSelected(false);
        }


        // Label and selection are set before this block, so they still apply if anything inside
        // throws; an exception here, such as a flags list too short for this column, is caught and
        // the remaining steps are skipped.
        try {
            // A column without a flag leaves the background untouched. Otherwise true picks
            // button_keyframe and false picks button_keyframe_light, one Boolean per column.
            if(timeline.getFlags().size() > position) {
                if(timeline.getFlags().get(position)) {
                    holder.button.setBackgroundResource(R.drawable.button_keyframe);
                } else {
                    holder.button.setBackgroundResource(R.drawable.button_keyframe_light);
                }
            }

            // Cleared first so a recycled row shows only the icons its own flags turn on.
            holder.iconReverse.setVisibility(View.INVISIBLE);
            holder.iconStart.setVisibility(View.INVISIBLE);
            holder.iconEnd.setVisibility(View.INVISIBLE);

            if(frames != null && frames.isSelected()) {
                // two flags per keyframe: end at 2 * p, start at 2 * p + 1
                ArrayList<Boolean> flags = frames.getFlags();
                int p = position;

                // When timeline.backAndForth is set, a start flag shows the reverse icon instead of the
                // start icon.
                if(flags.get(p * 2 + 1)) {
                    if(timeline.backAndForth) {
                        holder.iconReverse.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconStart.setVisibility(View.VISIBLE);
                    }
                }

                if(flags.get(p * 2)) {
                    holder.iconEnd.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // Rows follow the timeline's segment count, read each time RecyclerView asks.
        return timeline.getSegmentCount();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            KeyframeHolder holder = (KeyframeHolder) com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v);

            if(listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onKeyframeClick(holder.getAdapterPosition());
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            KeyframeHolder holder = (KeyframeHolder) com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v);

            if(listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onKeyframeLongClick(holder.getAdapterPosition());
            }

            // Returning true consumes the long press even with no listener, so no click fires
            // after it.
            return true;
        }
    };

    // Static inner class to initialize the views of rows
    public static class KeyframeHolder extends RecyclerView.ViewHolder {
        public Button button;
        public TextView label;
        public ImageView icon;
        public ImageView iconStart;
        public ImageView iconReverse;
        public ImageView iconEnd;

        public KeyframeHolder(View view, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(view);
            button = (Button) view.findViewById(R.id.button);
            label = (TextView) view.findViewById(R.id.label);
            icon = (ImageView) view.findViewById(R.id.icon);
            iconStart = (ImageView) view.findViewById(R.id.icon_start);
            iconReverse = (ImageView) view.findViewById(R.id.icon_reverse);
            iconEnd = (ImageView) view.findViewById(R.id.icon_end);

            button.setOnClickListener(clickListener);
            button.setOnLongClickListener(longClickListener);

        }
    }
}
