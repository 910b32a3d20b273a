/*
 * Edits the per-segment duration and the playback options of a keyframe Settings object and
 * reports every change through a DurationListener. setKeyframes loads the model into the widgets
 * and into the fields duration, backward and checked. The bar, the plus and minus buttons (0.1
 * each), the typed dialog, the radio group and both checkboxes then call onDurationChanged with
 * those fields plus the uniform checkbox state, and most paths send onEditStarted first. The
 * checkbox and radio handlers report only while duration is non-zero, which lets setKeyframes fill
 * the widgets quietly. Two text fields pick segment numbers for onKeyframeCopied, and each is
 * checked against segmentCount.
 */
package com.veltazo.wallmate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppConstants;
import com.veltazo.wallmate.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class DurationView {

    private final Context context;

    /**
     * Mirrors the flag checkbox and is sent as flagReady; it is loaded from isClosed and updated
     * by the flag handler.
     */
    private boolean checked;
    /**
     * True while the backward radio is selected; during that time the flag checkbox is unchecked
     * and disabled.
     */
    private boolean backward;

    /**
     * Last stored duration. The value 0 means not yet loaded and silences the checkbox and radio
     * handlers.
     */
    private float duration;

    private DurationListener listener;
    /**
     * Model read for segmentCount, currentIndex and the durations list. It is null until
     * setKeyframes runs, and the copy button dereferences it.
     */
    private com.veltazo.wallmate.model2.Settings keyframes;

    private final RangeSeekBar<Float> durationBar;
    private final CheckBox durationCheckBox;
    private final CheckBox flagCheckBox;
    private final ImageButton durationButton;
    private final EditText fromEditText;
    private final EditText toEditText;

    private final RadioButton backwardTrueRadio;
    private final RadioButton backwardFalseRadio;

    public DurationView(Context context, LinearLayout layout) {
        this.context = context;
        durationBar = layout.findViewById(R.id.duration);
        // Bar bounds come from AppConstants; the plus, minus and dialog paths read the value back
        // from the bar after setting it.
        durationBar.setRangeValues(AppConstants.minDuration, AppConstants.maxDuration);

        durationButton = layout.findViewById(R.id.button_duration);

        final ImageButton durationPlus = layout.findViewById(R.id.button_duration_plus);
        final ImageButton durationMinus = layout.findViewById(R.id.button_duration_minus);

        backwardTrueRadio = layout.findViewById(R.id.allowBackwardTrue);
        backwardFalseRadio = layout.findViewById(R.id.allowBackwardFalse);

        durationCheckBox = layout.findViewById(R.id.cb_duration);
        durationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reports only once duration is loaded. This handler stores nothing, because the
                // uniform state is read from the checkbox each time a report is sent.
                if (duration != 0) {
                    Logger.log("onTransform", duration);
                    listener.onDurationChanged(duration, backward, checked, durationCheckBox.isChecked());
                }
            }
        });

        flagCheckBox = layout.findViewById(R.id.checkBox);

        flagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // checked is updated even when nothing is reported, so the field always follows
                // the box, including during setKeyframes.
                checked = b;
                if (duration != 0 && listener != null) {
                    Logger.log("onTransform", duration);
                    listener.onEditStarted();
                    listener.onDurationChanged(duration, backward, checked, durationCheckBox.isChecked());
                }
            }
        });

        RadioGroup radioGroup = layout.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button is looked up by its id so it can be compared by identity with
                // the two stored radios.
                RadioButton checkedRadioButton = radioGroup.findViewById(i);
                if (duration != 0) {
                    if (listener != null) {
                        // onEditStarted is sent before the fields change, the same order as in
                        // plus, minus and applyDuration.
                        listener.onEditStarted();
                    }

                    // Choosing backward sets the field before unchecking the flag box. If the box
                    // was checked, its own handler then sets checked = false and reports once with
                    // backward = true, and this handler reports again below, so two
                    // onDurationChanged calls arrive.
                    if (backwardTrueRadio == checkedRadioButton) {
                        backward = true;
                        flagCheckBox.setChecked(false);
                        flagCheckBox.setEnabled(false);
                    } else {
                        backward = false;
                        // Returning to forward re-enables the box but leaves it unchecked, so
                        // checked stays false until the user ticks it.
                        flagCheckBox.setEnabled(true);
                    }
                    if (listener != null) {
                        listener.onDurationChanged(duration, backward, checked, durationCheckBox.isChecked());
                    }
                }
            }
        });

        // Touch start sends onEditStarted, and every later move stores and reports the new maximum
        // through setDuration. This listener is attached once here.
        setRangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {
                if (listener != null) {
                    listener.onEditStarted();
                }
            }

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                setDuration(bar.getSelectedMaxValue().floatValue());
            }
        });

        View.OnClickListener valueClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputDialog(context, view);
            }
        };

        View.OnClickListener plusListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditStarted();
                }
                // Example: 1.0 plus 0.1f gives about 1.1 in float arithmetic, and setDuration
                // stores the value the bar holds afterwards, not the sum.
                durationBar.setSelectedMaxValue(durationBar.getSelectedMaxValue() + 0.1f);
                setDuration(durationBar.getSelectedMaxValue());
            }
        };

        View.OnClickListener minusListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditStarted();
                }
                durationBar.setSelectedMaxValue(durationBar.getSelectedMaxValue() - 0.1f);
                setDuration(durationBar.getSelectedMaxValue());
            }
        };

        durationPlus.setOnClickListener(plusListener);
        durationMinus.setOnClickListener(minusListener);

        durationButton.setOnClickListener(valueClickListener);

        toEditText = layout.findViewById(R.id.et_to);
        fromEditText = layout.findViewById(R.id.et_from);

        // The phone input class gives a digit keypad; the parsing below still handles any other
        // text.
        toEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
        fromEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);

        toEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Empty or non-numeric text throws and is only logged, and the broad catch also
                // covers keyframes being null before setKeyframes. A number above segmentCount
                // clears the field, which runs this watcher again with empty text (logged), and
                // then shows the toast. Values up to segmentCount, including 0 and negatives,
                // pass.
                try {
                    int value = Integer.parseInt(text.toString());
                    if (value > keyframes.segmentCount) {
                        toEditText.setText("");
                        showKeyframeMissing();
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        fromEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                try {
                    // Same rule as the to field: a value above segmentCount clears this field and
                    // shows the toast.
                    int value = Integer.parseInt(text.toString());
                    if (value > keyframes.segmentCount) {
                        fromEditText.setText("");
                        showKeyframeMissing();
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Button copyButton = layout.findViewById(R.id.button_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int to = 0;
                int from = 0;

                try {
                    from = Integer.parseInt(fromEditText.getText().toString());
                    to = Integer.parseInt(toEditText.getText().toString());
                } catch (NumberFormatException ex) {
                    // Unparsable fields keep the value 0
                }
                // The from field is checked first, so at most one field is cleared per click.
                // Example: with segmentCount 4, from 2 and to 6 clear the to field and show the
                // toast, while from 2 and to 3 send onKeyframeCopied(2, 3). If only to fails to
                // parse, a parsed from is kept and to stays 0.
                if (from > keyframes.segmentCount) {
                    fromEditText.setText("");
                    showKeyframeMissing();
                } else if (to > keyframes.segmentCount) {
                    toEditText.setText("");
                    showKeyframeMissing();
                } else if (listener != null) {
                    listener.onKeyframeCopied(from, to);
                }
            }
        });
    }

    /**
     * Short toast shared by both text watchers and the copy button.
     */
    private void showKeyframeMissing() {
        Toast.makeText(context,
                context.getResources().getString(R.string.keyframe_not_exist),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Only durationButton gets title and range text.
     */
    private String getDialogTitle(View view) {
        if (view == durationButton) {
            return context.getString(R.string.dialog_duration);
        }
        return "";
    }

    private String getDialogRange(View view) {
        if (view == durationButton) {
            return context.getString(R.string.range_duration);
        }
        return "";
    }

    private void applyDuration(View view, String text) {
        // onEditStarted runs before parsing, so it is sent even when the text is rejected.
        try {
            if (listener != null) {
                listener.onEditStarted();
            }

            // Example: "2.5" places 2.5 on the bar, and setDuration stores what the bar then
            // holds; "abc" is only logged, after onEditStarted has already gone out.
            Float value = Float.parseFloat(text);

            durationBar.setSelectedMaxValue(value);
            setDuration(durationBar.getSelectedMaxValue());
        } catch (NumberFormatException ex) {
            Logger.log(ex);
        }
    }

    private void showInputDialog(Context context, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getDialogTitle(view));

        builder.setMessage("Enter value " + getDialogRange(view));

        final EditText input = new EditText(context);
        // The number class with the decimal flag allows fractional entries such as 1.5.
        input.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);

        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                applyDuration(view, input.getEditableText().toString());
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Buttons exist only after show, so their accent colour is applied in onShow;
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

    private void setRangeListener(RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        durationBar.setOnRangeSeekBarChangeListener(listener);
    }

    /**
     * Single reporting point for bar, button and dialog edits. It has no duration != 0 check, and
     * it skips the report when no listener is set.
     */
    private void setDuration(float duration) {
        this.duration = duration;
        if (listener != null) {
            listener.onDurationChanged(this.duration, backward, checked, durationCheckBox.isChecked());
        }
    }

    public void setKeyframes(com.veltazo.wallmate.model2.Settings settings) {
        this.keyframes = settings;
        // The handlers report only while duration != 0, so they stay quiet until it is assigned below.
        duration = 0;

        // Fields are loaded before the widgets are touched, so handlers fired by the setChecked
        // calls below see the model's values.
        backward = keyframes.isBackAndForth();
        checked = keyframes.isClosed();

        // With duration 0, the radio and checkbox handlers fired here only update fields and send
        // nothing. In the backward branch, unchecking a box that had been checked runs its
        // handler, which sets checked to false even when isClosed was true.
        if (backward) {
            backwardTrueRadio.setChecked(true);
            flagCheckBox.setChecked(false);
            flagCheckBox.setEnabled(false);
        } else {
            backwardFalseRadio.setChecked(true);
            flagCheckBox.setEnabled(true);
            flagCheckBox.setChecked(checked);
        }

        durationCheckBox.setChecked(settings.uniform);
        // The to field starts at segmentCount and the from field at 1. If segmentCount is 0, the
        // "1" exceeds it, so the from watcher clears the field and shows the toast.
        toEditText.setText(String.valueOf(settings.segmentCount));
        fromEditText.setText("1");
        // Duration is taken from the durations list at currentIndex and cast to Float; from this
        // point on, the handlers report.
        duration = (Float) settings.getDurations().get(settings.currentIndex);
        durationBar.setSelectedMaxValue((Float) settings.getDurations().get(settings.currentIndex));
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    /**
     * flagReady carries the flag checkbox state and enabled carries the uniform checkbox state.
     * onEditStarted comes before changes from touch, buttons, dialog, radio and flag box, while
     * the uniform checkbox sends only onDurationChanged.
     */
    public interface DurationListener {

        void onDurationChanged(float duration, boolean backward, boolean flagReady, boolean enabled);

        void onKeyframeCopied(int from, int to);

        void onEditStarted();
    }
}
