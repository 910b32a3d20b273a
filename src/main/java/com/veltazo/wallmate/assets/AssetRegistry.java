package com.veltazo.wallmate.assets;

import com.badlogic.gdx.graphics.a.d.b;
import com.badlogic.gdx.graphics.a.d.c;
import com.badlogic.gdx.graphics.a.d.f;
import com.badlogic.gdx.graphics.a.d_2;
import com.badlogic.gdx.graphics.a.e_2;
import com.badlogic.gdx.graphics.a.g.g;
import com.badlogic.gdx.graphics.h;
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
 * the loaders, queues the model files, calls assets.b(), then builds the procedural models.
 */
public class AssetRegistry {

    public e_2 circle, circleLite, polyShadow, polyLite, chamferLite, chamferShadow, ringShadow, ringLite, wave, star;
    public e_2[] shapes;
    public ArrayList<e_2> bezierModels;
    public ArrayList<CurvePath> bezierSources;
    public ArrayList<String> bezierNames;

    public Animation2 animation;
    private static AssetRegistry instance;
    public com.badlogic.gdx.a.e assets;

    public static String paletteFile = "palettes.json";
    public PaletteStore palettes;

    /**
     * Only the first call's assets is kept; later arguments are ignored.
     */
    public static AssetRegistry getInstance(com.badlogic.gdx.a.e assets) {
        if (instance == null) {
            instance = new AssetRegistry(assets);
        }
        return instance;
    }

    private AssetRegistry(com.badlogic.gdx.a.e assets) {
        this.assets = assets;
        loadAssets();
    }

    private void loadAssets() {
        Logger.log("------------- ASSETS LOADING START -------------");
        // Both loaders are registered before anything is queued, so Animation2 and PaletteStore
        // files can go through this same assets.
        assets.a(Animation2.class, new AnimationLoader(new com.badlogic.gdx.a.a.a.a()));
        assets.a(PaletteStore.class, new PaletteLoader(new com.badlogic.gdx.a.a.a.a()));
        assets.b("models/circle.g3dj", e_2.class);
        assets.b("models/circle_lite.g3dj", e_2.class);
        // Shapes 0 to 5. buildModels reads back the same six names, so both loops must keep the
        // same count.
        for (int i = 0; i < 6; i++) {
            assets.b("models/shape" + i + ".g3dj", e_2.class);
        }
        assets.b();

        Logger.log("------------- ASSETS LOADING END -------------");

        // Runs after the queueing above because it fetches those same file names from assets.
        buildModels();

        Logger.log("------------- ASSETS BUILD END -------------");

    }

    private void buildModels() {
        buildPolyShapes(true);
        buildPolyShapes(false);
        buildRingShapes(true);
        buildRingShapes(false);
        buildChamferShapes(true);
        buildChamferShapes(false);
        buildWaveShape(false);
        buildStarShape();
        circle = assets.a("models/circle.g3dj", e_2.class);
        circleLite = assets.a("models/circle_lite.g3dj", e_2.class);
        shapes = new e_2[6];
        for (int i = 0; i < 6; i++) {
            shapes[i] = assets.a("models/shape" + i + ".g3dj", e_2.class);
        }

        // Parallel lists: index i refers to the same curve, model and id in all three.
        bezierModels = new ArrayList<e_2>();
        bezierSources = new ArrayList<CurvePath>();
        bezierNames = new ArrayList<String>();
    }


    /**
     * assets.b(fileName) is called first. Any exception from it is only logged, so the new load is
     * still queued.
     */
    public void loadAnimation(String fileName, AnimationLoader.AnimationParameters parameters) {
        Logger.log("loadAnimation " + fileName, assets.a((Object) fileName));
        try {
            assets.b(fileName);
        } catch (Exception e) {
            Logger.log(e);
            Logger.log("-----------!");

        }

        assets.a(fileName, Animation2.class, parameters);
        assets.b();
    }

    public void queuePalettes() {
        assets.b(paletteFile, PaletteStore.class);
        assets.b();
    }

    /**
     * On failure, returns false and leaves animation as it was.
     */
    public boolean tryLoadAnimation(String fileName) {
        boolean ret;
        try {
            animation = assets.a(fileName, Animation2.class);
            ret = true;
        } catch (Exception e) {
            Logger.log("!------------------------");
            Logger.log(e);
            ret = false;
        }
        return ret;
    }

    public void fetchPalettes() {
        palettes = assets.a(paletteFile, PaletteStore.class);
    }

    /**
     * Each call returns a new material, so no two models built here share one.
     */
    public d_2 createMaterial() {
        // GL_ONE, GL_ONE_MINUS_SRC_ALPHA
        com.badlogic.gdx.graphics.a.a.a blend = new com.badlogic.gdx.graphics.a.a.a(1, 771, 1.0F);
        MaskedShadowShader.ShadowStrengthAttribute shadowStrength = new MaskedShadowShader.ShadowStrengthAttribute(0f, 0.7f);
        com.badlogic.gdx.graphics.a.a.b shadow = new com.badlogic.gdx.graphics.a.a.b(com.badlogic.gdx.graphics.a.a.b.b,
                com.badlogic.gdx.graphics.b.z);
        return new d_2(blend, shadowStrength, shadow);
    }

