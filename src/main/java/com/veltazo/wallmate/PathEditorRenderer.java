package com.veltazo.wallmate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.ads.PixmapConverter;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.curve.Geometry;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.input.DrawController;
import com.veltazo.wallmate.input.InputHandler;
import com.veltazo.wallmate.input2.ShapeHandles;
import com.veltazo.wallmate.shader.MaskedShadowShader;
import com.veltazo.wallmate.shader.ShadowShaderProvider;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;

import java.util.ArrayList;
import java.util.Comparator;

public class PathEditorRenderer {

    private com.badlogic.gdx.graphics.g3d.ModelBatch modelBatch;
    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    /**
     * Written by every camera update and read by render for the viewport.
     */
    public static int screenHeight;
    public static int screenWidth;

    public boolean flashing = false;
    private float flashTimer;

    public float zoom = 4;
    /**
     * z matches the 2000 the camera is placed at.
     */
    private Vector3 pan = new Vector3(0, 0, 2000);
    public float pixelsPerUnit;

    private ViewCamera camera;
    private DrawController path;
    private j spriteBatch;
    private i brokenPointSprite;
    private i pointSprite;
    private i circlePointSprite;
    private i selectedPointSprite;
    private i selectedCircleSprite;
    private i guideSprite;
    private float guideWidth;
    private float guideHeight;

    private i manipulatorSprite;
    private i manipulatorGroupSprite;

    private boolean guideVisible = false;
    private float previousZoom = 4;

    private InputHandler pathInputHandler;
    private Vector3 panStart = new Vector3(0 ,0 ,0);
    private com.badlogic.gdx.math.collision.BoundingBox selection;
    private int[] pixelData;
    private Vector3 touchStart = new Vector3(0 + 0f, 0 + 0f, 0);

    private boolean showManipulator = false;
    public ShapeHandles manipulator = new ShapeHandles();

    private com.badlogic.gdx.graphics.Color handleColor = com.badlogic.gdx.graphics.Color.valueOf("0078ffff");
    private com.badlogic.gdx.graphics.Color selectionColor = com.badlogic.gdx.graphics.Color.valueOf("00ff9cff");
    private com.badlogic.gdx.graphics.Color guideLineColor = com.badlogic.gdx.graphics.Color.valueOf("efefefff");

    private SceneEditor editorState;
    private ShadowShaderProvider shaderProvider;

    public PathEditorRenderer(SceneEditor sceneEditor){
        editorState = sceneEditor;
        init();
    }

    public void init(){
        Logger.log("init", this);
        shaderProvider = new ShadowShaderProvider(new com.badlogic.gdx.graphics.a.f.b.a());
        createSceneRenderer();
        updateCamera();
    }

    public void reset(){
        if(path != null){
            // History is cleared before the reference is dropped. Pan is left as is.
            path.clearHistory();
            path = null;
        }
        pathInputHandler = null;
        zoom = 4;
        updateCamera();
    }

    public void resetView(){
        zoom = 4;
        pan.a = 0;
        pan.b = 0;
        panStart.a = 0;
        panStart.b = 0;
        updateCamera();
    }

    public void setPath(final DrawController drawPath){
        resetView();
        path = drawPath;
        // Set after resetView's 4, so path editing opens on a narrower view.
        zoom = 2;
        updateCamera();
        pathInputHandler = new InputHandler(path, camera);
        Gdx.d.a(pathInputHandler);
    }

    public void setEditorState(SceneEditor editorState) {
        this.editorState = editorState;
    }

    // OVERLAYS =====================================================================

    public void setGuideVisible(boolean b) {
        // Textures load on the first call, whatever the value passed.
        guideVisible = b;
        loadTextures();
    }

