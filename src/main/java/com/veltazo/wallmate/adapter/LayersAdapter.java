/*
 * Drives a draggable layer list over an ItemCollection through the advrecyclerview
 * DraggableItemAdapter callbacks. Each row's icon comes from the item type: fixed types use
 * drawables loaded once in the constructor, the shape-builder type may use a PNG from the app's
 * .icons folder on external storage, and types of 100 and up use a drawable resource found by
 * name. The row background depends on three things: whether the layer is a gradient, the holder's
 * drag state flags, and the selection. Moves and taps are only reported to the
 * LayerActionListener, and the adapter never reorders items itself, so that listener has to update
 * the collection and notify the adapter.
 */
package com.veltazo.wallmate.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.model2.EditorBase.EditorItem;
import com.veltazo.wallmate.model2.ItemCollection;
import com.veltazo.wallmate.graphics.drawable.DrawableStates;

import java.io.File;

public class LayersAdapter extends RecyclerView.Adapter implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter {
   private ItemCollection items;
   private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
   private LayersAdapter.LayerActionListener listener;
   private final Drawable starDrawable;
   private final Drawable waveDrawable;
   private final Drawable chamferDrawable;
   private final Drawable ringDrawable;
   private final Drawable circleDrawable;
   private final Drawable triangleDrawable;
   private final Drawable pentagonDrawable;
   private final Drawable squareDrawable;
   private final Drawable hexagonDrawable;
   private final Drawable shapeBuilderDrawable;
   /**
    * Eight density-independent pixels converted to pixels, so a density of 2.0 gives 16 px.
    * bindHolder uses it as the left indent for linked items and as the top gap for every layer
    * except image layers.
    */
   private final int iconMargin;
   /**
    * Finds the holder from the tapped container view and reports the holder's adapter position at
    * tap time. Taps on a holder with no position, such as a row being removed, are ignored.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         RecyclerView.ViewHolder holder = com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(view);
         if(holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(holder.getAdapterPosition());
         }

      }
   };

   public void setListener(LayersAdapter.LayerActionListener listener) {
      this.listener = listener;
   }

   public LayersAdapter(Context context, ItemCollection items) {
      // Creates the .icons folder that bindHolder reads custom shape icons from. The mkdirs
      // result is ignored.
      File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.app_name) + "/" + ".thumbs" + "/" + ".icons");
      file.mkdirs();
      // From API 21 on, the theme-taking getDrawable overload is used with a null theme, and older
      // versions use the one-argument form. Each drawable is loaded once here, and every row of
      // that type reuses it.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         this.starDrawable = context.getResources().getDrawable(R.drawable.ic_star, null);
         this.waveDrawable = context.getResources().getDrawable(R.drawable.ic_wave, null);
         this.chamferDrawable = context.getResources().getDrawable(R.drawable.ic_chamfer, null);
         this.ringDrawable = context.getResources().getDrawable(R.drawable.ic_ring, null);
         this.circleDrawable = context.getResources().getDrawable(R.drawable.ic_circle, null);
         this.triangleDrawable = context.getResources().getDrawable(R.drawable.ic_triangle, null);
         this.squareDrawable = context.getResources().getDrawable(R.drawable.ic_square, null);
         this.pentagonDrawable = context.getResources().getDrawable(R.drawable.ic_pentagon, null);
         this.hexagonDrawable = context.getResources().getDrawable(R.drawable.ic_hexagon, null);
         this.shapeBuilderDrawable = context.getResources().getDrawable(R.drawable.ic_shape_builder, null);
      } else {
         this.starDrawable = context.getResources().getDrawable(R.drawable.ic_star);
         this.waveDrawable = context.getResources().getDrawable(R.drawable.ic_wave);
         this.chamferDrawable = context.getResources().getDrawable(R.drawable.ic_chamfer);
         this.ringDrawable = context.getResources().getDrawable(R.drawable.ic_ring);
         this.circleDrawable = context.getResources().getDrawable(R.drawable.ic_circle);
         this.triangleDrawable = context.getResources().getDrawable(R.drawable.ic_triangle);
         this.squareDrawable = context.getResources().getDrawable(R.drawable.ic_square);
         this.pentagonDrawable = context.getResources().getDrawable(R.drawable.ic_pentagon);
         this.hexagonDrawable = context.getResources().getDrawable(R.drawable.ic_hexagon);
         this.shapeBuilderDrawable = context.getResources().getDrawable(R.drawable.ic_shape_builder);
      }

      this.items = items;
      // Example: a density of 3.0 gives 8 × 3.0 = 24 px. The cast truncates, so a density of 1.33
      // gives 10 px.
      this.iconMargin = (int)(context.getResources().getDisplayMetrics().density * 8.0F);
      // Stable ids come from getItemId, which returns each item's own id, so those ids need to be
      // unique within the collection.
      this.setHasStableIds(true);
   }

   @Override
   public long getItemId(int position) {
      return this.items.getItem(position).getId();
   }

   @Override
   public int getItemViewType(int position) {
      // The layer value is used as the view type. RecyclerView therefore pools holders per layer
      // kind, and createHolder receives the layer value to choose a layout.
      return this.items.getItem(position).getLayer();
   }

   public LayersAdapter.LayerViewHolder createHolder(ViewGroup parent, int viewType) {
      // Image layers inflate the child layout, and every other layer inflates list_item_draggable.
      // Both layouts must contain the main, container, mask_bg and icon views that LayerViewHolder
      // looks up.
      View inflate = LayoutInflater.from(parent.getContext()).inflate(viewType == EditorItem.TYPE_IMAGE?R.layout.list_item_child_draggable:R.layout.list_item_draggable, parent, false);
      return new LayersAdapter.LayerViewHolder(inflate, this.clickListener);
   }

   public void bindHolder(LayersAdapter.LayerViewHolder layerViewHolder, int position) {
      ItemCollection.CollectionItem item = this.items.getItem(position);
      File file;
      Uri uri;
      // Types 0, 3 to 6 and 10 to 14 map to the preloaded drawables. Any other type below 100,
      // such as 1 or 20, matches no case, so the icon keeps whatever the recycled holder last
      // showed.
      switch (item.getType()) {
         case 0:
            layerViewHolder.iconView.setImageDrawable(this.circleDrawable);
            break;
         case 3:
            layerViewHolder.iconView.setImageDrawable(this.triangleDrawable);
            break;
         case 4:
            layerViewHolder.iconView.setImageDrawable(this.squareDrawable);
            break;
         case 5:
            layerViewHolder.iconView.setImageDrawable(this.pentagonDrawable);
            break;
         case 6:
            layerViewHolder.iconView.setImageDrawable(this.hexagonDrawable);
            break;
         case 10:
            layerViewHolder.iconView.setImageDrawable(this.ringDrawable);
            break;
         case 11:
            layerViewHolder.iconView.setImageDrawable(this.chamferDrawable);
            break;
         case 12:
            layerViewHolder.iconView.setImageDrawable(this.waveDrawable);
            break;
         case 13:
            layerViewHolder.iconView.setImageDrawable(this.starDrawable);
            break;
         case 14:
            // The generic builder icon is set first. If a file named ic_ followed by the texture
            // name and .png exists in the .icons folder, it replaces that icon. For texture "abc"
            // the file is ic_abc.png.
            layerViewHolder.iconView.setImageDrawable(this.shapeBuilderDrawable);
            file = new File(Environment.getExternalStorageDirectory().toString() + "/" + layerViewHolder.iconView.getContext().getResources().getString(R.string.app_name) + "/" + ".thumbs" + "/" + ".icons"  + "/" + "ic_" + item.getTextureName() + ".png");
            if(file.exists()) {
               uri = Uri.fromFile(file);
               layerViewHolder.iconView.setImageURI(uri);
            }
            break;
         default:
            // The resource name is ic_shape followed by the type minus 100, so type 103 looks up
            // drawable ic_shape3. getIdentifier returns 0 when no such name exists.
            if (item.getType() >= 100) {
               layerViewHolder.iconView.setImageResource(layerViewHolder.iconView.getContext().getResources().getIdentifier("drawable/" + "ic_shape" + String.valueOf(item.getType() - 100), null, layerViewHolder.iconView.getContext().getPackageName()));
            }
      }
      // These flags are kept on the AbstractDraggableItemViewHolder by the drag manager. They are
      // tested below as bit masks.
      int dragFlags = layerViewHolder.getDragStateFlags();
      // Gradient layers use the group set of backgrounds. Every other layer uses the item set and
      // may show the mask.
      boolean isContainer = (item.getLayer() == EditorItem.TYPE_GRADIENT);
      int bgRes = 0;

      // The mask is hidden on every bind so that a recycled holder does not keep it. It is shown
      // again below only for masked layers that are not gradients.
      layerViewHolder.maskView.setVisibility(View.INVISIBLE);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)layerViewHolder.mainLayout.getLayoutParams();
      // Example at 24 px: a linked shape layer gets left 24 and top 24, while an unlinked image
      // layer gets left 0 and top 0. The right and bottom margins are always 0.
      params.setMargins(item.isLinked() ? iconMargin:0, item.getLayer() == EditorItem.TYPE_IMAGE ? 0 : iconMargin,0, 0);
      layerViewHolder.mainLayout.setLayoutParams(params);
      if (isContainer) {
         // The states are checked in order: active drag first, then dragging, then selected, then
         // normal. In the active-drag case, the container's foreground is also reset to an empty
         // state set.
         if ((dragFlags & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
            bgRes = R.drawable.bg_group_item_dragging_active_state;
            DrawableStates.clearState(layerViewHolder.containerLayout.getForeground());
         } else if ((dragFlags & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
            bgRes = R.drawable.bg_group_item_dragging_state;
         } else if (item.isSelected()) {
            bgRes = R.drawable.bg_group_item_active_state;
         } else {
            bgRes = R.drawable.bg_group_item_normal_state;
         }
      } else {
         if (item.isMasked()) {
            layerViewHolder.maskView.setVisibility(View.VISIBLE);
         }
         if ((dragFlags & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
            bgRes = R.drawable.bg_item_dragging_active_state;
            DrawableStates.clearState(layerViewHolder.containerLayout.getForeground());
         } else if ((dragFlags & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
            bgRes = R.drawable.bg_item_dragging_state;
         } else if (item.isSelected()) {
            bgRes = R.drawable.bg_item_active_state;
         } else {
            bgRes = R.drawable.bg_item_normal_state;
         }
      }
      layerViewHolder.containerLayout.setBackgroundResource(bgRes);
      layerViewHolder.dirty = false;
   }

   /**
    * Scans from the top and returns the first selected index. It returns -1 when nothing is
    * selected or the collection is empty.
    */
   public int findFirstSelected() {
      for(int i = 0; i < this.items.getCount(); ++i) {
         if(this.items.getItem(i).isSelected()) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public int getItemCount() {
      return this.items.getCount();
   }

   /**
    * The drag manager calls this with adapter positions. A move to the same position is dropped.
    * The listener is called directly, so setListener must have been called before a drag can
    * finish.
    */
   @Override
   public void onMoveItem(int fromPosition, int toPosition) {
      Log.d("LayersItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");
      if(fromPosition != toPosition) {
         this.listener.onItemMove(fromPosition, toPosition);
      }
   }

   @Override
   public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
      return this.canStartDrag((LayersAdapter.LayerViewHolder)holder, position, x, y);
   }

   /**
    * Lets a drag start from every row.
    */
   public boolean canStartDrag(LayersAdapter.LayerViewHolder holder, int position, int x, int y) {
      // Every row may start a drag at any touch point, because the position and coordinates are
      // ignored.
      return true;
   }

   @Override
   public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
      return this.createDraggableRange((LayersAdapter.LayerViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * Returning null sets no draggable range, and with onCheckCanDrop always true a row can be
    * dropped at any position.
    */
   public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange createDraggableRange(LayersAdapter.LayerViewHolder holder, int position) {
      return null;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((LayersAdapter.LayerViewHolder)holder, position);
   }

   @Override
   public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
      return true;
   }

   /**
    * Nothing happens when a drag starts or finishes. A reorder is reported only through
    * onMoveItem.
    */
   @Override
   public void onItemDragStarted(int position) {
   }

   @Override
   public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
   }

   /**
    * Holds the views that bindHolder changes: the margins go on mainLayout, and the background and
    * click listener go on containerLayout. dirty is cleared at the end of each bindHolder.
    */
   public static class LayerViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
      public FrameLayout mainLayout;
      public FrameLayout containerLayout;
      public ImageView iconView;
      public View maskView;
      public boolean dirty;

      public LayerViewHolder(View itemView, View.OnClickListener clickListener) {
         super(itemView);
         this.mainLayout = (FrameLayout)itemView.findViewById(R.id.main);
         this.containerLayout = (FrameLayout)itemView.findViewById(R.id.container);
         this.maskView = itemView.findViewById(R.id.mask_bg);
         this.iconView = (ImageView)itemView.findViewById(R.id.icon);
         this.containerLayout.setOnClickListener(clickListener);
      }
   }

   /**
    * Both methods receive adapter positions. The adapter expects onItemMove to carry out the
    * reorder in the collection.
    */
   public interface LayerActionListener {
      void onItemMove(int fromPosition, int toPosition);

      void onItemClick(int position);
   }
}
