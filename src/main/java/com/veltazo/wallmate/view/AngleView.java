/*
 * Binds one seek bar (-360 to 360), a plus and minus button pair and a value button to the blur
 * field of a SpriteFrame, and reports each edit to an AngleListener. Bar drags, the plus and minus
 * buttons and the typed-value dialog all end in setAngle, which writes blur and calls
 * onSettingsChanged. The button and dialog paths then also call onValuesChanged, while a drag
 * sends onValuesChanged when the touch starts. refresh goes the other way: it copies blur into the
 * bar with the change listener detached, so no report loops back.
 */
package com.veltazo.wallmate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Single-bar panel that edits blur on the SpriteFrame, moving in steps of 5. setSettings and
 * setListener must be called before use, because the setter and the button handlers dereference
 * both.
 */
public class AngleView {
    protected final Context context;

    /**
     * Only the selected maximum thumb of this bar is read or set; its minimum is never used.
     */
    protected final RangeSeekBar<Integer> angleBar;

    protected final ImageButton angleButton;

    /**
     * Kept as a field so refresh can detach it and then reattach this same instance.
     */
    protected final RangeSeekBar.OnRangeSeekBarChangeListener rangeListener;

    /**
     * Shared, mutable frame: setAngle writes blur into it in place and hands the same object to
     * onSettingsChanged.
     */
    protected com.veltazo.wallmate.animation.SpriteFrame settings;
    protected AngleListener listener;

    public AngleView(Context context, RelativeLayout layout) {
        this.context = context;
        angleBar = layout.findViewById(R.id.angle);

        angleButton = layout.findViewById(R.id.button_angle);

        final ImageButton anglePlus = layout.findViewById(R.id.button_angle_plus);
        final ImageButton angleMinus = layout.findViewById(R.id.button_angle_minus);

        // The range lets blur go negative, for example -45. Every path reads the value back from
        // the bar before storing it.
        angleBar.setRangeValues(-360, 360);
        angleBar.setStepValue(5);

        // Touch start sends onValuesChanged before any value moves; later movement arrives through
        // the three-argument callback.
        rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {
                if (listener != null) {
                    listener.onValuesChanged();
                }
            }

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                bar.setMaxExact(false);
                if (bar == angleBar) {
                    // The step goes back to 5 here, after applyValue or refresh set it to 0 before
                    // placing a number.
                    angleBar.setStepValue(5);
                    // Example: dragging to 45 stores blur = 45 and calls onSettingsChanged; this
                    // path sends no onValuesChanged.
                    setAngle(bar.getSelectedMaxValue().intValue());
                }
            }
        };
        setRangeListener(rangeListener);

        View.OnClickListener valueClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputDialog(context, view);
            }
        };

        View.OnClickListener plusListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == anglePlus) {
                    // Example: with the bar at 30 it is set to 35, and setAngle takes the value
                    // read back from the bar rather than the sum, so blur gets whatever the bar
                    // holds.
                    angleBar.setSelectedMaxValue(angleBar.getSelectedMaxValue() + 5);
                    setAngle(angleBar.getSelectedMaxValue());
                }
                // Sent after setAngle has already reported the new settings; both calls need the
                // listener.
                listener.onValuesChanged();
            }
        };

        View.OnClickListener minusListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == angleMinus) {
                    angleBar.setSelectedMaxValue(angleBar.getSelectedMaxValue() - 5);
                    setAngle(angleBar.getSelectedMaxValue());
                }
                listener.onValuesChanged();
            }
        };

        anglePlus.setOnClickListener(plusListener);
        angleMinus.setOnClickListener(minusListener);

        angleButton.setOnClickListener(valueClickListener);
    }

    /**
     * Title and range text are chosen by the clicked view's identity, and only angleButton has
     * text.
     */
    protected String getDialogTitle(View view) {
        if (view == angleButton) {
            return context.getString(R.string.dialog_angle);
        }
        return "";
    }

    protected String getDialogRange(View view) {
        if (view == angleButton) {
            return context.getString(R.string.range_wave_angle);
        }
        return "";
    }

    /**
     * Parses the dialog text as an integer. Example: "90" sets step 0, places 90 and stores blur =
     * 90, then onValuesChanged follows. If parsing fails, the exception is logged and neither the
     * frame nor the listener is touched.
     */
    protected void applyValue(View view, String text) {
        try {
            if (view == angleButton) {
                Integer value = Integer.parseInt(text);
                angleBar.setStepValue(0);
                angleBar.setSelectedMaxValue(value);
                setAngle(angleBar.getSelectedMaxValue());
            }
            listener.onValuesChanged();
        } catch (NumberFormatException ex) {
            Logger.log(ex);
        }
    }

    protected void showInputDialog(Context context, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getDialogTitle(view));

        // The range hint is joined straight after the enter_value text; no separator is added
        // here.
        builder.setMessage(context.getString(R.string.enter_value) + getDialogRange(view));

        final EditText input = new EditText(context);
        // Requests the soft keyboard for the new input; the window flag set below also asks for it
        // when the dialog appears.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        builder.setView(input);

        builder.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                applyValue(view, input.getEditableText().toString());
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Colours are applied in onShow because AlertDialog.getButton returns the buttons only
        // once the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Context.getColor exists from API 23 (M); older versions use the
                // Resources.getColor form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.accent));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.accent));
                } else {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.accent));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.accent));
                }
            }
        });

        dialog.show();
    }

    protected void setRangeListener(RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        angleBar.setOnRangeSeekBarChangeListener(listener);
    }

    /**
     * Every edit path funnels through here, so settings and listener must both be set first.
     */
    protected void setAngle(int angle) {
        settings.blur = angle;
        listener.onSettingsChanged(settings);
    }

    public void setSettings(com.veltazo.wallmate.animation.SpriteFrame settings) {
        this.settings = settings;
    }

    public void refresh() {
        // Detach the listener so that updating the bar does not report changes back
        setRangeListener(null);
        // Math.round maps a fractional blur such as 12.6 to 13 on the bar; the frame itself is
        // left unchanged.
        float angle = settings.blur;
        // Step is set to 0 before placing the value, the same order applyValue uses.
        angleBar.setStepValue(0);
        angleBar.setSelectedMaxValue(Math.round(angle));
        setRangeListener(rangeListener);
    }

    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    /**
     * onSettingsChanged carries the edited frame after each write; onValuesChanged marks a touch
     * start and follows button and dialog edits.
     */
    public interface AngleListener {
        void onSettingsChanged(com.veltazo.wallmate.animation.SpriteFrame settings);

        void onValuesChanged();
    }
}
