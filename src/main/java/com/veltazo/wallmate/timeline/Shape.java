package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.graphics.a.d_2;
import com.badlogic.gdx.graphics.a.e_2;
import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.graphics.h;
import com.badlogic.gdx.math.k;
import com.badlogic.gdx.math.l;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.ads.CircleMeshBuilder;
import com.veltazo.wallmate.ads.PolygonMeshBuilder;
import com.veltazo.wallmate.ads.StadiumMeshBuilder;
import com.veltazo.wallmate.ads.StrokeMeshBuilder;
import com.veltazo.wallmate.ads.WaveMeshBuilder;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.shader.MaskedShadowShader;
import com.veltazo.wallmate.schema.Scene;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;

public class Shape extends EditorBase.EditorItem {

    public interface Listener {
        void onUpdate();
        void onReset();
        void onFinish();
    }

    private Listener listener;
    private long seed;
    private int layer;
    private float scale;
    private boolean useFullModels = true;
    private ArrayList<SpriteFrame> frames ;
    private SpriteFrame currentFrame;
    public String shapeName = null;
    private boolean mask;
    public String maskName;
    private boolean highlighted;
    private b highlightColor;
    protected AssetRegistry loader;
    private int sides;
    public com.badlogic.gdx.graphics.a.d.c modelInstance;
    private Timeline2 track;
    public String overlayName;
    private CurvePath shapeData;

    public Shape(int type, long seed, int layer, Timeline2 track, CurvePath data)
    {
        frames = new ArrayList<SpriteFrame>();
        selected2 = false;
        highlightColor = b.a("4fc3f7ff");
        loader = AssetRegistry.getInstance(new com.badlogic.gdx.a.e());
        this.scale = 1f;
        this.track = track;
        this.seed = seed;
        this.sides = type;
        this.layer = layer;
        this.shapeData = data;
    }

    public Timeline2 getTrack()
    {
        return track;
    }

    public void release2()
    {
        // After this, modelInstance is null, so any later call that reaches the model fails.
        modelInstance.c();
        modelInstance = null;
        loader = null;
        shapeData = null;
    }

    private float[] vertices = null;
    private boolean selected2;

    public com.badlogic.gdx.graphics.a.d.c createShape(int index) {
        com.badlogic.gdx.graphics.a.a.a attribute = new com.badlogic.gdx.graphics.a.a.a(770, 771, 1f);
        MaskedShadowShader.ShadowStrengthAttribute attribute2 = new MaskedShadowShader.ShadowStrengthAttribute(0, 0.7f);
        b colors = new b(0.5f, 0.5f, 0.5f, 1);
        com.badlogic.gdx.graphics.a.a.b type = new com.badlogic.gdx.graphics.a.a.b(com.badlogic.gdx.graphics.a.a.b.b, colors);
        com.badlogic.gdx.graphics.a.a.g face = new com.badlogic.gdx.graphics.a.a.g(com.badlogic.gdx.graphics.a.a.g.b);

        d_2 material = new d_2(attribute, attribute2, type, face);

        // The mask attribute is added before any builder runs, so the copied node receives it with
        // the material.
        applyMask(material);

        // Sides 3 to 6 only set the name and fall through to buildPolygon. Every other listed type
        // returns its own builder.
        switch (sides)
        {
            case 0:
                // The name must be set before building, because bindModel copies shapeName onto
                // the node and the instance. Concatenation is textual: index 2 and seed 57 give
                // "circle257".
                this.shapeName = "circle" + index + seed;
                return buildCircle(material);
            case 3:
                this.shapeName = "triangle" + index + seed;
                break;
            case 4:
                this.shapeName = "square" + index + seed;
                break;
            case 5:
                this.shapeName = "pentagon" + index + seed;
                break;
            case 6:
                this.shapeName = "hexagon" + index + seed;
                break;
            case 10:
                this.shapeName = "ring" + index + seed;
                return buildRing(material);
            case 11:
                this.shapeName = "chamfer" + index + seed;
                return buildChamfer(material);
            case 12:
                this.shapeName = "wave" + index + seed;
                return buildWave(material);
            case 13:
                this.shapeName = "star" + index + seed;
                return buildStar(material);
            case 14:
                this.shapeName = "bezier" + index + seed;
                return buildBezier(material);
            default:
                // Any value not listed above ends here, and buildRoot takes sides - 100 as the
                // shape index. Example: sides 105 asks for shape 5.
                this.shapeName = "shape" + index + seed;
                return buildRoot(sides, material);
        }

        return buildPolygon(material, sides);
    }

