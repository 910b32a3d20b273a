/*
 * Lists every palette in a PaletteStore as a row holding its own horizontal RecyclerView of colour
 * swatches, backed by a ColorAdapter. createHolder sets up each nested list once, and bindHolder
 * gives it the palette at that position and forwards colour taps to
 * PaletteListener.onItemSelected. The shared remove-button listener deletes the tapped palette
 * from the store, notifies the removal and then calls onDataChanged.
 */
package com.veltazo.wallmate.adapter;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veltazo.wallmate.R;
import com.veltazo.wallmate.model2.PaletteStore;

public class PaletteAdapter extends RecyclerView.Adapter {

    private final Context context;
    private PaletteStore palettes;

    private PaletteListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PaletteAdapter.this.bindHolder((PaletteAdapter.PaletteHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PaletteAdapter.this.createHolder(parent, viewType);
    }

    public interface PaletteListener {
        void onItemSelected(int color);
        void onDataChanged();
    }

    public void setListener(PaletteListener listener) {
        this.listener = listener;
    }

    public PaletteAdapter(Context context, PaletteStore palettes) {
        this.context = context;
        this.palettes = palettes;
    }

    public PaletteAdapter.PaletteHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflated with a null root and not attached; RecyclerView attaches the row later.
        View v = inflater.inflate(R.layout.list_item_palette, null);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Done here, once per holder, rather than in bindHolder, so rebinding a recycled row does
        // not stack another decoration.
        if(!hasElevation()) {
            // without elevation support the shadow is drawn by an item decoration
            NinePatchDrawable shadow = (NinePatchDrawable) ContextCompat.getDrawable(this.context, R.drawable.material_shadow_z1);
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(shadow));
        }
        // Each nested list lays its swatches out horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        return new PaletteAdapter.PaletteHolder(v, clickListener);
    }

    public void bindHolder(PaletteAdapter.PaletteHolder holder, int position) {
        // A new ColorAdapter is made on every bind, so a recycled row shows the palette now at
        // this position.
        ColorAdapter adapter = new ColorAdapter(palettes.getPalette(position));
        holder.recyclerView.setAdapter(adapter);

        // An editable palette hides the container; any other palette shows it.
        if(palettes.getPalette(position).isEditable()) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }

        // Colour taps in the nested list arrive here after ColorAdapter has logged them; with no
        // listener they go no further.
        adapter.setListener(new ColorAdapter.ColorListener() {
            @Override
            public void onColorClick(int color) {
                if(PaletteAdapter.this.listener != null) {
                    PaletteAdapter.this.listener.onItemSelected(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return palettes.getPaletteCount();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(v);
            if(viewHolder != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The store shrinks before notifyItemRemoved so getItemCount already returns the
                // new count when RecyclerView checks. Example: removing position 2 of 5 leaves 4
                // palettes, and the rows after it move up by one.
                palettes.removePalette(viewHolder.getAdapterPosition());
                PaletteAdapter.this.notifyItemRemoved(viewHolder.getAdapterPosition());
                if(PaletteAdapter.this.listener != null) {
                    // Runs after both the store and the RecyclerView have been updated.
                    PaletteAdapter.this.listener.onDataChanged();
                }
            }
        }
    };

    public static class PaletteHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        ImageButton removeButton;
        LinearLayout container;

        public PaletteHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            removeButton = (ImageButton) itemView.findViewById(R.id.button_remove);
            container = (LinearLayout) itemView.findViewById(R.id.ll);

            removeButton.setOnClickListener(clickListener);
        }
    }

    private boolean hasElevation() {
        // Elevation shadows exist from API 21; below that, createHolder adds the nine-patch shadow
        // decorator instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
