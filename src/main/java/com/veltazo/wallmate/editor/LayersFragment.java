/*
 * Builds the editor's two side lists: a layer list whose rows can be reordered by a long-press
 * drag, and a list of add buttons. Layer rows come from the host's ItemCollection through a
 * LayersAdapter wrapped by a RecyclerViewDragDropManager. The buttons come from the host's
 * ColorPalette through a DraggableAdapter. Taps, moves and button clicks go to a LayerListener,
 * each behind a null check, so the lists work without one. onViewCreated builds the layers before
 * the buttons, and onDestroyView releases the drag manager, recyclers and adapters and nulls the
 * fields. The host must be an EditorActivityBase.
 */
package com.veltazo.wallmate.editor;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.EditorActivityBase;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.DraggableAdapter;
import com.veltazo.wallmate.adapter.LayersAdapter;
import com.veltazo.wallmate.adapter.RecyclerLinearLayoutManager;
import com.veltazo.wallmate.adapter.model.ColorPalette;
import com.veltazo.wallmate.model2.ItemCollection;
import com.veltazo.wallmate.image.ShapeIconSaver;

public class LayersFragment extends Fragment {

    private RecyclerView buttonsRecycler;
    private DraggableAdapter buttonsAdapter;

    private RecyclerView layersRecycler;
    /**
     * Holds the raw LayersAdapter, not the wrapper the recycler shows, so refreshLayers and
     * scrollToSelected can call it directly. The cast in scrollToSelected relies on initLayers
     * storing a LayersAdapter here.
     */
    private RecyclerView.Adapter layersAdapter;

    private RecyclerViewDragDropManager dragSortHelper;
    /**
     * The drag manager's wrapper around layersAdapter; this, not layersAdapter, is the adapter
     * layersRecycler displays.
     */
    private RecyclerView.Adapter wrappedAdapter;

    private LayerListener listener;

    public LayersFragment() {
        Logger.log("LayersFragment", this);
    }

    public interface LayerListener {
        void onAddClicked();
        void onLayerSelected(int position);
        void onLayerMoved(int from, int to);
    }

    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    /**
     * When the icon is saved, layersAdapter.notifyDataSetChanged() runs, unless the view and layersAdapter are gone by
     * then.
     */
    public void saveShapeIcon(int[] pixels, String name) {
        ShapeIconSaver task = new ShapeIconSaver(getContext(), pixels, name);
        task.setListener(new ShapeIconSaver.IconSaveListener() {
            @Override
            public void onIconSaved() {
                if (layersAdapter != null) {
                    layersAdapter.notifyDataSetChanged();
                }
            }
        });
        task.execute();
    }

    public void scrollToSelected() {
        // Works only while the view exists, since both fields are null before onViewCreated and
        // after onDestroyView.
        int position = ((LayersAdapter)layersAdapter).findFirstSelected();
        layersRecycler.scrollToPosition(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getResources().getDimensionPixelSize(R.dimen.shape_icon_size);

        initLayers();
        initButtons();
    }

    private void initButtons() {
        buttonsRecycler = (RecyclerView) getView().findViewById(R.id.recycler_view_add);

        RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        buttonsRecycler.setLayoutManager(layoutManager);

        buttonsAdapter = new DraggableAdapter(getButtonModel());
        buttonsRecycler.setAdapter(buttonsAdapter);

        Logger.log("---setButtonsAdapter", this, getActivity(), buttonsAdapter);
        // Below Lollipop (API 21) shadows come from a nine-patch decoration. The divider is added
        // on every version.
        if (!supportsElevation()) {
            buttonsRecycler.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        }
        buttonsRecycler.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));
        // The click carries no position, so a press on any button becomes the same onAddClicked
        // call.
        buttonsAdapter.setItemClickListener(new DraggableAdapter.ItemClickListener() {
            @Override
            public void onItemClick() {
                if (listener != null) listener.onAddClicked();
            }
        });

    }

    private void initLayers() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_layers);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        dragSortHelper = new RecyclerViewDragDropManager();
        // This z3 nine-patch is drawn under a row only while it is being dragged, a deeper shadow
        // than the z1 used for resting rows.
        dragSortHelper.setDraggingItemShadowDrawable((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        // Together with the next line, a drag starts only on a long press, so a plain move does
        // not pick up a row.
        dragSortHelper.setInitiateOnLongPress(true);
        dragSortHelper.setInitiateOnMove(false);
        dragSortHelper.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragPositionChanged(int from, int to) {
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            }

            @Override
            public void onItemDragFinished(int from, int to, boolean fromTouch) {
                if (listener!=null && from == to) listener.onLayerMoved(from, to);
            }

            @Override
            public void onItemDragStarted(int from) {
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        LayersAdapter adapter = new LayersAdapter(getActivity(), getLayerModel());
        layersAdapter = adapter;
        // The recycler must be given this wrapper rather than the raw adapter for the drag manager
        // to move rows.
        wrappedAdapter = dragSortHelper.createWrappedAdapter(adapter);

		// DraggableItemAnimator animates rows during and after a drag. onDestroyView clears it
		// from the recycler before the adapter is removed.
		final com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();

        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        if (!supportsElevation()) {
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        }
        recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

        layersRecycler = recyclerView;
        // Attached last, once the recycler already has its layout manager, wrapped adapter,
        // animator and decorations.
        dragSortHelper.attachRecyclerView(recyclerView);

        adapter.setListener(new LayersAdapter.LayerActionListener() {
            @Override
            public void onItemClick(int position) {
                if(listener!=null) listener.onLayerSelected(position);
            }

            @Override
            public void onItemMove(int from, int to) {
                if(listener!=null) listener.onLayerMoved(from, to);
            }
        });
    }

    public void refreshLayers() {
        // Throws NullPointerException outside the view's lifetime, because layersAdapter is null
        // before initLayers and after onDestroyView.
        layersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // dragSortHelper must be non-null here, and onDestroyView() sets it to null.
        dragSortHelper.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // The drag manager is released before the recycler loses its adapter. The null check skips
        // this when it is already released.
        if (dragSortHelper != null) {
            dragSortHelper.release();
            dragSortHelper = null;
        }

        if (layersRecycler != null) {
            // The animator and adapter are removed from the recycler before the wrapper is
            // released below.
            layersRecycler.setItemAnimator(null);
            layersRecycler.setAdapter(null);
            layersRecycler = null;
        }

        if (wrappedAdapter != null) {
            // Only the wrapper is passed to WrapperAdapterUtils.releaseAll. The inner layersAdapter is just dropped.
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        layersAdapter = null;

        if (buttonsRecycler != null) {
            buttonsRecycler.setItemAnimator(null);
            buttonsRecycler.setAdapter(null);
            buttonsRecycler = null;
        }

        if (buttonsAdapter != null) {
            // buttonsAdapter is passed as it is, since it was set on buttonsRecycler without a
            // wrapper.
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(buttonsAdapter);
            buttonsAdapter = null;
        }

        layersAdapter = null;
        super.onDestroyView();
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public ItemCollection getLayerModel() {
        // Throws ClassCastException if the host is not an EditorActivityBase, and
        // NullPointerException when called while detached.
        return ((EditorActivityBase) getActivity()).getItemList();
    }

    public ColorPalette getButtonModel() {
        return ((EditorActivityBase) getActivity()).getButtonModel();
    }

}
