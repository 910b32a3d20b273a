/*
 * Lists the animations of an AnimationList. Each row shows a thumbnail, a title, a user name, and
 * remove, share and edit buttons whose visibility depends on where the animation's file comes
 * from. Thumbnails go through Universal Image Loader, either from a remote path for online items
 * with no local thumbnail, or from the app's .thumbs folder on external storage. One shared click
 * listener sends row and button taps to the WallpaperActionListener. Binding also reports
 * thumbnails missing from the local folder, and it asks for more data when the last row is bound.
 */
package com.veltazo.wallmate.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.model.AnimationList;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.model2.Animation2;

import java.io.File;

public class WallpaperAdapter extends RecyclerView.Adapter {
   /**
    * The click listener changes this list: tapping remove on an item that is not online deletes it
    * here.
    */
   private AnimationList dataSource;
   private WallpaperAdapter.WallpaperActionListener callbacks;
   private final Context context;
   /**
    * Ends with a separator, so bindViewHolder appends the thumbnail name directly. Example:
    * thumbName "a.png" gives the path of .thumbs/a.png under the app folder.
    */
   private final String thumbsDirectory;
   private final DisplayImageOptions displayOptions;
   /**
    * One listener serves every row. The row and its buttons are told apart by view identity, and
    * the item is looked up by viewHolder.getAdapterPosition() at click time, not at bind time.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         WallpaperAdapter.WallpaperViewHolder viewHolder = (WallpaperAdapter.WallpaperViewHolder)com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getViewHolder(view);
         // Taps on a holder with no position, such as a row being removed, are dropped before any
         // lookup.
         if(viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
         if(WallpaperAdapter.this.callbacks != null) {
            if(view == viewHolder.rowLayout) {
               WallpaperAdapter.this.callbacks.onItemClick(WallpaperAdapter.this.dataSource.getAnimation(viewHolder.getAdapterPosition()));
            } else if(view == viewHolder.editButton) {
               WallpaperAdapter.this.callbacks.onEditClick(WallpaperAdapter.this.dataSource.getAnimation(viewHolder.getAdapterPosition()));
            } else if(view == viewHolder.removeButton) {
               // The callback receives the item before any local change. After that, items that
               // are not online are removed from the data source and the removal is announced.
               // Online items stay in the list.
               WallpaperAdapter.this.callbacks.onRemoveClick(WallpaperAdapter.this.dataSource.getAnimation(viewHolder.getAdapterPosition()));
               if(WallpaperAdapter.this.dataSource.getAnimation(viewHolder.getAdapterPosition()).fileLocation != Animation2.TYPE_ONLINE) {
                  WallpaperAdapter.this.dataSource.removeAnimation(viewHolder.getAdapterPosition());
                  WallpaperAdapter.this.notifyItemRemoved(viewHolder.getAdapterPosition());
               }
            } else if(view == viewHolder.shareButton) {
               // The button's current selected state decides between share and unshare.
               // bindViewHolder sets that state from the item's shared flag.
               if(viewHolder.shareButton.isSelected()) {
                  WallpaperAdapter.this.callbacks.onUnshareClick(WallpaperAdapter.this.dataSource.getAnimation(viewHolder.getAdapterPosition()));
               } else {
                  WallpaperAdapter.this.callbacks.onShareClick(WallpaperAdapter.this.dataSource.getAnimation(viewHolder.getAdapterPosition()));
               }
            }
         }

      }
   };

   public void setCallbacks(WallpaperAdapter.WallpaperActionListener callbacks) {
      this.callbacks = callbacks;
   }

   public WallpaperAdapter(Context context, AnimationList dataSource) {
      this.context = context;
      // The thumb drawable is shown while loading, for an empty URI and on failure. Images are
      // cached in memory and on disk and scaled with EXACTLY.
      this.displayOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.thumb).showImageForEmptyUri(R.drawable.thumb).showImageOnFail(R.drawable.thumb).cacheInMemory(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).cacheOnDisk(true).build();
      this.thumbsDirectory = Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.app_name) + "/" + ".thumbs" + "/";
      this.dataSource = dataSource;
   }

   public static class WallpaperViewHolder extends RecyclerView.ViewHolder {
      public View rowLayout;
      public ImageView thumb;
      public TextView title;
      public TextView userName;
      public Button removeButton;
      public Button shareButton;
      public Button editButton;

      public WallpaperViewHolder(View itemView, View.OnClickListener clickListener) {
         super(itemView);
         this.rowLayout = itemView.findViewById(R.id.rl);
         this.thumb = (ImageView)itemView.findViewById(R.id.thumb);
         this.title = (TextView)itemView.findViewById(R.id.title);
         this.userName = (TextView)itemView.findViewById(R.id.user_name);
         this.removeButton = (Button)itemView.findViewById(R.id.button_remove);
         this.shareButton = (Button)itemView.findViewById(R.id.button_share);
         this.editButton = (Button)itemView.findViewById(R.id.button_edit);
         this.rowLayout.setOnClickListener(clickListener);
         this.removeButton.setOnClickListener(clickListener);
         this.editButton.setOnClickListener(clickListener);
         this.shareButton.setOnClickListener(clickListener);
      }
   }

   public WallpaperAdapter.WallpaperViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_animation, parent, false);
      return new WallpaperAdapter.WallpaperViewHolder(inflate, this.clickListener);
   }

   public void bindViewHolder(WallpaperAdapter.WallpaperViewHolder viewHolder, int position) {
      // A null entry skips all binding, so the holder keeps the contents of the row it last
      // showed.
      if(this.dataSource.getAnimation(position) != null) {
         viewHolder.title.setText(FileNames.getHeadSegment(this.dataSource.getAnimation(position)));
         viewHolder.userName.setText(this.dataSource.getAnimation(position).userId);
         // For the user's own animations, all three buttons are visible. Share is enabled only
         // while the list is sorted, and its selected state mirrors the item's shared flag. When
         // share is disabled, its selected state is left as it was.
         if(this.dataSource.getAnimation(position).fileLocation == Animation2.TYPE_OWN) {
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setVisibility(View.VISIBLE);
            viewHolder.editButton.setVisibility(View.VISIBLE);
            if(this.isShareEnabled()) {
               viewHolder.shareButton.setEnabled(true);
               if(this.dataSource.getAnimation(position).shared) {
                  viewHolder.shareButton.setSelected(true);
               } else {
                  viewHolder.shareButton.setSelected(false);
               }
            } else {
               viewHolder.shareButton.setEnabled(false);
            }
         } else {
            // For other animations, remove is shown only for downloaded items, edit is hidden only
            // for online items, and share is always hidden.
            if(this.dataSource.getAnimation(position).fileLocation != Animation2.TYPE_DOWNLOADED) {
               viewHolder.removeButton.setVisibility(View.INVISIBLE);
            } else {
               viewHolder.removeButton.setVisibility(View.VISIBLE);
            }

            if(this.dataSource.getAnimation(position).fileLocation == Animation2.TYPE_ONLINE) {
               viewHolder.editButton.setVisibility(View.INVISIBLE);
            } else {
               viewHolder.editButton.setVisibility(View.VISIBLE);
            }

            viewHolder.shareButton.setVisibility(View.INVISIBLE);
         }

         File file;
         if(this.dataSource.getAnimation(position).fileLocation == Animation2.TYPE_ONLINE && !this.dataSource.getAnimation(position).hasLocalThumb) {
            ImageLoader.getInstance().displayImage(this.dataSource.getAnimation(position).uid + "/" + this.dataSource.getAnimation(position).thumbName, viewHolder.thumb, this.displayOptions);
         } else {
            file = new File(this.thumbsDirectory + this.dataSource.getAnimation(position).thumbName);
            ImageLoader.getInstance().displayImage("file://" + file.getPath(), viewHolder.thumb, this.displayOptions);
            // The missing file is reported on every bind for as long as it stays missing, while
            // the loader shows the fail placeholder. callbacks is used here without a null check,
            // so setCallbacks must run before the first bind.
            if(!file.exists()) {
               this.callbacks.onItemMissing(this.dataSource.getAnimation(position));
            }
         }

         // Binding the last position triggers a load request. With 20 items that happens at
         // position 19, and it happens again each time that row is rebound.
         if(position == this.dataSource.getSize() - 1) {
            Logger.log("onLoadMore");
            this.callbacks.onLoadMore();
         }
      }

   }

   /**
    * Sharing is allowed only while the data source's sorted flag is set.
    */
   private boolean isShareEnabled() {
      return this.dataSource.sorted;
   }

   @Override
   public int getItemCount() {
      return this.dataSource.getSize();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindViewHolder((WallpaperAdapter.WallpaperViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.inflateViewHolder(parent, viewType);
   }

   /**
    * The adapter calls all these methods with the item itself, not a position. onLoadMore and
    * onItemMissing are triggered by binding, and the others by taps.
    */
   public interface WallpaperActionListener {
      void onLoadMore();

      void onItemClick(Animation2 animation);

      void onEditClick(Animation2 animation);

      void onRemoveClick(Animation2 animation);

      void onItemMissing(Animation2 animation);

      void onShareClick(Animation2 animation);

      void onUnshareClick(Animation2 animation);
   }
}
