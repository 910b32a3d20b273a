/*
 * Keeps the app's models, the current animation and the palettes in one place, on top of a libGDX
 * AssetManager. Models read from files come from the manager. Each procedural model is a Model
 * whose empty root node "polys" gets one child node per mesh, so callers look up parts by child
 * id. Cached bezier models live in three parallel lists that share an index. Animations and
 * palettes load in two steps: loadAnimation or queuePalettes load them synchronously, and then
 * tryLoadAnimation or fetchPalettes copy the result into fields. The class also writes JSON or
 * deflated bytes to local or external storage.
 */
package com.veltazo.wallmate.assets;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.Mesh;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.ads.CircleMeshBuilder;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.ads.MeshBuilder;
import com.veltazo.wallmate.ads.PolygonMeshBuilder;
import com.veltazo.wallmate.ads.StadiumMeshBuilder;
import com.veltazo.wallmate.ads.StrokeMeshBuilder;
import com.veltazo.wallmate.ads.WaveMeshBuilder;
import com.veltazo.wallmate.model2.PaletteStore;
import com.veltazo.wallmate.shader.MaskedShadowShader;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.timeline.CurvePath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;

/**
 * Single shared holder of the prebuilt models and the bezier model cache. Construction registers
 * the loaders, queues the model files, calls assets.finishLoading(), then builds the procedural models.
 */
public class AssetRegistry {

    /**
     * Shadow and lite variants come from the same builders, called with true or false. wave is
     * built only with false, and star takes no flag.
     */
    public Model circle, circleLite, polyShadow, polyLite, chamferLite, chamferShadow, ringShadow, ringLite, wave, star;
    /**
     * Filled from models/shape0.g3dj to models/shape5.g3dj, indexed by the digit in the name.
     */
    public Model[] shapes;
    /**
     * The three bezier lists are parallel: index i in each belongs to the same cached curve, and
     * they are only appended to together or cleared together.
     */
    public ArrayList<Model> bezierModels;
    public ArrayList<CurvePath> bezierSources;
    public ArrayList<String> bezierNames;

    public Animation2 animation;
    /**
     * Created on the first getInstance call. Later calls ignore their argument and return this
     * same registry.
     */
    private static AssetRegistry instance;
    public com.badlogic.gdx.assets.AssetManager assets;

    /**
     * A bare file name. PaletteLoader resolves it against local storage and then misc/.
     */
    public static String paletteFile = "palettes.json";
    public PaletteStore palettes;

    /**
     * The first call does all the blocking asset loading and mesh building before it returns.
     */
    public static AssetRegistry getInstance(com.badlogic.gdx.assets.AssetManager assets) {
        if (instance == null) {
            instance = new AssetRegistry(assets);
        }
        return instance;
    }

    private AssetRegistry(com.badlogic.gdx.assets.AssetManager assets) {
        this.assets = assets;
        loadAssets();
    }

    private void loadAssets() {
        Logger.log("------------- ASSETS LOADING START -------------");
        // The loaders must be registered before any Animation2 or PaletteStore load is queued, or
        // the manager has no loader for those types.
        assets.setLoader(Animation2.class, new AnimationLoader(new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver()));
        assets.setLoader(PaletteStore.class, new PaletteLoader(new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver()));
        assets.load("models/circle.g3dj", Model.class);
        assets.load("models/circle_lite.g3dj", Model.class);
        for (int i = 0; i < 6; i++) {
            assets.load("models/shape" + i + ".g3dj", Model.class);
        }
        // Blocks until all eight queued model files are loaded. buildModels needs this, because
        // assets.get throws for an asset that is not loaded yet.
        assets.finishLoading();

        Logger.log("------------- ASSETS LOADING END -------------");

        buildModels();

        Logger.log("------------- ASSETS BUILD END -------------");

    }

    /**
     * The procedural models do not depend on loaded files. The assets.get calls are safe to make
     * only because loadAssets has already called finishLoading. The bezier cache starts empty
     * here.
     */
    private void buildModels() {
        buildPolyShapes(true);
        buildPolyShapes(false);
        buildRingShapes(true);
        buildRingShapes(false);
        buildChamferShapes(true);
        buildChamferShapes(false);
        buildWaveShape(false);
        buildStarShape();
        circle = assets.get("models/circle.g3dj", Model.class);
        circleLite = assets.get("models/circle_lite.g3dj", Model.class);
        shapes = new Model[6];
        for (int i = 0; i < 6; i++) {
            shapes[i] = assets.get("models/shape" + i + ".g3dj", Model.class);
        }

        bezierModels = new ArrayList<Model>();
        bezierSources = new ArrayList<CurvePath>();
        bezierNames = new ArrayList<String>();
    }


