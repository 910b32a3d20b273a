package com.veltazo.wallmate.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltazo.wallmate.adapter.model.ColorPalette;
import com.veltazo.wallmate.adapter.model.ShapeList;

/**
 * getShapeAdapter returns the ColorPalette and getOtherAdapter the ShapeList. Both are null until
 * a(Bundle) has run.
 */
public class ShapeDataProviderFragment extends Fragment {

    private ColorPalette shapeAdapter;
    private ShapeList otherAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.veltazo.log.Logger.log("ShapeDataProviderFragment", this);
        setRetainInstance(true);
        shapeAdapter = new ColorPalette();
        otherAdapter = new ShapeList();
    }

    public ColorPalette getShapeAdapter(){
        return shapeAdapter;
    }
    
    public ShapeList getOtherAdapter(){
        return otherAdapter;
    }

}