    private void loadTextures() {

        if(spriteBatch == null) {
            spriteBatch = new j();

            Texture brokenPointTexture = new Texture(Gdx.e.b("textures/control_point_broken.png"));
            Texture pointTexture = new Texture(Gdx.e.b("textures/control_point.png"));
            Texture circlePointTexture = new Texture(Gdx.e.b("textures/control_point_circle.png"));
            Texture selectedPointTexture = new Texture(Gdx.e.b("textures/control_point_selected.png"));
            Texture selectedCircleTexture = new Texture(Gdx.e.b("textures/control_point_circle_selected.png"));
            Texture manipulatorTexture = new Texture(Gdx.e.b("textures/manipulator.png"));
            Texture manipulatorGroupTexture = new Texture(Gdx.e.b("textures/manipulator_group.png"));

            com.badlogic.gdx.files.FileHandle guideFile = Gdx.e.d("guide.png");
            // The guide is optional; when absent, guideSprite stays null.
            if(guideFile.d()) {
                Texture guideTexture = new Texture(guideFile);
                guideSprite = new i(guideTexture, 0, 0, guideTexture.e(), guideTexture.f());

                // The longer side of the guide becomes 4 units: an 800x400 image gives 4 by 2.
                if(guideTexture.e() >= guideTexture.f()) {
                    guideWidth = 4f;
                    guideHeight = ((float) guideTexture.f()) / guideTexture.e() * 4f;
                } else {
                    guideHeight = 4f;
                    guideWidth = ((float) guideTexture.e()) / guideTexture.f() * 4f;
                }

                Logger.log("guide", guideWidth, guideHeight);
            }

            brokenPointSprite = new i(brokenPointTexture, 0, 0, 64, 64);
            pointSprite = new i(pointTexture, 0, 0, 64, 64);
            circlePointSprite = new i(circlePointTexture, 0, 0, 64, 64);
            selectedPointSprite = new i(selectedPointTexture, 0, 0, 64, 64);
            selectedCircleSprite = new i(selectedCircleTexture, 0, 0, 64, 64);
            manipulatorSprite = new i(manipulatorTexture, 0, 0, 512, 512);
            manipulatorGroupSprite = new i(manipulatorGroupTexture, 0, 0, 512, 512);

            manipulatorSprite.a(0.5f);
            manipulatorGroupSprite.a(0.5f);

        }
    }

    public void setShowManipulator(boolean b) {
        showManipulator = b;
    }

    // RENDERING ====================================================================

    private void createSceneRenderer() {
        modelBatch = new com.badlogic.gdx.graphics.g3d.ModelBatch(shaderProvider, new RenderableSorter() {
            Vector3 vecA = new Vector3();
            Vector3 vecB = new Vector3();

            @Override
        public void sort(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.utils.Array<Renderable> renderables) {
            // Renderables are ordered ascending by the third component of the vector each one
            // writes into vecA or vecB. The two vectors are reused across compares instead of
            // being allocated per call.
            renderables.sort(new Comparator<Renderable>() {

                @Override
                public int compare(Renderable o1, Renderable o2) {
                    return compareDepth(o1, o2);
                }

                public int compareDepth(Renderable o1, Renderable o2) {
                    o1.a.a(vecA);
                    o2.a.a(vecB);
                    float dp1 = vecA.c;
                    float dp2 = vecB.c;

                    return (dp1 > dp2 ? 1 : dp1 < dp2 ? -1 : 0);
                }

            });
            // move each mask in front of the renderables it masks
            for(int i = 1; i < renderables.b; i++){
                MaskedShadowShader.MaskAttribute ma = (MaskedShadowShader.MaskAttribute) renderables.a(i).c.a(MaskedShadowShader.MaskAttribute.type);
                if(ma != null){
                    int end = i;
                    int mstart = i;
                    int n = end;
                    while(--end >= 0){
                        MaskedShadowShader.MaskedAttribute maa = (MaskedShadowShader.MaskedAttribute) renderables.a(end).c.a(MaskedShadowShader.MaskedAttribute.type);
                        if(maa != null && maa.maskName.equals(renderables.a(mstart).b.a)) {
                            renderables.a(mstart, end);
                            mstart = end;
                        }
                        else{
                            if(end == n - 1) renderables.b(i);
                            break;
                        }
                    }
                }

            }
        }

        });
    }

