/*
 * Keeps one ColorPalette and one ShapeList in a retained, view-less fragment, so the same two
 * objects outlive the re-creation of the host activity.
 */
package com.veltazo.wallmate.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltazo.wallmate.adapter.model.ColorPalette;
import com.veltazo.wallmate.adapter.model.ShapeList;

/**
 * getButtonModel returns the ColorPalette and getShapeList the ShapeList. Both are null until
 * onCreate has run.
 */
public class ShapeDataProviderFragment extends Fragment {

    private ColorPalette buttonModel;
    private ShapeList shapeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.veltazo.log.Logger.log("ShapeDataProviderFragment", this);
        // Because the instance is retained, onCreate does not run again when the activity is
        // re-created, so these objects are built once and never replaced.
        setRetainInstance(true);
        buttonModel = new ColorPalette();
        shapeList = new ShapeList();
    }

    public ColorPalette getButtonModel(){
        return buttonModel;
    }
    
    public ShapeList getShapeList(){
        return shapeList;
    }

}