    /**
     * assets.unload(fileName) is called first. Any exception from it is only logged, so the new load is
     * still queued.
     */
    public void loadAnimation(String fileName, AnimationLoader.AnimationParameters parameters) {
        Logger.log("loadAnimation " + fileName, assets.containsAsset(fileName));
        try {
            // Unloading first makes a name that is already loaded go through AnimationLoader again
            // with the new parameters, instead of only raising its reference count. The exception
            // thrown when the name was never loaded is expected and only logged.
            assets.unload(fileName);
        } catch (Exception e) {
            Logger.log(e);
            Logger.log("-----------!");

        }

        assets.load(fileName, Animation2.class, parameters);
        // Because this blocks, the AppState flags set by AnimationLoader describe this load when
        // the method returns.
        assets.finishLoading();
    }

    public void queuePalettes() {
        assets.load(paletteFile, PaletteStore.class);
        assets.finishLoading();
    }

    /**
     * Returns false and leaves animation unchanged when fileName is not loaded in the manager, for
     * example when loadAnimation was not called for it first.
     */
    public boolean tryLoadAnimation(String fileName) {
        boolean ret;
        try {
            animation = assets.get(fileName, Animation2.class);
            ret = true;
        } catch (Exception e) {
            Logger.log("!------------------------");
            Logger.log(e);
            ret = false;
        }
        return ret;
    }

    /**
     * Requires queuePalettes to have run, or assets.get throws.
     */
    public void fetchPalettes() {
        palettes = assets.get(paletteFile, PaletteStore.class);
    }