    public void render(float delta) {

        Gdx.g.glViewport(0, 0, screenWidth, screenHeight);
        // With a selection pending, the clear is fully transparent, so areas of the capture with
        // no scene content come out with alpha 0.
        if(selection != null)
            Gdx.h.glClearColor(0, 0, 0, 0);
        else Gdx.h.glClearColor(0.3f, 0.3f, 0.3f, 1.0f);
        Gdx.h.glClear(Gdx.h.GL_DEPTH_BUFFER_BIT | Gdx.h.GL_COLOR_BUFFER_BIT | Gdx.h.GL_STENCIL_BUFFER_BIT);

        // The scene is drawn only while no path is being edited.
        if (path == null){

            MaskedShadowShader.maskMode = false;

            Gdx.h.glColorMask(true, true, true, true);

            modelBatch.a(camera);
            editorState.draw(modelBatch);
            Gdx.h.glDisable(Gdx.h.GL_STENCIL_TEST);
            modelBatch.b();
        }

        // Runs whether or not the scene was drawn, so overlays are never drawn with mask mode on,
        // a restricted color mask, or stencil testing.
        MaskedShadowShader.maskMode = false;
        Gdx.h.glColorMask(true, true, true, true);
        Gdx.h.glDisable(Gdx.h.GL_STENCIL_TEST);

        // The capture runs after the scene is drawn and before any overlay, so pixelData holds
        // scene pixels only.
        if(selection != null){
            captureSelection();
        }

        if (guideVisible) {
            shapeRenderer.a(camera.f);
            shapeRenderer.a(ShapeRenderer.ShapeType.Filled);

            drawSelectedCell();
            drawCellHighlight();
            drawGrid();
            drawPathSegments();
            drawHoverFrame();

            shapeRenderer.a();
            drawControlPoints();

            drawManipulator();

        } else {
            if (flashing) {
                // draw a black square over the screen and fade out from full to none
                drawFlash(delta);
            }
        }
    }

    /**
     * Reads the on-screen square covering the selection corners, flipped vertically. The Pixmap
     * has the same truncated width and height, so the byte count matches: 100x100 gives 40000
     * bytes.
     */
    private void captureSelection() {
        Vector3 A = camera.b(selection.b(new Vector3()));
        Vector3 B = camera.b(selection.c(new Vector3()));
        com.badlogic.gdx.math.Rectangle frameSquare = Geometry.squareRect(new com.badlogic.gdx.math.Rectangle(A.a, A.b, B.a - A.a, B.b - A.b));

        byte[] pixmapData = ScreenUtils.getFrameBufferPixels((int) frameSquare.c, (int) frameSquare.d, (int) frameSquare.e, (int) frameSquare.f, true);

        Pixmap frameCapture = new Pixmap((int) frameSquare.e, (int) frameSquare.f, Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixmapData, 0, frameCapture.h(), pixmapData.length);

        pixelData = PixmapConverter.toPixelArray(frameCapture, true);
        frameCapture.c();
    }

    private void drawGrid() {
        if(path != null && path.snapEnabled) {
            shapeRenderer.a();

            shapeRenderer.a(ShapeRenderer.ShapeType.Line);

            Gdx.g.glEnable(Gdx.g.GL_BLEND);
            Gdx.g.glBlendFunc(Gdx.g.GL_SRC_ALPHA, Gdx.g.GL_ONE_MINUS_SRC_ALPHA);

            // Grid lines fall inside -1..1 at steps of 2 / gridDivisions. With 4 divisions they
            // sit at -0.5, 0 and 0.5, and the outer border lines are not drawn. Zero or negative
            // divisions draw no lines.
            float offset = 2f / path.gridDivisions;
            for(int i = 1; i < path.gridDivisions; i++) {
                float x = i*offset - 1;
                // Rounded to one decimal so exact comparison with snapX and snapY can succeed.
                // With 3 divisions, -0.333 becomes -0.3.
                x = (float) ((double) Math.round(x*10f) / 10d);

                if(path.snappedX && x == path.snapX)
                    shapeRenderer.a(1f, 0.75686f, 0.027451f, 0.80f);
                else shapeRenderer.a(0.2f, 0.2f, 0.2f, 0.7f);
                shapeRenderer.b(x, -1, x, 1);

                float y = i*offset - 1;
                y = (float) ((double) Math.round(y*10f) / 10d);

                if(path.snappedY && y == path.snapY)
                    shapeRenderer.a(1f, 0.75686f, 0.027451f, 0.80f);
                else shapeRenderer.a(0.2f, 0.2f, 0.2f, 0.7f);
                shapeRenderer.b(-1, y, 1, y);
            }

            shapeRenderer.a(0, 0, 0, 1);
            shapeRenderer.c(-0.5f, -0.5f, 1, 1);

            shapeRenderer.a();
            Gdx.g.glDisable(Gdx.g.GL_BLEND);

            // Restores Filled mode so the draw calls that follow in render still have an open
            // filled batch.
            shapeRenderer.a(ShapeRenderer.ShapeType.Filled);

        }
    }

