package com.veltazo.wallmate.editor;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.BrowserActivity;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.RecyclerLinearLayoutManager;
import com.veltazo.wallmate.adapter.WallpaperAdapter;
import com.veltazo.wallmate.adapter.model.AnimationList;
import com.veltazo.wallmate.model2.Animation2;

public class BrowserFragment extends Fragment {

    private RecyclerView recyclerView;

    private WallpaperAdapter adapter;

    public interface BrowserListener {
        void onClear();
        void onItemClick(Animation2 item);
        void onItemLongClick(Animation2 item);
        void onItemVisibilityToggled(Animation2 item);
        void onItemLockToggled(Animation2 item);
        void onItemDuplicate(Animation2 item);
        void onItemDelete(Animation2 item);
    }

    private BrowserListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Logger.log("onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // Must run before initAdapter, which uses recyclerView without a null check.
        initRecyclerView();
    }

    /**
     * This works before initAdapter. selectItem and deselectItem do not, and they need the adapter
     * to exist.
     */
    public void clearSelection() {
        Logger.log(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void selectItem(int position) {
        adapter.notifyItemChanged(position);
    }

    public void deselectItem(int position) {
        adapter.notifyItemRemoved(position);
    }

    public void setListener(BrowserListener listener) {
        this.listener = listener;
    }

    public void initAdapter() {

        Logger.log("initAdapter", adapter, getBrowserItems());
        // The adapter and its decorations are created only once. Later calls only run adapter.f(),
        // so the dividers never stack.
        if (adapter == null) {
            adapter = new WallpaperAdapter(getContext(), getBrowserItems());
            recyclerView.setAdapter(adapter);

            // The shadow decoration is added only below Lollipop.
            if (!isLollipop()) {
                recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
            }
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

            // Each callback forwards to listener without a null check, so setListener must be
            // called before the list is used.
            adapter.setCallbacks(new WallpaperAdapter.WallpaperActionListener() {
                @Override
                public void onItemClick(Animation2 item) {
                    listener.onItemClick(item);
                }

                @Override
                public void onEditClick(Animation2 item) {
                    listener.onItemLongClick(item);
                }

                @Override
                public void onRemoveClick(Animation2 item) {
                    listener.onItemVisibilityToggled(item);
                }

                @Override
                public void onItemMissing(Animation2 item) {
                    listener.onItemLockToggled(item);
                }

                @Override
                public void onSelectItem(Animation2 item) {
                    listener.onItemDuplicate(item);
                }

                @Override
                public void onDeselectItem(Animation2 item) {
                    listener.onItemDelete(item);
                }

                @Override
                public void onLoadMore() {
                    listener.onClear();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_browse);
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(getContext(), 1, false);

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.stopScroll();
    }

    @Override
    public void onDestroyView() {

        // The view drops its animator and adapter before the adapter is released below.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (adapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(adapter);
            adapter = null;
        }

        adapter = null;

        super.onDestroyView();
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public AnimationList getBrowserItems() {
        // The host activity must be a BrowserActivity, or the cast throws.
        return ((BrowserActivity) getActivity()).getAdapter();
    }
}