    /**
     * shadow picks which field receives the model and is passed to the mesh builder. One node per
     * side count, 3 to 6, named triangle to hexagon under "polys". getModel maps "poly" to
     * polyShadow and "poly_lite" to polyLite.
     */
    public void buildPolyShapes(boolean shadow) {

        d_2 material = createMaterial();
        PolygonMeshBuilder builder = new PolygonMeshBuilder();

        g modelBuilder = new g();
        modelBuilder.a();
        modelBuilder.c().a = "polys";
        if (shadow) {
            polyShadow = modelBuilder.b();
        } else {
            polyLite = modelBuilder.b();
        }

        // The switch names only 3 to 6, so widening this range needs a new case or the node is
        // left unnamed.
        for (int sides = 3; sides <= 6; sides++) {
            h mesh = builder.buildPolygon(sides, shadow);
            b partDesc = new b();
            partDesc.e = mesh.a(true);
            partDesc.c = 0;
            partDesc.d = mesh.a();
            partDesc.b = 4;// GL_TRIANGLES
            switch (sides) {
                case 3:
                    partDesc.a = "triangle";
                    break;
                case 4:
                    partDesc.a = "square";
                    break;
                case 5:
                    partDesc.a = "pentagon";
                    break;
                case 6:
                    partDesc.a = "hexagon";
                    break;
            }
            f part = new f(partDesc, material);
            c node = new c();
            node.i.d();
            node.i.a(part);
            node.a = partDesc.a;
            if (shadow) {
                polyShadow.a("polys").a(node);
            } else {
                polyLite.a("polys").a(node);
            }
        }
    }


    public void buildChamferShapes(boolean shadow) {

        d_2 material = createMaterial();
        StadiumMeshBuilder builder = new StadiumMeshBuilder();

        g modelBuilder = new g();
        modelBuilder.a();
        modelBuilder.c().a = "polys";
        if (shadow) {
            chamferShadow = modelBuilder.b();
        } else {
            chamferLite = modelBuilder.b();
        }

        h mesh = builder.buildStadium(1, 1, shadow);
        b partDesc = new b();
        partDesc.e = mesh.a(true);
        partDesc.c = 0;
        partDesc.d = mesh.a();
        partDesc.b = 4;// GL_TRIANGLES
        partDesc.a = "chamfer";
        f part = new f(partDesc, material);
        c node = new c();
        node.i.d();
        node.i.a(part);
        node.a = partDesc.a;
        if (shadow) {
            chamferShadow.a("polys").a(node);
        } else {
            chamferLite.a("polys").a(node);
        }
    }

    public void buildWaveShape(boolean shadow) {

        d_2 material = createMaterial();
        WaveMeshBuilder builder = new WaveMeshBuilder();

        // wave
        g modelBuilder = new g();
        modelBuilder.a();
        modelBuilder.c().a = "polys";
        wave = modelBuilder.b();

        h mesh = builder.buildMesh(null, 0.0f);
        b partDesc = new b();
        partDesc.e = mesh.a(true);
        partDesc.c = 0;
        partDesc.d = mesh.a();
        partDesc.b = 4;// GL_TRIANGLES
        partDesc.a = "wave";
        f part = new f(partDesc, material);
        c node = new c();
        node.i.d();
        node.i.a(part);
        node.a = partDesc.a;
        wave.a("polys").a(node);

    }

    /**
     * Returns the part id for a curve. A new model is built and cached only when no cached curve
     * is sameAs this one, so equal curves share one model.
     */
    public String getBezierModel(CurvePath curve, String fileName) {
        String id = findBezier(curve);
        if (id == null) {
            d_2 material = createMaterial();
            MeshBuilder builder = new MeshBuilder();

            g modelBuilder = new g();
            modelBuilder.a();
            modelBuilder.c().a = "polys";
            e_2 model = modelBuilder.b();

            h mesh = builder.buildMesh(null, curve);
            b partDesc = new b();
            partDesc.e = mesh.a(true);
            partDesc.c = 0;
            partDesc.d = mesh.a();
            partDesc.b = 4;// GL_TRIANGLES
            // The random suffix keeps ids distinct. The "bezier" prefix is what getModel checks
            // before searching this cache.
            partDesc.a = "bezier" + FileNames.randomId();
            f part = new f(partDesc, material);
            c node = new c();
            node.i.d();
            node.i.a(part);
            node.a = partDesc.a;
            model.a("polys").a(node);
            // All three lists grow together so their indexes stay aligned.
            bezierModels.add(model);
            bezierSources.add(curve);
            bezierNames.add(partDesc.a);
            id = partDesc.a;
        }
        return id;
    }



