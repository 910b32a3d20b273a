/*
 * Shows a modal HSV color picker: a vertical hue strip, a saturation/brightness square, and two
 * swatches holding the starting color and the current pick. Both touch handlers turn touch
 * coordinates into the shared hsv array, then move their cursor from hsv and repaint the current
 * swatch, so hsv alone decides cursor positions and the reported color. Cursor placement needs
 * measured view sizes, so it also runs from a global layout listener that, together with
 * resizeWindow, runs again on every layout pass. Accept reports Color.HSVToColor(hsv) to the
 * listener, cancel calls onCancel, and both close the dialog.
 */
package com.veltazo.wallmate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;

public class ColorPickerDialog2 {
    private ViewGroup container;
    private View hueView;
    private ColorSquare satBriView;
    private ImageView cursorView;
    private View oldColorView;
    private View newColorView;
    private ImageView targetView;
    /**
     * Called on accept and on cancel without a null check, so it must be set before the user taps
     * either button.
     */
    private OnColorPickerListener colorListener;
    private Context context;
    private Dialog dialog;
    private View dialogView;
    private LayoutInflater inflater;
    /**
     * Decor view size (with lastWidth) seen by the previous resizeWindow call; both start at 0, so
     * the first call with a nonzero size applies attributes.
     */
    private int lastHeight;
    private int lastWidth;

    /**
     * The hue (0 to 360) and saturation/brightness (0 to 1) values of the selected color.
     */
    final float[] hsv = new float[3];

    public void setColorListener(OnColorPickerListener colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * Each call inflates a new layout and creates a new dialog, rebinding every view field;
     * startColor seeds hsv and both swatches, and the old swatch is not repainted afterwards.
     */
    public void show(Context context, int startColor) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_picker, null);

        // hsv must be filled before the square gets its hue and before any cursor update, since
        // both read it.
        Color.colorToHSV(startColor, hsv);

        hueView = dialogView.findViewById(R.id.ambilwarna_viewHue);
        satBriView = (ColorSquare) dialogView.findViewById(R.id.ambilwarna_viewSatBri);
        cursorView = (ImageView) dialogView.findViewById(R.id.ambilwarna_cursor);
        oldColorView = dialogView.findViewById(R.id.ambilwarna_warnaLama);
        newColorView = dialogView.findViewById(R.id.ambilwarna_warnaBaru);
        targetView = (ImageView) dialogView.findViewById(R.id.ambilwarna_target);
        container = (ViewGroup) dialogView.findViewById(R.id.ambilwarna_viewContainer);

        // The square's hue is kept equal to hsv[0] here and after every hue touch.
        satBriView.setHue(getHue());
        oldColorView.setBackgroundColor(startColor);
        newColorView.setBackgroundColor(startColor);

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Only down, move and up are handled; any other action, such as cancel, returns
                // false and leaves the color unchanged.
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getY();
                    // Touches dragged past the strip are clamped to its height so the hue stays
                    // within 0 to 360.
                    if (y < 0.f) y = 0.f;
                    if (y > hueView.getMeasuredHeight())
                        y = hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                    // Top maps to 360 and bottom to 0: with a 300 px strip, y = 75 gives 360 - 1.2
                    // * 75 = 270. The top value 360 is folded to 0, the same hue on the circle,
                    // and the clamped bottom y of 299.999 gives a hue just above 0.
                    float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
                    if (hue == 360.f) hue = 0.f;
                    setHue(hue);

                    // hsv is updated first because the square, the cursor and the swatch all read
                    // from it.
                    satBriView.setHue(getHue());
                    updateHueCursor();
                    newColorView.setBackgroundColor(getColor());

                    result = true;
                }

                return result;
            }
        });

        satBriView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();

                    // Clamping keeps saturation and value within 0 to 1 when a drag leaves the
                    // square.
                    if (x < 0.f) x = 0.f;
                    if (x > satBriView.getMeasuredWidth()) x = satBriView.getMeasuredWidth();
                    if (y < 0.f) y = 0.f;
                    if (y > satBriView.getMeasuredHeight()) y = satBriView.getMeasuredHeight();

                    // Saturation grows left to right and value falls top to bottom: in a 200 x 200
                    // square a touch at (50, 50) gives saturation 0.25 and value 1 - 0.25 = 0.75.
                    setSaturation(1.f / satBriView.getMeasuredWidth() * x);
                    setValue(1.f - (1.f / satBriView.getMeasuredHeight() * y));

                    updateSatBriCursor();
                    newColorView.setBackgroundColor(getColor());

                    result = true;
                }

                return result;
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button button = (Button) dialogView.findViewById(R.id.accept);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorListener.onColorSelected(getColor());
                dialog.dismiss();
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorListener.onCancel();
                dialog.cancel();
            }
        });

        // The window wraps its content and is centred; resizeWindow may later cap its width.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Measured sizes are zero until layout has run, so cursor positions are computed here; the
        // listener is never removed and runs on every later layout pass too.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHueCursor();
                updateSatBriCursor();

                resizeWindow(window);
            }
        });
        dialog.show();
    }

    /**
     * Inverse of the hue touch mapping: with a 300 px strip and hue 270, y = 300 - 270 * 300 / 360
     * = 75. Hue 0 would give y = 300, which is moved to 0 so the cursor sits at the top, where a
     * touch also yields hue 0.
     */
    protected void updateHueCursor() {
        float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f);
        if (y == hueView.getMeasuredHeight()) y = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
        // The cursor is centred on the strip's left edge and at y by subtracting half its own
        // size; the container's padding is removed because RelativeLayout places a child at its
        // padding plus the child's margins.
        layoutParams.leftMargin = (int) (hueView.getLeft() - Math.floor(cursorView.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (hueView.getTop() + y - Math.floor(cursorView.getMeasuredHeight() / 2) - container.getPaddingTop());
        cursorView.setLayoutParams(layoutParams);
    }

    /**
     * Places the target at (saturation * width, (1 - value) * height) inside the square, centred
     * by half its size; value 0.75 in a 200 px square gives y = 50, the inverse of the touch
     * mapping.
     */
    protected void updateSatBriCursor() {
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1 - getValue()) * satBriView.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        layoutParams.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(targetView.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (satBriView.getTop() + y - Math.floor(targetView.getMeasuredHeight() / 2) - container.getPaddingTop());
        targetView.setLayoutParams(layoutParams);
    }

    private int getColor() {
        return Color.HSVToColor(hsv);
    }

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    private void setValue(float value) {
        hsv[2] = value;
    }

    /**
     * Caps the window width at the decor view's height when it is wider than tall: a 1200 x 700
     * decor view gets lp.width 700. Attributes are applied only when the size differs from the
     * previous call, so passes with an unchanged size skip setAttributes.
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

    /**
     * Interface for a callback when a color is selected.
     */
    public interface OnColorPickerListener {
        /**
         * Called when the user clicks on the OK button.
         *
         * @param color The selected color.
         */
        void onColorSelected(int color);

        /**
         * Called when the user clicks on the Cancel button.
         */
        void onCancel();
    }
}