    private void drawManipulator() {
        // The manipulator shows only outside path editing, and is hidden while manipulator.changed
        // holds. Timelines use the group sprite.
        if(path == null && showManipulator && editorState.getSelected() != null) {
            spriteBatch.a(camera.f);
            spriteBatch.f();
            spriteBatch.b();

            if (!manipulator.changed) {
                if (editorState.getSelected() instanceof Timeline)
                    spriteBatch.a(manipulatorGroupSprite, manipulator.getBounds().c, manipulator.getBounds().d,
                            manipulator.getBounds().e, manipulator.getBounds().f);
                else
                    spriteBatch.a(manipulatorSprite, manipulator.getBounds().c, manipulator.getBounds().d,
                            manipulator.getBounds().e, manipulator.getBounds().f);
            }

            spriteBatch.d();
        }
    }

    private void drawControlPoints() {

        if (path != null) {
            spriteBatch.a(camera.f);
            spriteBatch.f();

            spriteBatch.b();

            ArrayList<CurvePoint> shapes = path.getShapes();

            for (CurvePoint shape : shapes) {

                i tex = pointSprite;

                // selectedPart 1 marks the point itself, 2 the in-handle and 3 the out-handle.
                if (shape.selectedPart == 1) {
                    tex = selectedPointSprite;
                }

                // A point at exactly the same coordinates as a snap point uses the broken sprite,
                // overriding the selected one. This is checked only while the path has changes.
                if(path.hasChanges()) {
                    for(int i = 0; i < path.getSnapPoints().size(); i++) {
                        if(shape.x == path.getSnapPoints().get(i).d && shape.y == path.getSnapPoints().get(i).e) {
                            tex = brokenPointSprite;
                        }
                    }
                }

                // Each marker is 0.1 units wide, offset by 0.05 so it is centered on the point.
                spriteBatch.a(
                        tex,
                        shape.x - 0.05f,
                        shape.y - 0.05f,
                        0.1f,
                        0.1f
                );

            }

            // Handles are drawn in a second pass so they sit above every point sprite. moveableX
            // gates the in-handle and moveableY the out-handle.
            for (CurvePoint shape : shapes) {
                i handleInSprite = this.circlePointSprite;
                i handleOutSprite = this.circlePointSprite;

                if (shape.selectedPart == 2) {
                    handleInSprite = selectedCircleSprite;
                } else if (shape.selectedPart == 3) {
                    handleOutSprite = selectedCircleSprite;
                }

                if(shape.moveableX) {
                    spriteBatch.a(
                            handleInSprite,
                            shape.getHandleIn().d - 0.05f,
                            shape.getHandleIn().e - 0.05f,
                            0.1f,
                            0.1f
                    );
                }

                if(shape.moveableY) {
                    spriteBatch.a(
                            handleOutSprite,
                            shape.getHandleOut().d - 0.05f,
                            shape.getHandleOut().e - 0.05f,
                            0.1f,
                            0.1f
                    );
                }
            }

            spriteBatch.d();
        }
    }