    private com.badlogic.gdx.graphics.a.d.c buildChamfer(d_2 material) {
        e_2 m = useFullModels ? loader.getModel("chamfer_shadow") : loader.getModel("chamfer_lite");
        com.badlogic.gdx.graphics.a.d.c instance = m.a("chamfer");
        bindModel(instance, material);
        // Each build method returns the modelInstance field that bindModel replaced, not the local
        // instance.
        allocVertices(modelInstance.i.a(0).a.e, 308);
        return modelInstance;
    }

    private String textureName;

    private com.badlogic.gdx.graphics.a.d.c buildBezier(d_2 material) {
        // The bezier model name is computed from shapeData once and then reused, unless
        // setTextureName replaces it.
        if(textureName == null) {
            textureName = loader.getBezierModel(shapeData, null);
        }
        e_2 m = loader.getModel(textureName);
        com.badlogic.gdx.graphics.a.d.c instance = m.a(textureName);
        bindModel(instance, material);
        allocVertices(modelInstance.i.a(0).a.e, modelInstance.i.a(0).a.e.b() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.a.d.c buildStar(d_2 material) {
        e_2 m = loader.getModel("star");
        com.badlogic.gdx.graphics.a.d.c instance = m.a("star");
        bindModel(instance, material);
        allocVertices(modelInstance.i.a(0).a.e, modelInstance.i.a(0).a.e.b() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.a.d.c buildWave(d_2 material) {
        e_2 m = loader.getModel("wave");
        com.badlogic.gdx.graphics.a.d.c instance = m.a("wave");
        bindModel(instance, material);
        allocVertices(modelInstance.i.a(0).a.e, modelInstance.i.a(0).a.e.b() * 7);
        return modelInstance;
    }



    private com.badlogic.gdx.graphics.a.d.c buildRing(d_2 material) {
        e_2 m = loader.getModel("ring_lite");
        com.badlogic.gdx.graphics.a.d.c instance = m.a("ring");
        bindModel(instance, material);
        allocVertices(modelInstance.i.a(0).a.e, modelInstance.i.a(0).a.e.b() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.a.d.c buildRoot(int index, d_2 material) {
        e_2 m = loader.getShape(index - 100);
        com.badlogic.gdx.graphics.a.d.c instance = m.a("root");
        bindModel(instance, material);
        allocVertices(modelInstance.i.a(0).a.e, modelInstance.i.a(0).a.e.b() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.a.d.c buildCircle(d_2 material) {
        e_2 m = useFullModels ? loader.getModel("models/circle.g3dj") : loader.getModel("models/circle_lite.g3dj");
        com.badlogic.gdx.graphics.a.d.c instance = m.a("root");
        bindModel(instance, material);
        allocVertices(modelInstance.i.a(0).a.e, modelInstance.i.a(0).a.e.b() * 7);
        return modelInstance;
    }

    // Keeps a copy of the untransformed vertex data (7 floats per vertex)
    private void allocVertices(h mesh, int size) {
        this.vertices = new float[size];
        mesh.a(0, size, vertices);
    }

    private com.badlogic.gdx.graphics.a.d.c buildPolygon(d_2 material, int sides) {
        e_2 m = useFullModels ? loader.getModel("poly") : loader.getModel("poly_lite");

        String part = "triangle";


        switch (sides) {

            case 3:
                part = "triangle";
                break;
            case 4:
                part = "square";
                break;
            case 5:
                part = "pentagon";
                break;
            case 6:
                part = "hexagon";
                break;
        }

        com.badlogic.gdx.graphics.a.d.c instance = m.a(part);
        bindModel(instance, material);
        // fitRing runs before allocVertices, so the kept copy holds the unit-size outline that
        // later scaling starts from.
        fitRing(modelInstance.i.a(0).a.e);
        // The polygon copy is exactly sides * 7 floats, which fitRingFromBuffer relies on to fill
        // its sides-long array.
        allocVertices(modelInstance.i.a(0).a.e, sides * 7);
        return modelInstance;
    }

    // Works on a copy of the node and its mesh so the shared model stays untouched
    private void bindModel(com.badlogic.gdx.graphics.a.d.c instance, d_2 material) {
        h mesh = instance.i.a(0).a.e.a(true);
        modelInstance = instance.g();
        modelInstance.i.a(0).a.e = mesh;
        modelInstance.i.a(0).a.a = shapeName;
        modelInstance.a = shapeName;

        modelInstance.i.a(0).b = material;
    }

    public void setMask(boolean enable) {
        Logger.log("setMask", enable);
        this.mask = enable;
        // Masked shapes build from the lite models on their next build; onReset lets the listener
        // trigger that build.
        useFullModels = !enable;

        if(listener != null) {
            listener.onReset();
        }
    }

    private void applyMask(d_2 material) {
        if (mask) {
            material.a(new MaskedShadowShader.MaskAttribute());
        } else {
            if (material.c(MaskedShadowShader.MaskAttribute.type)) {
                material.b(MaskedShadowShader.MaskAttribute.type);
            }
        }
    }

    @Override
    public void setLabel(String label) {
        selected = true;
        this.label = label;
        // Setting a label switches the mask off first and reports it through onFinish.
        if(mask )
        {
            setMask(false);
            if(listener != null) {
                listener.onFinish();
            }
        }
        modelInstance.i.a(0).b.a(new MaskedShadowShader.MaskedAttribute(label));
    }

    public void clearText() {
        selected = false;
        label = "";
        if(modelInstance.i.a(0).b.c(MaskedShadowShader.MaskedAttribute.type)) {
            modelInstance.i.a(0).b.b(MaskedShadowShader.MaskedAttribute.type);
        }
    }

    public boolean isMasked() {
        return mask;
    }

    private void applyTransform(boolean attachPivot ) {
        // Chamfer shapes (11) keep node flag e set while only scaleXY.d is zero. Every other type
        // clears it when either axis is zero.
        if((currentFrame.scaleXY.d == 0 || currentFrame.scaleXY.e == 0) && (sides != 11 || currentFrame.scaleXY.e == 0)) {
            modelInstance.i.a(0).e = false;
        }
        else
        {
            modelInstance.i.a(0).e = true;
            if (sides == 0) {
                applyFrameScale(vertices, modelInstance.i.a(0).a.e, attachPivot);
            } else if (sides == 11) {
                applyPolyFit(vertices, modelInstance.i.a(0).a.e, attachPivot);
            } else if (sides == 10) {
                // A ring whose blur magnitude is below 0.5 clears node flag e instead of being
                // rebuilt.
                if(Math.abs(currentFrame.blur) < 0.5f) {
                    modelInstance.i.a(0).e = false;
                } else {
                    applyTwist();
                }
            } else if (sides == 12) {
                applyScale(modelInstance.i.a(0).a.e, attachPivot);
            } else if (sides == 13) {
                applyWave();
            } else if (sides == 14) {
                if(attachPivot) {
                    scaleVertices(skewVertices(vertices), modelInstance.i.a(0).a.e);
                } else {
                    scaleVertices(vertices, modelInstance.i.a(0).a.e);
                }
            } else if (sides < 100) {
                if(attachPivot) {
                    fitRingFromBuffer(skewVertices(vertices), modelInstance.i.a(0).a.e);
                } else {
                    fitRingFromBuffer(vertices, modelInstance.i.a(0).a.e);
                }
            } else {
                if(attachPivot) {
                    scaleVertices(skewVertices(vertices), modelInstance.i.a(0).a.e);
                } else {
                    scaleVertices(vertices, modelInstance.i.a(0).a.e);
                }
            }
        }

        // The offset is added onto whatever the vertex data holds, so the reshape above must have
        // rewritten positions from the untouched copy first. Otherwise repeated calls would stack
        // the shift. Example: offset.d 0.2 with scaleXY.d 3 moves x by 0.6.
        if(currentFrame.offset.d != 0 || currentFrame.offset.e != 0) {
            translateVertices(modelInstance.i.a(0).a.e, currentFrame.scaleXY.d, currentFrame.scaleXY.e);
        }
    }

    private void translateVertices(h meshData, float aspectRatio, float aspectRatio2) {
        float[] data = new float[meshData.b() * 7];
        meshData.b(data);

        for (int i = 0; i < data.length; i += 7) {
            data[i] += currentFrame.offset.d * aspectRatio;
            data[i + 1] += currentFrame.offset.e * aspectRatio2;
        }
        meshData.a(data);
    }

    public float[] skewVertices(float[] vertices) {
        float[] newVertices = new float[vertices.length];
        System.arraycopy(vertices, 0, newVertices, 0, vertices.length);

        for (int i = 0; i < vertices.length; i += 7) {
            // This is a shear; both lines read the unmodified input. Example: pivot (0.5, 0) moves
            // (1, 2) to (2, 2). A new array is returned so the kept copy stays intact.
            newVertices[i] = vertices[i] + (currentFrame.pivot.d * vertices[i + 1]);
            newVertices[i + 1] = vertices[i + 1] + (currentFrame.pivot.e * vertices[i]);
        }

        return newVertices;
    }
    private boolean changed;

    private void applyTwist() {
        StrokeMeshBuilder builder = new StrokeMeshBuilder();
        builder.buildStroke(modelInstance.i.a(0).a.e, currentFrame.blur , currentFrame.spread, currentFrame.elevation, currentFrame.scaleXY.d, currentFrame.scaleXY.e, currentFrame.pivot.d, currentFrame.pivot.e, false);
        modelInstance.i.a(0).a.c = 0;
        modelInstance.i.a(0).a.d = modelInstance.i.a(0).a.e.a();
    }

    private void applyWave() {
        CircleMeshBuilder builder = new CircleMeshBuilder();
        builder.buildCircleScaled(modelInstance.i.a(0).a.e, currentFrame.blur , currentFrame.spread, currentFrame.elevation, currentFrame.scaleXY.d, currentFrame.scaleXY.e, currentFrame.pivot.d, currentFrame.pivot.e);
        modelInstance.i.a(0).a.c = 0;
        modelInstance.i.a(0).a.d = modelInstance.i.a(0).a.e.a();
    }

    private void applyScale(h meshData, boolean attachPivot ) {
        WaveMeshBuilder waveMeshBuilder = new WaveMeshBuilder();
        waveMeshBuilder.buildMesh(meshData,currentFrame.blur);

        float[] vertices = new float[meshData.b() * 7];
        meshData.b(vertices);

        for(int i = 0; i < vertices.length; i += 7) {
            float ratioX = currentFrame.scaleXY.d;
            float ratioY = currentFrame.scaleXY.e;
            vertices[i] *= ratioX;
            vertices[i + 1] = vertices[i + 1] * ratioY;
        }

        if(attachPivot) {
            meshData.a(skewVertices(vertices));
        } else {
            meshData.a(vertices);
        }
    }

    private void scaleVertices(float[] vertices, h meshData) {
        float[] newVertices = new float[meshData.b() * 7];
        meshData.b(newVertices);

        for(int i = 0; i < newVertices.length; i += 7) {
            float ratioX = currentFrame.scaleXY.d;
            float ratioY = currentFrame.scaleXY.e;
            newVertices[i] = vertices[i] * ratioX;
            newVertices[i + 1] = vertices[i + 1] * ratioY;
        }

        meshData.a(newVertices);
    }


    // Normalizes the polygon outline to unit size and rebuilds the mesh from it
    private void fitRing(h meshData) {
        float[] vertices = new float[sides * 7];
        meshData.a(0, sides * 7, vertices);

        float binding = 1;

        switch (sides) {
            case 3:
                // Binding adds the absolute x of two outline points; for a square these are
                // vertices 0 and 1. Example: x of -2 and 2 give binding 4 and scale 0.25. A
                // binding of 0 would make scale infinite.
                binding = Math.abs(vertices[7]) + Math.abs(vertices[7 * 2]);
                break;
            case 4:
                binding = Math.abs(vertices[0]) + Math.abs(vertices[7]);
                break;
            case 5:
                binding = Math.abs(vertices[7]) + Math.abs(vertices[28]);
                break;
            case 6:
                binding = Math.abs(vertices[7]) + Math.abs(vertices[28]);
                break;

        }

        l[] shapeVertices = new l[sides];

        // Besides scaling here, this value is also divided out of loaded frames in scaleFrame.
        scale = 1 / binding;

        int i = 0;
        int counter = 0;

        while (i < vertices.length) {
            l vert = new l(vertices[i] * scale, vertices[i + 1] * scale, 0);
            shapeVertices[counter] = vert;
            counter = ++counter;
            i = i + 7;
        }

        PolygonMeshBuilder builder = new PolygonMeshBuilder();
        builder.buildPolygon(meshData, shapeVertices, sides,0.5f, useFullModels);
    }

    private void fitRingFromBuffer(float[] vertices, h meshData) {

        int counter = 0;
        int i = 0;

        l[] shapeVertices = new l[sides];

        // vertices must hold exactly sides * 7 floats, or counter runs past shapeVertices.
        while (i < vertices.length) {
            l vert = new l(vertices[i] * currentFrame.scaleXY.d, vertices[i + 1] * currentFrame.scaleXY.e, 0);
            shapeVertices[counter] = vert;
            counter = ++counter;
            i = i + 7;
        }

        PolygonMeshBuilder builder = new PolygonMeshBuilder();
        builder.buildPolygon(meshData, shapeVertices, sides,0.5f, useFullModels);
    }


    // Vertices flagged with z == 1 scale only half as much as the rest
    private void applyFrameScale(float[] vertices, h meshData, boolean attachPivot) {

        // Example: scaleXY.d 3 gives ratioX 0.5 + 1.5 = 2 for flagged vertices, against 3 for the
        // rest.
        float ratioX = 0.5f + (currentFrame.scaleXY.d * 0.5f);
        float ratioY = 0.5f + (currentFrame.scaleXY.e * 0.5f);
        float[] newVertices = new float[meshData.b() * 7];
        meshData.b(newVertices);
        for(int i = 0; i < newVertices.length; i += 7) {
            // The flag is read from the current vertex data, while positions come from the kept
            // copy.
            if(newVertices[i + 2] == 1) {
                newVertices[i] = vertices[i] * ratioX;
                newVertices[i + 1] = vertices[i + 1] * ratioY;
            }
            else
            {
                newVertices[i] = vertices[i] * currentFrame.scaleXY.d;
                newVertices[i + 1] = vertices[i + 1] * currentFrame.scaleXY.e;
            }
        }

        if(attachPivot) {
            meshData.a(skewVertices(newVertices));
        } else {
            meshData.a(newVertices);
        }
    }

    private void applyPolyFit(float[] vertices, h meshData, boolean attachSkew ) {
        l[] shapeVertices = new l[vertices.length / 7];

        int i = 0;
        int counter = 0;

        while (i < vertices.length) {
            l vert = new l(vertices[i], vertices[i + 1], 0);
            shapeVertices[counter] = vert;
            counter = ++counter;
            i = i + 7;
        }

        StadiumMeshBuilder builder = new StadiumMeshBuilder();

        float[] newVertices = builder.buildVertices(shapeVertices, currentFrame.scaleXY.d,currentFrame.scaleXY.e, 0.5f, useFullModels);

        if(attachSkew) {
            meshData.a(skewVertices(newVertices));
        } else {
            meshData.a(newVertices);
        }
    }


    @Override
    public  int getType()
    {
        return sides;
    }

    @Override
    public void release()
    {
        // Every frame after the current one is overwritten with the current frame and marked
        // linked.
        if((track.currentIndex + 1 <= frames.size() - 1)) {
            for(int i = track.currentIndex + 1; i < frames.size(); i ++) {
                frames.set(i, currentFrame.copy());
                frames.get(i).visible = true;
            }
        }
    }

    @Override
    public void setPosition(k position) {

        SpriteFrame frame = currentFrame.copy();

        frame.position.a += position.d;
        frame.position.b += position.e;

        // Each axis of the moved position is clamped to [-10, 10].
        frame.position.a = Math.max(Math.min(frame.position.a, 10), -10);
        frame.position.b = Math.max(Math.min(frame.position.b, 10), -10);

        applyChanges(frame);
    }

    @Override
    public void setOpacity(float opacity) {
        SpriteFrame data = currentFrame.copy();

        // The argument is added to rotation, which is clamped to [-360, 360].
        data.rotation += opacity;
        data.rotation = Math.max(Math.min(data.rotation, 360), -360);
        applyChanges(data);
    }



    @Override
    public void setOffset(k scale) {
        SpriteFrame data = currentFrame.copy();

        // Scale is set, not added, and clamped to [0, 10]. A zero axis makes applyTransform clear
        // node flag e.
        data.scaleXY.d = scale.d;
        data.scaleXY.e = scale.e;

        data.scaleXY.d = Math.max(Math.min(data.scaleXY.d, 10), 0);
        data.scaleXY.e = Math.max(Math.min(data.scaleXY.e, 10), 0);

        applyChanges(data);
    }

    public void setAlpha(float alpha) {
        // Alpha is written only into currentFrame, not into the stored frames list.
        currentFrame.position.c = alpha;
        modelInstance.d.a(currentFrame.position);
    }

    public void applyChanges(SpriteFrame frame) {

        if (!frame.sameAs(currentFrame)) {
            // The edited frame is stored unlinked, so later edits to earlier frames stop before
            // it.
            frame.visible = false;
            frames.set(track.currentIndex, frame.copyFull());
            // A visible flag marks a frame linked to the one before it. Linked frames after the
            // current index take the new values, up to the first unlinked one.
            if ((track.currentIndex + 1 <= frames.size() - 1) && (frames.get(track.currentIndex + 1).visible)) {
                for (int i = track.currentIndex + 1; i < frames.size(); i++) {
                    if ((frames.get(i).visible)) {
                        frames.set(i, frame.copy());
                    } else {
                        break;
                    }
                }
            }
            showFrame(frame);
        }
    }
    public void setFrameAt(SpriteFrame frame, int index) {

        if(index > frames.size()) {
            return;
        }

        frame.visible = false;
        frames.set(index, frame.copyFull());

        if(track.currentIndex == index) {
            showFrame(frame);
        }
    }

    public void showFrame(SpriteFrame frame) {
        applyFrame(frame, false);
    }

    public void addFrame(SpriteFrame frame, boolean selected) {
        // The frame is shown only when the current index is the slot it is about to take.
        if(track.currentIndex == frames.size() ) {
            showFrame(frame);
        }
        frame.visible = selected;
        frames.add(frame);
    }

    private void refreshColor() {
        applyColor(currentFrame);
    }

    @Override
    public ArrayList<Boolean> getFlags(){
        ArrayList<Boolean> flags = new ArrayList<>();
        for(int i = 0; i < frames.size() * 2; i ++) {
            flags.add(false);
        }

        int totalCoping = frames.size();
        if (track.isClosed() || track.isLooping()) {
            totalCoping -- ;
        }

        for(int i = 0; i< totalCoping; i ++) {
            // Each frame owns two flags: slot 2i marks a difference from the previous frame, and
            // slot 2i+1 a difference from the next. Example: 3 frames give 6 flags for pairs (0,1)
            // and (1,2). The pair (2,0) is compared only when the track is neither closed nor
            // looping. With no frames the result is empty.
            int next = (i + 1) % frames.size();
            SpriteFrame frame1 = frames.get(i);
            SpriteFrame frame2 = frames.get(next);
            flags.set(i * 2 + 1, !frame1.sameAs(frame2));
            flags.set(next * 2, !frame1.sameAs(frame2));
        }
        return flags;
    }

    public void applyFrame(SpriteFrame frame, boolean forcePivot)
    {
        boolean changedPivot = true;
        boolean changedScale = true;
        boolean changedShadow = true;
        boolean changedOffset = true;

        if(currentFrame != null)
        {
            // Alpha lives in position.c and is carried over, so switching frames never changes the
            // alpha set through setAlpha.
            frame.position.c = currentFrame.position.c;
            // The pivot counts as changed whenever either frame has a non-zero pivot. An active
            // shear is therefore reapplied on every frame.
            changedPivot = (!(currentFrame.pivot.d == 0 && currentFrame.pivot.e == 0 && frame.pivot.d == 0 && frame.pivot.e == 0));
            changedScale = !(currentFrame.scaleXY.d == frame.scaleXY.d && currentFrame.scaleXY.e == frame.scaleXY.e );
            changedShadow  = !(currentFrame.blur == frame.blur && currentFrame.spread == frame.spread && currentFrame.elevation == frame.elevation);
            // A non-zero offset always forces a transform, so the offset is reapplied on freshly
            // rewritten positions rather than on already shifted ones.
            changedOffset = ((frame.offset.d != 0 || frame.offset.e != 0) || (currentFrame.offset.d != frame.offset.d || currentFrame.offset.e != frame.offset.e));
        }

        // currentFrame must hold the new frame before applyTransform runs, since every reshape
        // step reads from it.
        currentFrame = frame.copy();

        modelInstance.e.a(l.f, -currentFrame.rotation);
        modelInstance.d.a( currentFrame.position);

        applyBlend(currentFrame);

        applyColor(currentFrame);

        if(changedScale || changedPivot || changedShadow || forcePivot || changedOffset) {
            applyTransform(true);
        }
        // The listener is called without a null check, so setListener must run before the first
        // frame is applied.
        listener.onUpdate();
    }

    private void applyColor(SpriteFrame frame) {
        // Highlighting blends the tint 70% toward highlightColor. Masked and highlighted shapes
        // use a fixed tint instead and get the active-mask attribute.
        b tint = !highlighted ? frame.tint : frame.tint.d().a(highlightColor, 0.7f);
        if(mask && highlighted) {
            tint = b.a("81c78455");

            modelInstance.i.a(0).b.a(new MaskedShadowShader.ActiveMaskAttribute());
        }
        else if (modelInstance.i.a(0).b.c(MaskedShadowShader.ActiveMaskAttribute.type)) {
            modelInstance.i.a(0).b.b(MaskedShadowShader.ActiveMaskAttribute.type);
        }
        modelInstance.i.a(0).b.a(new com.badlogic.gdx.graphics.a.a.b(com.badlogic.gdx.graphics.a.a.b.b, tint));
    }

    private void applyBlend(SpriteFrame frame) {
        // The shadow-strength attribute is kept only when softness is non-zero and opacity differs
        // from 1; otherwise it is removed.
        if(frame.softness != 0 && frame.opacity != 1) {
            modelInstance.i.a(0).b.a(new MaskedShadowShader.ShadowStrengthAttribute(frame.softness, frame.opacity));
        }
        else if(modelInstance.i.a(0).b.c(MaskedShadowShader.ShadowStrengthAttribute.type))
        {
            modelInstance.i.a(0).b.b(MaskedShadowShader.ShadowStrengthAttribute.type);
        }
    }

    public void seekFrame(float time) {

        // Example: time 2.25 blends frame 2 toward frame 3 at 0.25. The last frame blends toward
        // frame 0.
        int p = (int)Math.floor(time);
        float dt = time - p;

        // An empty list, or any time at or past the frame count, throws.
        if(p >= frames.size()) {
            throw new RuntimeException(" Frame limit exceeded") ;
        }

        SpriteFrame frame1 = frames.get(p);
        SpriteFrame frame2 = (p == frames.size() - 1) ? frames.get(0) : frames.get(p + 1);

        SpriteFrame frame = frame1.interpolate(frame2, dt);

        frame.position.c = currentFrame.position.c;

        if(currentFrame.position.a != frame.position.a || currentFrame.position.b != frame.position.b) {
            modelInstance.d.a(frame.position);
        }

        if (currentFrame.rotation != frame.rotation) {
            modelInstance.e.a(l.f, -frame.rotation);
        }

        applyColor(frame);

        applyBlend(frame);

        boolean preventPivot = (currentFrame.pivot.d == 0 && currentFrame.pivot.e == 0 && frame.pivot.d == 0 && frame.pivot.e == 0);

        // These two are true when the values are equal, so the test below negates them.
        boolean scaleChanged = (currentFrame.scaleXY.d == frame.scaleXY.d && currentFrame.scaleXY.e == frame.scaleXY.e );
        boolean shadowChanged = (currentFrame.blur == frame.blur && currentFrame.spread == frame.spread && currentFrame.elevation == frame.elevation);

        boolean offsetChanged = ((frame.offset.d != 0 || frame.offset.e != 0) || (currentFrame.offset.d != frame.offset.d || currentFrame.offset.e != frame.offset.e));

        // currentFrame is assigned before applyTransform because the transform reads scale, pivot
        // and offset from currentFrame.
        if(!scaleChanged || !preventPivot || !shadowChanged || (offsetChanged)) {
            currentFrame = frame;
            applyTransform(!preventPivot);
        }
        currentFrame = frame;
    }

    public long getSeed() {
        return seed;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public boolean isEnabled() {
        return selected2;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void setSelected(boolean value) {
        // changed reports whether this call flipped the selection, and the highlight is refreshed
        // only then.
        if(this.selected2 != value) {
            changed = true;
            setHighlighted(value);

        }
        else
        {
            changed = false;
        }
        this.selected2 = value;
    }

    public ArrayList<SpriteFrame> getFrames() {
        return frames;
    }

    @Override
    public void setVisible(boolean visible) {
        changed = visible;
    }
    public void setHighlighted(boolean value) {
        highlighted = value;
        refreshColor();
    }

    public void setLayer(int index) {
        layer = index;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeLastFrame() {
        // On an empty list this throws IndexOutOfBoundsException.
        frames.remove(frames.size() -1);
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
        mask = true;
    }

    public void setOverlayName(String overlayName) {
        this.overlayName = overlayName;
        selected = true;
    }

    public int serialize(FlatBufferBuilder builder) {
        int[] layerData = new int[frames.size()];
        for(int x = 0; x < frames.size(); x += 1) {
            int layers = frames.get(x).serialize(builder);
            layerData[x] = layers;
        }
        // FlatBuffers needs every vector and string created before startScene, so these are all
        // built first.
        int layersStart = Scene.createLayersVector(builder, layerData);

        float[] weightData;
        int weightStart = 0;
        // Weights are written only for bezier shapes (14), which have curve data to store.
        if(sides == 14) {
            weightData = shapeData.toFloatArray();
            weightStart = Scene.createWeightsVector(builder, weightData);
        }

        int length = builder.createString(shapeName);
        int labelName = builder.createString(label);
        Scene.startScene(builder);
        // The version field carries the shape type.
        Scene.addVersion(builder, sides);
        Scene.addLayers(builder, layersStart);
        if(sides == 14) {
            Scene.addWeights(builder, weightStart);
        }
        // A mask name takes precedence: when mask is set, the tag and the locked flag are not
        // written.
        if(mask) {
            Scene.addName(builder, length);
            Scene.addVisible(builder,mask);
        } else
        if(selected) {
            Scene.addTag(builder, labelName);
            Scene.addLocked(builder, selected);
        }

        return Scene.endScene(builder);
    }

    public void deserialize(Scene scene) {
        int size = scene.getLayersLength();
        for(int i = 0; i < size; i++) {
            SpriteFrame frame = new SpriteFrame();
            frame.load(scene.getLayer(i));
            scaleFrame(frame);

            if(i == 0) {
                addFrame(frame, false);
            } else {
                // Links are rebuilt on load: a frame is linked when it equals the one before it,
                // and the first frame never is.
                addFrame(frame, frame.sameAs(frames.get(frames.size() - 1)));
            }
        }
    }

    public void scaleFrame(SpriteFrame frame) {
        // This is a no-op unless fitRing changed scale from 1 and ProjectFile.version is below 2
        // but not -1. Example: scale 0.5 turns scaleXY 1 into 2.
        if(scale != 1 && ProjectFile.version < 2 && ProjectFile.version != -1) {
            frame.scaleXY.d /= scale;
            frame.scaleXY.e /= scale;
        }
    }

    public void loadFrames(Scene scene, boolean isLooping ) {
        int length = scene.getLayersLength();
        float opacity = 0;
        float softness = 0;
        for(int i = 0; i < length; i++) {
            SpriteFrame frame = new SpriteFrame();
            frame.load(scene.getLayer(i));
            opacity += frame.opacity;
            softness += frame.softness;
        }
        // Example: three frames with opacity 1 each sum to 3, which equals length. An empty scene
        // also passes, since 0 == 0, unless it is looping.
        if((opacity == length || softness == 0) && !isLooping) {
            useFullModels = false;
        }
    }

    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String name) {
        this.textureName = name;
    }

    public void setShapeData(CurvePath data) {
        this.shapeData = data;
    }

    public CurvePath getShapeData() {
        return shapeData;
    }
}