    /**
     * Each call returns a new Material, so parts never share attribute objects. The ONE /
     * ONE_MINUS_SRC_ALPHA pair expects colours premultiplied by alpha. The red diffuse is only a
     * starting colour.
     */
    public Material createMaterial() {
        // GL_ONE, GL_ONE_MINUS_SRC_ALPHA
        com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute blend = new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute(com.badlogic.gdx.graphics.GL20.GL_ONE, com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA, 1.0F);
        MaskedShadowShader.ShadowStrengthAttribute shadowStrength = new MaskedShadowShader.ShadowStrengthAttribute(0f, 0.7f);
        com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute diffuse = new com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse,
                com.badlogic.gdx.graphics.Color.RED);
        return new Material(blend, shadowStrength, diffuse);
    }

    /**
     * The Model is finished with an empty "polys" root, and the meshes are then attached as child
     * nodes. One material is shared by the four children, which have the ids triangle, square,
     * pentagon and hexagon.
     */
    public void buildPolyShapes(boolean shadow) {

        Material material = createMaterial();
        PolygonMeshBuilder builder = new PolygonMeshBuilder();

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        modelBuilder.node().id = "polys";
        if (shadow) {
            polyShadow = modelBuilder.end();
        } else {
            polyLite = modelBuilder.end();
        }

        for (int sides = 3; sides <= 6; sides++) {
            Mesh mesh = builder.buildPolygon(sides, shadow);
            MeshPart partDesc = new MeshPart();
            partDesc.mesh = mesh.copy(true);
            partDesc.offset = 0;
            // offset 0 with the full index count makes each part draw its whole mesh.
            partDesc.size = mesh.getNumIndices();
            partDesc.primitiveType = com.badlogic.gdx.graphics.GL20.GL_TRIANGLES;
            // These ids are the child names that callers look up in the "poly" and "poly_lite"
            // models.
            switch (sides) {
                case 3:
                    partDesc.id = "triangle";
                    break;
                case 4:
                    partDesc.id = "square";
                    break;
                case 5:
                    partDesc.id = "pentagon";
                    break;
                case 6:
                    partDesc.id = "hexagon";
                    break;
            }
            NodePart part = new NodePart(partDesc, material);
            Node node = new Node();
            node.parts.clear();
            node.parts.add(part);
            node.id = partDesc.id;
            if (shadow) {
                // getNode finds the root node created by modelBuilder.node() above.
                polyShadow.getNode("polys").addChild(node);
            } else {
                polyLite.getNode("polys").addChild(node);
            }
        }
    }


    /**
     * Builds one child node with the id "chamfer" under "polys", in a shadow or lite model
     * depending on the flag.
     */
    public void buildChamferShapes(boolean shadow) {

        Material material = createMaterial();
        StadiumMeshBuilder builder = new StadiumMeshBuilder();

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        modelBuilder.node().id = "polys";
        if (shadow) {
            chamferShadow = modelBuilder.end();
        } else {
            chamferLite = modelBuilder.end();
        }

        Mesh mesh = builder.build(1, 1, shadow);
        MeshPart partDesc = new MeshPart();
        partDesc.mesh = mesh.copy(true);
        partDesc.offset = 0;
        partDesc.size = mesh.getNumIndices();
        partDesc.primitiveType = com.badlogic.gdx.graphics.GL20.GL_TRIANGLES;
        partDesc.id = "chamfer";
        NodePart part = new NodePart(partDesc, material);
        Node node = new Node();
        node.parts.clear();
        node.parts.add(part);
        node.id = partDesc.id;
        if (shadow) {
            chamferShadow.getNode("polys").addChild(node);
        } else {
            chamferLite.getNode("polys").addChild(node);
        }
    }

    /**
     * Builds the single "wave" child from WaveMeshBuilder.buildMesh(null, 0.0f).
     */
    public void buildWaveShape(boolean shadow) {

        Material material = createMaterial();
        WaveMeshBuilder builder = new WaveMeshBuilder();

        // wave
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        modelBuilder.node().id = "polys";
        wave = modelBuilder.end();

        Mesh mesh = builder.buildMesh(null, 0.0f);
        MeshPart partDesc = new MeshPart();
        partDesc.mesh = mesh.copy(true);
        partDesc.offset = 0;
        partDesc.size = mesh.getNumIndices();
        partDesc.primitiveType = com.badlogic.gdx.graphics.GL20.GL_TRIANGLES;
        partDesc.id = "wave";
        NodePart part = new NodePart(partDesc, material);
        Node node = new Node();
        node.parts.clear();
        node.parts.add(part);
        node.id = partDesc.id;
        wave.getNode("polys").addChild(node);

    }

    /**
     * Returns the id of a cached model whose curve is sameAs this one. Otherwise it builds a new
     * model, appends it to all three lists together, and returns its new id. New ids start with
     * "bezier" followed by FileNames.randomId(), which is what getModel's prefix branch matches.
     */
    public String getBezierModelId(CurvePath curve, String fileName) {
        String id = findBezierId(curve);
        if (id == null) {
            Material material = createMaterial();
            MeshBuilder builder = new MeshBuilder();

            ModelBuilder modelBuilder = new ModelBuilder();
            modelBuilder.begin();
            modelBuilder.node().id = "polys";
            Model model = modelBuilder.end();

            Mesh mesh = builder.buildMesh(null, curve);
            MeshPart partDesc = new MeshPart();
            partDesc.mesh = mesh.copy(true);
            partDesc.offset = 0;
            partDesc.size = mesh.getNumIndices();
            partDesc.primitiveType = com.badlogic.gdx.graphics.GL20.GL_TRIANGLES;
            partDesc.id = "bezier" + FileNames.randomId();
            NodePart part = new NodePart(partDesc, material);
            Node node = new Node();
            node.parts.clear();
            node.parts.add(part);
            node.id = partDesc.id;
            model.getNode("polys").addChild(node);
            bezierModels.add(model);
            bezierSources.add(curve);
            bezierNames.add(partDesc.id);
            id = partDesc.id;
        }
        return id;
    }



    /**
     * Linear scan that returns the first match. The id is read from the model's first node's first
     * child, which is the single node getBezierModelId attached, so it equals bezierNames at the
     * same index.
     */
    private String findBezierId(CurvePath curve) {
        String id;
        int index = -1;
        for (int i = 0; i < bezierSources.size(); i++) {
            if (bezierSources.get(i).sameAs(curve)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            id = bezierModels.get(index).nodes.get(0).getChild(0).id;
        } else {
            id = null;
        }
        return id;
    }


    /**
     * Builds the single "star" child from CircleMeshBuilder.buildCircle with the arguments as
     * given.
     */
    public void buildStarShape() {
        Material material = createMaterial();
        CircleMeshBuilder builder = new CircleMeshBuilder();

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        modelBuilder.node().id = "polys";
        star = modelBuilder.end();

        Mesh mesh = builder.buildCircle(null, 20, 0.19f, 0.40f);
        MeshPart partDesc = new MeshPart();
        partDesc.mesh = mesh.copy(true);
        partDesc.offset = 0;
        partDesc.size = mesh.getNumIndices();
        partDesc.primitiveType = com.badlogic.gdx.graphics.GL20.GL_TRIANGLES;
        partDesc.id = "star";
        NodePart part = new NodePart(partDesc, material);
        Node node = new Node();
        node.parts.clear();
        node.parts.add(part);
        node.id = partDesc.id;
        star.getNode("polys").addChild(node);
    }



    /**
     * Builds one "ring" child from StrokeMeshBuilder.buildStroke, in the shadow or lite model
     * depending on the flag.
     */
    public void buildRingShapes(boolean shadow) {

        Material material = createMaterial();
        StrokeMeshBuilder builder = new StrokeMeshBuilder();

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        modelBuilder.node().id = "polys";
        if (shadow) {
            ringShadow = modelBuilder.end();
        } else {
            ringLite = modelBuilder.end();
        }

        Mesh mesh = builder.buildStroke(null, 358, 9, 0.3f, 1, 1, 0, 0, false);
        MeshPart partDesc = new MeshPart();
        partDesc.mesh = mesh.copy(true);

        partDesc.offset = 0;
        partDesc.size = mesh.getNumIndices();
        partDesc.primitiveType = com.badlogic.gdx.graphics.GL20.GL_TRIANGLES;
        partDesc.id = "ring";
        NodePart part = new NodePart(partDesc, material);
        Node node = new Node();
        node.parts.clear();
        node.parts.add(part);
        node.id = partDesc.id;
        if (shadow) {
            ringShadow.getNode("polys").addChild(node);
        } else {
            ringLite.getNode("polys").addChild(node);
        }
    }

    /**
     * Valid indexes are 0 to 5. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public Model getShape(int shapeIndex) {
        Logger.log("Loading shape " + shapeIndex);
        return shapes[shapeIndex];
    }

    /**
     * Maps a key to a prebuilt model, and unknown keys give null. Keys starting with "bezier"
     * search the cache by node name and fall back to the first cached model, if any.
     */
    public Model getModel(String key) {
        Model model;
        // Keys are compared exactly and are case-sensitive. "poly" gives the shadow polygon model
        // and "poly_lite" the lite one.
        if (key.equals("models/circle.g3dj")) {
            model = circle;
        } else if (key.equals("poly")) {
            model = polyShadow;
        } else if (key.equals("poly_lite")) {
            model = polyLite;
        } else if (key.equals("models/circle_lite.g3dj")) {
            model = circleLite;
        } else if (key.equals("ring_shadow")) {
            model = ringShadow;
        } else if (key.equals("ring_lite")) {
            model = ringLite;
        } else if (key.equals("chamfer_shadow")) {
            model = chamferShadow;
        } else if (key.equals("chamfer_lite")) {
            model = chamferLite;
        } else if (key.equals("wave")) {
            model = wave;
        } else if (key.equals("star")) {
            model = star;
        } else if(key.startsWith("bezier")) {
            for (int i = 0; i < bezierModels.size(); i++) {
                // Model.getNode searches child nodes by default, so it finds the "bezier..." child
                // below "polys".
                if (bezierModels.get(i).getNode(key) != null) {
                    return bezierModels.get(i);
                }
            }
            return bezierModels.isEmpty() ? null : bezierModels.get(0);
        } else {
            model = null;
        }
        return model;
    }

    /**
     * Writes to local storage and replaces any existing file.
     */
    public void saveText(String fileName, String json) {
        com.badlogic.gdx.files.FileHandle f = com.badlogic.gdx.Gdx.files.local(fileName);
        Logger.log(f.path());
        f.writeString(json, false);
    }

    /**
     * Deflated output is zlib data, the format AnimationLoader.decompress inflates. An IOException
     * is only printed, so the file may not have been written.
     */
    public void saveCompressed(String fileName, byte[] data){
        Logger.log("fileName", fileName);
        com.badlogic.gdx.files.FileHandle f = com.badlogic.gdx.Gdx.files.local(fileName);
        Logger.log(f.path());
        try {
            f.writeBytes(compress(data, data.length), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as saveCompressed, but writes to external storage.
     */
    public void saveCompressedExternal(String fileName, byte[] data){
        Logger.log("fileName", fileName);
        com.badlogic.gdx.files.FileHandle f = com.badlogic.gdx.Gdx.files.external(fileName);
        try {
            f.writeBytes(compress(data, data.length), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * dataLength lets a caller compress only the first dataLength bytes. Closing the deflater
     * stream writes the final block; without it toByteArray would return incomplete data.
     */
    public byte[] compress(byte[] data, int dataLength) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream);
        deflaterOutputStream.write(data, 0, dataLength);
        deflaterOutputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Emptying the lists makes later getBezierModelId calls rebuild models. The external icons
     * directory is removed together with the cache. Nothing runs if the lists were never created.
     */
    public void clearCache(){
        if (bezierModels != null){
            bezierModels.clear();
            bezierSources.clear();
            bezierNames.clear();
            com.badlogic.gdx.Gdx.files.external("WallMate/.thumbs/.icons").deleteDirectory();
        }
    }
}
