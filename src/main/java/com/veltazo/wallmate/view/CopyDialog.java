/*
 * Shows a full-screen checkbox dialog where the user picks which properties of a SpriteFrame to
 * copy. On accept, the choice is stored as flags on the frame and the CopyListener is notified.
 * shapeType decides which ring, wave or star section is visible and which of those boxes accept
 * reads. The all and none buttons set every box at once. A global layout listener narrows the
 * window to its height whenever it lays out wider than tall.
 */
package com.veltazo.wallmate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.animation.SpriteFrame;

public class CopyDialog {

    private LayoutInflater inflater;
    private Dialog dialog;
    /**
     * Notified only after every flag is written, so it can read the full selection from the frame.
     */
    private CopyListener listener;
    /**
     * Decor size from the last layout pass, compared in resizeWindow so that only real size
     * changes trigger a resize.
     */
    private int lastWidth;
    private int lastHeight;
    private ColorPickerDialog2 colorWheel = new ColorPickerDialog2();
    private Context context;


    public void setListener(CopyListener listener) {
        this.listener = listener;
    }

    public interface CopyListener {
        void onAccept();
    }

    /**
     * shapeType decides which shape-specific section is shown: 10 ring, 12 wave, 13 star. Any other
     * value hides all three sections. setListener must be called before the user presses accept.
     */
    public void showCopyDialog(Context context, final SpriteFrame frame, final int shapeType) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_copy, null);

        final LinearLayout includeRing = (LinearLayout) view.findViewById(R.id.include_ring);
        final LinearLayout includeWave = (LinearLayout) view.findViewById(R.id.include_wave);
        final LinearLayout includeStar = (LinearLayout) view.findViewById(R.id.include_star);

        // For example, shapeType 12 hides the ring and star sections and keeps the wave one.
        if (shapeType != 10) {
            includeRing.setVisibility(View.GONE);
        }
        if (shapeType != 12) {
            includeWave.setVisibility(View.GONE);
        }
        if (shapeType != 13) {
            includeStar.setVisibility(View.GONE);
        }

        // There are sixteen boxes: colour; three read only for rings, one only for waves and three
        // only for stars; and eight transform and timing boxes read for every shape.
        final CheckBox c_color = (CheckBox) view.findViewById(R.id.cb_color);
        final CheckBox c_waveAngle = (CheckBox) view.findViewById(R.id.cb_wave_angle);
        final CheckBox c_starAngle = (CheckBox) view.findViewById(R.id.cb_star_angle);
        final CheckBox c_starRadius1 = (CheckBox) view.findViewById(R.id.cb_star_radius1);
        final CheckBox c_starRadius2 = (CheckBox) view.findViewById(R.id.cb_star_radius2);
        final CheckBox c_angle = (CheckBox) view.findViewById(R.id.cb_angle);
        final CheckBox c_edges = (CheckBox) view.findViewById(R.id.cb_edges);
        final CheckBox c_inner = (CheckBox) view.findViewById(R.id.cb_inner);
        final CheckBox c_position = (CheckBox) view.findViewById(R.id.cb_position);
        final CheckBox c_pivot = (CheckBox) view.findViewById(R.id.cb_pivot);
        final CheckBox c_rotation = (CheckBox) view.findViewById(R.id.cb_rotation);
        final CheckBox c_scale = (CheckBox) view.findViewById(R.id.cb_scale);
        final CheckBox c_skew = (CheckBox) view.findViewById(R.id.cb_skew);
        final CheckBox c_shadow = (CheckBox) view.findViewById(R.id.cb_shadow);
        final CheckBox c_easing = (CheckBox) view.findViewById(R.id.cb_easing);
        final CheckBox c_time = (CheckBox) view.findViewById(R.id.cb_time);

        // This also checks the boxes in hidden sections. Accept ignores those boxes through its
        // shapeType checks.
        Button all = (Button) view.findViewById(R.id.all_button);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All sixteen boxes are set here. When a box is added, this list, the none button
                // and accept all need the same change.
                c_color.setChecked(true);
                c_angle.setChecked(true);
                c_edges.setChecked(true);
                c_inner.setChecked(true);
                c_waveAngle.setChecked(true);
                c_starAngle.setChecked(true);
                c_starRadius1.setChecked(true);
                c_starRadius2.setChecked(true);
                c_position.setChecked(true);
                c_pivot.setChecked(true);
                c_rotation.setChecked(true);
                c_scale.setChecked(true);
                c_skew.setChecked(true);
                c_shadow.setChecked(true);
                c_easing.setChecked(true);
                c_time.setChecked(true);
            }
        });

        Button none = (Button) view.findViewById(R.id.none_button);
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the same sixteen boxes that the all button sets.
                c_color.setChecked(false);
                c_angle.setChecked(false);
                c_edges.setChecked(false);
                c_inner.setChecked(false);
                c_waveAngle.setChecked(false);
                c_starAngle.setChecked(false);
                c_starRadius1.setChecked(false);
                c_starRadius2.setChecked(false);
                c_position.setChecked(false);
                c_pivot.setChecked(false);
                c_rotation.setChecked(false);
                c_scale.setChecked(false);
                c_skew.setChecked(false);
                c_shadow.setChecked(false);
                c_easing.setChecked(false);
                c_time.setChecked(false);
            }
        });

        Button accept = (Button) view.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //mark which properties of the frame get copied
                frame.clearFlags();
                // The clearFlags call just above runs first, so a flag from an earlier accept on
                // this frame does not survive once its box is unchecked.
                if (c_color.isChecked()) {
                    frame.addFlag(SpriteFrame.TINT);
                }
                // Bits 256, 512 and 1024 are shared by the shape types, and their meaning depends
                // on shapeType. For example, 256 means wave angle, star angle or ring angle. Only
                // the section matching shapeType is read.
                if (shapeType == 12 && c_waveAngle.isChecked()) {
                    // Wave angle uses BLUR, the same bit that star angle and ring angle use.
                    frame.addFlag(SpriteFrame.BLUR);
                }
                if (shapeType == 13) {
                    if (c_starAngle.isChecked()) {
                        frame.addFlag(SpriteFrame.BLUR);
                    }
                    if (c_starRadius1.isChecked()) {
                        // The first star radius maps to SPREAD and the second to ELEVATION.
                        frame.addFlag(SpriteFrame.SPREAD);
                    }
                    if (c_starRadius2.isChecked()) {
                        frame.addFlag(SpriteFrame.ELEVATION);
                    }
                }
                if (shapeType == 10) {
                    if (c_angle.isChecked()) {
                        // Ring angle, edges and inner map to BLUR, SPREAD and ELEVATION, the same
                        // three bits that the star boxes use.
                        frame.addFlag(SpriteFrame.BLUR);
                    }
                    if (c_edges.isChecked()) {
                        frame.addFlag(SpriteFrame.SPREAD);
                    }
                    if (c_inner.isChecked()) {
                        frame.addFlag(SpriteFrame.ELEVATION);
                    }
                }

                // The boxes from here on apply to every shape type. The pivot box sets OFFSET,
                // shadow sets SOFTNESS, easing sets TWEEN and time sets DELAY.
                if (c_position.isChecked()) {
                    frame.addFlag(SpriteFrame.POSITION);
                }
                if (c_pivot.isChecked()) {
                    frame.addFlag(SpriteFrame.OFFSET);
                }
                if (c_scale.isChecked()) {
                    frame.addFlag(SpriteFrame.SCALE);
                }
                if (c_rotation.isChecked()) {
                    frame.addFlag(SpriteFrame.ROTATION);
                }
                if (c_skew.isChecked()) {
                    frame.addFlag(SpriteFrame.SKEW);
                }
                if (c_shadow.isChecked()) {
                    frame.addFlag(SpriteFrame.SOFTNESS);
                }
                if (c_easing.isChecked()) {
                    frame.addFlag(SpriteFrame.TWEEN);
                }
                if (c_time.isChecked()) {
                    frame.addFlag(SpriteFrame.DELAY);
                }

                // The listener runs only after the flags are complete, and before the dialog
                // closes.
                listener.onAccept();

                dialog.dismiss();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the frame's flags as they were and does not notify the listener.
                dialog.cancel();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // The dialog starts full screen, and resizeWindow may narrow it once laid out.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // The keyboard stays hidden when the dialog first opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass, but resizeWindow changes nothing when the size
                // is the same as last time.
                resizeWindow(window);
            }
        });

        dialog.show();
    }

    /**
     * Reads the decor view's size and, when it changed and is landscape, sets the window width to
     * the height, so 1920 by 1080 becomes 1080 wide. In portrait the current parameters are
     * written back unchanged.
     */
    private void resizeWindow(Window window) {
        int width = window.getDecorView().getWidth();
        int height = window.getDecorView().getHeight();
        if (lastWidth != width || lastHeight != height) {
            Logger.log("resize");
            WindowManager.LayoutParams params = window.getAttributes();
            if (width > height) {
                params.width = height;
            }
            window.setAttributes(params);
        }
        // The size is recorded on every pass, changed or not, for the next comparison.
        lastWidth = width;
        lastHeight = height;
    }
}
