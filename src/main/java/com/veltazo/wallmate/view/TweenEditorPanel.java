/*
 * Edits one animation keyframe through seek bars, plus and minus buttons, numeric input dialogs
 * and two easing spinners, and reports each edit to a TweenEditorListener. bindState loads a copy
 * of the selected frame into currentTween, and every later edit writes one field of that copy and
 * then calls onTweenChanged with it. Most edits are preceded by onBeforeChange, and updateViews
 * pushes currentTween back into the widgets while their change listeners are detached. A clipboard
 * holds either a copied tween or a sprite frame for pasting, and a horizontal button row forwards
 * remove, clear, collapse, expand, duplicate and ungroup actions. bindState, or a paste, has to
 * run before any edit, because the setters and the copy button dereference currentTween.
 */
package com.veltazo.wallmate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.ButtonAdapter;
import com.veltazo.wallmate.curve.Easings;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Timeline;

import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class TweenEditorPanel {

    /**
     * Backs the horizontal action row; its entries live in items and are shown or hidden by
     * flipping their visible flag and notifying this adapter.
     */
    private final ButtonAdapter adapter;
    private TweenEditorListener listener;

    /**
     * Callbacks for the owner of the edited tween; onBeforeChange is sent ahead of a modification,
     * and onTweenChanged carries the panel's working copy after a field has been written.
     */
    public interface TweenEditorListener {
        void onBeforeChange();

        void onTweenChanged(KeyFrame tween);

        void onPasteRequested(SpriteFrame item, int shapeType);

        void onCollapseChanged(boolean collapsed);

        void onDuplicate();

        void onRemove();

        void onClearAnimation();

        void onUngroup();
    }

    /**
     * Sprite frame clipboard set through setClipboard; on paste it takes priority over
     * copiedTween, and copying a tween clears it.
     */
    private SpriteFrame copiedItem;
    private long duration = 100;

    /**
     * currentTween is the working copy that every setter writes to; copiedTween is the tween
     * clipboard filled by the copy button.
     */
    private KeyFrame currentTween, copiedTween;
    private final RangeSeekBar<Integer> delayBar;
    private final RangeSeekBar<Float> positionYBar;
    private final RangeSeekBar<Float> positionXBar;
    private final RangeSeekBar<Float> scaleBar;
    private final RangeSeekBar<Integer> rotationBar;
    private final View.OnTouchListener touchListener;
    private final AdapterView.OnItemSelectedListener spinnerListener;
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeListener;
    private final ScrollView scrollView;
    private final Button pasteButton;
    private final View topDivider;
    private final Spinner tweenTypeSpinner;
    private final Spinner tweenFunctionSpinner;

    private final ImageButton delayButton;
    private final ImageButton positionXButton;
    private final ImageButton positionYButton;
    private final ImageButton scaleButton;
    private final ImageButton rotationButton;
    private final Context context;

    /**
     * The shape type passed to onPasteRequested together with copiedItem.
     */
    private int copiedShapeType;

    /**
     * Action entries in a fixed order; indexOfItem finds them by their type string, which is also
     * the string the adapter passes to onButtonClick.
     */
    private ArrayList<ButtonAdapter.ButtonItem> items;

    /**
     * Looks up every widget by id under root, sets the slider ranges, builds the shared touch,
     * spinner and range listeners, and wires the buttons and action row.
     */
    public TweenEditorPanel(final Context context, LinearLayout root) {
        this.context = context;
        scrollView = (ScrollView) root.findViewById(R.id.sv);
        topDivider = root.findViewById(R.id.top_divider);
        positionXBar = (RangeSeekBar) root.findViewById(R.id.position_x);
        positionYBar = (RangeSeekBar) root.findViewById(R.id.position_y);
        scaleBar = (RangeSeekBar) root.findViewById(R.id.scale);
        rotationBar = (RangeSeekBar) root.findViewById(R.id.rotation);
        delayBar = (RangeSeekBar) root.findViewById(R.id.delay);

        rotationButton = (ImageButton) root.findViewById(R.id.button_rotation);
        positionXButton = (ImageButton) root.findViewById(R.id.button_position_x);
        positionYButton = (ImageButton) root.findViewById(R.id.button_position_y);
        scaleButton = (ImageButton) root.findViewById(R.id.button_scale);
        delayButton = (ImageButton) root.findViewById(R.id.button_delay);

        ImageButton positionXPlus = (ImageButton) root.findViewById(R.id.button_position_x_plus);
        ImageButton positionXMinus = (ImageButton) root.findViewById(R.id.button_position_x_minus);
        ImageButton positionYPlus = (ImageButton) root.findViewById(R.id.button_position_y_plus);
        ImageButton positionYMinus = (ImageButton) root.findViewById(R.id.button_position_y_minus);
        ImageButton rotationPlus = (ImageButton) root.findViewById(R.id.button_rotation_plus);
        ImageButton rotationMinus = (ImageButton) root.findViewById(R.id.button_rotation_minus);
        ImageButton scalePlus = (ImageButton) root.findViewById(R.id.button_scale_plus);
        ImageButton scaleMinus = (ImageButton) root.findViewById(R.id.button_scale_minus);

        Button copyButton = (Button) root.findViewById(R.id.button_copy);
        pasteButton = (Button) root.findViewById(R.id.button_paste);
        tweenTypeSpinner = (Spinner) root.findViewById(R.id.spinner_tween_type);
        tweenFunctionSpinner = (Spinner) root.findViewById(R.id.spinner_tween_function);

        // Position bars span -10 to 10, scale 0 to 10, rotation -360 to 360 degrees and delay 0 to
        // 30; the setters below convert these bar units into tween values.
        positionXBar.setRangeValues(-10f, 10f);
        positionYBar.setRangeValues(-10f, 10f);
        scaleBar.setRangeValues(0f, 10f);
        rotationBar.setRangeValues(-360, 360);
        delayBar.setRangeValues(0, 30);

        // Rotation moves in 5-degree steps while dragged; the dialog path and updateViews set the
        // step to 0 before placing a value.
        rotationBar.setStepValue(5);

        // Marks that the user touched a spinner, so the next selection callback sends
        // onBeforeChange; returning false leaves the touch to the spinner itself.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;
                return false;
            }
        };

        // Shared by both spinners; it tells them apart by comparing parent with each field.
        spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // onBeforeChange is sent only once per touch, and the flag is cleared only when a
                // listener is set; the tween is updated whether or not the user touched.
                if (listener != null && userTouched) {
                    listener.onBeforeChange();
                    userTouched = false;
                }
                Logger.log("onItemSelected");

                // position indexes Easings.TWEEN_TYPES or TWEEN_FUNCTIONS directly, so the spinner
                // entries are expected in the same order as those arrays.
                if (parent == tweenTypeSpinner) {
                    setTweenType(Easings.TWEEN_TYPES[position]);
                } else if (parent == tweenFunctionSpinner) {
                    setTweenFunction(Easings.TWEEN_FUNCTIONS[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        // Shared by all five bars; every bar except delay uses only the upper thumb as its value.
        rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                bar.setMaxExact(false);

                if (bar == positionXBar) {
                    setPositionX(bar.getSelectedMaxValue().floatValue());
                } else if (bar == positionYBar) {
                    setPositionY(bar.getSelectedMaxValue().floatValue());
                } else if (bar == scaleBar) {
                    setScale(bar.getSelectedMaxValue().floatValue());
                } else if (bar == rotationBar) {
                    // Puts back the 5-degree step that applyValueInput and updateViews set to 0.
                    rotationBar.setStepValue(5);
                    setRotation(bar.getSelectedMaxValue().intValue());
                } else if (bar == delayBar) {
                    // Delay is the one two-thumb bar: the lower thumb gives delayStart and the
                    // upper thumb gives delayEnd.
                    setDelay(bar.getSelectedMinValue().intValue(), bar.getSelectedMaxValue().intValue());
                }
            }

            @Override
            public void onStartTrackingTouch() {
                if (listener != null) {
                    listener.onBeforeChange();
                }
            }
        };

        // The same three listeners are detached and reattached by updateViews, which is why they
        // are kept in fields.
        setListeners(rangeListener, spinnerListener, touchListener);

        // Copies the tween and clears any sprite clipboard, so a later paste applies this tween
        // and not an older sprite frame.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copiedTween = currentTween.copyWithVisible();
                copiedItem = null;
                pasteButton.setVisibility(View.VISIBLE);
            }
        });
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A sprite frame on the clipboard is handed to the listener; otherwise a copied
                // tween replaces currentTween. With no listener set, paste does nothing.
                if (copiedItem != null) {
                    if (listener != null) {
                        listener.onPasteRequested(copiedItem, copiedShapeType);
                    }
                } else if (copiedTween != null) {
                    if (listener != null) {
                        listener.onBeforeChange();

                        // A fresh copy is taken on each paste, so currentTween and the clipboard
                        // never share one object and the clipboard can be pasted again.
                        currentTween = copiedTween.copyWithVisible();
                        listener.onTweenChanged(currentTween);
                        updateViews();
                    }
                }
            }
        });

        // Opens a numeric dialog for whichever value button was pressed; getDialogTitle and
        // getRangeText pick the texts for it.
        View.OnClickListener valueDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(context, v);
            }
        };

        // Each press moves the upper thumb by one step and applies the value the bar then reports.
        // Example: scale 1.0 becomes 1.1, and rotation 30 becomes 35.
        View.OnClickListener adjustPlusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBeforeChange();
                }

                // Plus and minus buttons exist only for position X, position Y, scale and
                // rotation; delay has none.
                if (v == positionXPlus) {
                    positionXBar.setSelectedMaxValue(positionXBar.getSelectedMaxValue() + 0.1f);
                    setPositionX(positionXBar.getSelectedMaxValue());
                } else if (v == positionYPlus) {
                    positionYBar.setSelectedMaxValue(positionYBar.getSelectedMaxValue() + 0.1f);
                    setPositionY(positionYBar.getSelectedMaxValue());
                } else if (v == scalePlus) {
                    scaleBar.setSelectedMaxValue(scaleBar.getSelectedMaxValue() + 0.1f);
                    setScale(scaleBar.getSelectedMaxValue());
                } else if (v == rotationPlus) {
                    rotationBar.setSelectedMaxValue(rotationBar.getSelectedMaxValue() + 5);
                    setRotation(rotationBar.getSelectedMaxValue());
                }
            }
        };

        // Mirror of the plus listener: subtracts 0.1 from position or scale and 5 degrees from
        // rotation, then applies the bar's reported value.
        View.OnClickListener adjustMinusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBeforeChange();
                }

                if (v == positionXMinus) {
                    positionXBar.setSelectedMaxValue(positionXBar.getSelectedMaxValue() - 0.1f);
                    setPositionX(positionXBar.getSelectedMaxValue());
                } else if (v == positionYMinus) {
                    positionYBar.setSelectedMaxValue(positionYBar.getSelectedMaxValue() - 0.1f);
                    setPositionY(positionYBar.getSelectedMaxValue());
                } else if (v == scaleMinus) {
                    scaleBar.setSelectedMaxValue(scaleBar.getSelectedMaxValue() - 0.1f);
                    setScale(scaleBar.getSelectedMaxValue());
                } else if (v == rotationMinus) {
                    rotationBar.setSelectedMaxValue(rotationBar.getSelectedMaxValue() - 5);
                    setRotation(rotationBar.getSelectedMaxValue());
                }
            }
        };

        positionXPlus.setOnClickListener(adjustPlusListener);
        positionXMinus.setOnClickListener(adjustMinusListener);
        positionYPlus.setOnClickListener(adjustPlusListener);
        positionYMinus.setOnClickListener(adjustMinusListener);
        scalePlus.setOnClickListener(adjustPlusListener);
        scaleMinus.setOnClickListener(adjustMinusListener);
        rotationPlus.setOnClickListener(adjustPlusListener);
        rotationMinus.setOnClickListener(adjustMinusListener);
        positionXButton.setOnClickListener(valueDialogListener);
        positionYButton.setOnClickListener(valueDialogListener);
        scaleButton.setOnClickListener(valueDialogListener);
        rotationButton.setOnClickListener(valueDialogListener);
        delayButton.setOnClickListener(valueDialogListener);

        // Both collapse and expand are listed, but only one is shown at a time; the button handler
        // and bindState swap their visible flags.
        items = new ArrayList<>();
        items.add(new ButtonAdapter.ButtonItem("remove"));
        items.add(new ButtonAdapter.ButtonItem("clear_animation"));
        items.add(new ButtonAdapter.ButtonItem("collapse"));
        items.add(new ButtonAdapter.ButtonItem("expand", false));
        items.add(new ButtonAdapter.ButtonItem("duplicate"));
        items.add(new ButtonAdapter.ButtonItem("ungroup"));

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Lays the action row out from the end of the horizontal line.
        layoutManager.setStackFromEnd(true);
        adapter = new ButtonAdapter(items);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the visibility swaps from notifyItemChanged redraw without change
        // animations.
        recyclerView.setItemAnimator(null);

        adapter.setListener(new ButtonAdapter.ButtonListener() {
            @Override
            public void onButtonClick(String type) {
                if (listener != null) {
                    // Every action except collapse and expand is forwarded unchanged. Those two
                    // also swap which of the pair is visible before reporting the new collapsed
                    // state.
                    switch (type) {
                        case "remove":
                            listener.onRemove();
                            break;
                        case "clear_animation":
                            listener.onClearAnimation();
                            break;
                        case "collapse": {
                            int indexOfCollapse = indexOfItem("collapse");
                            items.get(indexOfCollapse).visible = false;
                            adapter.notifyItemChanged(indexOfCollapse);
                            int indexOfExpand = indexOfItem("expand");
                            items.get(indexOfExpand).visible = true;
                            adapter.notifyItemChanged(indexOfExpand);

                            listener.onCollapseChanged(true);
                        }
                        break;
                        case "expand": {
                            int indexOfCollapse = indexOfItem("collapse");
                            items.get(indexOfCollapse).visible = true;
                            adapter.notifyItemChanged(indexOfCollapse);
                            int indexOfExpand = indexOfItem("expand");
                            items.get(indexOfExpand).visible = false;
                            adapter.notifyItemChanged(indexOfExpand);

                            listener.onCollapseChanged(false);
                        }
                        break;
                        case "duplicate":
                            listener.onDuplicate();
                            break;
                        case "ungroup":
                            listener.onUngroup();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns the empty string for any view that is not one of the five value buttons.
     */
    private String getDialogTitle(View v) {
        if (v == positionXButton) {
            return context.getString(R.string.dialog_x);
        } else if (v == positionYButton) {
            return context.getString(R.string.dialog_y);
        } else if (v == scaleButton) {
            return context.getString(R.string.dialog_scale);
        } else if (v == rotationButton) {
            return context.getString(R.string.dialog_rotation);
        } else if (v == delayButton) {
            return context.getString(R.string.dialog_delay);
        }

        return "";
    }

    /**
     * The returned text is appended to the dialog message after the enter-value prompt.
     */
    private String getRangeText(View v) {
        if (v == positionXButton) {
            return context.getString(R.string.range_x);
        } else if (v == positionYButton) {
            return context.getString(R.string.range_y);
        } else if (v == scaleButton) {
            return context.getString(R.string.range_scale);
        } else if (v == rotationButton) {
            return context.getString(R.string.range_rotation);
        } else if (v == delayButton) {
            return context.getString(R.string.range_delay);
        }

        return "";
    }

    /**
     * Applies the two delay fields from the dialog; the first is the lower thumb and the second
     * the upper thumb.
     */
    private void setDelayFromText(String minDelay, String stringMax) {
        if (listener != null) {
            listener.onBeforeChange();
        }
        // Unparseable input keeps the current bar value
        int min = delayBar.getSelectedMinValue();
        int max = delayBar.getSelectedMaxValue();
        try {
            min = Integer.parseInt(minDelay, 10);
        } catch (NumberFormatException nfe) {
            Logger.log(nfe);
        }
        try {
            max = Integer.parseInt(stringMax, 10);
        } catch (NumberFormatException nfe) {
            Logger.log(nfe);
        }
        // The upper thumb is set before the lower one, and setDelay reads both back from the bar,
        // so the tween receives whatever values the bar actually holds.
        delayBar.setSelectedMaxValue(max);
        delayBar.setSelectedMinValue(min);
        setDelay(delayBar.getSelectedMinValue(), delayBar.getSelectedMaxValue());
    }

    /**
     * Parses a single dialog value into the bar for the given button and applies it to the tween;
     * the delay button is handled by setDelayFromText instead.
     */
    private void applyValueInput(View v, String value) {
        try {
            // onBeforeChange is sent before parsing, so it is sent even when the text does not
            // parse and nothing changes.
            if (listener != null) {
                listener.onBeforeChange();
            }
            if (v == positionXButton) {
                Float temp = Float.parseFloat(value);
                positionXBar.setSelectedExactMaxValue(temp);
                setPositionX(positionXBar.getSelectedExactMaxValue());

            } else if (v == positionYButton) {
                Float temp = Float.parseFloat(value);
                positionYBar.setSelectedExactMaxValue(temp);
                setPositionY(positionYBar.getSelectedExactMaxValue());

            } else if (v == scaleButton) {
                Float temp = Float.parseFloat(value);
                scaleBar.setSelectedExactMaxValue(temp);
                setScale(scaleBar.getSelectedExactMaxValue());

            } else if (v == rotationButton) {
                // Rotation is parsed as an integer, so input such as 12.5 or an empty field throws
                // and leaves the rotation unchanged.
                Integer temp = Integer.parseInt(value);
                // Clears the 5-degree step before the typed degree is placed; the range listener
                // restores it on the next drag.
                rotationBar.setStepValue(0);
                rotationBar.setSelectedMaxValue(temp);
                setRotation(rotationBar.getSelectedMaxValue());
            }
        } catch (NumberFormatException nfe) {
            Logger.log(nfe);
        }
    }

    /**
     * Shows the editor's scroll area and the divider above it.
     */
    public void show() {
        scrollView.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE removes both views from layout, unlike the INVISIBLE used for the paste button.
        scrollView.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
    }

    /**
     * Linear search by type over items.
     */
    private int indexOfItem(String type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type.equals(type)) {
                return i;
            }
        }

        // An unknown type yields 0, the index of the first item, remove.
        return 0;
    }


    /**
     * Builds and shows an input dialog whose layout, prompt and keyboard type depend on which
     * value button v is; OK routes the text to setDelayFromText or applyValueInput.
     */
    private void showInputDialog(final Context context, final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getDialogTitle(v));

        // Delay needs two values, so it inflates a layout holding two integer fields, input1 for
        // the start and input2 for the end.
        if (v == delayButton) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_delay, null);

            builder.setMessage(context.getString(R.string.enter_values) + getRangeText(v));
            final EditText input1 = (EditText) layout.findViewById(R.id.input1);
            input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            final EditText input2 = (EditText) layout.findViewById(R.id.input2);
            input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

            builder.setView(layout);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setDelayFromText(input1.getEditableText().toString(), input2.getEditableText().toString());
                }
            });
        } else {

            builder.setMessage(context.getString(R.string.enter_value) + getRangeText(v));

            // Every other value button gets a single EditText created in code.
            final EditText input = new EditText(context);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.HIDE_IMPLICIT_ONLY);

            // Input types follow the bar ranges: scale takes unsigned decimals, position takes
            // signed decimals, and rotation takes signed integers.
            if (v == scaleButton) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (v == positionXButton || v == positionYButton) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }

            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    applyValueInput(v, input.getEditableText().toString());
                }
            });
        }
        // Cancel only dismisses the dialog; no change is sent and onBeforeChange is not called.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be visible when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Context.getColor exists from API 23 (M); older versions read the same color
                // through Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.accent));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.accent));
                } else {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.accent));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.accent));
                }
            }
        });
        dialog.show();
    }

    /**
     * Set by touchListener and cleared by the spinner listener once it has sent onBeforeChange.
     */
    private boolean userTouched;

    /**
     * Installs the given listeners on all five bars and both spinners; updateViews passes null for
     * the range and spinner listeners while it syncs the widgets.
     */
    private void setListeners(RangeSeekBar.OnRangeSeekBarChangeListener rangeListener, AdapterView.OnItemSelectedListener spinnerListener, View.OnTouchListener touchListener) {
        positionXBar.setOnRangeSeekBarChangeListener(rangeListener);
        positionYBar.setOnRangeSeekBarChangeListener(rangeListener);
        scaleBar.setOnRangeSeekBarChangeListener(rangeListener);
        rotationBar.setOnRangeSeekBarChangeListener(rangeListener);
        delayBar.setOnRangeSeekBarChangeListener(rangeListener);
        tweenTypeSpinner.setOnItemSelectedListener(spinnerListener);
        tweenFunctionSpinner.setOnItemSelectedListener(spinnerListener);
        // The touch listener is attached in both calls, so touches are recorded even while the
        // other listeners are detached.
        tweenTypeSpinner.setOnTouchListener(touchListener);
        tweenFunctionSpinner.setOnTouchListener(touchListener);
    }

    private void setPositionX(float positionX) {
        // The tween stores half the bar value. Example: a bar value of 3.0 gives position.x = 1.5,
        // and updateViews shows 1.5 * 20 / 10 = 3.0 again.
        currentTween.position.x = positionX / 2;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }
    }

    private void setPositionY(float positionY) {
        // The sign is flipped as well as halved. Example: a bar value of 4.0 gives position.y =
        // -2.0.
        currentTween.position.y = -positionY / 2;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }
    }

    private void setScale(float scale) {
        currentTween.scale = scale;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }
    }

    private void setRotation(int rotation) {
        currentTween.rotation = rotation;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }
    }

    private void setDelay(int delayStart, int delayEnd) {
        // Bar ticks are divided by 30. Example: thumbs at 6 and 15 give delayStart 0.2 and
        // delayEnd 0.5, and updateViews rounds them back to 6 and 15.
        currentTween.getInterval().delayStart = delayStart / 30f;
        currentTween.getInterval().delayEnd = delayEnd / 30f;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }
    }

    /**
     * Stores the easing type from the type spinner; a type of 0 also forces the function to 0 and
     * disables the function spinner until another type is chosen.
     */
    private void setTweenType(int tweenType) {
        currentTween.getInterval().tweenType = tweenType;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }

        // Without a tween type the function is reset and locked; the listener is detached so the reset does not fire it
        if (tweenType == 0) {
            currentTween.getInterval().tweenFunction = 0;
            tweenFunctionSpinner.setOnItemSelectedListener(null);
            tweenFunctionSpinner.setSelection(Easings.findFunctionIndex(0));
            tweenFunctionSpinner.setEnabled(false);
            tweenFunctionSpinner.setOnItemSelectedListener(spinnerListener);
        } else {
            tweenFunctionSpinner.setEnabled(true);
        }
    }

    /**
     * Stores the easing function from the function spinner and reports the change.
     */
    private void setTweenFunction(int tweenFunction) {
        currentTween.getInterval().tweenFunction = tweenFunction;

        if (listener != null) {
            listener.onTweenChanged(currentTween);
        }
    }

    /**
     * setClipboard keeps the shapeType given at copy time, and paste reports it. copiedTween is left
     * as it is.
     */
    public void setClipboard(SpriteFrame item, int shapeType) {
        // Replaces any earlier sprite clipboard and shows the paste button.
        copiedItem = item.copyFull();
        copiedShapeType = shapeType;
        pasteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Syncs the action row with the timeline's state, then loads the frame to edit and refreshes
     * every widget; this must run before any edit.
     */
    public void bindState(Timeline timeline) {
        // A paused timeline shows expand and hides collapse, the same pair state the collapse
        // button produces.
        if (timeline.isPaused()) {
            int indexOfCollapse = indexOfItem("collapse");
            items.get(indexOfCollapse).visible = false;
            adapter.notifyItemChanged(indexOfCollapse);
            int indexOfExpand = indexOfItem("expand");
            items.get(indexOfExpand).visible = true;
            adapter.notifyItemChanged(indexOfExpand);
        } else {
            int indexOfCollapse = indexOfItem("collapse");
            items.get(indexOfCollapse).visible = true;
            adapter.notifyItemChanged(indexOfCollapse);
            int indexOfExpand = indexOfItem("expand");
            items.get(indexOfExpand).visible = false;
            adapter.notifyItemChanged(indexOfExpand);
        }

        // Ungroup is hidden for image layers and shown for every other layer type.
        if (timeline.getLayer() == EditorBase.EditorItem.TYPE_IMAGE) {
            int indexOfUngroup = indexOfItem("ungroup");
            items.get(indexOfUngroup).visible = false;
            adapter.notifyItemChanged(indexOfUngroup);
        } else {
            int indexOfUngroup = indexOfItem("ungroup");
            items.get(indexOfUngroup).visible = true;
            adapter.notifyItemChanged(indexOfUngroup);
        }

        // currentTween is taken from the owner's frameIndex, not from getLayer(); every later
        // edit in this panel writes to it and is then reported through onTweenChanged.
        currentTween = timeline.getFrames().get(timeline.getOwner().currentIndex).copy();
        // updateViews needs the newly loaded currentTween, so it runs last.
        updateViews();
    }

    /**
     * Moves the values of currentTween into all bars and spinners, with the change listeners
     * detached so that no setter runs and nothing is reported.
     */
    public void updateViews() {
        // Range listeners are detached while the views are synced to the current tween
        setListeners(null, null, touchListener);
        // Inverse of setPositionX. Example: position.x = 1.5 gives 1.5 * 20 / 10 = 3.0 on the bar.
        float x = (currentTween.position.x * 20) / 10;
        positionXBar.setSelectedExactMaxValue(x);
        // Inverse of setPositionY, so the negation cancels. Example: position.y = -2.0 gives 4.0
        // on the bar.
        float y = (-currentTween.position.y * 20) / 10;
        positionYBar.setSelectedExactMaxValue(y);
        float scale = currentTween.scale;
        scaleBar.setSelectedExactMaxValue(scale);
        float degrees = currentTween.rotation;
        // Step 0 lets the bar take the rounded stored degree as it is; the range listener restores
        // step 5 on the next drag.
        rotationBar.setStepValue(0);
        rotationBar.setSelectedMaxValue(Math.round(degrees));
        // Sets both thumbs to the full 0 to 30 span before the stored delays are applied, lower
        // thumb first and then the upper.
        delayBar.setSelectedMinValue(0);
        delayBar.setSelectedMaxValue(30);
        delayBar.setSelectedMinValue(Math.round(currentTween.getInterval().delayStart * 30));
        delayBar.setSelectedMaxValue(Math.round(currentTween.getInterval().delayEnd * 30));
        // Converts the stored type and function back to spinner positions with the Easings
        // lookups, the inverse of the array indexing in the spinner listener.
        tweenTypeSpinner.setSelection(Easings.findTypeIndex(currentTween.getInterval().tweenType));
        tweenFunctionSpinner.setSelection(Easings.findFunctionIndex(currentTween.getInterval().tweenFunction));

        // Matches setTweenType: with type 0 the function spinner stays disabled.
        if (currentTween.getInterval().tweenType == 0) {
            tweenFunctionSpinner.setEnabled(false);
        } else {
            tweenFunctionSpinner.setEnabled(true);
        }
        // Reattaches the listeners only after every widget has been set.
        setListeners(rangeListener, spinnerListener, touchListener);
    }

    /**
     * Empties both clipboards; INVISIBLE hides the paste button but keeps its space in the layout.
     */
    public void clearClipboard() {
        copiedTween = null;
        copiedItem = null;
        pasteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Null is allowed: every use of listener in this class checks for null first, and the affected
     * callbacks are then skipped.
     */
    public void setListener(TweenEditorListener listener) {
        this.listener = listener;
    }
}
