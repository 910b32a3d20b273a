/*
 * Shows a row of image buttons, one per ButtonItem, where the item's type string picks the icon
 * and its visible flag decides whether the row takes up space. RecyclerView's callbacks forward to
 * createHolder and bindHolder, and every holder shares the one clickListener field. A tap finds
 * the holder's current adapter position and reports that item's type string, not its index, to the
 * ButtonListener.
 */
package com.veltazo.wallmate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.veltazo.wallmate.R;

import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter {

    private List<ButtonItem> items;

    private ButtonListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because this adapter only ever creates ButtonHolder instances.
        ButtonAdapter.this.bindHolder((ButtonAdapter.ButtonHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ButtonAdapter.this.createHolder(parent, viewType);
    }

    public interface ButtonListener {
        void onButtonClick(String name);
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public ButtonAdapter(List<ButtonItem> items) {
        this.items = items;
    }

    public ButtonAdapter.ButtonHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false so RecyclerView attaches the row itself while the parent's layout
        // params still apply.
        View v = inflater.inflate(R.layout.list_item_button, parent, false);

        return new ButtonAdapter.ButtonHolder(v, clickListener);
    }

    public void bindHolder(ButtonAdapter.ButtonHolder holder, int position) {
        ButtonItem item = items.get(position);

        // type is compared with equals, so a null type throws NullPointerException; a type
        // matching none of these strings sets no image, and a recycled button keeps its previous
        // icon.
        if(item.type.equals("remove")) {
            holder.button.setImageResource(R.drawable.ic_remove);
        } else if(item.type.equals("clear_animation")) {
            holder.button.setImageResource(R.drawable.ic_clear_anim);
        } else if(item.type.equals("duplicate")) {
            holder.button.setImageResource(R.drawable.ic_duplicate);
        } else if(item.type.equals("group")) {
            holder.button.setImageResource(R.drawable.ic_group);
        } else if(item.type.equals("edit_shape")) {
            holder.button.setImageResource(R.drawable.ic_edit_shape);
        } else if(item.type.equals("collapse")) {
            holder.button.setImageResource(R.drawable.ic_collapse);
        } else if(item.type.equals("expand")) {
            holder.button.setImageResource(R.drawable.ic_expand);
        } else if(item.type.equals("ungroup")) {
            holder.button.setImageResource(R.drawable.ic_ungroup);
        }

        // Both branches are needed because holders are reused: a row hidden with GONE, which also
        // frees its space, must be made VISIBLE again when bound to a visible item.
        if(!item.visible) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Without a listener the tap is dropped before the holder lookup.
            if(listener != null) {
                ButtonAdapter.ButtonHolder viewHolder = (ButtonAdapter.ButtonHolder) com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v);
                // NO_POSITION means the row is being removed or a data change is waiting for
                // layout, so there is no item to report.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onButtonClick(items.get(viewHolder.getAdapterPosition()).type);
            }
        }
    };

    public static class ButtonHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageButton button;

        public ButtonHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            button = (ImageButton) itemView.findViewById(R.id.button);

            button.setOnClickListener(clickListener);
        }
    }

    public static class ButtonItem {
        public String type;
        /**
         * Stays true for items built with the one-argument constructor.
         */
        public boolean visible = true;

        public ButtonItem(String type) {
            this.type = type;
        }
        public ButtonItem(String type, boolean visible) {
            this.type = type;
            this.visible = visible;
        }
    }
}
