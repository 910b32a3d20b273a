/*
 * Shows one row for each entry in a ColorPalette, and every row gets the same shapes icon and
 * button background. The palette's size sets the row count, and binding reads the color at a
 * position only to log its value. Taps on a row's container go through one shared click listener
 * to the registered ItemClickListener, which receives no position. Each row's mask view is hidden
 * when its holder is built.
 */
package com.veltazo.wallmate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.model.ColorPalette;

public class DraggableAdapter extends  RecyclerView.Adapter {

   private boolean stateFlag = false;
   private ColorPalette dataSource;
   private DraggableAdapter.ItemClickListener listener;
   private long animationDuration = 100L;
   private boolean enabled = true;
   /**
    * createHolder hands this one instance to every holder. It calls listener.onItemClick()
    * directly and passes no row information, so setItemClickListener is expected to run before
    * rows can be tapped.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         DraggableAdapter.DraggableViewHolder viewHolder = (DraggableAdapter.DraggableViewHolder) com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(view);
         listener.onItemClick();
      }
   };

   public DraggableAdapter(ColorPalette dataSource) {
      this.dataSource = dataSource;
      this.setHasStableIds(true);
   }

   public void setItemClickListener(DraggableAdapter.ItemClickListener listener) {
      this.listener = listener;
   }

   public DraggableAdapter.DraggableViewHolder createHolder(ViewGroup parent, int viewType) {
      View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_draggable, parent, false);
      return new DraggableAdapter.DraggableViewHolder(inflate, this.clickListener);
   }

   /**
    * The color at position is read only to log its value. The icon and the background are fixed
    * resources, so every row looks the same whatever the palette holds.
    */
   public void bindHolder(DraggableAdapter.DraggableViewHolder holder, int position) {

      Logger.log("item.type", dataSource.getColor(position).value);
      holder.icon.setImageResource(R.drawable.ic_shapes);
      holder.container.setBackgroundResource(R.drawable.bg_item_button_shape_state);
   }

   @Override
   public int getItemCount() {
      return this.dataSource.getSize();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((DraggableAdapter.DraggableViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * Keeps the row's container, icon and mask views. The container receives the shared click
    * listener. The mask is set to GONE here and is never shown again in this adapter.
    */
   public static class DraggableViewHolder extends RecyclerView.ViewHolder {
      public View maskView;
      public ImageView icon;
      public FrameLayout container;

      public DraggableViewHolder(View itemView, View.OnClickListener clickListener) {
         super(itemView);
         this.container = (FrameLayout)itemView.findViewById(R.id.container);
         this.icon = (ImageView)itemView.findViewById(R.id.icon);
         container.setOnClickListener(clickListener);
         maskView = itemView.findViewById(R.id.mask_bg);
         maskView.setVisibility(View.GONE);
      }
   }

   public interface ItemClickListener {
      void onItemClick();
   }

}
