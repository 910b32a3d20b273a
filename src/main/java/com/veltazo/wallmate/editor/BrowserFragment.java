/*
 * Shows the host activity's list of Animation2 items in a vertical RecyclerView and turns each row
 * action from WallpaperAdapter into a call on a BrowserListener. onViewCreated finds the
 * RecyclerView and gives it a layout manager. initAdapter must come after that, because it sets
 * the adapter and decorations on that view. The items come from the host, which must be a
 * BrowserActivity. onDestroyView detaches and releases the adapter and nulls both fields, so the
 * next initAdapter after the view is recreated builds a fresh adapter.
 */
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
        void onLoadMore();
        void onItemClick(Animation2 item);
        void onItemEdit(Animation2 item);
        void onItemRemove(Animation2 item);
        void onThumbMissing(Animation2 item);
        void onItemShare(Animation2 item);
        void onItemUnshare(Animation2 item);
    }

    /**
     * Every adapter callback below calls this without a null check, so it must be set before the
     * list can receive taps.
     */
    private BrowserListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Logger.log("onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // getView() is non-null only from this point on, and initRecyclerView relies on that.
        initRecyclerView();
    }

    /**
     * This works before initAdapter. notifyItemChanged and notifyItemRemoved do not, and they need the adapter
     * to exist.
     */
    public void notifyDataSetChanged() {
        Logger.log(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * adapter is also null after onDestroyView, so this and notifyItemRemoved throw
     * NullPointerException then too.
     */
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    public void notifyItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    public void setListener(BrowserListener listener) {
        this.listener = listener;
    }

    public void initAdapter() {

        Logger.log("initAdapter", adapter, getBrowserItems());
        // The adapter and its decorations are created only once. Later calls only run adapter.notifyDataSetChanged(),
        // so the dividers never stack.
        if (adapter == null) {
            // getContext() and recyclerView must both be non-null here, so initAdapter should only
            // run while the fragment is attached and after its view was created.
            adapter = new WallpaperAdapter(getContext(), getBrowserItems());
            recyclerView.setAdapter(adapter);

            // Below Lollipop (API 21) a nine-patch shadow decoration is drawn under the items. The
            // divider below is added on every version.
            if (!isLollipop()) {
                recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
            }
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

            // Each callback forwards one-to-one and maps adapter names to listener names, for
            // example onEditClick to onItemEdit and onItemMissing to onThumbMissing.
            adapter.setCallbacks(new WallpaperAdapter.WallpaperActionListener() {
                @Override
                public void onItemClick(Animation2 item) {
                    listener.onItemClick(item);
                }

                @Override
                public void onEditClick(Animation2 item) {
                    listener.onItemEdit(item);
                }

                @Override
                public void onRemoveClick(Animation2 item) {
                    listener.onItemRemove(item);
                }

                @Override
                public void onItemMissing(Animation2 item) {
                    listener.onThumbMissing(item);
                }

                @Override
                public void onShareClick(Animation2 item) {
                    listener.onItemShare(item);
                }

                @Override
                public void onUnshareClick(Animation2 item) {
                    listener.onItemUnshare(item);
                }

                @Override
                public void onLoadMore() {
                    listener.onLoadMore();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_browse);
        // The 1 is LinearLayoutManager.VERTICAL, and false keeps the items in normal order rather
        // than reversed.
        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(getContext(), 1, false);

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any fling in progress so the list does not keep scrolling while paused.
        // recyclerView is still set here because onDestroyView comes later.
        recyclerView.stopScroll();
    }

    @Override
    public void onDestroyView() {

        if (recyclerView != null) {
            // The animator and adapter are detached from the view before the adapter is released
            // and cleared.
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
        // Throws ClassCastException if the host is not a BrowserActivity, and NullPointerException
        // if called while detached, when getActivity() is null.
        return ((BrowserActivity) getActivity()).getAdapter();
    }
}
