/*
 * Hosts the editor's bottom controls: a shape panel, a group (tween) panel, a timeline duration
 * panel, a zoom button, a tip banner and a fading manual hint. onViewCreated builds the three
 * panel objects over their layout containers and wires each panel's callbacks to the single
 * Listener, mostly by forwarding after a null check. A shape copy is not forwarded; it goes
 * straight into the group panel's clipboard. showTransform and toggleTimeline choose which
 * container is visible and tell the hosting EditorActivityBase whether the scene takes input. The
 * view fields stay null until onViewCreated has run, so showTip, toggleTimeline, showTransform,
 * updateTimeline and clearClipboards depend on it having run first.
 */
package com.veltazo.wallmate.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.EditorActivity;
import com.veltazo.wallmate.EditorActivityBase;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.Settings;
import com.veltazo.wallmate.animation.Frame;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;
import com.veltazo.wallmate.view.DurationView;
import com.veltazo.wallmate.view.ShapeEditorPanel;
import com.veltazo.wallmate.view.ShapePickerDialog;
import com.veltazo.wallmate.view.TweenEditorPanel;

public class TransformFragment extends Fragment {

    /**
     * Callbacks for the host. Every panel event reaches the host only through this fragment, and
     * each forward is skipped while no listener is set.
     */
    public interface Listener {
        void onFrameChanged(Frame frame);
        void onEditShape();
        void onDurationChanged(float length, boolean full, boolean loop, boolean back);
        void onPaste(SpriteFrame copied, int mask);
        void onKeyframeCopied(int from, int to);
        void onShapeSelected(int type);
        void onGroup();
        void onDuplicateGroup();
        void onDuplicateShape();
        void onBeforeChange();
        void onMaskChanged(boolean mask);
        void onRemoveGroup();
        void onUngroup();
        void onClearAnimation();
        void onCollapseChanged(boolean collapsed);
        void onZoomClicked();
        void onRemoveShape();
    }

    /**
     * Containers whose visibility selects the active panel. showTransform and toggleTimeline leave
     * at most one of the three visible.
     */
    private LinearLayout transformShape;
    private LinearLayout groupLayout;
    private LinearLayout timelineLayout;

    /**
     * Panel controllers built over the containers above in onViewCreated. They are null before
     * that, which is why clearListeners checks each one.
     */
    private ShapeEditorPanel shapeEditor;
    private TweenEditorPanel groupEditor;
    private DurationView timelineEditor;

    /**
     * Tip banner. flTip is hidden in onViewCreated, and after that only showTip changes its
     * visibility.
     */
    private TextView tvTip;
    private TextView tvTipNums;
    private FrameLayout flTip;

    private Button zoomButton;

    private Listener listener;

    /**
     * The fade most recently started by showManualHint, kept so cancelAnimation can stop it. It is
     * null until the first hint is shown.
     */
    private Animation fadeAnimation;

    /**
     * Created together with the fragment rather than the view. Its selection listener is attached
     * in onViewCreated.
     */
    private ShapePickerDialog shapePicker = new ShapePickerDialog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_transform, container, false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null tip hides the banner and leaves the old texts in place. Otherwise both texts are
     * replaced, so showTip("Drag", "1/3") shows both strings.
     */
    public void showTip(String tip, String num) {
        if (tip == null) {
            flTip.setVisibility(View.GONE);

        } else {
            flTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
            tvTipNums.setText(num);
        }
    }

