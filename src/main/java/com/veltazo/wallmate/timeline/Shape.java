/*
 * Builds and animates one editable shape as a 3D node, drawing it from shared models and reshaping
 * its mesh for each timeline step. createShape picks a builder from the integer type code in
 * sides. Each builder copies a model node through bindModel and snapshots its base vertices, so
 * createShape must run before any frame method. One SpriteFrame per step is kept in frames,
 * indexed by track.currentIndex, and a frame whose visible flag is set mirrors the frame before
 * it. applyFrame and seekFrame set rotation, translation, colour and blend, and rebuild the mesh
 * from the snapshot only when geometry fields differ from currentFrame. serialize and deserialize
 * carry frames, curve points and mask or link state through a FlatBuffers Scene table.
 */
package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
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

/**
 * Editor item whose geometry, mask state and keyframes all hang off the single node held in
 * modelInstance.
 */
public class Shape extends EditorBase.EditorItem {

    /**
     * applyFrame calls onUpdate with no null check, so a listener must be set before any frame is
     * shown; setMask calls onReset and a masked setLabel calls onFinish.
     */
    public interface Listener {
        void onUpdate();
        void onReset();
        void onFinish();
    }

    private Listener listener;
    /**
     * Appended to shapeName, so shapes of the same type and index still get distinct node ids.
     */
    private long seed;
    private int layer;
    private float scale;
    /**
     * Chooses between the full and lite model variants in buildChamfer, buildCircle and
     * buildPolygon, and is passed on to the polygon and stadium builders; setMask and loadFrames
     * change it, and the change only takes effect on the next createShape.
     */
    private boolean useFullModels = true;
    /**
     * One frame per timeline step, read and written at track.currentIndex.
     */
    private ArrayList<SpriteFrame> frames ;
    /**
     * Copy of the last applied frame; incoming frames are compared against it to decide whether
     * the mesh needs rebuilding.
     */
    private SpriteFrame currentFrame;
    public String shapeName = null;
    private boolean mask;
    public String maskName;
    private boolean highlighted;
    private Color highlightColor;
    protected AssetRegistry loader;
    /**
     * Shape type code, not always a side count: 0 is a circle, 3 to 6 are polygons, 10 to 14 are
     * the special shapes in createShape, and any other value goes to buildRoot.
     */
    private int sides;
    /**
     * Node copy that owns its own mesh copy, so vertex edits here never reach the shared model.
     */
    public com.badlogic.gdx.graphics.g3d.model.Node modelInstance;
    private Timeline2 track;
    public String overlayName;
    /**
     * Curve for the type 14 shape; it picks the model in buildBezier and is written as points by
     * serialize.
     */
    private CurvePath shapeData;

    /**
     * Stores the type and track but builds no geometry; scale starts at 1, so scaleFrame does
     * nothing unless fitRing later changes it.
     */
    public Shape(int type, long seed, int layer, Timeline2 track, CurvePath data)
    {
        frames = new ArrayList<SpriteFrame>();
        selected = false;
        // Blended into the tint at 0.7 by applyColor while the shape is highlighted.
        highlightColor = Color.valueOf("4fc3f7ff");
        loader = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());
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

    /**
     * Releases the node from its parent and drops the references, so frame, label and colour
     * methods that touch modelInstance must not be called afterwards.
     */
    public void detach()
    {
        modelInstance.detach();
        modelInstance = null;
        loader = null;
        shapeData = null;
    }

    /**
     * Source for every rebuild in applyTransform, so repeated scale or skew changes start from the
     * base shape and never compound.
     */
    private float[] vertices = null;
    private boolean selected;

    /**
     * shapeName is set before each builder runs because bindModel copies it into the node and part
     * ids; for example type 4, index 2 and seed 57 give "square257". The material gets blending, a
     * shadow strength of (0, 0.7), a grey diffuse colour and a cull face attribute, and applyMask
     * then adds or removes the mask attribute.
     */
    public com.badlogic.gdx.graphics.g3d.model.Node createShape(int index) {
        com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute attribute = new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute(770, 771, 1f);
        MaskedShadowShader.ShadowStrengthAttribute attribute2 = new MaskedShadowShader.ShadowStrengthAttribute(0, 0.7f);
        Color colors = new Color(0.5f, 0.5f, 0.5f, 1);
        com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute type = new com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse, colors);
        com.badlogic.gdx.graphics.g3d.attributes.IntAttribute face = new com.badlogic.gdx.graphics.g3d.attributes.IntAttribute(com.badlogic.gdx.graphics.g3d.attributes.IntAttribute.CullFace);

        Material material = new Material(attribute, attribute2, type, face);