    private void drawPathSegments(){

        if(path != null){
            // lines ================================================

            shapeRenderer.a(0.01171875f, 0.66015625f, 0.95312500f, 1);
            for (int k = 0; k < path.getStrokeCount(); k++) {
                // A stroke with fewer than two points draws no segment.
                for (int i = 0; i < path.getStrokes().get(k).size() - 1; i++) {
                    // The color is reset for every segment so one red highlight doesn't carry into
                    // the next.
                    shapeRenderer.a(0.01171875f, 0.66015625f, 0.95312500f, 1);
                    if (path.hasChanges()) {
                        // Handles are read as consecutive pairs (j, j + 1), so the list must hold
                        // an even number of entries. A segment matching a pair is drawn red.
                        for (int j = 0; j < path.getHandles().size(); j += 2) {
                            if (path.getHandles().get(j).equals(path.getPoint(k, i)) && path.getHandles().get(j + 1).equals(path.getPoint(k, i + 1))) {
                                shapeRenderer.a(0.95686f, 0.188235f, 0.011765f, 1);
                            }
                        }
                    }
                    shapeRenderer.rectLine(path.getPoint(k, i), path.getPoint(k, i + 1), 0.01f);
                }
            }

            // guide lines
            shapeRenderer.a(0.7f, 0.7f, 0.7f, 1f);
            for (CurvePoint shape : path.getShapes()) {
                if(shape.moveableX) {
                    Vector2 handle = shape.getHandleIn();
                    shapeRenderer.rectLine(shape.getPosition(), handle, 0.005f);
                }
                if(shape.moveableY) {
                    Vector2 handle = shape.getHandleOut();
                    shapeRenderer.rectLine(shape.getPosition(), handle, 0.005f);
                }


            }

        }

    }

