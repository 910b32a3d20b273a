/*
 * Binds three range seek bars, their plus and minus buttons and three label buttons to fields of a
 * shared SpriteFrame: the edge bar drives spread, the radius bar drives elevation and the angle
 * bar drives blur. Drags, plus/minus taps and values typed into the input dialog opened by a label
 * button all go through applyEdge, applyRadius or applyAngle, which update settings and call
 * onSettingsChanged; taps and typed values also call onValuesChanged, while a drag calls it once
 * at touch start. setSettings and setListener must both be called before any interaction, since
 * these paths use them without checks. updateSeekBars copies settings back into the bars.
 */
package com.veltazo.wallmate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.animation.SpriteFrame;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class ShapeSettingsPanel {
    protected final RangeSeekBar<Integer> edgeBar;
    protected final Context context;
    protected final RangeSeekBar<Integer> radiusBar;
    protected final RangeSeekBar<Integer> angleBar;
    protected final ImageButton angleButton;
    protected final ImageButton edgeButton;
    protected final ImageButton radiusButton;
    /**
     * Shared by all three bars; updateSeekBars detaches it while syncing the bars and attaches it
     * again afterwards.
     */
    protected final RangeSeekBar.OnRangeSeekBarChangeListener rangeListener;
    protected SpriteFrame settings;
    protected OnSettingsChangedListener listener;

    public ShapeSettingsPanel(Context context, RelativeLayout layout) {
        this.context = context;
        edgeBar = (RangeSeekBar) layout.findViewById(R.id.edge);
        radiusBar = (RangeSeekBar) layout.findViewById(R.id.radius);
        angleBar = (RangeSeekBar) layout.findViewById(R.id.angle);

        angleButton = (ImageButton) layout.findViewById(R.id.button_angle);
        edgeButton = (ImageButton) layout.findViewById(R.id.button_edge);
        radiusButton = (ImageButton) layout.findViewById(R.id.button_radius);

        ImageButton anglePlus = (ImageButton) layout.findViewById(R.id.button_angle_plus);
        ImageButton angleMinus = (ImageButton) layout.findViewById(R.id.button_angle_minus);
        ImageButton edgePlus = (ImageButton) layout.findViewById(R.id.button_edge_plus);
        ImageButton edgeMinus = (ImageButton) layout.findViewById(R.id.button_edge_minus);
        ImageButton radiusPlus = (ImageButton) layout.findViewById(R.id.button_radius_plus);
        ImageButton radiusMinus = (ImageButton) layout.findViewById(R.id.button_radius_minus);


        // Bar ranges: edge 9 to 120, radius 0 to 95 (elevation 0 to 0.475 after dividing by 200),
        // angle -360 to 360 with a step of 5.
        edgeBar.setRangeValues(9, 120);

        radiusBar.setRangeValues(0, 95);

        angleBar.setRangeValues(-360, 360);
        angleBar.setStepValue(5);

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
                if (bar == edgeBar) {
                    applyEdge(bar.getSelectedMaxValue().intValue());
                } else if (bar == radiusBar) {
                    applyRadius(bar.getSelectedMaxValue().intValue(), false);
                } else if (bar == angleBar) {
                    // Restores the step of 5, which applyTypedValue and updateSeekBars set to 0
                    // before setting an angle directly.
                    angleBar.setStepValue(5);
                    applyAngle(bar.getSelectedMaxValue().intValue());
                }
            }
        };

        setBarListener(rangeListener);


        // The tapped label button is passed on as the anchor that selects the title, range text
        // and target bar.
        final View.OnClickListener openDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(context, v);
            }
        };

        View.OnClickListener plusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Angle moves by 5, matching its step, and edge and radius by 1; the value is read
                // back from the bar after setting it, so the applied value is whatever the bar
                // ends up holding.
                if (v == anglePlus) {
                    angleBar.setSelectedMaxValue(angleBar.getSelectedMaxValue() + 5);
                    applyAngle(angleBar.getSelectedMaxValue());
                } else if (v == edgePlus) {
                    edgeBar.setSelectedMaxValue(edgeBar.getSelectedMaxValue() + 1);
                    applyEdge(edgeBar.getSelectedMaxValue());
                } else if (v == radiusPlus) {
                    radiusBar.setSelectedMaxValue(radiusBar.getSelectedMaxValue() + 1);
                    applyRadius(radiusBar.getSelectedMaxValue(), false);
                }
                listener.onValuesChanged();
            }
        };

        View.OnClickListener minusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == angleMinus) {
                    angleBar.setSelectedMaxValue(angleBar.getSelectedMaxValue() - 5);
                    applyAngle(angleBar.getSelectedMaxValue());
                } else if (v == edgeMinus) {
                    edgeBar.setSelectedMaxValue(edgeBar.getSelectedMaxValue() - 1);
                    applyEdge(edgeBar.getSelectedMaxValue());
                } else if (v == radiusMinus) {
                    radiusBar.setSelectedMaxValue(radiusBar.getSelectedMaxValue() - 1);
                    applyRadius(radiusBar.getSelectedMaxValue(), false);
                }
                listener.onValuesChanged();
            }
        };

        anglePlus.setOnClickListener(plusListener);

        angleMinus.setOnClickListener(minusListener);

        edgePlus.setOnClickListener(plusListener);

        edgeMinus.setOnClickListener(minusListener);

        radiusPlus.setOnClickListener(plusListener);

        radiusMinus.setOnClickListener(minusListener);

        edgeButton.setOnClickListener(openDialogListener);
        radiusButton.setOnClickListener(openDialogListener);
        angleButton.setOnClickListener(openDialogListener);
    }

    /**
     * Views other than the three label buttons get an empty title; getRangeText does the same for
     * the range hint.
     */
    protected String getTitle(final View anchor) {
        if (anchor == edgeButton) {
            return context.getString(R.string.dialog_edges);
        } else if (anchor == radiusButton) {
            return context.getString(R.string.dialog_radius);
        } else if (anchor == angleButton) {
            return context.getString(R.string.dialog_angle);
        }
        return "";
    }

    protected String getRangeText(final View anchor) {
        if (anchor == edgeButton) {
            return context.getString(R.string.range_edges);
        } else if (anchor == radiusButton) {
            return context.getString(R.string.range_radius);
        } else if (anchor == angleButton) {
            return context.getString(R.string.range_angle);
        }
        return "";
    }

    /**
     * Parses the typed text, applies it to the bar chosen by anchor, then calls onValuesChanged.
     * Empty or non-numeric text throws NumberFormatException before any bar is set, so it is only
     * logged and bars, settings and listener stay untouched.
     */
    protected void applyTypedValue(View anchor, String value) {
        try {
            if (anchor == edgeButton) {
                Integer number = Integer.parseInt(value);
                edgeBar.setSelectedExactMaxValue(number);
                applyEdge(edgeBar.getSelectedExactMaxValue());
            } else if (anchor == radiusButton) {
                Integer number = Integer.parseInt(value);
                radiusBar.setSelectedExactMaxValue(number);
                applyRadius(radiusBar.getSelectedExactMaxValue(), true);
            } else if (anchor == angleButton) {
                Integer number = Integer.parseInt(value);

                // The step is set to 0 before the typed angle is set; the drag handler sets it
                // back to 5.
                angleBar.setStepValue(0);
                angleBar.setSelectedMaxValue(number);
                applyAngle(angleBar.getSelectedMaxValue());
            }
            listener.onValuesChanged();
        } catch (NumberFormatException e) {
            Logger.log(e);
        }
    }

    /**
     * A new dialog is built for each tap; its message is the enter_value string followed by the
     * anchor's range text.
     */
    protected void showInputDialog(final Context context, final View anchor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getTitle(anchor));
        builder.setMessage(context.getString(R.string.enter_value) + getRangeText(anchor));

        final EditText input = new EditText(context);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        // Only the radius field is limited to unsigned numeric input; edge and angle take free
        // text, which leaves room for a minus sign on angles, and rely on parseInt to reject bad
        // input.
        if (anchor == radiusButton) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        builder.setView(input);
        builder.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyTypedValue(anchor, input.getEditableText().toString());
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be shown when the dialog's window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The dialog's buttons exist only once it is shown, so they are tinted here;
        // Context.getColor needs API 23, older versions use Resources.getColor.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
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

    protected void setBarListener(RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        edgeBar.setOnRangeSeekBarChangeListener(listener);

        radiusBar.setOnRangeSeekBarChangeListener(listener);

        angleBar.setOnRangeSeekBarChangeListener(listener);
    }

    /**
     * Stores the edge value unchanged in settings.spread.
     */
    protected void applyEdge(int value) {
        settings.spread = value;
        listener.onSettingsChanged(settings);
    }

    /**
     * Radius is stored divided by 200, so 50 becomes elevation 0.25.
     */
    protected void applyRadius(float value, boolean typed) {
        settings.elevation = value / 200.0F;
        listener.onSettingsChanged(settings);
    }

    /**
     * Angle is stored unchanged in settings.blur.
     */
    protected void applyAngle(int value) {
        settings.blur = value;
        listener.onSettingsChanged(settings);
    }

    public void setSettings(SpriteFrame settings) {
        this.settings = settings;
    }

    /**
     * Sets the bars from settings with rangeListener detached, so setting a bar cannot run the
     * drag handler and write back into settings. Spread and blur are rounded, while elevation
     * times 200 is truncated: 0.2549 gives 50.98 and the bar gets 50. The angle step is set to 0
     * first, as for a typed angle.
     */
    public void updateSeekBars() {
        Logger.log("updateSeekBars 2", this);
        setBarListener(null);
        float edge = settings.spread;
        edgeBar.setSelectedMaxValue(Math.round(edge));
        float radius = settings.elevation * 200.0F;
        radiusBar.setSelectedExactMaxValue((int) radius);

        float angle = settings.blur;
        angleBar.setStepValue(0);
        angleBar.setSelectedMaxValue(Math.round(angle));
        setBarListener(rangeListener);
    }

    public void setListener(OnSettingsChangedListener listener) {
        this.listener = listener;
    }

    /**
     * onValuesChanged marks a user edit (drag start, button tap or typed value); onSettingsChanged
     * receives the shared settings after each applied change.
     */
    public interface OnSettingsChangedListener {
        void onValuesChanged();

        void onSettingsChanged(SpriteFrame settings);
    }

}