        applyMask(material);

        // Types 3 to 6 break out to buildPolygon; every other case returns its own builder's node.
        switch (sides)
        {
            case 0:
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
            // Any code with no case of its own loads a loader shape at sides minus 100; for
            // example type 103 loads shape 3.
            default:
                this.shapeName = "shape" + index + seed;
                return buildRoot(sides, material);
        }

        return buildPolygon(material, sides);
    }

    private com.badlogic.gdx.graphics.g3d.model.Node buildChamfer(Material material) {
        Model m = useFullModels ? loader.getModel("chamfer_shadow") : loader.getModel("chamfer_lite");
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode("chamfer");
        bindModel(instance, material);
        // Copies a fixed 308 floats, which is 44 vertices at 7 floats each, instead of the mesh's
        // own vertex count.
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, 308);
        return modelInstance;
    }

    private String textureName;

    private com.badlogic.gdx.graphics.g3d.model.Node buildBezier(Material material) {
        // The model id is looked up from shapeData only once; setTextureName can preset it so that
        // no lookup runs.
        if(textureName == null) {
            textureName = loader.getBezierModelId(shapeData, null);
        }
        Model m = loader.getModel(textureName);
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode(textureName);
        bindModel(instance, material);
        // Snapshots every vertex of the copied mesh, so scaleVertices can later rebuild the whole
        // curve from it.
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, modelInstance.parts.get(0).meshPart.mesh.getNumVertices() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.g3d.model.Node buildStar(Material material) {
        Model m = loader.getModel("star");
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode("star");
        bindModel(instance, material);
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, modelInstance.parts.get(0).meshPart.mesh.getNumVertices() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.g3d.model.Node buildWave(Material material) {
        Model m = loader.getModel("wave");
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode("wave");
        bindModel(instance, material);
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, modelInstance.parts.get(0).meshPart.mesh.getNumVertices() * 7);
        return modelInstance;
    }



    private com.badlogic.gdx.graphics.g3d.model.Node buildRing(Material material) {
        Model m = loader.getModel("ring_lite");
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode("ring");
        bindModel(instance, material);
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, modelInstance.parts.get(0).meshPart.mesh.getNumVertices() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.g3d.model.Node buildRoot(int index, Material material) {
        // The loader index is the type code minus 100.
        Model m = loader.getShape(index - 100);
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode("root");
        bindModel(instance, material);
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, modelInstance.parts.get(0).meshPart.mesh.getNumVertices() * 7);
        return modelInstance;
    }

    private com.badlogic.gdx.graphics.g3d.model.Node buildCircle(Material material) {
        // Circles use the root node of either model file; applyFrameScale later reads the z flag
        // in these vertices.
        Model m = useFullModels ? loader.getModel("models/circle.g3dj") : loader.getModel("models/circle_lite.g3dj");
        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode("root");
        bindModel(instance, material);
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, modelInstance.parts.get(0).meshPart.mesh.getNumVertices() * 7);
        return modelInstance;
    }

    // Keeps a copy of the untransformed vertex data (7 floats per vertex)
    private void allocVertices(Mesh mesh, int size) {
        // size counts floats, not vertices, and copying starts at vertex 0 of the mesh.
        this.vertices = new float[size];
        mesh.getVertices(0, size, vertices);
    }

    private com.badlogic.gdx.graphics.g3d.model.Node buildPolygon(Material material, int sides) {
        // createShape only calls this with 3 to 6 sides, and each count maps to its own node name
        // in the poly model.
        Model m = useFullModels ? loader.getModel("poly") : loader.getModel("poly_lite");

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

        com.badlogic.gdx.graphics.g3d.model.Node instance = m.getNode(part);
        bindModel(instance, material);
        // fitRing runs before allocVertices, so the snapshot holds the normalised outline and only
        // its first sides vertices are kept.
        fitRing(modelInstance.parts.get(0).meshPart.mesh);
        allocVertices(modelInstance.parts.get(0).meshPart.mesh, sides * 7);
        return modelInstance;
    }

    // Works on a copy of the node and its mesh so the shared model stays untouched
    private void bindModel(com.badlogic.gdx.graphics.g3d.model.Node instance, Material material) {
        // libGDX 1.9.14's Mesh.getIndices (inside copy) leaves the shared index buffer at its end.
        ((java.nio.Buffer) instance.parts.get(0).meshPart.mesh.getIndicesBuffer()).position(0);
        // The copied mesh replaces the one the node copy still shares with the model.
        Mesh mesh = instance.parts.get(0).meshPart.mesh.copy(true);
        modelInstance = instance.copy();
        modelInstance.parts.get(0).meshPart.mesh = mesh;
        // Both ids come from shapeName, which createShape must set before calling here.
        modelInstance.parts.get(0).meshPart.id = shapeName;
        modelInstance.id = shapeName;

        modelInstance.parts.get(0).material = material;
    }

    /**
     * Turning the mask on switches to the lite models and turning it off switches back, but
     * neither the node nor its material is rebuilt here.
     */
    public void setMask(boolean enable) {
        Logger.log("setMask", enable);
        this.mask = enable;
        useFullModels = !enable;

        if(listener != null) {
            listener.onReset();
        }
    }

    private void applyMask(Material material) {
        // Called from createShape on a new material, so the mask attribute reflects the mask flag
        // as it stood when the node was built.
        if (mask) {
            material.set(new MaskedShadowShader.MaskAttribute());
        } else {
            if (material.has(MaskedShadowShader.MaskAttribute.type)) {
                material.remove(MaskedShadowShader.MaskAttribute.type);
            }
        }
    }

    /**
     * Linking to a label first clears any mask, which fires onReset and then onFinish; afterwards
     * the material carries a MaskedAttribute for the label.
     */
    @Override
    public void setLabel(String label) {
        linked = true;
        this.label = label;
        if(mask )
        {
            setMask(false);
            if(listener != null) {
                listener.onFinish();
            }
        }
        modelInstance.parts.get(0).material.set(new MaskedShadowShader.MaskedAttribute(label));
    }

    /**
     * label becomes the empty string rather than null, and serialize still writes it.
     */
    public void clearLabel() {
        linked = false;
        label = "";
        if(modelInstance.parts.get(0).material.has(MaskedShadowShader.MaskedAttribute.type)) {
            modelInstance.parts.get(0).material.remove(MaskedShadowShader.MaskedAttribute.type);
        }
    }

    public boolean isMasked() {
        return mask;
    }

    /**
     * A zero scale axis hides the part. For type 11 only a zero y hides it: scale (0, 1) stays
     * enabled while (1, 0) is hidden, but for other types (0, 1) is hidden as well.
     */
    private void applyTransform(boolean applySkew ) {
        if((currentFrame.scaleXY.x == 0 || currentFrame.scaleXY.y == 0) && (sides != 11 || currentFrame.scaleXY.y == 0)) {
            modelInstance.parts.get(0).enabled = false;
        }
        else
        {
            modelInstance.parts.get(0).enabled = true;
            // Circle, chamfer and the types below 100 rebuild from the snapshot, while the ring,
            // wave and star regenerate their meshes from the frame's blur, spread and elevation.
            if (sides == 0) {
                applyFrameScale(vertices, modelInstance.parts.get(0).meshPart.mesh, applySkew);
            } else if (sides == 11) {
                applyPolyFit(vertices, modelInstance.parts.get(0).meshPart.mesh, applySkew);
            } else if (sides == 10) {
                // The ring is hidden while the absolute blur is under 0.5; for example blur 0.3
                // disables the part.
                if(Math.abs(currentFrame.blur) < 0.5f) {
                    modelInstance.parts.get(0).enabled = false;
                } else {
                    applyTwist();
                }
            } else if (sides == 12) {
                applyScale(modelInstance.parts.get(0).meshPart.mesh, applySkew);
            } else if (sides == 13) {
                applyWave();
            } else if (sides == 14) {
                if(applySkew) {
                    scaleVertices(skewVertices(vertices), modelInstance.parts.get(0).meshPart.mesh);
                } else {
                    scaleVertices(vertices, modelInstance.parts.get(0).meshPart.mesh);
                }
            } else if (sides < 100) {
                if(applySkew) {
                    fitRingFromBuffer(skewVertices(vertices), modelInstance.parts.get(0).meshPart.mesh);
                } else {
                    fitRingFromBuffer(vertices, modelInstance.parts.get(0).meshPart.mesh);
                }
            } else {
                if(applySkew) {
                    scaleVertices(skewVertices(vertices), modelInstance.parts.get(0).meshPart.mesh);
                } else {
                    scaleVertices(vertices, modelInstance.parts.get(0).meshPart.mesh);
                }
            }
        }

        // Runs after any rebuild because it shifts the current mesh in place. The offset is
        // multiplied by the frame scale, so offset (0.5, 0) at scale (2, 1) moves x by 1.
        if(currentFrame.offset.x != 0 || currentFrame.offset.y != 0) {
            translateVertices(modelInstance.parts.get(0).meshPart.mesh, currentFrame.scaleXY.x, currentFrame.scaleXY.y);
        }
    }

    private void translateVertices(Mesh meshData, float aspectRatio, float aspectRatio2) {
        // Reads the full mesh rather than the snapshot, so the shift lands on whatever the rebuild
        // just wrote.
        float[] data = new float[meshData.getNumVertices() * 7];
        meshData.getVertices(data);

        for (int i = 0; i < data.length; i += 7) {
            data[i] += currentFrame.offset.x * aspectRatio;
            data[i + 1] += currentFrame.offset.y * aspectRatio2;
        }
        meshData.setVertices(data);
    }

    /**
     * Shear factors come from currentFrame, so that field must already hold the target frame;
     * seekFrame assigns it before calling applyTransform for this reason.
     */
    public float[] skewVertices(float[] vertices) {
        float[] newVertices = new float[vertices.length];
        System.arraycopy(vertices, 0, newVertices, 0, vertices.length);

        for (int i = 0; i < vertices.length; i += 7) {
            // This is a shear; both lines read the unmodified input. Example: skew (0.5, 0) moves
            // (1, 2) to (2, 2). A new array is returned so the kept copy stays intact.
            newVertices[i] = vertices[i] + (currentFrame.skew.x * vertices[i + 1]);
            newVertices[i + 1] = vertices[i + 1] + (currentFrame.skew.y * vertices[i]);
        }

        return newVertices;
    }
    /**
     * Set by setSelected and setVisible and read only through isChanged.
     */
    private boolean changed;

    private void applyTwist() {
        // StrokeMeshBuilder rewrites the ring mesh from the shadow fields, scale and skew, and the
        // index count can change as a result.
        StrokeMeshBuilder builder = new StrokeMeshBuilder();
        builder.buildStroke(modelInstance.parts.get(0).meshPart.mesh, currentFrame.blur , currentFrame.spread, currentFrame.elevation, currentFrame.scaleXY.x, currentFrame.scaleXY.y, currentFrame.skew.x, currentFrame.skew.y, false);
        // Resetting offset and size makes the part draw every index in the rebuilt mesh.
        modelInstance.parts.get(0).meshPart.offset = 0;
        modelInstance.parts.get(0).meshPart.size = modelInstance.parts.get(0).meshPart.mesh.getNumIndices();
    }

    private void applyWave() {
        // The type 13 mesh is regenerated by CircleMeshBuilder from the frame fields, followed by
        // the same index range reset as the ring.
        CircleMeshBuilder builder = new CircleMeshBuilder();
        builder.buildCircleScaled(modelInstance.parts.get(0).meshPart.mesh, currentFrame.blur , currentFrame.spread, currentFrame.elevation, currentFrame.scaleXY.x, currentFrame.scaleXY.y, currentFrame.skew.x, currentFrame.skew.y);
        modelInstance.parts.get(0).meshPart.offset = 0;
        modelInstance.parts.get(0).meshPart.size = modelInstance.parts.get(0).meshPart.mesh.getNumIndices();
    }

    private void applyScale(Mesh meshData, boolean applySkew ) {
        WaveMeshBuilder waveMeshBuilder = new WaveMeshBuilder();
        // The wave mesh is rebuilt from blur first, and the scaling below then works on that fresh
        // mesh, not on the snapshot.
        waveMeshBuilder.buildMesh(meshData,currentFrame.blur);

        float[] vertices = new float[meshData.getNumVertices() * 7];
        meshData.getVertices(vertices);

        for(int i = 0; i < vertices.length; i += 7) {
            float ratioX = currentFrame.scaleXY.x;
            float ratioY = currentFrame.scaleXY.y;
            vertices[i] *= ratioX;
            vertices[i + 1] = vertices[i + 1] * ratioY;
        }

        // Skew is applied after scaling, so the shear acts on scaled coordinates.
        if(applySkew) {
            meshData.setVertices(skewVertices(vertices));
        } else {
            meshData.setVertices(vertices);
        }
    }

    private void scaleVertices(float[] vertices, Mesh meshData) {
        // Reading the mesh keeps each vertex's other attributes; only x and y are replaced from
        // the source times the scale, so scale (2, 0.5) turns (1, 4) into (2, 2).
        float[] newVertices = new float[meshData.getNumVertices() * 7];
        meshData.getVertices(newVertices);

        for(int i = 0; i < newVertices.length; i += 7) {
            float ratioX = currentFrame.scaleXY.x;
            float ratioY = currentFrame.scaleXY.y;
            newVertices[i] = vertices[i] * ratioX;
            newVertices[i + 1] = vertices[i + 1] * ratioY;
        }

        meshData.setVertices(newVertices);
    }


    // Normalizes the polygon outline to unit size and rebuilds the mesh from it
    private void fitRing(Mesh meshData) {
        // Only the first sides vertices are read, as the outline.
        float[] vertices = new float[sides * 7];
        meshData.getVertices(0, sides * 7, vertices);

        // binding is the outline's extent taken from two vertex coordinates; offset 0 is the x of
        // vertex 0, 7 the x of vertex 1, 14 the x of vertex 2 and 28 the x of vertex 4.
        float binding = 1;

        switch (sides) {
            case 3:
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

        Vector3[] shapeVertices = new Vector3[sides];

        // Stored in the field, where scaleFrame reads it. For example x values of -1 and 1 give
        // binding 2 and scale 0.5, which halves every coordinate.
        scale = 1 / binding;

        int i = 0;
        int counter = 0;

        while (i < vertices.length) {
            Vector3 vert = new Vector3(vertices[i] * scale, vertices[i + 1] * scale, 0);
            shapeVertices[counter] = vert;
            counter = ++counter;
            i = i + 7;
        }

        PolygonMeshBuilder builder = new PolygonMeshBuilder();
        // The whole mesh is rewritten from the outline, so the model's original polygon is
        // replaced.
        builder.buildPolygon(meshData, shapeVertices, sides,0.5f, useFullModels);
    }

    private void fitRingFromBuffer(float[] vertices, Mesh meshData) {

        int counter = 0;
        int i = 0;

        // The snapshot holds exactly sides vertices, since buildPolygon copied sides times 7
        // floats, so this array fills completely.
        Vector3[] shapeVertices = new Vector3[sides];

        while (i < vertices.length) {
            // The frame scale is applied to the outline before PolygonMeshBuilder regenerates the
            // mesh.
            Vector3 vert = new Vector3(vertices[i] * currentFrame.scaleXY.x, vertices[i + 1] * currentFrame.scaleXY.y, 0);
            shapeVertices[counter] = vert;
            counter = ++counter;
            i = i + 7;
        }

        PolygonMeshBuilder builder = new PolygonMeshBuilder();
        builder.buildPolygon(meshData, shapeVertices, sides,0.5f, useFullModels);
    }


    // Vertices flagged with z == 1 scale only half as much as the rest
    private void applyFrameScale(float[] vertices, Mesh meshData, boolean applySkew) {

        // Flagged vertices use a scale halfway between 1 and the frame scale; scale 3 gives them
        // 0.5 + 1.5 = 2 while the others get 3. The flag is read from the current mesh, not from
        // the snapshot.
        float ratioX = 0.5f + (currentFrame.scaleXY.x * 0.5f);
        float ratioY = 0.5f + (currentFrame.scaleXY.y * 0.5f);
        float[] newVertices = new float[meshData.getNumVertices() * 7];
        meshData.getVertices(newVertices);
        for(int i = 0; i < newVertices.length; i += 7) {
            if(newVertices[i + 2] == 1) {
                newVertices[i] = vertices[i] * ratioX;
                newVertices[i + 1] = vertices[i + 1] * ratioY;
            }
            else
            {
                newVertices[i] = vertices[i] * currentFrame.scaleXY.x;
                newVertices[i + 1] = vertices[i + 1] * currentFrame.scaleXY.y;
            }
        }

        if(applySkew) {
            meshData.setVertices(skewVertices(newVertices));
        } else {
            meshData.setVertices(newVertices);
        }
    }

    private void applyPolyFit(float[] vertices, Mesh meshData, boolean attachSkew ) {
        // All snapshot vertices, 44 for the chamfer, become the outline handed to
        // StadiumMeshBuilder.
        Vector3[] shapeVertices = new Vector3[vertices.length / 7];

        int i = 0;
        int counter = 0;

        while (i < vertices.length) {
            Vector3 vert = new Vector3(vertices[i], vertices[i + 1], 0);
            shapeVertices[counter] = vert;
            counter = ++counter;
            i = i + 7;
        }

        StadiumMeshBuilder builder = new StadiumMeshBuilder();

        // The builder returns a complete vertex array, which replaces the mesh vertices directly.
        float[] newVertices = builder.buildVertices(shapeVertices, currentFrame.scaleXY.x,currentFrame.scaleXY.y, 0.5f, useFullModels);

        if(attachSkew) {
            meshData.setVertices(skewVertices(newVertices));
        } else {
            meshData.setVertices(newVertices);
        }
    }


    @Override
    public  int getType()
    {
        return sides;
    }

    @Override
    public void copyFrameToFollowing()
    {
        if((track.currentIndex + 1 <= frames.size() - 1)) {
            for(int i = track.currentIndex + 1; i < frames.size(); i ++) {
                frames.set(i, currentFrame.copy());
                frames.get(i).visible = true;
            }
        }
    }

    @Override
    public void moveBy(Vector2 position) {

        // Edits a copy so that applyChanges can compare it with currentFrame. Each axis is clamped
        // to the range -10 to 10, so 9.5 plus 1 gives 10.
        SpriteFrame frame = currentFrame.copy();

        frame.position.x += position.x;
        frame.position.y += position.y;

        frame.position.x = Math.max(Math.min(frame.position.x, 10), -10);
        frame.position.y = Math.max(Math.min(frame.position.y, 10), -10);

        applyChanges(frame);
    }

    @Override
    public void rotateBy(float degrees) {
        SpriteFrame data = currentFrame.copy();

        data.rotation += degrees;
        // Clamped rather than wrapped, so 350 plus 20 gives 360.
        data.rotation = Math.max(Math.min(data.rotation, 360), -360);
        applyChanges(data);
    }



    @Override
    public void setScale(Vector2 scale) {
        SpriteFrame data = currentFrame.copy();

        data.scaleXY.x = scale.x;
        data.scaleXY.y = scale.y;

        // Clamped to the range 0 to 10; a scale of -2 becomes 0, which applyTransform then hides.
        data.scaleXY.x = Math.max(Math.min(data.scaleXY.x, 10), 0);
        data.scaleXY.y = Math.max(Math.min(data.scaleXY.y, 10), 0);

        applyChanges(data);
    }

    public void setAlpha(float alpha) {
        // Writes position.z and moves the node at once; applyFrame and seekFrame copy z forward
        // from currentFrame, so the value stays across frame changes.
        currentFrame.position.z = alpha;
        modelInstance.translation.set(currentFrame.position);
    }

    public void applyChanges(SpriteFrame frame) {

        // Does nothing when the frame equals the current one.
        if (!frame.sameAs(currentFrame)) {
            frame.visible = false;
            // The edited frame becomes its own keyframe, with visible cleared, at the current
            // index.
            frames.set(track.currentIndex, frame.copyFull());
            // Only the run of mirroring frames right after the current one follows the edit. With
            // the current index at 2, frames 3 and 4 marked visible and frame 5 not, frames 3 and
            // 4 change and frame 5 is kept.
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

        // An index past the end is ignored, and the shape is redrawn only when the index is the
        // current one.
        if(index >= frames.size()) {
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

    /**
     * The frame is shown only when it is appended at the current index; on an empty list with
     * currentIndex 0 the first frame added is shown.
     */
    public void addFrame(SpriteFrame frame, boolean selected) {
        if(track.currentIndex == frames.size() ) {
            showFrame(frame);
        }
        // The caller decides whether the new frame mirrors the one before it.
        frame.visible = selected;
        frames.add(frame);
    }

    private void refreshColor() {
        applyColor(currentFrame);
    }

    @Override
    public ArrayList<Boolean> getFlags(){
        // Starts as two false flags per frame.
        ArrayList<Boolean> flags = new ArrayList<>();
        for(int i = 0; i < frames.size() * 2; i ++) {
            flags.add(false);
        }

        int totalCoping = frames.size();
        if (track.isClosed() || track.isBackAndForth()) {
            totalCoping -- ;
        }

        for(int i = 0; i< totalCoping; i ++) {
            // Each frame owns two flags: slot 2i marks a difference from the previous frame, and
            // slot 2i+1 a difference from the next. Example: 3 frames give 6 flags for pairs (0,1)
            // and (1,2). The pair (2,0) is compared only when the track is neither closed nor
            // back and forth. With no frames the result is empty.
            int next = (i + 1) % frames.size();
            SpriteFrame frame1 = frames.get(i);
            SpriteFrame frame2 = frames.get(next);
            flags.set(i * 2 + 1, !frame1.sameAs(frame2));
            flags.set(next * 2, !frame1.sameAs(frame2));
        }
        return flags;
    }

    /**
     * The incoming frame's z is overwritten with the current one. On the first call every flag
     * stays true, so the full transform runs.
     */
    public void applyFrame(SpriteFrame frame, boolean forceTransform)
    {
        boolean changedSkew = true;
        boolean changedScale = true;
        boolean changedShadow = true;
        boolean changedOffset = true;

        if(currentFrame != null)
        {
            frame.position.z = currentFrame.position.z;
            // Treated as changed whenever either the old or the new frame has any skew.
            changedSkew = (!(currentFrame.skew.x == 0 && currentFrame.skew.y == 0 && frame.skew.x == 0 && frame.skew.y == 0));
            changedScale = !(currentFrame.scaleXY.x == frame.scaleXY.x && currentFrame.scaleXY.y == frame.scaleXY.y );
            changedShadow  = !(currentFrame.blur == frame.blur && currentFrame.spread == frame.spread && currentFrame.elevation == frame.elevation);
            // Also counts as changed whenever the new offset is non-zero, even when it equals the
            // old one.
            changedOffset = ((frame.offset.x != 0 || frame.offset.y != 0) || (currentFrame.offset.x != frame.offset.x || currentFrame.offset.y != frame.offset.y));
        }

        // A copy is stored so that later edits to the caller's frame do not alter currentFrame.
        currentFrame = frame.copy();

        // Rotation is negated about Z, so positive frame degrees turn clockwise on screen.
        modelInstance.rotation.setFromAxis(Vector3.Z, -currentFrame.rotation);
        modelInstance.translation.set( currentFrame.position);

        applyBlend(currentFrame);

        applyColor(currentFrame);

        if(changedScale || changedSkew || changedShadow || forceTransform || changedOffset) {
            // Always passes skew, unlike seekFrame, which passes it only when some skew is
            // present.
            applyTransform(true);
        }
        listener.onUpdate();
    }

    private void applyColor(SpriteFrame frame) {
        // The highlight blends a copy of the tint, so frame.tint itself is never modified.
        Color tint = !highlighted ? frame.tint : frame.tint.cpy().lerp(highlightColor, 0.7f);
        // A shape that is both masked and highlighted gets a fixed tint and the
        // ActiveMaskAttribute instead of the blended tint.
        if(mask && highlighted) {
            tint = Color.valueOf("81c78455");

            modelInstance.parts.get(0).material.set(new MaskedShadowShader.ActiveMaskAttribute());
        }
        else if (modelInstance.parts.get(0).material.has(MaskedShadowShader.ActiveMaskAttribute.type)) {
            modelInstance.parts.get(0).material.remove(MaskedShadowShader.ActiveMaskAttribute.type);
        }
        modelInstance.parts.get(0).material.set(new com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse, tint));
    }

    private void applyBlend(SpriteFrame frame) {
        // The attribute is set only when softness is non-zero and opacity is not 1; softness 0.2
        // with opacity 1 removes it.
        if(frame.softness != 0 && frame.opacity != 1) {
            modelInstance.parts.get(0).material.set(new MaskedShadowShader.ShadowStrengthAttribute(frame.softness, frame.opacity));
        }
        else if(modelInstance.parts.get(0).material.has(MaskedShadowShader.ShadowStrengthAttribute.type))
        {
            modelInstance.parts.get(0).material.remove(MaskedShadowShader.ShadowStrengthAttribute.type);
        }
    }

    public void seekFrame(float time) {

        // The integer part picks the frame and the fraction blends toward the next one. With three
        // frames, time 2.25 blends frame 2 toward frame 0 by 0.25, because the last frame wraps to
        // the first.
        int p = (int)Math.floor(time);
        float dt = time - p;

        // A time at or past the frame count throws, and a negative time fails in frames.get.
        if(p >= frames.size()) {
            throw new RuntimeException(" Frame limit exceeded") ;
        }

        SpriteFrame frame1 = frames.get(p);
        SpriteFrame frame2 = (p == frames.size() - 1) ? frames.get(0) : frames.get(p + 1);

        SpriteFrame frame = frame1.interpolate(frame2, dt);

        frame.position.z = currentFrame.position.z;

        // The node is moved only when x or y differ, and z always comes from currentFrame.
        if(currentFrame.position.x != frame.position.x || currentFrame.position.y != frame.position.y) {
            modelInstance.translation.set(frame.position);
        }

        if (currentFrame.rotation != frame.rotation) {
            modelInstance.rotation.setFromAxis(Vector3.Z, -frame.rotation);
        }

        applyColor(frame);

        applyBlend(frame);

        boolean noSkew = (currentFrame.skew.x == 0 && currentFrame.skew.y == 0 && frame.skew.x == 0 && frame.skew.y == 0);

        // scaleChanged holds true when the scale is equal, and shadowChanged holds true when the
        // shadow fields are equal. The rebuild below therefore runs when the scale differs, skew
        // is present, the shadow differs or an offset applies.
        boolean scaleChanged = (currentFrame.scaleXY.x == frame.scaleXY.x && currentFrame.scaleXY.y == frame.scaleXY.y );
        boolean shadowChanged = (currentFrame.blur == frame.blur && currentFrame.spread == frame.spread && currentFrame.elevation == frame.elevation);

        boolean offsetChanged = ((frame.offset.x != 0 || frame.offset.y != 0) || (currentFrame.offset.x != frame.offset.x || currentFrame.offset.y != frame.offset.y));

        if(!scaleChanged || !noSkew || !shadowChanged || (offsetChanged)) {
            // Assigned before applyTransform because the transform and skew code read
            // currentFrame.
            currentFrame = frame;
            applyTransform(!noSkew);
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
    public boolean isSelected() {
        return selected;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void setSelected(boolean value) {
        // changed is true only when the selection actually flips, and the highlight is refreshed
        // only then.
        if(this.selected != value) {
            changed = true;
            setHighlighted(value);

        }
        else
        {
            changed = false;
        }
        this.selected = value;
    }

    public ArrayList<SpriteFrame> getFrames() {
        return frames;
    }

    @Override
    public void setVisible(boolean visible) {
        // Only records visible in changed; nothing is shown or hidden here.
        changed = visible;
    }
    public void setHighlighted(boolean value) {
        // Recolours at once from currentFrame, so a frame must already have been applied.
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
        // Sets the mask flag without setMask, so useFullModels and the listener are left
        // untouched.
        this.maskName = maskName;
        mask = true;
    }

    public void setOverlayName(String overlayName) {
        // Marks the shape as linked without changing label.
        this.overlayName = overlayName;
        linked = true;
    }

    public int serialize(FlatBufferBuilder builder) {
        // FlatBuffers needs child tables, vectors and strings built before startScene, which is
        // why every frame and name is created first.
        int[] layerData = new int[frames.size()];
        for(int x = 0; x < frames.size(); x += 1) {
            int layers = frames.get(x).serialize(builder);
            layerData[x] = layers;
        }
        int layersStart = Scene.createFramesVector(builder, layerData);

        float[] weightData;
        int weightStart = 0;
        // Curve points exist only for the type 14 shape and are added under the same check below.
        if(sides == 14) {
            weightData = shapeData.toFloatArray();
            weightStart = Scene.createPointsVector(builder, weightData);
        }

        // The offset held in length is the shapeName string; for a masked shape it is written as
        // the mask name.
        int length = builder.createString(shapeName);
        int labelName = builder.createString(label);
        Scene.startScene(builder);
        // The type field carries the shape type.
        Scene.addType(builder, sides);
        Scene.addFrames(builder, layersStart);
        if(sides == 14) {
            Scene.addPoints(builder, weightStart);
        }
        // Mask takes precedence, so a shape that is both masked and linked writes only the mask
        // fields.
        if(mask) {
            Scene.addMaskName(builder, length);
            Scene.addMasked(builder,mask);
        } else
        if(linked) {
            Scene.addOverlayName(builder, labelName);
            Scene.addLinked(builder, linked);
        }

        return Scene.endScene(builder);
    }

    public void deserialize(Scene scene) {
        // Each loaded frame is rescaled and appended. A frame equal to the one before it is marked
        // as mirroring, so runs of identical frames stay linked, while the first frame never
        // mirrors.
        int size = scene.framesLength();
        for(int i = 0; i < size; i++) {
            SpriteFrame frame = new SpriteFrame();
            frame.load(scene.frames(i));
            scaleFrame(frame);

            if(i == 0) {
                addFrame(frame, false);
            } else {
                addFrame(frame, frame.sameAs(frames.get(frames.size() - 1)));
            }
        }
    }

    public void scaleFrame(SpriteFrame frame) {
        // Divides by the fitRing scale only when Animation2.version is below 2 and not -1; with
        // scale 0.5, a stored scale of 1 becomes 2.
        if(scale != 1 && Animation2.version < 2 && Animation2.version != -1) {
            frame.scaleXY.x /= scale;
            frame.scaleXY.y /= scale;
        }
    }

    /**
     * Only reads frames to choose the model variant, so it must run before createShape to have any
     * effect.
     */
    public void loadFrames(Scene scene, boolean forceShadow ) {
        int length = scene.framesLength();
        float opacity = 0;
        float softness = 0;
        for(int i = 0; i < length; i++) {
            SpriteFrame frame = new SpriteFrame();
            frame.load(scene.frames(i));
            opacity += frame.opacity;
            softness += frame.softness;
        }
        // Example: three frames with opacity 1 each sum to 3, which equals length. An empty scene
        // also passes, since 0 == 0, unless forceShadow is set.
        if((opacity == length || softness == 0) && !forceShadow) {
            useFullModels = false;
        }
    }

    /**
     * Model id used by buildBezier, filled in on first build if it was not preset.
     */
    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String name) {
        this.textureName = name;
    }

    public void setShapeData(CurvePath data) {
        // buildBezier reads this only while textureName is still null.
        this.shapeData = data;
    }

    public CurvePath getShapeData() {
        return shapeData;
    }
}
