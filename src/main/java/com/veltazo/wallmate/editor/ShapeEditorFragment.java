/*
 * Turns a row of image buttons into calls on a ShapeEditorListener, and keeps each button's
 * visibility, enabled and selected state in step with the editor. Once the view exists,
 * initButtons finds the buttons, wires their clicks to the listener and hides the point-specific
 * ones. The host then calls updateButtons with the selected CurvePoint, or null, to choose which
 * buttons show. showDefaultButtons and cancelAddPoint reset parts of that state. setEditorListener
 * must be called before any button is clicked, because the click handlers call the listener
 * without a null check.
 */
package com.veltazo.wallmate.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.curve.CurvePoint;

public class ShapeEditorFragment extends Fragment {

    /**
     * Each button click maps to one of these calls. setSnapEnabled and setAddPointMode carry the
     * new toggle state as true or false.
     */
    public interface ShapeEditorListener{
        void onAddCurve();

        void onAddControl();

        void onRemoveControls();

        void onRemovePoint();
        
        void onFlip();
        
        void setSnapEnabled(boolean enable);
        
        void setAddPointMode(boolean enable);
        
        void onDone();
    }

    /**
     * Set only through setEditorListener. It is not saved with the fragment, so a new instance
     * must be given its listener again.
     */
    private ShapeEditorListener editorListener;

    private ImageButton addCButton;
    private ImageButton addControlButton;
    private ImageButton removePointButton;
    private ImageButton removeControlsButton;
    private ImageButton flipButton;
    private ImageButton addPointButton;
    private ImageButton snapButton;

