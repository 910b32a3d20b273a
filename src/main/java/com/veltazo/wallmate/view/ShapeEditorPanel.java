/*
 * Keeps an editable copy of one keyframe in currentShape and binds it to a panel of seek bars,
 * spinners, buttons, dialogs and three shape-specific sub-editors, reporting edits through the
 * Listener. updateFromElement takes copy() of the frame at the element's current track index,
 * records its type and calls refresh. refresh writes the frame's values into the controls with
 * their change listeners detached, then reattaches them. After that, each control calls a private
 * setter that converts the bar value into frame units, changes currentShape and calls
 * onShapeChanged, usually after onTouchStart. Copy and paste keep a second frame plus its type
 * code. Every control handler reads currentShape, so updateFromElement must run first.
 */
package com.veltazo.wallmate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.badlogic.gdx.math.Vector2;
import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.ButtonAdapter;
import com.veltazo.wallmate.adapter.ButtonAdapter.ButtonItem;
import com.veltazo.wallmate.analytics.Analytics;
import com.veltazo.wallmate.curve.Easings;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Not a View itself: it wraps views already inflated inside the parent passed to the constructor,
 * so that layout has to contain every id looked up there.
 */
public class ShapeEditorPanel {

    private final Context context;
    private final ScrollView scrollView;
    private final LinearLayout shadowSizeLayout, shadowStrengthLayout, scaleLayout;
    private final View topDivider, divider1, divider2, divider3;
    private final RangeSeekBar<Float> positionX, positionY, pivotX, pivotY, scale, scaleX, scaleY, skewX, skewY;
    private final RangeSeekBar<Integer> rotation, shadowStrength, shadowSize, delay;
    private final ImageButton buttonRotation, buttonPivotX, buttonPivotY, buttonPositionX, buttonPositionY, buttonScale,
            buttonScaleX, buttonScaleY, buttonSkewX, buttonSkewY, buttonShadowStrength, buttonShadowSize, buttonDelay;
    private final CheckBox maskCheck;
    private final LinearLayout maskLayout;
    private final TextView scaleXLabel, scaleYLabel;
    private final Button colorButton, pasteButton;
    private final Spinner tweenTypeSpinner, tweenFunctionSpinner;
    private final View.OnTouchListener touchListener;
    private final AdapterView.OnItemSelectedListener itemSelectedListener;
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener;
    private final ButtonAdapter chipAdapter;
    /**
     * Receives currentShape itself in showColorDialog; the accept callback below reads the tint
     * back from that same object to redraw the color button.
     */
    private ColorPickerDialog colorPicker = new ColorPickerDialog();
    /**
     * Opened by the copy-select button with currentShape and shapeType; its accept callback takes
     * the copy and then clears the flags on currentShape.
     */
    private CopyDialog copyDialog = new CopyDialog();
    private RelativeLayout ringLayout;
    private ShapeSettingsPanel ringEditor;
    private RelativeLayout starLayout;
    private RadiusAngleView starEditor;
    private RelativeLayout waveLayout;
    private AngleView waveEditor;
    /**
     * Null until setListener; every call site checks for null, and the sub-editor callbacks skip
     * copying their values into currentShape while it is null.
     */
    private Listener listener;
    /**
     * currentShape is the working frame; the setters change it in place and pass that same
     * instance to onShapeChanged. copiedShape holds the result of copyFull and is null when there
     * is nothing to paste.
     */
    private SpriteFrame currentShape, copiedShape;
    /**
     * Raw type codes from Shape.getType. refresh and setMaskEnabled compare shapeType against
     * fixed codes, and paste compares it with copiedShapeType.
     */
    private int shapeType, copiedShapeType;
    /**
     * Set by a touch on either tween spinner and cleared by the next selection, so onTouchStart
     * fires for a user's pick but not for setSelection calls made from code.
     */
    private boolean userTouched;
    /**
     * List order is the adapter's item order; indexOfChip finds a chip by its type string so its
     * visible flag can be toggled.
     */
    private ArrayList<ButtonItem> chips;

