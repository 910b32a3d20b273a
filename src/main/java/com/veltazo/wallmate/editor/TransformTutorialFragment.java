/*
 * Tutorial variant of the transform controls. It has the same shape, group and timeline panels,
 * zoom button and shape picker, plus a tip text view drawn in a font loaded from assets.
 * onViewCreated wires the panels to a smaller Listener, and the callbacks for edit start, touch
 * start, edit shape, mask change, clear animation and before-change are left empty, so those
 * events stop here. Switching visibility follows the editor fragment, but the host is cast to
 * TutorialActivity, and showTransform only switches containers.
 */
package com.veltazo.wallmate.editor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.TutorialActivity;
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

public class TransformTutorialFragment extends Fragment {

    /**
     * Has four fewer methods than the editor's Listener: there is no onEditShape, onBeforeChange,
     * onMaskChanged or onClearAnimation, because those panel events are not forwarded.
     */
    public interface Listener {
        void onFrameChanged(Frame frame);
        void onDurationChanged(float length, boolean full, boolean loop, boolean back);
        void onPaste(SpriteFrame copied, int mask);
        void onKeyframeCopied(int from, int to);
        void onShapeSelected(int type);
        void onDuplicateGroup();
        void onGroup();
        void onUngroup();
        void onCollapseChanged(boolean collapsed);
        void onZoomClicked();
        void onDuplicateShape();
        void onRemoveGroup();
        void onRemoveShape();
    }

    /**
     * The three containers are switched so that at most one is visible, as in the editor fragment.
     */
    private LinearLayout transformShape;
    private LinearLayout groupLayout;
    private LinearLayout timelineLayout;

    private ShapeEditorPanel shapeEditor;
    private TweenEditorPanel groupEditor;
    private DurationView timelineEditor;

    private Button zoomButton;

    private TextView tipText;

    private Listener listener;

    /**
     * Holds the last value passed to setTutorialText. It starts empty, and onViewCreated does not
     * read it.
     */
    private String text = "";

    private ShapePickerDialog shapePicker = new ShapePickerDialog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transform_tutorial, container, false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Before the view exists, tipText is null and the value is only stored. onViewCreated then
     * shows R.string.tut_1 in its place.
     */
    public void setTutorialText(String text) {
        this.text = text;

        if (tipText != null) {
            tipText.setText(text);
        }
    }

    public void showShapePicker() {
        shapePicker.show(getContext());
    }

    /**
     * Dereferences tipText, so it needs onViewCreated to have run. Nothing in this fragment makes
     * the text visible again.
     */
    public void hideText() {
        tipText.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        transformShape = (LinearLayout) getView().findViewById(R.id.transform_shape);
        groupLayout = (LinearLayout) getView().findViewById(R.id.transform_group);
        timelineLayout = (LinearLayout) getView().findViewById(R.id.transform_timeline);

        shapeEditor = new ShapeEditorPanel(getActivity(), transformShape);
        groupEditor = new TweenEditorPanel(getActivity(), groupLayout);
        timelineEditor = new DurationView(getActivity(), timelineLayout);
        zoomButton = (Button) getView().findViewById(R.id.button_zoom);

        // Same zoom handling as the editor: the host is called first, then the button's selected
        // state is read from AppState.squareScene.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onZoomClicked();
                }