    /**
     * Linear search with sameAs. Returns null when no cached curve matches.
     */
    private String findBezier(CurvePath curve) {
        String id;
        int index = -1;
        for (int i = 0; i < bezierSources.size(); i++) {
            if (bezierSources.get(i).sameAs(curve)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            id = bezierModels.get(index).b_3.a(0).a(0).a;
        } else {
            id = null;
        }
        return id;
    }


    public void buildStarShape() {
        d_2 material = createMaterial();
        CircleMeshBuilder builder = new CircleMeshBuilder();

        g modelBuilder = new g();
        modelBuilder.a();
        modelBuilder.c().a = "polys";
        star = modelBuilder.b();

        h mesh = builder.buildCircle(null, 20, 0.19f, 0.40f);
        b partDesc = new b();
        partDesc.e = mesh.a(true);
        partDesc.c = 0;
        partDesc.d = mesh.a();
        partDesc.b = 4;// GL_TRIANGLES
        partDesc.a = "star";
        f part = new f(partDesc, material);
        c node = new c();
        node.i.d();
        node.i.a(part);
        node.a = partDesc.a;
        star.a("polys").a(node);
    }



    public void buildRingShapes(boolean shadow) {

        d_2 material = createMaterial();
        StrokeMeshBuilder builder = new StrokeMeshBuilder();

        g modelBuilder = new g();
        modelBuilder.a();
        modelBuilder.c().a = "polys";
        if (shadow) {
            ringShadow = modelBuilder.b();
        } else {
            ringLite = modelBuilder.b();
        }

        h mesh = builder.buildStroke(null, 358, 9, 0.3f, 1, 1, 0, 0, false);
        b partDesc = new b();
        partDesc.e = mesh.a(true);

        partDesc.c = 0;
        partDesc.d = mesh.a();
        partDesc.b = 4;// GL_TRIANGLES
        partDesc.a = "ring";
        f part = new f(partDesc, material);
        c node = new c();
        node.i.d();
        node.i.a(part);
        node.a = partDesc.a;
        if (shadow) {
            ringShadow.a("polys").a(node);
        } else {
            ringLite.a("polys").a(node);
        }
    }

    /**
     * shapeIndex must be 0 to 5. Other values throw ArrayIndexOutOfBoundsException.
     */
    public e_2 getShape(int shapeIndex) {
        Logger.log("Loading shape " + shapeIndex);
        return shapes[shapeIndex];
    }

    /**
     * Maps a key to a prebuilt model, and unknown keys give null. Keys starting with "bezier"
     * search the cache by node name and fall back to the first cached model.
     */
    public e_2 getModel(String fileName) {
        e_2 model;
        if (fileName.equals("models/circle.g3dj")) {
            model = circle;
        } else if (fileName.equals("poly")) {
            model = polyShadow;
        } else if (fileName.equals("poly_lite")) {
            model = polyLite;
        } else if (fileName.equals("models/circle_lite.g3dj")) {
            model = circleLite;
        } else if (fileName.equals("ring_shadow")) {
            model = ringShadow;
        } else if (fileName.equals("ring_lite")) {
            model = ringLite;
        } else if (fileName.equals("chamfer_shadow")) {
            model = chamferShadow;
        } else if (fileName.equals("chamfer_lite")) {
            model = chamferLite;
        } else if (fileName.equals("wave")) {
            model = wave;
        } else if (fileName.equals("star")) {
            model = star;
        } else if(fileName.substring(0,6).equals("bezier")) {
            for (int i = 0; i < bezierModels.size(); i++) {
                if (bezierModels.get(i).a(fileName) != null) {
                    return bezierModels.get(i);
                }
            }
            return bezierModels.get(0);
        } else {
            model = null;
        }
        return model;
    }

    public void saveText(String fileName, String json) {
        com.badlogic.gdx.c.a f = com.badlogic.gdx.g.e.d(fileName);
        Logger.log(f.h());
        f.a(json, false);
    }

    /**
     * Written deflated, so AnimationLoader.decompress can read it back.
     */
    public void saveCompressed(String fileName, byte[] data){
        Logger.log("fileName", fileName);
        com.badlogic.gdx.c.a f = com.badlogic.gdx.g.e.d(fileName);
        Logger.log(f.h());
        try {
            f.a(compress(data, data.length), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void saveCompressedLocal(String fileName, byte[] data){
        Logger.log("fileName", fileName);
        com.badlogic.gdx.c.a f = com.badlogic.gdx.g.e.c(fileName);
        try {
            f.a(compress(data, data.length), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Produces zlib data, which a default Inflater reads. Closing the deflater stream before
     * toByteArray writes the final block; reading earlier would give truncated data.
     */
    public byte[] compress(byte[] data, int dataLength) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream);
        deflaterOutputStream.write(data, 0, dataLength);
        deflaterOutputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * The lists are cleared together to stay aligned. Ids handed out earlier stop matching a
     * cached model afterwards.
     */
    public void clearCache(){
        if (bezierModels != null){
            bezierModels.clear();
            bezierSources.clear();
            bezierNames.clear();
            com.badlogic.gdx.g.e.c("WallMate/.thumbs/.icons").q();
        }
    }
}
