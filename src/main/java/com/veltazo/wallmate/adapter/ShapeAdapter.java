/*
 * Shows a ShapeList as a list of shape icons. The icon for each entry depends on its type. Taps on
 * a row's container go through one shared click listener, which passes the tapped shape's type,
 * not its position, to the ShapeClickListener.
 */
package com.veltazo.wallmate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.model.ShapeList;

public class ShapeAdapter extends RecyclerView.Adapter {
   private boolean stateFlag = false;
   private ShapeList shapes;
   private ShapeAdapter.ShapeClickListener listener;
   private long animationDuration = 200L;
   private boolean enabled = true;
   /**
    * Looks up the shape by the holder's adapter position at tap time. The tap is ignored when no
    * listener is set or the holder has no position.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         ShapeAdapter.ShapeViewHolder viewHolder = (ShapeAdapter.ShapeViewHolder)com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(view);
         if(ShapeAdapter.this.listener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ShapeAdapter.this.listener.onShapeClick(shapes.getShape(viewHolder.getAdapterPosition()).type);
         }

      }
   };

   public ShapeAdapter(ShapeList shapes) {
      this.shapes = shapes;
      this.setHasStableIds(true);
   }

   public void setListener(ShapeAdapter.ShapeClickListener listener) {
      this.listener = listener;
   }

   public ShapeAdapter.ShapeViewHolder createHolder(ViewGroup parent, int viewType) {
      View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false);
      return new ShapeAdapter.ShapeViewHolder(inflate, this.clickListener);
   }

   public void bindHolder(ShapeAdapter.ShapeViewHolder shapeViewHolder, int position) {
      ShapeList.Shape shape = this.shapes.getShape(position);
      // Types 0, 3 to 6 and 10 to 14 use fixed drawables. Every other type is looked up by name as
      // ic_shape followed by the type minus 100, so type 107 loads ic_shape7. Type 1 would ask for
      // ic_shape-99, and getIdentifier returns 0 for a name with no resource.
      switch(shape.type) {
      case 0:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_circle);
         break;
      case 3:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_triangle);
         break;
      case 4:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_square);
         break;
      case 5:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_pentagon);
         break;
      case 6:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_hexagon);
         break;
      case 10:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_ring);
         break;
      case 11:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_chamfer);
         break;
      case 12:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_wave);
         break;
      case 13:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_star);
         break;
      case 14:
         shapeViewHolder.icon.setImageResource(R.drawable.ic_shape_builder);
         break;
      default:
         shapeViewHolder.icon.setImageResource(shapeViewHolder.icon.getContext().getResources().getIdentifier("drawable/" + "ic_shape" + String.valueOf(shape.type - 100),null, shapeViewHolder.icon.getContext().getPackageName()));
      }
   }

   @Override
   public int getItemCount() {
      return this.shapes.getSize();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((ShapeAdapter.ShapeViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * Keeps the icon to set on bind and the container that receives the shared click listener.
    */
   public static class ShapeViewHolder extends RecyclerView.ViewHolder {
      public FrameLayout container;
      public ImageView icon;

      public ShapeViewHolder(View itemView, View.OnClickListener clickListener) {
         super(itemView);
         this.container = (FrameLayout)itemView.findViewById(R.id.container);
         this.icon = (ImageView)itemView.findViewById(R.id.icon);
         this.container.setOnClickListener(clickListener);
      }
   }

   /**
    * Receives the type value stored in the ShapeList entry, the same value that bindHolder uses to
    * choose the icon.
    */
   public interface ShapeClickListener {
      void onShapeClick(int shapeType);
   }
}