    /**
     * Runs once: it looks up every view, sets the bar ranges, wires all listeners and builds the
     * chip row. None of the handlers can run safely until updateFromElement has set currentShape.
     */
    public ShapeEditorPanel(final Context context, LinearLayout parent) {
        this.context = context;
        scrollView = (ScrollView) parent.findViewById(R.id.sv);

        shadowSizeLayout = (LinearLayout) parent.findViewById(R.id.ll_shadow_size);
        shadowStrengthLayout= (LinearLayout) parent.findViewById(R.id.ll_shadow_strength);
        scaleLayout = (LinearLayout) parent.findViewById(R.id.ll_scale);

        topDivider = parent.findViewById(R.id.top_divider);
        divider1 = parent.findViewById(R.id.divider1);
        divider2 = parent.findViewById(R.id.divider2);
        divider3 = parent.findViewById(R.id.divider3);

        positionX = (RangeSeekBar<Float>) parent.findViewById(R.id.position_x);
        positionY = (RangeSeekBar<Float>) parent.findViewById(R.id.position_y);
        pivotX = (RangeSeekBar<Float>) parent.findViewById(R.id.pivot_x);
        pivotY = (RangeSeekBar<Float>) parent.findViewById(R.id.pivot_y);
        scale = (RangeSeekBar<Float>) parent.findViewById(R.id.scale);
        scaleX = (RangeSeekBar<Float>) parent.findViewById(R.id.scale_x);
        scaleY = (RangeSeekBar<Float>) parent.findViewById(R.id.scale_y);
        skewX = (RangeSeekBar<Float>) parent.findViewById(R.id.skew_x);
        skewY = (RangeSeekBar<Float>) parent.findViewById(R.id.skew_y);
        rotation = (RangeSeekBar<Integer>) parent.findViewById(R.id.rotation);
        shadowStrength = (RangeSeekBar<Integer>) parent.findViewById(R.id.shadow_strength);
        shadowSize = (RangeSeekBar<Integer>) parent.findViewById(R.id.shadow_size);
        delay = (RangeSeekBar<Integer>) parent.findViewById(R.id.delay);
        buttonRotation = (ImageButton) parent.findViewById(R.id.button_rotation);
        buttonPivotX = (ImageButton) parent.findViewById(R.id.button_pivot_x);
        buttonPivotY = (ImageButton) parent.findViewById(R.id.button_pivot_y);
        buttonPositionX = (ImageButton) parent.findViewById(R.id.button_position_x);
        buttonPositionY = (ImageButton) parent.findViewById(R.id.button_position_y);
        buttonScale = (ImageButton) parent.findViewById(R.id.button_scale);
        buttonScaleX = (ImageButton) parent.findViewById(R.id.button_scale_x);
        buttonScaleY = (ImageButton) parent.findViewById(R.id.button_scale_y);
        buttonSkewX = (ImageButton) parent.findViewById(R.id.button_skew_x);
        buttonSkewY = (ImageButton) parent.findViewById(R.id.button_skew_y);
        buttonShadowStrength = (ImageButton) parent.findViewById(R.id.button_shadow_strength);
        buttonShadowSize = (ImageButton) parent.findViewById(R.id.button_shadow_size);
        buttonDelay = (ImageButton) parent.findViewById(R.id.button_delay);
        ImageButton buttonPivotXPlus = (ImageButton) parent.findViewById(R.id.button_pivot_x_plus);
        ImageButton buttonPivotXMinus = (ImageButton) parent.findViewById(R.id.button_pivot_x_minus);
        ImageButton buttonPivotYPlus = (ImageButton) parent.findViewById(R.id.button_pivot_y_plus);
        ImageButton buttonPivotYMinus = (ImageButton) parent.findViewById(R.id.button_pivot_y_minus);
        ImageButton buttonPositionXPlus = (ImageButton) parent.findViewById(R.id.button_position_x_plus);
        ImageButton buttonPositionXMinus = (ImageButton) parent.findViewById(R.id.button_position_x_minus);
        ImageButton buttonPositionYPlus = (ImageButton) parent.findViewById(R.id.button_position_y_plus);
        ImageButton buttonPositionYMinus = (ImageButton) parent.findViewById(R.id.button_position_y_minus);
        ImageButton buttonRotationPlus = (ImageButton) parent.findViewById(R.id.button_rotation_plus);
        ImageButton buttonRotationMinus = (ImageButton) parent.findViewById(R.id.button_rotation_minus);
        ImageButton buttonScalePlus = (ImageButton) parent.findViewById(R.id.button_scale_plus);
        ImageButton buttonScaleMinus = (ImageButton) parent.findViewById(R.id.button_scale_minus);
        ImageButton buttonScaleYPlus = (ImageButton) parent.findViewById(R.id.button_scale_y_plus);
        ImageButton buttonScaleYMinus = (ImageButton) parent.findViewById(R.id.button_scale_y_minus);
        ImageButton buttonScaleXPlus = (ImageButton) parent.findViewById(R.id.button_scale_x_plus);
        ImageButton buttonScaleXMinus = (ImageButton) parent.findViewById(R.id.button_scale_x_minus);
        ImageButton buttonSkewYPlus = (ImageButton) parent.findViewById(R.id.button_skew_y_plus);
        ImageButton buttonSkewYMinus = (ImageButton) parent.findViewById(R.id.button_skew_y_minus);
        ImageButton buttonSkewXPlus = (ImageButton) parent.findViewById(R.id.button_skew_x_plus);
        ImageButton buttonSkewXMinus = (ImageButton) parent.findViewById(R.id.button_skew_x_minus);
        maskCheck = (CheckBox) parent.findViewById(R.id.cb_mask);
        maskLayout = (LinearLayout) parent.findViewById(R.id.ll_mask);
        scaleXLabel = (TextView) parent.findViewById(R.id.label_scale_x);
        scaleYLabel = (TextView) parent.findViewById(R.id.label_scale_y);
        colorButton = (Button) parent.findViewById(R.id.button_color);
        Button copySelectButton = (Button) parent.findViewById(R.id.button_copy_select);
        Button copyButton = (Button) parent.findViewById(R.id.button_copy);
        pasteButton = (Button) parent.findViewById(R.id.button_paste);
        tweenTypeSpinner = (Spinner) parent.findViewById(R.id.spinner_tween_type);
        tweenFunctionSpinner = (Spinner) parent.findViewById(R.id.spinner_tween_function);

        // Ranges are in bar units, not frame units; the setters convert. For example, a position
        // bar at 4 stores 2 and a skew bar at 5 stores 1. pivotX and pivotY are widened later by
        // updatePivotRanges.
        pivotX.setRangeValues(-10f, 10f);
        pivotY.setRangeValues(-10f, 10f);
        positionX.setRangeValues(-10f, 10f);
        positionY.setRangeValues(-10f, 10f);
        scale.setRangeValues(0f, 10f);
        scaleX.setRangeValues(0f, 10f);
        scaleY.setRangeValues(0f, 10f);
        skewX.setRangeValues(-10f, 10f);
        skewY.setRangeValues(-10f, 10f);
        // Rotation is in whole degrees with a step of 5. applyTypedValue and refresh set the step
        // to 0 to place an arbitrary angle, and a drag sets it back to 5.
        rotation.setRangeValues(-360, 360);
        shadowStrength.setRangeValues(0, 8);
        shadowSize.setRangeValues(0, 8);
        // Delay thumbs count in thirtieths of the interval; setDelayRange divides by 30, so a
        // thumb at 15 stores 0.5.
        delay.setRangeValues(0, 30);
        rotation.setStepValue(5);

        ringLayout = (RelativeLayout) parent.findViewById(R.id.include_ring);

        // onValuesChanged marks the start of an edit. onSettingsChanged takes over only blur,
        // spread and elevation from the sub-editor's frame, so any other field it changed does not
        // reach currentShape.
        ringEditor = new ShapeSettingsPanel(context, ringLayout);
        ringEditor.setListener(new ShapeSettingsPanel.OnSettingsChangedListener() {
            @Override
            public void onValuesChanged() {
                if (listener != null) {
                    listener.onTouchStart();
                }
            }

            @Override
            public void onSettingsChanged(SpriteFrame shape) {
                if (listener != null) {
                    // Fields are copied onto currentShape rather than replacing it, so the
                    // instance that later setters and the listener see stays the same.
                    currentShape.blur = shape.blur;
                    currentShape.spread = shape.spread;
                    currentShape.elevation = shape.elevation;
                    listener.onShapeChanged(currentShape);
                }
            }
        });

        starLayout = (RelativeLayout) parent.findViewById(R.id.include_star);

        // Same pattern as the ring editor: blur, spread and elevation are carried over and
        // onShapeChanged reports currentShape.
        starEditor = new RadiusAngleView(context, starLayout);
        starEditor.setListener(new RadiusAngleView.RadiusAngleListener() {
            @Override
            public void onValuesChanged() {
                if (listener != null) {
                    listener.onTouchStart();
                }
            }


            @Override
            public void onSettingsChanged(SpriteFrame shape) {
                if (listener != null) {
                    currentShape.blur = shape.blur;
                    currentShape.spread = shape.spread;
                    currentShape.elevation = shape.elevation;
                    listener.onShapeChanged(currentShape);
                }
            }
        });

        waveLayout = (RelativeLayout) parent.findViewById(R.id.include_wave);

        // The wave editor passes back only blur; spread and elevation on currentShape are left as
        // they were.
        waveEditor = new AngleView(context, waveLayout);
        waveEditor.setListener(new AngleView.AngleListener() {
            @Override
            public void onValuesChanged() {
                if (listener != null) {
                    listener.onTouchStart();
                }
            }


            @Override
            public void onSettingsChanged(SpriteFrame shape) {
                if (listener != null) {
                    currentShape.blur = shape.blur;
                    listener.onShapeChanged(currentShape);
                }
            }
        });


        // Returning false lets the spinner handle the touch normally and open its list; the touch
        // only marks the next selection as made by the user.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                userTouched = true;
                return false;
            }
        };

        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // onTouchStart is sent once per user pick, and the flag is cleared so the
                // follow-up selection from setTweenType's setSelection does not send it again.
                if (listener != null && userTouched) {
                    listener.onTouchStart();
                    userTouched = false;
                }
                // One listener serves both spinners, so the source view decides which interval
                // field is written.
                if (adapterView == tweenTypeSpinner) {
                    // The spinner position is mapped through the Easings tables, so i must lie
                    // inside TWEEN_TYPES or TWEEN_FUNCTIONS. refresh maps back with findTypeIndex and
                    // findFunctionIndex.
                    setTweenType(Easings.TWEEN_TYPES[i]);
                } else if (adapterView == tweenFunctionSpinner) {
                    setTweenFunction(Easings.TWEEN_FUNCTIONS[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        // One listener is shared by all thirteen bars wired in bindListeners; the bar passed in is
        // compared by identity to pick the setter.
        rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {
                // A drag start is the point where onTouchStart is sent for seek bars, once per
                // drag rather than once per value change.
                Logger.log("onStartDrag");
                if (listener != null) {
                    listener.onTouchStart();
                }
            }

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                bar.setMaxExact(false);
                if (bar == positionX) {
                    // For every bar except delay, only the selected max value counts; the min
                    // thumb is ignored.
                    setPositionX(bar.getSelectedMaxValue().floatValue());
                } else if (bar == positionY) {
                    setPositionY(bar.getSelectedMaxValue().floatValue());
                } else if (bar == scale) {
                    setScaleBoth(bar.getSelectedMaxValue().floatValue());
                } else if (bar == scaleX) {
                    setScaleX(bar.getSelectedMaxValue().floatValue(), false);
                } else if (bar == scaleY) {
                    setScaleY(bar.getSelectedMaxValue().floatValue(), false);
                } else if (bar == pivotX) {
                    setPivotX(bar.getSelectedMaxValue().floatValue());
                } else if (bar == pivotY) {
                    setPivotY(bar.getSelectedMaxValue().floatValue());
                } else if (bar == skewX) {
                    setSkewX(bar.getSelectedMaxValue().floatValue());
                } else if (bar == skewY) {
                    setSkewY(bar.getSelectedMaxValue().floatValue());
                } else if (bar == rotation) {
                    // Puts back the 5-degree step that applyTypedValue and refresh set to 0,
                    // before the dragged value is applied.
                    rotation.setStepValue(5);
                    setRotation(bar.getSelectedMaxValue().intValue());
                } else if (bar == shadowStrength) {
                    setShadowStrength(bar.getSelectedMaxValue().intValue());
                } else if (bar == shadowSize) {
                    setShadowSize(bar.getSelectedMaxValue().intValue());
                } else if (bar == delay) {
                    // Delay is the one range bar that uses both thumbs, giving the interval its
                    // start and end.
                    setDelayRange(bar.getSelectedMinValue().intValue(), bar.getSelectedMaxValue().intValue());
                }
            }
        };

        bindListeners(rangeChangeListener, itemSelectedListener, touchListener);

        // A plain copy keeps the copyFull result and the current type code, shows the paste button
        // and reports both to the listener; unlike the dialog path, it leaves the flags on
        // currentShape untouched.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copiedShape = currentShape.copyFull();
                copiedShapeType = shapeType;
                pasteButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onCopy(copiedShape, copiedShapeType);
                }
            }
        });

        copySelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the live currentShape and type, so what it changes before accept
                // applies to the working frame.
                copyDialog.showCopyDialog(context, currentShape, shapeType);
            }
        });

        copyDialog.setListener(new CopyDialog.CopyListener() {
            @Override
            public void onAccept() {
                // copyFull runs before clearFlags, so the copy is taken while the flags the dialog
                // set are still in place, and only currentShape loses them afterwards.
                copiedShape = currentShape.copyFull();
                currentShape.clearFlags();
                copiedShapeType = shapeType;
                pasteButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onCopy(copiedShape, copiedShapeType);
                }
            }
        });

        // Paste does nothing while copiedShape is null; clearCopy also hides the button in that
        // state.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (copiedShape != null) {
                    if (listener != null) {
                        listener.onTouchStart();
                    }
                    Logger.log("copiedShapeType", copiedShapeType, shapeType);
                    // When the type codes match, only flagged changes are applied; across
                    // different types, applyChanges is used instead.
                    if (copiedShapeType == shapeType) {
                        copiedShape.applyFlaggedChanges(currentShape);
                    } else {
                        copiedShape.applyChanges(currentShape);
                    }
                    if (listener != null) {
                        listener.onShapeChanged(currentShape);
                    }
                    // Paste changes currentShape outside the controls, so refresh brings every bar
                    // and spinner back in line with it.
                    refresh();
                }
            }
        });

        // On accept, the button text color is rebuilt from the tint components. Each is scaled
        // from 0..1 to 0..255 and truncated by the int cast, so 0.5 gives 127. Alpha is fixed at
        // 255.
        colorPicker.setListener(new ColorPickerDialog.ColorListener() {
            @Override
            public void onAccept() {
                if (listener != null) {
                    listener.onTouchStart();
                }
                int r = (int) (currentShape.tint.r * 255);
                int g = (int) (currentShape.tint.g * 255);
                int b = (int) (currentShape.tint.b * 255);
                colorButton.setTextColor(Color.argb(255, r, g, b));
                // The label is the first six characters of the tint's toString, upper-cased;
                // refresh builds the same label.
                colorButton.setText(currentShape.tint.toString().substring(0, 6).toUpperCase());
                if (listener != null) {
                    listener.onShapeChanged(currentShape);
                }
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.showColorDialog(context, currentShape);
            }
        });

        // Shared by the thirteen value buttons; showValueDialog and its helpers branch on the
        // clicked view to pick the title, range text, input type and target bar.
        final View.OnClickListener buttonEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showValueDialog(context, view);
            }
        };

        // Each plus button moves its bar by 0.1, or by 5 for rotation, then passes the setter the
        // value read back from the bar, not the computed sum. That way the shape gets whatever the
        // bar accepted. For example, position X 1.0 goes to 1.1 and stores position.x 0.55.
        View.OnClickListener increaseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTouchStart();
                }
                if (view == buttonPositionXPlus) {
                    positionX.setSelectedMaxValue(positionX.getSelectedMaxValue() + 0.1f);
                    setPositionX(positionX.getSelectedMaxValue());
                } else if (view == buttonPositionYPlus) {
                    positionY.setSelectedMaxValue(positionY.getSelectedMaxValue() + 0.1f);
                    setPositionY(positionY.getSelectedMaxValue());
                } else if (view == buttonScalePlus) {
                    // Stepping the combined scale goes through setScaleBoth, which also moves the
                    // X and Y bars to the same value.
                    scale.setSelectedMaxValue(scale.getSelectedMaxValue() + 0.1f);
                    setScaleBoth(scale.getSelectedMaxValue());
                } else if (view == buttonScaleXPlus) {
                    scaleX.setSelectedMaxValue(scaleX.getSelectedMaxValue() + 0.1f);
                    setScaleX(scaleX.getSelectedMaxValue(), false);
                } else if (view == buttonScaleYPlus) {
                    scaleY.setSelectedMaxValue(scaleY.getSelectedMaxValue() + 0.1f);
                    setScaleY(scaleY.getSelectedMaxValue(), false);
                } else if (view == buttonPivotXPlus) {
                    pivotX.setSelectedMaxValue(pivotX.getSelectedMaxValue() + 0.1f);
                    setPivotX(pivotX.getSelectedMaxValue());
                } else if (view == buttonPivotYPlus) {
                    pivotY.setSelectedMaxValue(pivotY.getSelectedMaxValue() + 0.1f);
                    setPivotY(pivotY.getSelectedMaxValue());
                } else if (view == buttonSkewXPlus) {
                    skewX.setSelectedMaxValue(skewX.getSelectedMaxValue() + 0.1f);
                    setSkewX(skewX.getSelectedMaxValue());
                } else if (view == buttonSkewYPlus) {
                    skewY.setSelectedMaxValue(skewY.getSelectedMaxValue() + 0.1f);
                    setSkewY(skewY.getSelectedMaxValue());
                } else if (view == buttonRotationPlus) {
                    rotation.setSelectedMaxValue(rotation.getSelectedMaxValue() + 5);
                    setRotation(rotation.getSelectedMaxValue());
                }
            }
        };

        // Toggling the mask resets softness and may hide the shadow rows; it is reported through
        // onMaskChanged rather than onShapeChanged.
        maskCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMaskEnabled(maskCheck.isChecked());
            }
        });

        // Mirror of increaseListener with the same steps subtracted. Shadow and delay have no plus
        // or minus buttons.
        View.OnClickListener decreaseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTouchStart();
                }
                if (view == buttonPositionXMinus) {
                    positionX.setSelectedMaxValue(positionX.getSelectedMaxValue() - 0.1f);
                    setPositionX(positionX.getSelectedMaxValue());
                } else if (view == buttonPositionYMinus) {
                    positionY.setSelectedMaxValue(positionY.getSelectedMaxValue() - 0.1f);
                    setPositionY(positionY.getSelectedMaxValue());
                } else if (view == buttonScaleMinus) {
                    scale.setSelectedMaxValue(scale.getSelectedMaxValue() - 0.1f);
                    setScaleBoth(scale.getSelectedMaxValue());
                } else if (view == buttonScaleYMinus) {
                    scaleY.setSelectedMaxValue(scaleY.getSelectedMaxValue() - 0.1f);
                    setScaleY(scaleY.getSelectedMaxValue(), false);
                } else if (view == buttonScaleXMinus) {
                    scaleX.setSelectedMaxValue(scaleX.getSelectedMaxValue() - 0.1f);
                    setScaleX(scaleX.getSelectedMaxValue(), false);
                } else if (view == buttonPivotXMinus) {
                    pivotX.setSelectedMaxValue(pivotX.getSelectedMaxValue() - 0.1f);
                    setPivotX(pivotX.getSelectedMaxValue());
                } else if (view == buttonPivotYMinus) {
                    pivotY.setSelectedMaxValue(pivotY.getSelectedMaxValue() - 0.1f);
                    setPivotY(pivotY.getSelectedMaxValue());
                } else if (view == buttonSkewYMinus) {
                    skewY.setSelectedMaxValue(skewY.getSelectedMaxValue() - 0.1f);
                    setSkewY(skewY.getSelectedMaxValue());
                } else if (view == buttonSkewXMinus) {
                    skewX.setSelectedMaxValue(skewX.getSelectedMaxValue() - 0.1f);
                    setSkewX(skewX.getSelectedMaxValue());
                } else if (view == buttonRotationMinus) {
                    rotation.setSelectedMaxValue(rotation.getSelectedMaxValue() - 5);
                    setRotation(rotation.getSelectedMaxValue());
                }
            }
        };

        // Plus and minus buttons are only local variables; the two listeners tell them apart by
        // comparing the clicked view against these references.
        buttonPositionXPlus.setOnClickListener(increaseListener);
        buttonPositionXMinus.setOnClickListener(decreaseListener);
        buttonPositionYPlus.setOnClickListener(increaseListener);
        buttonPositionYMinus.setOnClickListener(decreaseListener);

        buttonPivotXPlus.setOnClickListener(increaseListener);
        buttonPivotXMinus.setOnClickListener(decreaseListener);
        buttonPivotYPlus.setOnClickListener(increaseListener);
        buttonPivotYMinus.setOnClickListener(decreaseListener);

        buttonScalePlus.setOnClickListener(increaseListener);
        buttonScaleMinus.setOnClickListener(decreaseListener);
        buttonScaleXPlus.setOnClickListener(increaseListener);
        buttonScaleXMinus.setOnClickListener(decreaseListener);
        buttonScaleYPlus.setOnClickListener(increaseListener);
        buttonScaleYMinus.setOnClickListener(decreaseListener);

        buttonSkewXPlus.setOnClickListener(increaseListener);
        buttonSkewXMinus.setOnClickListener(decreaseListener);
        buttonSkewYPlus.setOnClickListener(increaseListener);
        buttonSkewYMinus.setOnClickListener(decreaseListener);

        buttonRotationPlus.setOnClickListener(increaseListener);
        buttonRotationMinus.setOnClickListener(decreaseListener);

        // Tapping a value's label button opens a typed-input dialog; the delay button gets a
        // two-field variant.
        buttonPivotX.setOnClickListener(buttonEditListener);
        buttonPivotY.setOnClickListener(buttonEditListener);
        buttonPositionX.setOnClickListener(buttonEditListener);
        buttonPositionY.setOnClickListener(buttonEditListener);
        buttonScale.setOnClickListener(buttonEditListener);
        buttonScaleX.setOnClickListener(buttonEditListener);
        buttonScaleY.setOnClickListener(buttonEditListener);
        buttonSkewX.setOnClickListener(buttonEditListener);
        buttonSkewY.setOnClickListener(buttonEditListener);
        buttonRotation.setOnClickListener(buttonEditListener);
        buttonShadowStrength.setOnClickListener(buttonEditListener);
        buttonShadowSize.setOnClickListener(buttonEditListener);
        buttonDelay.setOnClickListener(buttonEditListener);

        // Chip type strings double as the keys matched in onButtonClick and indexOfChip, so a
        // rename has to be made in all three places.
        chips = new ArrayList<ButtonItem>();
        chips.add(new ButtonItem("remove"));
        chips.add(new ButtonItem("clear_animation"));
        chips.add(new ButtonItem("duplicate"));
        chips.add(new ButtonItem("group"));
        chips.add(new ButtonItem("edit_shape"));

        RecyclerView rv = (RecyclerView) parent.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal layout stacked from the end, so the chips line up against the trailing edge.
        linearLayoutManager.setStackFromEnd(true);
        chipAdapter = new ButtonAdapter(chips);
        rv.setAdapter(chipAdapter);
        rv.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyItemChanged from the visibility toggles in
        // updateFromElement redraws a chip without a change animation.
        rv.setItemAnimator(null);

        chipAdapter.setListener(new ButtonAdapter.ButtonListener() {

            @Override
            public void onButtonClick(String type) {
                if (listener != null) {
                    if (type.equals("remove")) {
                        listener.onRemove();
                    } else if (type.equals("clear_animation")) {
                        listener.onClearAnimation();
                    } else if (type.equals("duplicate")) {
                        listener.onDuplicate();
                    } else if (type.equals("group")) {
                        listener.onGroup();
                    } else if (type.equals("edit_shape")) {
                        listener.onEditShape();
                    }
                }
            }
        });

    }

    /**
     * show and hide change only the scroll container and the top divider; the control values and
     * currentShape stay as they are.
     */
    public void show() {
        scrollView.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);
    }

    public void hide() {
        scrollView.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the paste button's space in the layout while there is
     * nothing to paste.
     */
    public void clearCopy() {
        copiedShape = null;
        pasteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns an empty title for any view not listed here.
     */
    private String getDialogTitle(View view) {
        String title = "";

        if (view == buttonPositionX) {
            title = context.getString(R.string.dialog_x);
        } else if (view == buttonPositionY) {
            title = context.getString(R.string.dialog_y);
        } else if (view == buttonPivotX) {
            title = context.getString(R.string.dialog_pivot_x);
        } else if (view == buttonPivotY) {
            title = context.getString(R.string.dialog_pivot_y);
        } else if (view == buttonScale) {
            title = context.getString(R.string.dialog_scale);
        } else if (view == buttonScaleX) {
            title = context.getString(R.string.dialog_scale_x);
        } else if (view == buttonScaleY) {
            title = context.getString(R.string.dialog_scale_y);
        } else if (view == buttonSkewX) {
            title = context.getString(R.string.dialog_skew_x);
        } else if (view == buttonSkewY) {
            title = context.getString(R.string.dialog_skew_y);
        } else if (view == buttonRotation) {
            title = context.getString(R.string.dialog_rotation);
        } else if (view == buttonShadowStrength) {
            title = context.getString(R.string.dialog_shadow_strength);
        } else if (view == buttonShadowSize) {
            title = context.getString(R.string.dialog_shadow_size);
        } else if (view == buttonDelay) {
            title = context.getString(R.string.dialog_delay);
        }

        return title;
    }

    /**
     * Pivot buttons reuse the x and y range strings of the position buttons. An unmatched view
     * gives an empty string, which leaves the dialog message as the prompt alone.
     */
    private String getDialogRange(View view) {
        String title = "";

        if (view == buttonPositionX) {
            title = context.getString(R.string.range_x);
        } else if (view == buttonPositionY) {
            title = context.getString(R.string.range_y);
        } else if (view == buttonPivotX) {
            title = context.getString(R.string.range_x);
        } else if (view == buttonPivotY) {
            title = context.getString(R.string.range_y);
        } else if (view == buttonScale) {
            title = context.getString(R.string.range_scale);
        } else if (view == buttonScaleX) {
            title = context.getString(R.string.range_scale_x);
        } else if (view == buttonScaleY) {
            title = context.getString(R.string.range_scale_y);
        } else if (view == buttonSkewX) {
            title = context.getString(R.string.range_skew_x);
        } else if (view == buttonSkewY) {
            title = context.getString(R.string.range_skew_y);
        } else if (view == buttonRotation) {
            title = context.getString(R.string.range_rotation);
        } else if (view == buttonShadowStrength) {
            title = context.getString(R.string.range_shadow_strength);
        } else if (view == buttonShadowSize) {
            title = context.getString(R.string.range_shadow_size);
        } else if (view == buttonDelay) {
            title = context.getString(R.string.range_delay);
        }

        return title;
    }

    /**
     * Each field is parsed on its own, and a field that fails to parse keeps the bar's current
     * thumb. For example, "5" and "" set min to 5 and leave max alone. The max is set before the
     * min, and the shape gets the values read back from the bar, not the parsed numbers.
     */
    private void setDelayRangeText(String delay1, String delay2) {
        if (listener != null) {
            listener.onTouchStart();
        }
        int minDelay = delay.getSelectedMinValue();
        int maxDelay = delay.getSelectedMaxValue();

        try {
            minDelay = Integer.parseInt(delay1, 10);
        } catch (NumberFormatException e) {
            Logger.log(e);
        }
        try {
            maxDelay = Integer.parseInt(delay2, 10);
        } catch (NumberFormatException e) {
            Logger.log(e);
        }

        delay.setSelectedMaxValue(maxDelay);
        delay.setSelectedMinValue(minDelay);
        setDelayRange(delay.getSelectedMinValue(), delay.getSelectedMaxValue());
    }

    /**
     * onTouchStart is sent before parsing, so a value that fails to parse is only logged and
     * leaves both the bars and the shape as they were.
     */
    private void applyTypedValue(final View view, final String value) {
        try {
            if (listener != null) {
                listener.onTouchStart();
            }
            if (view == buttonPositionX) {
                Float f = Float.parseFloat(value);
                positionX.setSelectedExactMaxValue(f);
                setPositionX(positionX.getSelectedExactMaxValue());
            } else if (view == buttonPositionY) {
                Float f = Float.parseFloat(value);
                positionY.setSelectedExactMaxValue(f);
                setPositionY(positionY.getSelectedExactMaxValue());
            } else if (view == buttonScale) {
                // A typed uniform scale sets both axis bars exactly. The two setters with exact
                // true then set the combined bar to the larger value and refresh the pivot ranges.
                Float f = Float.parseFloat(value);
                scaleX.setSelectedExactMaxValue(f);
                scaleY.setSelectedExactMaxValue(f);
                setScaleX(scaleX.getSelectedExactMaxValue(), true);
                setScaleY(scaleX.getSelectedExactMaxValue(), true);
            } else if (view == buttonScaleX) {
                Float f = Float.parseFloat(value);
                scaleX.setSelectedExactMaxValue(f);
                setScaleX(scaleX.getSelectedExactMaxValue(), true);
            } else if (view == buttonScaleY) {
                Float f = Float.parseFloat(value);
                scaleY.setSelectedExactMaxValue(f);
                setScaleY(scaleY.getSelectedExactMaxValue(), true);
            } else if (view == buttonPivotX) {
                Float f = Float.parseFloat(value);
                pivotX.setSelectedExactMaxValue(f);
                setPivotX(pivotX.getSelectedExactMaxValue());
            } else if (view == buttonPivotY) {
                Float f = Float.parseFloat(value);
                pivotY.setSelectedExactMaxValue(f);
                setPivotY(pivotY.getSelectedExactMaxValue());
            } else if (view == buttonSkewX) {
                Float f = Float.parseFloat(value);
                skewX.setSelectedExactMaxValue(f);
                setSkewX(skewX.getSelectedExactMaxValue());
            } else if (view == buttonSkewY) {
                Float f = Float.parseFloat(value);
                skewY.setSelectedExactMaxValue(f);
                setSkewY(skewY.getSelectedExactMaxValue());
            } else if (view == buttonRotation) {
                Integer f = Integer.parseInt(value);
                // Step 0 lets a typed angle such as 37 be placed exactly instead of being tied to
                // multiples of 5; a later drag sets the step back to 5.
                rotation.setStepValue(0);
                rotation.setSelectedMaxValue(f);
                setRotation(rotation.getSelectedMaxValue());
            } else if (view == buttonShadowStrength) {
                Integer f = Integer.parseInt(value);
                shadowStrength.setSelectedMaxValue(f);
                setShadowStrength(shadowStrength.getSelectedMaxValue());
            } else if (view == buttonShadowSize) {
                Integer f = Integer.parseInt(value);
                shadowSize.setSelectedMaxValue(f);
                setShadowSize(shadowSize.getSelectedMaxValue());
            }
        } catch (NumberFormatException e) {
            Logger.log(e);
        }

    }

    /**
     * Builds a one-field dialog for every value except delay, which inflates a layout with two
     * fields for start and end. OK passes the raw text on; Cancel only dismisses the dialog.
     */
    private void showValueDialog(final Context context, final View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getDialogTitle(view));

        final EditText input;
        if (view != buttonDelay) {
            dialog.setMessage(context.getString(R.string.enter_value) + getDialogRange(view));
            input = new EditText(context);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            // Scale accepts unsigned decimals; skew, position and pivot accept signed decimals.
            // Rotation and the shadow values fall through to signed integers, which suits
            // Integer.parseInt in applyTypedValue.
            if (view == buttonScaleX || view == buttonScaleY || view == buttonScale) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (view == buttonSkewX || view == buttonSkewY || view == buttonPositionX || view == buttonPositionY || view == buttonPivotX || view == buttonPivotY) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            dialog.setView(input);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getEditableText().toString();
                    applyTypedValue(view, value);
                }
            });
        } else {
            // Delay gets two signed integer fields read by setDelayRangeText, which keeps the
            // current thumb for any field that is empty or fails to parse.
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptView = layoutInflater.inflate(R.layout.dialog_delay, null);
            dialog.setMessage(context.getString(R.string.enter_values) + getDialogRange(view));
            final EditText input1 = (EditText) promptView.findViewById(R.id.input1);
            input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            final EditText input2 = (EditText) promptView.findViewById(R.id.input2);
            input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            dialog.setView(promptView);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String delay1 = input1.getEditableText().toString();
                    String delay2 = input2.getEditableText().toString();
                    setDelayRangeText(delay1, delay2);
                }
            });
        }

        dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = dialog.create();
        // Asks the window to show the soft keyboard together with the dialog, in addition to the
        // showSoftInput request on the field.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The dialog buttons exist only once the dialog is shown, so their accent color is applied
        // in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // Context.getColor is available from API 23; older releases use the Resources
                // lookup instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.accent));
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.accent));
                } else {
                    alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.accent));
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.accent));
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Called with null listeners to detach the bars and spinners while refresh writes values, then
     * called again with the real ones; the touch listener is always kept.
     */
    private void bindListeners(RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener, AdapterView.OnItemSelectedListener itemSelectedListener, View.OnTouchListener touchListener) {
        positionX.setOnRangeSeekBarChangeListener(rangeChangeListener);
        positionY.setOnRangeSeekBarChangeListener(rangeChangeListener);
        pivotX.setOnRangeSeekBarChangeListener(rangeChangeListener);
        pivotY.setOnRangeSeekBarChangeListener(rangeChangeListener);
        scale.setOnRangeSeekBarChangeListener(rangeChangeListener);
        scaleX.setOnRangeSeekBarChangeListener(rangeChangeListener);
        scaleY.setOnRangeSeekBarChangeListener(rangeChangeListener);
        skewX.setOnRangeSeekBarChangeListener(rangeChangeListener);
        skewY.setOnRangeSeekBarChangeListener(rangeChangeListener);
        rotation.setOnRangeSeekBarChangeListener(rangeChangeListener);
        shadowStrength.setOnRangeSeekBarChangeListener(rangeChangeListener);
        shadowSize.setOnRangeSeekBarChangeListener(rangeChangeListener);
        delay.setOnRangeSeekBarChangeListener(rangeChangeListener);

        tweenTypeSpinner.setOnItemSelectedListener(itemSelectedListener);
        tweenFunctionSpinner.setOnItemSelectedListener(itemSelectedListener);
        tweenTypeSpinner.setOnTouchListener(touchListener);
        tweenFunctionSpinner.setOnTouchListener(touchListener);
    }

    /**
     * Bar value is halved into offset.x, so a bar at 4 stores 2; updatePivotRanges multiplies by 2
     * to show it again.
     */
    private void setPivotX(float value) {
        currentShape.offset.x = value / 2.0f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    /**
     * Y is halved and negated, so a bar at 4 stores offset.y -2; the bar's positive direction is
     * opposite to the frame's y axis.
     */
    private void setPivotY(float value) {
        currentShape.offset.y = -value / 2.0f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setMaskEnabled(boolean enabled) {
        // Softness is reset to 0 on every toggle, whether the mask is turned on or off.
        currentShape.softness = 0.0f;
        // Shadow rows show only when the mask is off and the type code is below 100 and not 10,
        // 12, 13 or 14. This is stricter than refresh, which does not rule out 10, 12 and 13 in
        // its own check.
        setShadowRowsVisible(!enabled && shapeType < 100 && shapeType != 10 && shapeType != 12 && shapeType != 13 && shapeType != 14);
        if (listener != null) {
            listener.onMaskChanged(enabled);
        }
    }

    private void setPositionX(float value) {
        // Same halving as the pivot: a bar at 3 stores position.x 1.5, and refresh shows it again
        // as 3.
        currentShape.position.x = value / 2.0f;
        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setPositionY(float value) {
        // Negated like pivot Y, so a bar at 3 stores position.y -1.5.
        currentShape.position.y = -value / 2.0f;
        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    /**
     * The axis bars' listener is removed while they are moved to the new value, so those moves
     * cannot re-enter setScaleX or setScaleY and change the combined bar back.
     */
    private void setScaleBoth(float value) {
        scaleX.setOnRangeSeekBarChangeListener(null);
        scaleY.setOnRangeSeekBarChangeListener(null);
        // scaling refers to the same vector as currentShape.scaleXY, so both assignments write
        // into one object, setting x and y to the value.
        Vector2 scaling = currentShape.scaleXY;
        currentShape.scaleXY.y = value;
        scaling.x = value;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
        scaleX.setSelectedMaxValue(value);
        scaleY.setSelectedMaxValue(value);
        scaleX.setOnRangeSeekBarChangeListener(rangeChangeListener);
        scaleY.setOnRangeSeekBarChangeListener(rangeChangeListener);
        // Pivot ranges depend on scale, so they are recomputed after every scale change.
        updatePivotRanges();
    }

    /**
     * Sets only the X axis. The combined bar's listener is removed while it is set to the larger
     * axis; for example, X 0.4 and Y 0.7 show 0.7. exact picks the exact getters and setters used
     * for typed input.
     */
    private void setScaleX(float value, boolean exact) {
        scale.setOnRangeSeekBarChangeListener(null);
        currentShape.scaleXY.x = value;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }

        if (exact) {
            scale.setSelectedExactMaxValue(scaleY.getSelectedExactMaxValue() > scaleX.getSelectedExactMaxValue() ? scaleY.getSelectedExactMaxValue() : scaleX.getSelectedExactMaxValue());
        } else {
            scale.setSelectedMaxValue(scaleY.getSelectedMaxValue() > scaleX.getSelectedMaxValue() ? scaleY.getSelectedMaxValue() : scaleX.getSelectedMaxValue());
        }
        scale.setOnRangeSeekBarChangeListener(rangeChangeListener);
        updatePivotRanges();
    }

    /**
     * Y counterpart of setScaleX, with the same detach, larger-axis rule and pivot update.
     */
    private void setScaleY(float value, boolean exact) {
        scale.setOnRangeSeekBarChangeListener(null);
        currentShape.scaleXY.y = value;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }

        if (exact) {
            scale.setSelectedExactMaxValue(scaleY.getSelectedExactMaxValue() > scaleX.getSelectedExactMaxValue() ? scaleY.getSelectedExactMaxValue() : scaleX.getSelectedExactMaxValue());
        } else {
            scale.setSelectedMaxValue(scaleY.getSelectedMaxValue() > scaleX.getSelectedMaxValue() ? scaleY.getSelectedMaxValue() : scaleX.getSelectedMaxValue());
        }
        scale.setOnRangeSeekBarChangeListener(rangeChangeListener);
        updatePivotRanges();
    }

    /**
     * Pivot bars are rescaled to the current shape scale. Each scale axis is clamped to 0.1..1 and
     * the bar bound is 10 divided by it. Scale 0.5 gives ±20, scale 0.05 clamps to
     * 0.1 and gives ±100, and any scale above 1 gives ±10. This runs after every scale change and
     * whenever refresh loads a shape.
     */
    private void updatePivotRanges() {
        float scaleXValue = Math.max(0.1f, Math.min(1f, currentShape.scaleXY.x));
        float scaleYValue = Math.max(0.1f, Math.min(1f, currentShape.scaleXY.y));

        pivotX.setRangeValues(-10f / scaleXValue, 10f / scaleXValue);
        pivotY.setRangeValues(-10f / scaleYValue, 10f / scaleYValue);

        // With a symmetric span the factor (max - min) / max is 2, so the bar shows offset.x * 2
        // whatever the span. For example 0.3 shows as 0.6. This inverts the halving in setPivotX.
        float pivotXValue = currentShape.offset.x * (pivotX.getAbsoluteMaxValue() - pivotX.getAbsoluteMinValue()) / pivotX.getAbsoluteMaxValue();
        pivotX.setSelectedExactMaxValue(pivotXValue);
        float pivotYValue = -currentShape.offset.y * (pivotY.getAbsoluteMaxValue() - pivotY.getAbsoluteMinValue()) / pivotY.getAbsoluteMaxValue();
        pivotY.setSelectedExactMaxValue(pivotYValue);
    }

    private void setSkewX(float value) {
        // Bar value is divided by 5, so the bar's range of -10..10 maps to skew -2..2; refresh
        // multiplies by 5.
        currentShape.skew.x = value / 5.0f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setSkewY(float value) {
        currentShape.skew.y = value / 5.0f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    /**
     * Rotation is stored as the bar's whole-degree value without conversion.
     */
    private void setRotation(int value) {
        currentShape.rotation = value;
        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setShadowStrength(int value) {
        // Bar 0..8 maps to softness 0.0..0.8; for example, 3 stores 0.3.
        currentShape.softness = value / 10.0f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setShadowSize(int value) {
        // Inverted scale: 0 stores opacity 1.0 and 8 stores 0.2. refresh reverses it with 10 -
        // opacity * 10.
        currentShape.opacity = (10 - value) / 10.0f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setDelayRange(int value1, int value2) {
        // Both thumbs are divided by 30, so thumbs at 6 and 24 store delayStart 0.2 and delayEnd
        // 0.8.
        currentShape.getInterval().delayStart = value1 / 30f;
        currentShape.getInterval().delayEnd = value2 / 30f;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    private void setTweenType(int value) {
        currentShape.getInterval().tweenType = value;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }

        // Tween type 0 forces tween function 0 and disables its spinner. The listener is removed
        // around setSelection so the forced pick does not call setTweenFunction again.
        if (value == 0) {
            currentShape.getInterval().tweenFunction = 0;

            tweenFunctionSpinner.setOnItemSelectedListener(null);
            tweenFunctionSpinner.setSelection(Easings.findFunctionIndex(0));
            tweenFunctionSpinner.setEnabled(false);
            tweenFunctionSpinner.setOnItemSelectedListener(itemSelectedListener);
        } else {
            tweenFunctionSpinner.setEnabled(true);
        }
    }

    private void setTweenFunction(int value) {
        currentShape.getInterval().tweenFunction = value;

        if (listener != null) {
            listener.onShapeChanged(currentShape);
        }
    }

    /**
     * Shows or hides both shadow rows together with their two dividers.
     */
    private void setShadowRowsVisible(boolean value) {
        if (!value) {
            shadowSizeLayout.setVisibility(View.GONE);
            shadowStrengthLayout.setVisibility(View.GONE);

            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            shadowSizeLayout.setVisibility(View.VISIBLE);
            shadowStrengthLayout.setVisibility(View.VISIBLE);

            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * uni true hides the combined scale row and relabels the two axis bars with the width and
     * scale strings; false shows the combined row with the X and Y labels.
     */
    private void setScaleLabels(boolean uni) {
        if (!uni) {
            scaleLayout.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            scaleXLabel.setText(context.getResources().getString(R.string.scale_x_label));
            scaleYLabel.setText(context.getResources().getString(R.string.scale_y_label));
        } else {
            scaleLayout.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            scaleXLabel.setText(context.getResources().getString(R.string.width_label));
            scaleYLabel.setText(context.getResources().getString(R.string.scale_label));
        }
    }

    /**
     * Returns the first chip whose type matches. If none matches it returns 0, so the first chip,
     * "remove", would be the one changed.
     */
    private int indexOfChip(String tag) {
        int index = 0;
        for (int i = 0; i < chips.size(); i++) {
            if (chips.get(i).type.equals(tag)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void updateFromElement(Shape element) {
        Logger.log("updateSeekBars 1");

        // The edit_shape chip shows only for type code 14, and the group chip is hidden for image
        // layers. Each toggle calls notifyItemChanged on that chip's index.
        if (element.getType() == 14) {
            int index = indexOfChip("edit_shape");
            chips.get(index).visible = true;
            chipAdapter.notifyItemChanged(index);
        } else {
            int index = indexOfChip("edit_shape");
            chips.get(index).visible = false;
            chipAdapter.notifyItemChanged(index);
        }

        // Set before refresh runs, because refresh reads maskCheck to decide whether the shadow
        // rows appear.
        maskCheck.setChecked(element.isMasked());
        // The mask row is hidden while element.linked is set.
        maskLayout.setVisibility(element.linked ? View.GONE : View.VISIBLE);

        if (element.getLayer() == EditorBase.EditorItem.TYPE_IMAGE) {
            int index = indexOfChip("group");
            chips.get(index).visible = false;
            chipAdapter.notifyItemChanged(index);
        } else {
            int index = indexOfChip("group");
            chips.get(index).visible = true;
            chipAdapter.notifyItemChanged(index);
        }

        // shapeType is stored first, and all sub-editors, shadow rows and the uniform-scale labels
        // are reset. refresh then turns back on only what the new type needs.
        shapeType = element.getType();
        setScaleLabels(false);
        waveLayout.setVisibility(View.GONE);
        ringLayout.setVisibility(View.GONE);
        starLayout.setVisibility(View.GONE);
        setShadowRowsVisible(false);

        try {
            // currentShape becomes copy() of the keyframe at the track's current index. If the
            // lookup, cast or refresh throws, the keyframe index is sent to both analytics
            // services and the exception is not passed on.
            currentShape = ((SpriteFrame) element.getFrames().get(element.getTrack().currentIndex)).copy();
            refresh();
        } catch (Exception e) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("keyframe", String.valueOf(element.getTrack().currentIndex));
            FlurryAgent.logEvent("Update seekbars error", params);
            Bundle bundle = new Bundle();
            bundle.putString("keyframe", String.valueOf(element.getTrack().currentIndex));
            Analytics.logEvent(context, "update_seekbars_error", bundle);
        }
    }

    /**
     * updates UI without updating the current shape
     */
    public void refresh() {
        Logger.log("updateSeekBars");
        // Listeners are removed first so that writing each bar and spinner does not call the
        // setters, which would change currentShape and send onShapeChanged for values it already
        // holds.
        bindListeners(null, null, touchListener);

        // Type 13 shows the star editor, 12 the wave editor and 10 the ring editor, each given
        // currentShape. Other types may show shadow rows, and type 11 also switches to the
        // uniform-scale labels.
        if (shapeType == 13) {
            starLayout.setVisibility(View.VISIBLE);
            starEditor.setSettings(currentShape);
            starEditor.refresh();
        } else if (shapeType == 12) {
            waveLayout.setVisibility(View.VISIBLE);
            waveEditor.setSettings(currentShape);
            waveEditor.refresh();
        } else if (shapeType == 10) {
            ringLayout.setVisibility(View.VISIBLE);
            ringEditor.setSettings(currentShape);
            ringEditor.updateSeekBars();
        } else {
            if (shapeType == 11) {
                setScaleLabels(true);
            }
            if (shapeType < 100 && shapeType != 14 && !maskCheck.isChecked()) {
                setShadowRowsVisible(true);
            }
        }

        // Multiplying by 20 / 10, that is 2, undoes the halving in setPositionX: position.x 1.5
        // shows as 3.
        float positionXValue = currentShape.position.x * 20.0f / 10.0f;
        positionX.setSelectedExactMaxValue(positionXValue);
        float positionYValue = -currentShape.position.y * 20.0f / 10.0f;
        positionY.setSelectedExactMaxValue(positionYValue);
        // updatePivotRanges reads scale from currentShape, not from the bars, so running it before
        // the scale bars are set gives the same result.
        updatePivotRanges();

        // The combined bar shows the larger axis, the same rule setScaleX and setScaleY use;
        // scales 0.4 and 0.7 show 0.7.
        float scaleValue = currentShape.scaleXY.x > currentShape.scaleXY.y ? currentShape.scaleXY.x : currentShape.scaleXY.y;
        scale.setSelectedExactMaxValue(scaleValue);
        float scaleXValue = currentShape.scaleXY.x;
        scaleX.setSelectedExactMaxValue(scaleXValue);
        float scaleYValue = currentShape.scaleXY.y;
        scaleY.setSelectedExactMaxValue(scaleYValue);

        float skewXValue = currentShape.skew.x * 5.0f;
        skewX.setSelectedExactMaxValue(skewXValue);
        float skewYValue = currentShape.skew.y * 5.0f;
        skewY.setSelectedExactMaxValue(skewYValue);

        float rotationValue = currentShape.rotation;
        rotation.setStepValue(0);
        // Step 0 is set before the rounded angle is placed, so 37.4 shows as 37 rather than being
        // tied to a multiple of 5.
        rotation.setSelectedMaxValue(Math.round(rotationValue));

        // Reverses the shadow setters: softness 0.3 shows 3, and opacity 0.2 shows 10 - 2 = 8.
        float shadowStrengthValue = currentShape.softness * 10f;
        shadowStrength.setSelectedMaxValue(Math.round(shadowStrengthValue));
        float shadowSizeValue = 10f - currentShape.opacity * 10f;
        shadowSize.setSelectedMaxValue(Math.round(shadowSizeValue));

        // Both thumbs are first set to the full 0..30 span, then the stored fractions are applied;
        // delayStart 0.5 and delayEnd 1.0 give thumbs 15 and 30.
        delay.setSelectedMinValue(0);
        delay.setSelectedMaxValue(30);
        delay.setSelectedMinValue(Math.round(currentShape.getInterval().delayStart * 30));
        delay.setSelectedMaxValue(Math.round(currentShape.getInterval().delayEnd * 30));

        // Spinner positions come from the Easings lookups, the reverse of the table indexing in
        // the selection listener.
        tweenTypeSpinner.setSelection(Easings.findTypeIndex(currentShape.getInterval().tweenType));
        tweenFunctionSpinner.setSelection(Easings.findFunctionIndex(currentShape.getInterval().tweenFunction));
        // Same rule as setTweenType: the function spinner is disabled while the tween type is 0.
        if (currentShape.getInterval().tweenType == 0) {
            tweenFunctionSpinner.setEnabled(false);
        } else {
            tweenFunctionSpinner.setEnabled(true);
        }

        int r = (int) (currentShape.tint.r * 255);
        int g = (int) (currentShape.tint.g * 255);
        int b = (int) (currentShape.tint.b * 255);
        colorButton.setTextColor(Color.argb(255, r, g, b));
        colorButton.setText(currentShape.tint.toString().substring(0, 6).toUpperCase());

        // Reattaching the listeners ends refresh; from here on, control changes go to the setters
        // again.
        bindListeners(rangeChangeListener, itemSelectedListener, touchListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onTouchStart comes before an edit and onShapeChanged after it, always with the panel's own
     * currentShape instance. onCopy carries the copied frame and its type code, onMaskChanged the
     * new mask state, and the last five callbacks match the five chips.
     */
    public interface Listener {

        public void onTouchStart();

        public void onShapeChanged(SpriteFrame shape);

        public void onCopy(SpriteFrame shape, int type);

        public void onMaskChanged(boolean masked);

        public void onRemove();

        public void onDuplicate();

        public void onEditShape();

        public void onClearAnimation();

        public void onGroup();
    }
}