    /**
     * Detaches the panels and the host so that no further callbacks are forwarded. Because each
     * panel is null-checked, this may run before onViewCreated or after the panels were built.
     */
    public void clearListeners() {
        if (timelineEditor != null) {
            timelineEditor.setListener(null);
        }
        if (shapeEditor != null) {
            shapeEditor.setListener(null);
        }
        if (groupEditor != null) {
            groupEditor.setListener(null);
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() here returns the view that onCreateView inflated, so all lookups search the
        // fragment_transform layout.
        transformShape = (LinearLayout) getView().findViewById(R.id.transform_shape);
        groupLayout = (LinearLayout) getView().findViewById(R.id.transform_group);
        timelineLayout = (LinearLayout) getView().findViewById(R.id.transform_timeline);

        flTip = (FrameLayout) getView().findViewById(R.id.fl_tip);
        flTip.setVisibility(View.GONE);

        tvTip = (TextView) getView().findViewById(R.id.tv_tip);
        tvTipNums = (TextView) getView().findViewById(R.id.tv_tip_nums);

        shapeEditor = new ShapeEditorPanel(getActivity(), transformShape);
        groupEditor = new TweenEditorPanel(getActivity(), groupLayout);
        timelineEditor = new DurationView(getActivity(), timelineLayout);
        zoomButton = (Button) getView().findViewById(R.id.button_zoom);

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onZoomClicked();
                }

                // The selected state is read after the listener has run, so it reflects any change
                // the listener made to AppState.squareScene.
                v.setSelected(!AppState.squareScene);
            }
        });

        // The initial selected state comes from the same flag, so the button matches the scene
        // mode before any click.
        zoomButton.setSelected(!AppState.squareScene);

        // The start of a timeline edit is reported as onBeforeChange, the same host call the shape
        // and group panels use when a touch or change begins.
        timelineEditor.setListener(new DurationView.DurationListener() {

            @Override
            public void onDurationChanged(float val, boolean full, boolean loop, boolean back) {
                if (listener != null) {
                    listener.onDurationChanged(val, full, loop, back);
                }
            }

            @Override
            public void onKeyframeCopied(int index, int size) {
                if (listener != null) {
                    listener.onKeyframeCopied(index, size);
                }
            }

            @Override
            public void onEditStarted() {
                if (listener != null) {
                    listener.onBeforeChange();
                }
            }
        });

        // Most shape panel events forward under new names: onShapeChanged becomes onFrameChanged,
        // onDuplicate becomes onDuplicateShape, onRemove becomes onRemoveShape and onTouchStart
        // becomes onBeforeChange.
        shapeEditor.setListener(new ShapeEditorPanel.Listener() {
            @Override
            public void onShapeChanged(SpriteFrame shape) {
                if (listener != null) {
                    listener.onFrameChanged(shape);
                }
            }

            @Override
            public void onCopy(SpriteFrame copied, int mask) {
                // The copy stays inside this fragment and becomes the group panel's clipboard. The
                // host only receives it when the group panel later asks to paste it.
                groupEditor.setClipboard(copied, mask);
            }

            @Override
            public void onDuplicate() {
                if (listener != null) {
                    listener.onDuplicateShape();
                }
            }

            @Override
            public void onTouchStart() {
                if (listener != null) {
                    listener.onBeforeChange();
                }
            }

            @Override
            public void onRemove() {
                if (listener != null) {
                    listener.onRemoveShape();
                }
            }

            @Override
            public void onGroup() {
                if (listener != null) {
                    listener.onGroup();
                }
            }

            @Override
            public void onEditShape() {
                if (listener != null) {
                    listener.onEditShape();
                }
            }

            @Override
            public void onMaskChanged(boolean mask) {
                if (listener != null) {
                    listener.onMaskChanged(mask);
                }
            }

            @Override
            public void onClearAnimation() {
                if (listener != null) {
                    listener.onClearAnimation();
                }
            }
        });

        // Tween changes use the same onFrameChanged as shape changes, so the host receives a
        // KeyFrame from this panel and a SpriteFrame from the shape panel.
        groupEditor.setListener(new TweenEditorPanel.TweenEditorListener() {
            @Override
            public void onTweenChanged(KeyFrame tween) {
                if (listener != null) {
                    listener.onFrameChanged(tween);
                }
            }

            @Override
            public void onPasteRequested(SpriteFrame copied, int mask) {
                // Passes on the frame and mask that the shape panel's onCopy placed in the group
                // clipboard.
                if (listener != null) {
                    listener.onPaste(copied, mask);
                }
            }

            @Override
            public void onUngroup() {
                if (listener != null) {
                    listener.onUngroup();
                }
            }

            @Override
            public void onDuplicate() {
                if (listener != null) {
                    listener.onDuplicateGroup();
                }
            }

            @Override
            public void onRemove() {
                if (listener != null) {
                    listener.onRemoveGroup();
                }
            }

            @Override
            public void onClearAnimation() {
                if (listener != null) {
                    listener.onClearAnimation();
                }
            }

            @Override
            public void onBeforeChange() {
                if (listener != null) {
                    listener.onBeforeChange();
                }
            }

            @Override
            public void onCollapseChanged(boolean collapsed) {
                if (listener != null) {
                    listener.onCollapseChanged(collapsed);
                }
            }
        });

        // Shape picks from the dialog are forwarded to the host as a type number.
        shapePicker.setShapeListener(new ShapePickerDialog.OnShapeSelectedListener() {
            @Override
            public void onShapeSelected(int val) {
                if (listener != null) {
                    listener.onShapeSelected(val);
                }
            }
        });
    }

    public void showShapePicker() {
        // Needs the fragment to be attached, because the dialog is shown with getContext().
        shapePicker.show(getContext());
    }

    /**
     * Empties both clipboards: the group panel's paste source and the shape panel's copy state.
     */
    public void clearClipboards() {
        groupEditor.clearClipboard();
        shapeEditor.clearCopy();
    }

    public void updateTimeline(Settings settings) {
        // While the timeline is hidden no refresh happens; toggleTimeline loads the keyframes
        // again when it opens the timeline.
        if (timelineLayout.getVisibility() == View.VISIBLE) {
            timelineEditor.setKeyframes(settings);
        }
    }

    /**
     * Switches between the timeline panel and the plain scene with the zoom button. The shape and
     * group panels are hidden in both directions. The selection is cleared first either way. Returns
     * true only when the timeline was opened.
     */
    public boolean toggleTimeline(Settings settings) {
        boolean enabled = false;
        EditorActivityBase editor = (EditorActivityBase) getActivity();
        // Deselecting first means the timeline never opens or closes with an item still bound to a
        // panel.
        editor.deselectAll();

        // Only GONE counts as closed. A timeline that is VISIBLE or INVISIBLE takes the else
        // branch and is closed.
        if (timelineLayout.getVisibility() == View.GONE) {
            transformShape.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.GONE);
            timelineLayout.setVisibility(View.VISIBLE);
            // The keyframes are loaded after the container is shown, from the settings passed in
            // by the caller.
            timelineEditor.setKeyframes(settings);

            ((EditorActivityBase) getActivity()).setSceneEnabled(false);

            enabled = true;
        } else {
            transformShape.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.VISIBLE);
            timelineLayout.setVisibility(View.GONE);

            ((EditorActivityBase) getActivity()).setSceneEnabled(true);
        }

        return enabled;
    }

    /**
     * Shows the panel for item and always resets the timeline settings first. A null or unselected item closes
     * every panel, shows the zoom button and re-enables the scene.
     */
    public void showTransform(EditorBase.EditorItem item) {
        // Every call is logged with the item, including null.
        Logger.log("-----showTransform", item);
        ((EditorActivityBase) getActivity()).resetTimelineSettings();

        // Both null and an unselected item lead to the idle state: no panel, zoom button visible,
        // scene enabled.
        if (item == null || !item.isSelected()) {
            transformShape.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.VISIBLE);
            timelineLayout.setVisibility(View.GONE);

            ((EditorActivityBase) getActivity()).setSceneEnabled(true);

        } else {
            // The zoom button and the timeline are hidden for any selected item before the right
            // panel is chosen.
            zoomButton.setVisibility(View.GONE);
            timelineLayout.setVisibility(View.GONE);

            // Any selected item that is not a Shape is cast to Timeline, so other item types fail
            // here with a ClassCastException.
            if (item instanceof Shape) {
                groupLayout.setVisibility(View.GONE);
                transformShape.setVisibility(View.VISIBLE);
                // The panel is filled from the shape before show(), so it appears with this item's
                // values.
                shapeEditor.updateFromElement((Shape) item);
                shapeEditor.show();
            } else {
                transformShape.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);

                // The group panel is bound to the Timeline before it is shown, in the same order
                // as the shape branch.
                groupEditor.bindState((Timeline) item);
                groupEditor.show();
            }

            ((EditorActivityBase) getActivity()).setSceneEnabled(false);

            // In manual mode the panels are hidden again and the scene stays interactive
            if (((EditorActivity) getActivity()).isManualMode()) {
                zoomButton.setVisibility(View.VISIBLE);

                // The same instanceof test picks the panel to hide, so it always matches the panel
                // shown just above.
                if (item instanceof Shape) {
                    shapeEditor.hide();
                } else {
                    groupEditor.hide();
                }

                ((EditorActivityBase) getActivity()).setSceneEnabled(true);
            }
        }
    }

    public void cancelAnimation() {
        // Only a fade that has started and not yet ended is cancelled and reset. Otherwise nothing
        // happens, including before the first hint.
        if (fadeAnimation != null
                && fadeAnimation.hasStarted() && !fadeAnimation.hasEnded()) {
            fadeAnimation.cancel();
            fadeAnimation.reset();
        }
    }

    public void showManualHint() {
        // Shows the hint image and fades it out, and the end listener hides it again. Each call
        // loads a new animation and replaces fadeAnimation, so cancelAnimation only reaches the
        // latest fade.
        final ImageView manual = (ImageView) getView().findViewById(R.id.iv_manual);
        manual.setVisibility(View.VISIBLE);

        fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image is set to GONE when the fade ends, so it does not stay visible after
                // the animation.
                manual.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        manual.startAnimation(fadeAnimation);
    }
}