    public ShapeEditorFragment(){
        super();
        
        // The fragment is not retained, so when the activity is re-created a new instance and a
        // new view are built, and the buttons are wired again.
        setRetainInstance(false);
        Logger.log("ShapeEditorFragment", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shape_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        
        initButtons();

    }

    public void setEditorListener(ShapeEditorListener listener) {
        editorListener = listener;
    }

    /**
     * All button lookups run on the current view, so this must run after onCreateView. doneButton
     * stays local because nothing else changes it.
     */
    private void initButtons() {
        addCButton = (ImageButton) getView().findViewById(R.id.button_add_c);
        addControlButton = (ImageButton) getView().findViewById(R.id.button_add_cc);
        removePointButton = (ImageButton) getView().findViewById(R.id.button_remove_point);
        removeControlsButton = (ImageButton) getView().findViewById(R.id.button_remove_controls);
        addPointButton = (ImageButton) getView().findViewById(R.id.button_add_point);
        snapButton = (ImageButton) getView().findViewById(R.id.button_snap);
        flipButton = (ImageButton) getView().findViewById(R.id.button_flip);
        ImageButton doneButton = (ImageButton) getView().findViewById(R.id.button_done);

        // Only the look is set here. setSnapEnabled is not called, so the listener keeps whatever
        // snap state it already holds.
        snapButton.setSelected(true); // snap enabled by default
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state stands for "snap on". The listener is told the new value
                // first, and then the button flips to match.
                if(!snapButton.isSelected()){
                    editorListener.setSnapEnabled(true);
                    snapButton.setSelected(true);
                }else{
                    editorListener.setSnapEnabled(false);
                    snapButton.setSelected(false);
                }
            }
        });
        addCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editorListener.onAddCurve();
                // The button disables itself after one use; only updateButtons enables it again,
                // going by handleInMovable.
                addCButton.setEnabled(false);
            }
        });

        addControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editorListener.onAddControl();
                // Disabled after one use; updateButtons enables it again, going by handleOutMovable.
                addControlButton.setEnabled(false);
            }
        });

        addPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering add-point mode hides add-curve, add-control and remove-point.
                // cancelAddPoint only clears the mode and the selection, so those buttons show
                // again only after updateButtons or showDefaultButtons runs.
                if(!addPointButton.isSelected()) {
                    editorListener.setAddPointMode(true);
                    addPointButton.setSelected(true);
                    addCButton.setVisibility(View.GONE);
                    addControlButton.setVisibility(View.GONE);
                    removePointButton.setVisibility(View.GONE);
                }else{
                    cancelAddPoint();
                }
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editorListener.onFlip();
            }
        });
        
        removePointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editorListener.onRemovePoint();
                // After a removal the point-specific buttons stay hidden until the host calls
                // updateButtons for the next selection.
                addCButton.setVisibility(View.GONE);
                addControlButton.setVisibility(View.GONE);
                removePointButton.setVisibility(View.GONE);
            }
        });

        removeControlsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editorListener.onRemoveControls();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editorListener.onDone();
            }
        });

        // Four point-specific buttons start hidden. Flip, add-point, snap and done keep the
        // visibility set in the layout.
        addCButton.setVisibility(View.GONE);
        addControlButton.setVisibility(View.GONE);
        removeControlsButton.setVisibility(View.GONE);
        removePointButton.setVisibility(View.GONE);
        
    }

    /**
     * Changes the look only. Unlike a tap, this does not call setSnapEnabled.
     */
    public void selectSnapButton() {
        snapButton.setSelected(true);
    }

    /**
     * Gives the same visibility as updateButtons(null), but leaves every enabled state as it is.
     */
    public void showDefaultButtons(){
        addCButton.setVisibility(View.GONE);
        addControlButton.setVisibility(View.GONE);
        removePointButton.setVisibility(View.GONE);
        removeControlsButton.setVisibility(View.GONE);
        flipButton.setVisibility(View.VISIBLE);
        addPointButton.setVisibility(View.VISIBLE);
    }
    
    public void cancelAddPoint(){
        editorListener.setAddPointMode(false);
        addPointButton.setSelected(false);
    }

    /**
     * With null, only the general buttons show. With a point of kind 1, all four point buttons
     * show. For any other kind, only remove-point shows. For example, kind 1 with both handle
     * flags false shows remove-controls disabled and both add buttons enabled.
     */
    public void updateButtons(CurvePoint selectedPoint) {
        if (selectedPoint == null) {
            addCButton.setVisibility(View.GONE);
            addControlButton.setVisibility(View.GONE);
            removePointButton.setVisibility(View.GONE);
            removeControlsButton.setVisibility(View.GONE);
            flipButton.setVisibility(View.VISIBLE);
            addPointButton.setVisibility(View.VISIBLE);
        } else {
            if (selectedPoint.kind == 1) {
                addCButton.setVisibility(View.VISIBLE);
                addControlButton.setVisibility(View.VISIBLE);
                removePointButton.setVisibility(View.VISIBLE);
                removeControlsButton.setVisibility(View.VISIBLE);
                // Remove-controls is enabled only when at least one handle is movable, so there is
                // something to remove.
                if (selectedPoint.handleInMovable || selectedPoint.handleOutMovable) {
                    removeControlsButton.setEnabled(true);
                } else {
                    removeControlsButton.setEnabled(false);
                }
            } else {
                removeControlsButton.setVisibility(View.GONE);
                addCButton.setVisibility(View.GONE);
                addControlButton.setVisibility(View.GONE);
                removePointButton.setVisibility(View.VISIBLE);
            }
            // Flip and add-point are hidden while any point is selected, whatever its kind.
            flipButton.setVisibility(View.GONE);
            addPointButton.setVisibility(View.GONE);

            // Each add button is enabled only while its axis is not yet movable. For example,
            // handleInMovable true and handleOutMovable false gives add-C disabled and add-control enabled.
            if (selectedPoint.handleInMovable) {
                addCButton.setEnabled(false);
            } else {
                addCButton.setEnabled(true);
            }

            if (selectedPoint.handleOutMovable) {
                addControlButton.setEnabled(false);
            } else {
                addControlButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The button fields keep pointing at the old views here. initButtons assigns them again when a
     * new view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
