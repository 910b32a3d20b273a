/*
 * Binds three seek bars to a SpriteFrame: radius1 to spread and radius2 to elevation, both divided
 * by 200, and the angle bar to blur with no scaling. Drags, plus and minus buttons that step by 1,
 * and a typed-value dialog route to setRadius1, setRadius2 or setAngle, which write the field and
 * call onSettingsChanged. The button and dialog paths follow with onValuesChanged. refresh copies
 * the frame back into the bars with the shared change listener detached from all three.
 * setSettings and setListener must both be called before any bar or button event, because the
 * setters dereference both.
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

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class RadiusAngleView {
    protected final Context context;

    protected final RangeSeekBar<Integer> angleBar;
    protected final RangeSeekBar<Integer> radius2Bar;
    protected final RangeSeekBar<Integer> radius1Bar;

    protected final ImageButton angleButton;
    protected final ImageButton radius2Button;
    protected final ImageButton radius1Button;

    /**
     * One listener instance serves all three bars and tells them apart by identity; it is kept as
     * a field so refresh can reattach it.
     */
    protected final RangeSeekBar.OnRangeSeekBarChangeListener rangeListener;

    /**
     * Shared, mutable frame; the setters write into it and pass the same object to
     * onSettingsChanged.
     */
    protected com.veltazo.wallmate.animation.SpriteFrame settings;
    protected RadiusAngleListener listener;

    public RadiusAngleView(Context context, RelativeLayout layout) {
        this.context = context;
        radius2Bar = layout.findViewById(R.id.radius2);
        radius1Bar = layout.findViewById(R.id.radius1);
        angleBar = layout.findViewById(R.id.angle);

        angleButton = layout.findViewById(R.id.button_angle);
        radius2Button = layout.findViewById(R.id.button_radius2);
        radius1Button = layout.findViewById(R.id.button_radius1);

        final ImageButton anglePlus = layout.findViewById(R.id.button_angle_plus);
        final ImageButton angleMinus = layout.findViewById(R.id.button_angle_minus);

        final ImageButton radius2Plus = layout.findViewById(R.id.button_radius2_plus);
        final ImageButton radius2Minus = layout.findViewById(R.id.button_radius2_minus);

        final ImageButton radius1Plus = layout.findViewById(R.id.button_radius1_plus);
        final ImageButton radius1Minus = layout.findViewById(R.id.button_radius1_minus);

        // The bar ranges bound the stored values: radius2 from 0 to 95 gives elevation 0 to 0.475,
        // radius1 from 10 to 95 gives spread 0.05 to 0.475, and the angle from 20 to 180 is stored
        // as blur unchanged.
        radius2Bar.setRangeValues(0, 95);
        radius1Bar.setRangeValues(10, 95);
        angleBar.setRangeValues(20, 180);

        // The no-argument callback only reports onValuesChanged. The three-argument one sends
        // the bar's selected maximum to the matching setter. Only the maximum thumb is ever read.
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
                if (bar == radius2Bar) {
                    setRadius2(bar.getSelectedMaxValue().intValue());
                } else if (bar == radius1Bar) {
                    // Example: radius1 at 40 gives spread = 40 / 200 = 0.2.
                    setRadius1(bar.getSelectedMaxValue().intValue());
                } else if (bar == angleBar) {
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
                // One handler serves all three plus buttons, matched by identity. Example: angle
                // 90 becomes 91 and is read back from the bar before it is stored.
                if (view == anglePlus) {
                    angleBar.setSelectedMaxValue(angleBar.getSelectedMaxValue() + 1);
                    setAngle(angleBar.getSelectedMaxValue());
                } else if (view == radius2Plus) {
                    radius2Bar.setSelectedMaxValue(radius2Bar.getSelectedMaxValue() + 1);
                    setRadius2(radius2Bar.getSelectedMaxValue());
                } else if (view == radius1Plus) {
                    radius1Bar.setSelectedMaxValue(radius1Bar.getSelectedMaxValue() + 1);
                    setRadius1(radius1Bar.getSelectedMaxValue());
                }
                // onValuesChanged is sent only after the settings change has been reported.
                listener.onValuesChanged();
            }
        };

        View.OnClickListener minusListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == angleMinus) {
                    angleBar.setSelectedMaxValue(angleBar.getSelectedMaxValue() - 1);
                    setAngle(angleBar.getSelectedMaxValue());
                } else if (view == radius2Minus) {
                    radius2Bar.setSelectedMaxValue(radius2Bar.getSelectedMaxValue() - 1);
                    setRadius2(radius2Bar.getSelectedMaxValue());
                } else if (view == radius1Minus) {
                    radius1Bar.setSelectedMaxValue(radius1Bar.getSelectedMaxValue() - 1);
                    setRadius1(radius1Bar.getSelectedMaxValue());
                }
                listener.onValuesChanged();
            }
        };

        anglePlus.setOnClickListener(plusListener);
        angleMinus.setOnClickListener(minusListener);
        radius2Plus.setOnClickListener(plusListener);
        radius2Minus.setOnClickListener(minusListener);
        radius1Plus.setOnClickListener(plusListener);
        radius1Minus.setOnClickListener(minusListener);

        radius2Button.setOnClickListener(valueClickListener);
        radius1Button.setOnClickListener(valueClickListener);
        angleButton.setOnClickListener(valueClickListener);
    }

    /**
     * Both radius buttons share one title; only the range text tells them apart.
     */
    protected String getDialogTitle(View view) {
        if (view == radius2Button) {
            return context.getString(R.string.dialog_radius);
        } else if (view == radius1Button) {
            return context.getString(R.string.dialog_radius);
        } else if (view == angleButton) {
            return context.getString(R.string.dialog_angle);
        }
        return "";
    }

    protected String getDialogRange(View view) {
        if (view == radius2Button) {
            return context.getString(R.string.range_radius);
        } else if (view == radius1Button) {
            return context.getString(R.string.range_radius1);
        } else if (view == angleButton) {
            return context.getString(R.string.range_angle);
        }
        return "";
    }

    /**
     * Radius values are placed with setSelectedExactMaxValue and read back with
     * getSelectedExactMaxValue, while the angle uses the plain setter, the same split refresh
     * uses. Example: "50" on radius2 stores elevation = 0.25. Unparsable text is logged, and
     * nothing is reported.
     */
    protected void applyValue(View view, String text) {
        try {
            if (view == radius2Button) {
                Integer value = Integer.parseInt(text);
                radius2Bar.setSelectedExactMaxValue(value);
                setRadius2(radius2Bar.getSelectedExactMaxValue().intValue());
            } else if (view == radius1Button) {
                Integer value = Integer.parseInt(text);
                radius1Bar.setSelectedExactMaxValue(value);
                setRadius1(radius1Bar.getSelectedExactMaxValue().intValue());
            } else if (view == angleButton) {
                Integer value = Integer.parseInt(text);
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

        builder.setMessage(context.getString(R.string.enter_value) + getDialogRange(view));

        final EditText input = new EditText(context);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

        // Only the radius1 dialog restricts input to the number class; the others accept any text
        // and rely on the parse in applyValue.
        if (view == radius1Button) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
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

        // Buttons exist only after show, so the accent colour is applied in onShow;
        // Context.getColor needs API 23 (M).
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

    /**
     * Passing null detaches all three bars at once, as refresh does.
     */
    protected void setRangeListener(RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        radius2Bar.setOnRangeSeekBarChangeListener(listener);
        radius1Bar.setOnRangeSeekBarChangeListener(listener);
        angleBar.setOnRangeSeekBarChangeListener(listener);
    }

    /**
     * Dividing by 200f keeps the fraction: 15 gives 0.075, where integer division would give 0.
     */
    protected void setRadius1(int radius1) {
        settings.spread = radius1 / 200f;
        listener.onSettingsChanged(settings);
    }

    /**
     * Takes a float, so int arguments widen; for example 95 gives elevation 0.475.
     */
    protected void setRadius2(float radius2) {
        settings.elevation = radius2 / 200f;
        listener.onSettingsChanged(settings);
    }

    /**
     * The angle is stored unscaled and reported at once with the same frame object.
     */
    protected void setAngle(int angle) {
        settings.blur = angle;
        listener.onSettingsChanged(settings);
    }

    public void setSettings(com.veltazo.wallmate.animation.SpriteFrame settings) {
        this.settings = settings;
    }

    public void refresh() {
        // Detach the listener so that updating the bars does not report changes back
        setRangeListener(null);
        // Inverse of setRadius1, but the (int) cast truncates: spread 0.2049 gives 40.98, which
        // becomes 40.
        float radius1 = settings.spread * 200f;
        radius1Bar.setSelectedExactMaxValue((int) radius1);
        float radius2 = settings.elevation * 200f;
        radius2Bar.setSelectedExactMaxValue((int) radius2);
        // The angle is rounded instead of truncated: blur 29.6 becomes 30.
        float angle = settings.blur;
        angleBar.setSelectedMaxValue(Math.round(angle));
        setRangeListener(rangeListener);
    }

    public void setListener(RadiusAngleListener listener) {
        this.listener = listener;
    }

    /**
     * onSettingsChanged follows each single-field write; onValuesChanged marks a touch start and
     * follows every button and dialog edit.
     */
    public interface RadiusAngleListener {
        void onSettingsChanged(com.veltazo.wallmate.animation.SpriteFrame settings);

        void onValuesChanged();
    }
}