                // The selected state is read after the listener has run, so it follows any change
                // to AppState.squareScene.
                v.setSelected(!AppState.squareScene);
            }
        });

        zoomButton.setSelected(!AppState.squareScene);

        // Duration and keyframe-copy events are forwarded. The start of an edit is ignored, so the
        // host gets no before-change call from the timeline.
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
            }
        });

        shapeEditor.setListener(new ShapeEditorPanel.Listener() {
            @Override
            public void onShapeChanged(SpriteFrame shape) {
                if (listener != null) {
                    listener.onFrameChanged(shape);
                }
            }

            @Override
            public void onCopy(SpriteFrame copied, int mask) {
                // As in the editor, a shape copy goes straight to the group panel's clipboard and
                // is never sent to the host.
                groupEditor.setClipboard(copied, mask);
            }

            @Override
            public void onDuplicate() {
                if (listener != null) {
                    listener.onDuplicateShape();
                }
            }

            // Touch start, edit shape, mask change and clear animation from the shape panel are
            // dropped here.
            @Override
            public void onTouchStart() {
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
            }

            @Override
            public void onMaskChanged(boolean mask) {
            }

            @Override
            public void onClearAnimation() {
            }
        });

        groupEditor.setListener(new TweenEditorPanel.TweenEditorListener() {
            @Override
            public void onTweenChanged(KeyFrame tween) {
                if (listener != null) {
                    listener.onFrameChanged(tween);
                }
            }

            @Override
            public void onPasteRequested(SpriteFrame copied, int mask) {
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

            // Clear animation and before-change from the group panel are also dropped; only tween,
            // paste, ungroup, duplicate, remove and collapse reach the host.
            @Override
            public void onClearAnimation() {
            }

            @Override
            public void onBeforeChange() {
            }

            @Override
            public void onCollapseChanged(boolean collapsed) {
                if (listener != null) {
                    listener.onCollapseChanged(collapsed);
                }
            }
        });

        // The font is loaded from the assets each time the view is created.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/BubblegumSans-Regular.otf");

        tipText = (TextView) getView().findViewById(R.id.textView);
        tipText.setTypeface(tf);
        // The first tutorial string is always shown when the view is built, whatever
        // setTutorialText stored earlier.
        tipText.setText(getResources().getString(R.string.tut_1));

        shapePicker.setShapeListener(new ShapePickerDialog.OnShapeSelectedListener() {
            @Override
            public void onShapeSelected(int val) {
                if (listener != null) {
                    listener.onShapeSelected(val);
                }
            }
        });
    }

    public boolean toggleTimeline(Settings settings) {
        boolean enabled = false;
        // The host must be a TutorialActivity, because both the deselect call and the scene calls
        // use that cast.
        TutorialActivity editor = (TutorialActivity) getActivity();
        editor.deselectAll();

        // The same GONE test as in the editor: an INVISIBLE timeline is treated as open and gets
        // closed.
        if (timelineLayout.getVisibility() == View.GONE) {
            transformShape.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.GONE);
            timelineLayout.setVisibility(View.VISIBLE);
            // Keyframes are loaded only when the timeline opens; this fragment has no separate
            // refresh method.
            timelineEditor.setKeyframes(settings);

            ((TutorialActivity) getActivity()).setSceneEnabled(false);

            enabled = true;
        } else {
            transformShape.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.VISIBLE);
            timelineLayout.setVisibility(View.GONE);

            ((TutorialActivity) getActivity()).setSceneEnabled(true);
        }

        // Returns true only when this call opened the timeline.
        return enabled;
    }

    /**
     * Like TransformFragment.showTransform, but with no manual-mode branch. Only the containers
     * are switched; the panels' show() is never called. The timeline settings are always reset first.
     */
    public void showTransform(EditorBase.EditorItem item) {
        ((TutorialActivity) getActivity()).resetTimelineSettings();

        // A null or unselected item restores the idle state: no panel, zoom button visible, scene
        // enabled.
        if (item == null || !item.isSelected()) {
            transformShape.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.VISIBLE);
            timelineLayout.setVisibility(View.GONE);

            ((TutorialActivity) getActivity()).setSceneEnabled(true);

        } else {
            // For a selected item the scene is disabled before the panel containers are switched.
            timelineLayout.setVisibility(View.GONE);

            ((TutorialActivity) getActivity()).setSceneEnabled(false);
            // The zoom button is hidden for every selected item, whichever panel follows.
            zoomButton.setVisibility(View.GONE);

            // Any selected item that is not a Shape is cast to Timeline.
            if (item instanceof Shape) {
                groupLayout.setVisibility(View.GONE);
                transformShape.setVisibility(View.VISIBLE);
                // The shape panel is filled from the item while its container becomes visible.
                shapeEditor.updateFromElement((Shape) item);
            } else {
                transformShape.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);

                // The group panel is bound to the item, which is cast to Timeline, the same way as
                // in the editor.
                groupEditor.bindState((Timeline) item);
            }
        }
    }
}
