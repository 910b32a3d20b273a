/*
 * A LinearLayoutManager that sizes the RecyclerView to its content whenever either measure spec is
 * not EXACTLY. It does this by measuring the children one at a time along the orientation axis.
 * Items are added up until the available size is reached, and the cross size comes from the first
 * item. If the items fit, the summed size plus padding is used. Otherwise the normal
 * LinearLayoutManager measure runs. The measuredSize array is shared between passes: it holds the
 * latest child's size, and that size is reused for any item that is not measured.
 */
package com.veltazo.wallmate.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerLinearLayoutManager extends LinearLayoutManager {

    /**
     * Stores the width and height of the latest measured child, margins and decorations included.
     * Items that are not measured are counted with these values.
     */
    private final int[] measuredSize;
    /**
     * When true, no child is measured, and every item counts with the size already cached in
     * measuredSize.
     */
    private boolean measureLocked;
    /**
     * Length in pixels that cacheMeasuredSize gives along the scroll axis before any child has
     * been measured.
     */
    private int defaultSize = 100;

    public RecyclerLinearLayoutManager(final Context context) {
        super(context);
        measuredSize = new int[2];
    }

    public RecyclerLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        measuredSize = new int[2];
    }

    /**
     * Auto-measure is turned off so that RecyclerView calls this class's onMeasure instead of its
     * own two-pass measure.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    public static int makeUnspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, final int widthSpec, final int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean widthExactly = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightExactly = heightMode == View.MeasureSpec.EXACTLY;
        // Children are given an UNSPECIFIED spec along the scroll axis so that each one reports
        // its full length.
        final int unspecifiedSpec = makeUnspecifiedSpec();
        if (!widthExactly || !heightExactly) {
            final boolean orientationIsVertical = this.getOrientation() == VERTICAL;
            this.cacheMeasuredSize(widthSize, heightSize, orientationIsVertical);
            int width = 0;
            int height = 0;
            // Empties the recycler's scrap before this pass fetches views by position.
            recycler.clear();
            final int stateItemCount = state.getItemCount();
            // With an empty adapter the loop does not run, so width and height stay 0. The size
            // then becomes padding alone, as long as the available size along the axis is above 0.
            for (int adapterItemCount = this.getItemCount(), i = 0; i < adapterItemCount; ++i) {
                if (orientationIsVertical) {
                    if (!this.measureLocked) {
                        // Positions at or past state's count are not measured. measuredSize keeps the
                        // previous values, and they are still added to the total.
                        if (i < stateItemCount) {
                            this.measureChild(recycler, i, widthSpec, unspecifiedSpec, this.measuredSize);
                        } else {
                            this.onSkipItem(i);
                        }
                    }
                    // Example, vertical: with heightSize 500 and rows of 120, the total runs 120,
                    // 240, 360, 480, 600 and stops at the fifth row. With three rows the total is
                    // 360, which is under 500, so the measured height is 360 plus the vertical
                    // padding.
                    height += this.measuredSize[1];
                    if (i == 0) {
                        width = this.measuredSize[0];
                    }
                    // When heightSize is 0, the first row already meets it, so the loop stops
                    // there. Since 0 < 0 is false, the superclass then measures.
                    if (height >= heightSize) {
                        break;
                    }
                } else {
                    if (!this.measureLocked) {
                        if (i < stateItemCount) {
                            this.measureChild(recycler, i, unspecifiedSpec, heightSpec, this.measuredSize);
                        } else {
                            this.onSkipItem(i);
                        }
                    }
                    width += this.measuredSize[0];
                    if (i == 0) {
                        height = this.measuredSize[1];
                    }
                    if (width >= widthSize) {
                        break;
                    }
                }
            }
            // The summed size is applied only when the items fit. An EXACTLY dimension keeps its
            // given size, and the other dimension gets the summed size plus the padding.
            // Otherwise the superclass result is used.
            if ((orientationIsVertical && height < heightSize) || (!orientationIsVertical && width < widthSize)) {
                this.setMeasuredDimension(widthExactly ? widthSize : (this.getPaddingLeft() + this.getPaddingRight() + width), heightExactly ? heightSize : (this.getPaddingTop() + this.getPaddingBottom() + height));
                return;
            }
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    private void onSkipItem(final int adapterPosition) {
    }

    /**
     * Seeds measuredSize only while both values are 0, which means before the first measurement or
     * after an orientation change. For a vertical list it becomes the available width and
     * defaultSize, for example {1080, 100}.
     */
    private void cacheMeasuredSize(final int widthSize, final int heightSize, final boolean orientationIsVertical) {
        if (this.measuredSize[0] == 0 && this.measuredSize[1] == 0) {
            if (orientationIsVertical) {
                this.measuredSize[0] = widthSize;
                this.measuredSize[1] = this.defaultSize;
            } else {
                this.measuredSize[0] = this.defaultSize;
                this.measuredSize[1] = heightSize;
            }
        }
    }

    @Override
    public void setOrientation(final int orientation) {
        // The superclass constructor calls setOrientation before measuredSize is assigned, so a
        // null check is needed. A real orientation change clears the cache so that the sizes along
        // the old axis are not reused.
        if (this.measuredSize != null && this.getOrientation() != orientation) {
            this.measuredSize[0] = 0;
            this.measuredSize[1] = 0;
        }
        super.setOrientation(orientation);
    }

    /**
     * The parent padding plus the child's margins and decorations are passed as used space.
     * getChildMeasureSpec gives a fixed child dimension an EXACTLY spec. On a scrollable axis it
     * gives other dimensions an unbounded spec, and on a non-scrollable axis it bounds them by the
     * remaining size.
     */
    private void measureChild(final RecyclerView.Recycler recycler, final int position, final int widthSpec, final int heightSpec, final int[] measuredDimension) {
        final View child = recycler.getViewForPosition(position);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
        final int widthUsed = this.getPaddingLeft() + this.getPaddingRight();
        final int heightUsed = this.getPaddingTop() + this.getPaddingBottom();
        final int horizontalInsets = layoutParams.leftMargin + layoutParams.rightMargin + (this.getLeftDecorationWidth(child) + this.getRightDecorationWidth(child));
        final int verticalInsets = layoutParams.topMargin + layoutParams.bottomMargin + (this.getTopDecorationHeight(child) + this.getBottomDecorationHeight(child));
        final int childWidthSpec = getChildMeasureSpec(View.MeasureSpec.getSize(widthSpec), widthUsed + horizontalInsets, layoutParams.width, this.canScrollHorizontally());
        final int childHeightSpec = getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec), heightUsed + verticalInsets, layoutParams.height, this.canScrollVertically());
        child.measure(childWidthSpec, childHeightSpec);
        measuredDimension[0] = getDecoratedMeasuredWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin;
        measuredDimension[1] = getDecoratedMeasuredHeight(child) + layoutParams.bottomMargin + layoutParams.topMargin;
        // The view is handed back to the recycler straight away, so that the real layout pass can
        // reuse it.
        recycler.recycleView(child);
    }
}