    /**
     * flash sets the timer to 1, and alpha equals the timer, so the overlay fades linearly over
     * one second of deltas. The last frame is drawn at alpha 0.
     */
    private void drawFlash(float delta) {
        flashTimer = flashTimer - delta;
        if (flashTimer <= 0) {
            flashTimer = 0;
            flashing = false;
        }

        Gdx.g.glEnable(Gdx.g.GL_BLEND);
        Gdx.g.glBlendFunc(Gdx.g.GL_SRC_ALPHA, Gdx.g.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.a(camera.f);
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.a(0, 0, 0, flashTimer);
        shapeRenderer.c(-2, -2, 4, 4);

        shapeRenderer.a();
        Gdx.g.glDisable(Gdx.g.GL_BLEND);
    }

    private void drawSelectedCell(){
        EditorBase.EditorItem selectedShape = editorState.getSelected();
        if(selectedShape != null) {
            // The cross marker scales with zoom: at zoom 4 each bar is 0.2 by 0.02.
            float frameW = zoom / 20f;
            float frameH = zoom/ 200f;
            float ai = 0;
            float aj = 0;
            float bi = 0;
            float bj = 0;
            if (selectedShape instanceof Timeline) {
                ai = ((KeyFrame) ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().index)).position.a - frameW/2f;
                aj = ((KeyFrame) ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().index)).position.b - frameH/2f;
                bi = ((KeyFrame) ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().index)).position.a - frameH/2f;
                bj = ((KeyFrame) ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().index)).position.b - frameW/2f;
            } else {
                Timeline timeline = editorState.getTimeline(selectedShape);
                // For a non-timeline item, nothing is drawn unless its timeline is looped.
                if(!timeline.isLooped()) return;

                ai = ((KeyFrame)timeline.getFrames().get(timeline.getOwner().index)).position.a - frameW / 2f;
                aj = ((KeyFrame)timeline.getFrames().get(timeline.getOwner().index)).position.b - frameH / 2f;
                bi = ((KeyFrame)timeline.getFrames().get(timeline.getOwner().index)).position.a - frameH / 2f;
                bj = ((KeyFrame)timeline.getFrames().get(timeline.getOwner().index)).position.b - frameW / 2f;
            }


            shapeRenderer.setColor(selectionColor);
            shapeRenderer.c(ai, aj, frameW, frameH);
            shapeRenderer.c(bi, bj, frameH, frameW);
        }
    }

    private void drawHoverFrame() {
        shapeRenderer.a();

        shapeRenderer.a(ShapeRenderer.ShapeType.Line);

        Gdx.g.glEnable(Gdx.g.GL_BLEND);
        Gdx.g.glBlendFunc(Gdx.g.GL_SRC_ALPHA, Gdx.g.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.setColor(guideLineColor);
        // Slightly larger than the 4x4 area, so the outline sits just outside -2..2. Line mode is
        // left open for render's following end call.
        shapeRenderer.c(-2.01f, -2.01f, 4.02f, 4.02f);
    }

    private void drawCellHighlight() {
        EditorBase.EditorItem selectedShape = editorState.getSelected();

        // Highlights only a Shape whose current frame has a nonzero offset.
        if(selectedShape != null && selectedShape instanceof Shape &&
                (((SpriteFrame) ((Shape) selectedShape).getFrames().get(((Shape) selectedShape).getTrack().index)).offset.d != 0f ||
                        ((SpriteFrame) ((Shape) selectedShape).getFrames().get(((Shape) selectedShape).getTrack().index)).offset.e != 0f) ) {

            Timeline timeline = editorState.getTimeline(selectedShape);

            float frameW = zoom / 20f;
            float frameH = zoom/ 200f;

            Vector3 vec3 = new Vector3(frameW, frameH, 0);

            Vector3 currentPosition = ((SpriteFrame) ((Shape) selectedShape).getFrames().get(((Shape) selectedShape).getTrack().index)).position.b();

            // Move gizmo to local center
            if(((KeyFrame)timeline.getFrames().get(((Shape) selectedShape).getTrack().index)).scale != 0 && timeline.isLooped()) {
                currentPosition.a(timeline.rootNode.pivot.a());
            }

            float ai = currentPosition.a - vec3.a /2f;
            float aj = currentPosition.b - vec3.b /2f;

            float bi = currentPosition.a - vec3.b/ 2f;
            float bj = currentPosition.b - vec3.a /2f;

            shapeRenderer.setColor(handleColor);
            shapeRenderer.c(ai, aj, vec3.a, vec3.b);
            shapeRenderer.c(bi, bj, vec3.b, vec3.a);

        }
    }

    public void dispose() {

        // The null checks let dispose run even if textures were never loaded.
        if(pointSprite != null && pointSprite.i() != null)
            pointSprite.i().c();

        if(circlePointSprite != null && circlePointSprite.i() != null)
            circlePointSprite.i().c();

        if(selectedPointSprite != null && selectedPointSprite.i() != null)
            selectedPointSprite.i().c();

        if(selectedCircleSprite != null && selectedCircleSprite.i() != null)
            selectedCircleSprite.i().c();

        if(manipulatorSprite != null && manipulatorSprite.i() != null)
            manipulatorSprite.i().c();

        if(manipulatorGroupSprite != null && manipulatorGroupSprite.i() != null)
            manipulatorGroupSprite.i().c();

    }

    // UTILITIES ====================================================================


    public void flash(){
        flashing = true;
        flashTimer = 1f;
    }

    public com.badlogic.gdx.graphics.Camera getCamera(){
        return camera;
    }

    /**
     * A new selection discards the previous capture, so getPixelData returns null until the next
     * render fills it. Passing null keeps the last capture.
     */
    public void setSelection(com.badlogic.gdx.math.collision.BoundingBox selection) {
        this.selection = selection;
        if(selection != null)
            pixelData = null;
    }

    public int[] getPixelData() {
        return pixelData;
    }

    // CONTROLS =====================================================================

    public void startPan(float pivotX, Vector3 pivot) {
        // Fixes the zoom that later setZoom ratios are measured against.
        previousZoom = zoom;
        panStart = camera.a(pivot);

        // Ending at once folds the current camera x and y into pan, so zooming starts from where
        // the camera is now.
        endPan();
    }

    public void pan(float panX, float panY) {
        pan.a -= panX;
        pan.b -= panY;

        updateCamera();
    }

    public void endPan() {
        previousZoom = zoom;

        pan.a = camera.a.a;
        pan.b = camera.a.b;
    }

    public void setZoom(float s) {

        // s is relative to the zoom at gesture start: previousZoom 4 and s 2 give 2. Results are
        // clamped to 0.2..4, so s = 0 gives 4.
        zoom = previousZoom / s;
        zoom = Math.max(zoom, 0.2f);
        zoom = Math.min(zoom, 4f);

        updateCamera();
    }

    // CAMERA =======================================================================

    private void logViewportCorners() {
        com.badlogic.gdx.graphics.PerspectiveCamera ov = new com.badlogic.gdx.graphics.PerspectiveCamera(70, 1080, 2076);
        ov.a.a(0, 0, 1.35f);
        ov.a(0, 0, 0);
        ov.b();

        Vector3 topLeft = ov.a(new Vector3(0, 0, 0));
        Vector3 bottomRight = ov.a(new Vector3(1080, 2076, 0));
        Vector3 center = ov.a(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", 0);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.b.b());


        ov.a.a(0, -0.35f, 1.35f);
        ov.b();

        topLeft = ov.a(new Vector3(0, 0, 0));
        bottomRight = ov.a(new Vector3(1080, 2076, 0));
        center = ov.a(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", -0.35);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.b.b());



        ov.a.a(0, -0.95f, 1.35f);
        ov.b();

        topLeft = ov.a(new Vector3(0, 0, 0));
        bottomRight = ov.a(new Vector3(1080, 2076, 0));
        center = ov.a(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", -0.95);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.b.b());



        ov.a.a(0, -1.35f, 1.35f);
        ov.b();

        topLeft = ov.a(new Vector3(0, 0, 0));
        bottomRight = ov.a(new Vector3(1080, 2076, 0));
        center = ov.a(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", -1.35);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.b.b());

    }

    private void updateCamera() {

        // Logs only; it uses its own camera and changes no renderer state. It runs on every camera
        // update.
        logViewportCorners();

        float vw = zoom;
        float vh = zoom;

        screenWidth = Gdx.b.a();
        screenHeight = Gdx.b.b();

        // zoom spans the shorter screen side, and the longer side is scaled from it. On a
        // 1080x2076 portrait screen at zoom 4, vh = 4 and vw ≈ 2.08, so pixelsPerUnit ≈ 519.
        if(screenWidth > screenHeight) {
            vh = ((float) screenHeight / screenWidth) * vw;
        } else {
            vw = ((float) screenWidth / screenHeight) * vh;
        }

        pixelsPerUnit = Gdx.b.a() / vw;

        camera = new ViewCamera(vw, vh);

        // The pan limit grows as zoom shrinks. At zoom 4 x and y stay within ±4; at zoom 0.2 they
        // stay within ±5.9.
        final float landscapeMaxX = (4-zoom)/2f + 4;
        final float landscapeMinX = -(4-zoom)/2f - 4;
        final float landscapeMaxY = (4-zoom)/2f + 4;
        final float landscapeMinY = -(4-zoom)/2f - 4;

        // Scales the pan offset about panStart by zoom / previousZoom. With panStart.x = 1, pan.x
        // = 0, zoom 2 and previousZoom 4, x = 1 - 0.5 + 0 = 0.5. When the ratio is 1, x equals
        // pan.x.
        float x = panStart.a - (panStart.a * (zoom / previousZoom)) + (pan.a * (zoom / previousZoom));
        float y = panStart.b - (panStart.b * (zoom / previousZoom)) + (pan.b * (zoom / previousZoom));

        x = Math.max(landscapeMinX, x);
        x = Math.min(landscapeMaxX, x);
        y = Math.max(landscapeMinY, y);
        y = Math.min(landscapeMaxY, y);

        // Only at the widest zoom, x and y within 0.15 of zero snap back to exactly 0.
        if(4f - zoom == 0) {
            if(Math.abs(x) < 0.15f)
                x = 0;
            if(Math.abs(y) < 0.15f)
                y = 0;
        }

        camera.a.a(x, y, 2000);
        camera.h = 1f;
        camera.i = 2001;
        camera.b();

        // A new camera is built on every call, so the input handler has to be handed the
        // replacement or it keeps mapping touches through the old one.
        if(pathInputHandler != null) {
            pathInputHandler.setCamera(camera);
        }

    }

}
