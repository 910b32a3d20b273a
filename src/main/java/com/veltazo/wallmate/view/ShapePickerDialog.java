/*
 * Presents a grid of shapes read from the hosting activity and reports the tapped shape type to a
 * listener. show builds the dialog and registers two global layout listeners: one runs
 * resizeWindow on every layout pass, the other runs once after the dialog is shown to size the
 * grid from the recycler view's measured width. configureGrid turns that width into a column count
 * and gap, setupGrid installs the layout manager, adapter, decorations and click handling, and
 * GridSpacingItemDecoration spreads the gap between columns. The context given to show must be an
 * EditorActivityBase, because the adapter's data comes from a cast of it.
 */
package com.veltazo.wallmate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.EditorActivityBase;
import com.veltazo.wallmate.adapter.ShapeAdapter;
import com.veltazo.wallmate.adapter.model.ShapeList;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;

/**
 * Modal picker that shows the shapes from the hosting EditorActivityBase in a grid. Picking one
 * reports its shape type and closes the dialog.
 */
public class ShapePickerDialog {

    /**
     * Decor view size (with lastWidth) from the previous resizeWindow call, so window attributes
     * are applied only when the size changes.
     */
    private int lastHeight;
    private int lastWidth;
    private ColorPickerDialog2 colorPicker = new ColorPickerDialog2();
    private RecyclerView recyclerView;
    private OnShapeSelectedListener shapeListener;
    private Context context;
    private Dialog dialog;
    private View rootView;
    private LayoutInflater inflater;

    public void setShapeListener(OnShapeSelectedListener shapeListener) {
        this.shapeListener = shapeListener;
    }

    /**
     * Each call inflates a new layout and creates a new dialog, replacing the previous fields.
     */
    public void show(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_more_shapes, null);

        Button cancel = (Button) rootView.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels without notifying shapeListener; only a shape tap reports back.
                dialog.cancel();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        final Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Kept for the dialog's lifetime, so resizeWindow runs after every layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeWindow(window);
            }
        });
        dialog.show();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_add);

        final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl);

        // Registered after show so it fires on a real layout, when recyclerView has a width; it
        // removes itself because configureGrid adds new item decorations on every run.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.log("shapesRecyclerView", layout.getWidth(), layout.getHeight(), dialog.getWindow().getDecorView().getWidth());
                configureGrid(recyclerView.getWidth());
                // removeGlobalOnLayoutListener is the name this method has before API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Fits as many items of item_shape_size as possible with a gap of at least a fifth of that
     * size, then spreads the leftover width between columns. With size 100, padding 20 and width
     * 500: columns = floor(520 / 120) = 4, leftover = 500 - 400 = 100, gap = 100 / 3 = 33. Adding
     * padding to the width allows for one gap fewer than items; a single column gets gap 0 so
     * nothing is divided by zero.
     */
    private void configureGrid(float width) {

        int sizeSquare = context.getResources().getDimensionPixelSize(R.dimen.item_shape_size);
        int padding = sizeSquare / 5; // minimum gap between items
        int columns = (int) Math.floor((padding + width) / (sizeSquare + padding));
        Logger.log(width, sizeSquare, padding, columns);
        float widthRemaining = width - (columns * sizeSquare);
        int gapSize = columns > 1 ? (int) (widthRemaining / (columns - 1)) : 0;
        Logger.log(width, sizeSquare, gapSize, columns, gapSize);

        setupGrid(columns);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columns, gapSize, false));
    }

    private void setupGrid(int numColumns) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numColumns);
        recyclerView.setLayoutManager(gridLayoutManager);

        final ShapeAdapter adapter = new ShapeAdapter(getShapeSource());
        recyclerView.setAdapter(adapter);

        // Below API 21 a nine-patch shadow decoration is added for the items; on API 21 and later
        // none is added.
        if (!isLollipopOrLater()) {
            NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z1);
            recyclerView.addItemDecoration(new ItemShadowDecorator(drawable));
        }
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                ContextCompat.getDrawable(context, R.drawable.list_divider_h), true));

        // A tap does nothing and the dialog stays open when no shapeListener has been set.
        adapter.setListener(new ShapeAdapter.ShapeClickListener() {
            @Override
            public void onShapeClick(int shapeType) {
                if (shapeListener != null) {
                    shapeListener.onShapeSelected(shapeType);
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Caps the window width at its height when it is wider than tall, so a 1200 x 700 decor view
     * gets width 700; attributes are applied only when the size differs from the previous call.
     */
    private void resizeWindow(Window window) {
        int widthWindow = window.getDecorView().getWidth();
        int heightWindow = window.getDecorView().getHeight();

        if (lastWidth != widthWindow || lastHeight != heightWindow) {
            Logger.log("resize");

            WindowManager.LayoutParams lp = window.getAttributes();
            if (widthWindow > heightWindow) {
                lp.width = heightWindow;
            }
            window.setAttributes(lp);
        }

        lastWidth = widthWindow;
        lastHeight = heightWindow;
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Requires that context be an EditorActivityBase; any other context makes the cast throw
     * ClassCastException.
     */
    public ShapeList getShapeSource() {
        return ((EditorActivityBase) context).getShapeList();
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(int shapeType);
    }

    /**
     * Splits spacing across columns so the gap between neighbours equals spacing; with includeEdge
     * the outer sides and the top and bottom of the grid also get spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from the adapter position, which holds only while each item spans
            // one column.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, for 4 columns and spacing 33, column 0 gets left 33 and column 3
                // gets right 33, and inner neighbours again sum to 33; the first row gets spacing
                // above and every item gets it below.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, for 4 columns and spacing 33, integer division gives (left,
                // right) of (0, 25), (8, 17), (16, 9) and (24, 0), so each pair of neighbours sums
                // to 33 and the outer sides get none; rows after the first get spacing above.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
