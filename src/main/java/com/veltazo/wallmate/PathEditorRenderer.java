/*
 * Renders an editor view in libGDX in two layers. A ModelBatch, using a custom sorter for depth
 * and masks, draws the scene from the SceneEditor whenever no DrawController path is set. When
 * overlays are visible, a ShapeRenderer and a SpriteBatch then draw the grid, path strokes,
 * control points, handles, selection markers and manipulator on top. The fields zoom,
 * previousZoom, pan and zoomPivot feed updateCamera, which builds a new camera each time and
 * passes it to the path input handler. Overlay sprites exist only after setOverlaysVisible has
 * run. A frame capture is requested with setCaptureBounds, filled by the next render and read with
 * getPixelData.
 */
package com.veltazo.wallmate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
     * Static and rewritten by every updateCamera from the current Gdx.graphics size; render uses
     * them for glViewport, so a resize shows up only after the camera is rebuilt.
     */
    public static int screenHeight;
    public static int screenWidth;

    public boolean flashing = false;
    private float flashTimer;

    /**
     * Visible world span along the shorter screen side. setZoom keeps it between 0.2 and 4, but
     * setPath and the reset methods assign it directly.
     */
    public float zoom = 4;
    private Vector3 pan = new Vector3(0, 0, 2000);
    /**
     * Screen pixels per world unit across the width, recomputed in updateCamera; for example a
     * visible width of 2 on a 1000-pixel-wide screen gives 500.
     */
    public float pixelsPerUnit;

    private ViewCamera camera;
    private DrawController path;
    private SpriteBatch spriteBatch;
    private Sprite brokenPointSprite;
    private Sprite pointSprite;
    private Sprite circlePointSprite;
    private Sprite selectedPointSprite;
    private Sprite selectedCircleSprite;
    private Sprite guideSprite;
    private float guideWidth;
    private float guideHeight;

    private Sprite manipulatorSprite;
    private Sprite manipulatorGroupSprite;

    private boolean overlaysVisible = false;
    /**
     * Zoom level when the current pinch began; setZoom divides it by the gesture scale, and
     * updateCamera scales pan around zoomPivot by zoom / previousZoom.
     */
    private float previousZoom = 4;

    private InputHandler pathInputHandler;
    private Vector3 zoomPivot = new Vector3(0 ,0 ,0);
    private com.badlogic.gdx.math.collision.BoundingBox captureBounds;
    /**
     * ARGB pixels of the last capture, written only by captureSelection and set back to null by
     * setCaptureBounds with non-null bounds.
     */
    private int[] pixelData;
    private Vector3 touchStart = new Vector3(0, 0, 0);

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
        // The provider must exist before createSceneRenderer, which passes it to the ModelBatch,
        // and updateCamera then builds the camera that render needs.
        shaderProvider = new ShadowShaderProvider(new com.badlogic.gdx.graphics.g3d.shaders.DefaultShader.Config());
        createSceneRenderer();
        updateCamera();
    }

    public void reset(){
        // The history is cleared before the reference is dropped. Unlike resetView, this keeps pan
        // and zoomPivot.
        if(path != null){
            path.clearHistory();
            path = null;
        }
        pathInputHandler = null;
        zoom = 4;
        updateCamera();
    }

    public void resetView(){
        zoom = 4;
        pan.x = 0;
        pan.y = 0;
        zoomPivot.x = 0;
        zoomPivot.y = 0;
        updateCamera();
    }

    public void setPath(final DrawController drawPath){
        resetView();
        path = drawPath;
        // Path editing opens at zoom 2 after the full view reset. The camera has to be rebuilt
        // before the InputHandler is made, because the handler is given the new camera instance.
        zoom = 2;
        updateCamera();
        pathInputHandler = new InputHandler(path, camera);
        // Replaces whatever input processor was installed, so touches go to the path handler from
        // now on.
        Gdx.input.setInputProcessor(pathInputHandler);
    }

    public void setEditorState(SceneEditor editorState) {
        this.editorState = editorState;
    }

    // OVERLAYS =====================================================================

    public void setOverlaysVisible(boolean b) {
        overlaysVisible = b;
        // Textures load on the first call whatever b is, so turning overlays off still leaves the
        // sprites allocated until dispose.
        loadTextures();
    }

    private void loadTextures() {

        // spriteBatch doubles as the loaded flag, so every sprite and texture below is created
        // only once per instance.
        if(spriteBatch == null) {
            spriteBatch = new SpriteBatch();

            Texture brokenPointTexture = new Texture(Gdx.files.internal("textures/control_point_broken.png"));
            Texture pointTexture = new Texture(Gdx.files.internal("textures/control_point.png"));
            Texture circlePointTexture = new Texture(Gdx.files.internal("textures/control_point_circle.png"));
            Texture selectedPointTexture = new Texture(Gdx.files.internal("textures/control_point_selected.png"));
            Texture selectedCircleTexture = new Texture(Gdx.files.internal("textures/control_point_circle_selected.png"));
            Texture manipulatorTexture = new Texture(Gdx.files.internal("textures/manipulator.png"));
            Texture manipulatorGroupTexture = new Texture(Gdx.files.internal("textures/manipulator_group.png"));

            // The guide image is optional and read from local storage rather than internal assets;
            // without it guideSprite stays null.
            com.badlogic.gdx.files.FileHandle guideFile = Gdx.files.local("guide.png");
            if(guideFile.exists()) {
                Texture guideTexture = new Texture(guideFile);
                guideSprite = new Sprite(guideTexture, 0, 0, guideTexture.getWidth(), guideTexture.getHeight());

                // The longer side is scaled to 4 world units and the other keeps the aspect ratio;
                // an 800x400 guide gives width 4 and height 2.
                if(guideTexture.getWidth() >= guideTexture.getHeight()) {
                    guideWidth = 4f;
                    guideHeight = ((float) guideTexture.getHeight()) / guideTexture.getWidth() * 4f;
                } else {
                    guideHeight = 4f;
                    guideWidth = ((float) guideTexture.getWidth()) / guideTexture.getHeight() * 4f;
                }

                Logger.log("guide", guideWidth, guideHeight);
            }

            brokenPointSprite = new Sprite(brokenPointTexture, 0, 0, 64, 64);
            pointSprite = new Sprite(pointTexture, 0, 0, 64, 64);
            circlePointSprite = new Sprite(circlePointTexture, 0, 0, 64, 64);
            selectedPointSprite = new Sprite(selectedPointTexture, 0, 0, 64, 64);
            selectedCircleSprite = new Sprite(selectedCircleTexture, 0, 0, 64, 64);
            // Manipulator sprites use 512x512 regions against 64x64 for point sprites;
            // drawManipulator stretches them to the manipulator bounds anyway.
            manipulatorSprite = new Sprite(manipulatorTexture, 0, 0, 512, 512);
            manipulatorGroupSprite = new Sprite(manipulatorGroupTexture, 0, 0, 512, 512);

            manipulatorSprite.setAlpha(0.5f);
            manipulatorGroupSprite.setAlpha(0.5f);

        }
    }

    public void setShowManipulator(boolean b) {
        showManipulator = b;
    }

    // RENDERING ====================================================================

    private void createSceneRenderer() {
        // The sorter decides draw order for everything the ModelBatch renders: ascending world z
        // of each renderable's translation, then a pass that moves masks relative to the
        // renderables they mask.
        modelBatch = new com.badlogic.gdx.graphics.g3d.ModelBatch(shaderProvider, new RenderableSorter() {
            Vector3 vecA = new Vector3();
            Vector3 vecB = new Vector3();

            @Override
        public void sort(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.utils.Array<Renderable> renderables) {
            renderables.sort(new Comparator<Renderable>() {

                @Override
                public int compare(Renderable o1, Renderable o2) {
                    return compareDepth(o1, o2);
                }

                public int compareDepth(Renderable o1, Renderable o2) {
                    // vecA and vecB are reused by every comparison, so no vectors are allocated
                    // while sorting.
                    o1.worldTransform.getTranslation(vecA);
                    o2.worldTransform.getTranslation(vecB);
                    float dp1 = vecA.z;
                    float dp2 = vecB.z;

                    // Ascending z puts the renderable with the smaller translation z earlier in
                    // the list, so it is drawn first.
                    return (dp1 > dp2 ? 1 : dp1 < dp2 ? -1 : 0);
                }

            });
            // move each mask in front of the renderables it masks
            for(int i = 1; i < renderables.size; i++){
                // A renderable with a MaskAttribute is a mask; it is matched to masked renderables
                // through their MaskedAttribute.maskName and its own meshPart.id.
                MaskedShadowShader.MaskAttribute ma = (MaskedShadowShader.MaskAttribute) renderables.get(i).material.get(MaskedShadowShader.MaskAttribute.type);
                if(ma != null){
                    int end = i;
                    int mstart = i;
                    int n = end;
                    // Walks backward from the mask. Each directly preceding renderable whose
                    // maskName matches is swapped with the mask, which moves one slot earlier each
                    // time. The walk stops at the first non-match.
                    while(--end >= 0){
                        MaskedShadowShader.MaskedAttribute maa = (MaskedShadowShader.MaskedAttribute) renderables.get(end).material.get(MaskedShadowShader.MaskedAttribute.type);
                        if(maa != null && maa.maskName.equals(renderables.get(mstart).meshPart.id)) {
                            renderables.swap(mstart, end);
                            mstart = end;
                        }
                        else{
                            // When the first renderable checked (index i - 1) does not match, no
                            // swap has taken place and the mask at index i is removed from the
                            // list.
                            if(end == n - 1) renderables.removeIndex(i);
                            break;
                        }
                    }
                }

            }
        }

        });
    }

    public void render(float delta) {

        // Uses the static size from the last updateCamera, not the live window size.
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        // With capture bounds pending, the clear is fully transparent, so areas of the capture with
        // no scene content come out with alpha 0.
        if(captureBounds != null)
            Gdx.gl20.glClearColor(0, 0, 0, 0);
        else Gdx.gl20.glClearColor(0.3f, 0.3f, 0.3f, 1.0f);
        // Depth, color and stencil are all cleared, so the masked shader starts each frame from an
        // empty stencil buffer.
        Gdx.gl20.glClear(Gdx.gl20.GL_DEPTH_BUFFER_BIT | Gdx.gl20.GL_COLOR_BUFFER_BIT | Gdx.gl20.GL_STENCIL_BUFFER_BIT);

        if (path == null){

            // The scene is drawn only when no path is being edited, so path editing shows just the
            // overlays over the clear color.
            MaskedShadowShader.maskActive = false;

            Gdx.gl20.glColorMask(true, true, true, true);

            modelBatch.begin(camera);
            editorState.draw(modelBatch);
            Gdx.gl20.glDisable(Gdx.gl20.GL_STENCIL_TEST);
            modelBatch.end();
        }

        // Mask flag, color mask and stencil test are reset again on both branches, so the capture
        // and the overlays below never inherit mask state from the scene shader.
        MaskedShadowShader.maskActive = false;
        Gdx.gl20.glColorMask(true, true, true, true);
        Gdx.gl20.glDisable(Gdx.gl20.GL_STENCIL_TEST);

        // Capturing here, before the overlays are drawn, keeps grid, points and markers out of the
        // captured pixels. captureBounds is not cleared, so the capture and the transparent clear
        // repeat every frame until setCaptureBounds(null).
        if(captureBounds != null){
            captureSelection();
        }

        // Filled shapes come first. drawGrid and drawSceneBorder switch the renderer to Line mode,
        // and drawSceneBorder leaves its Line batch open for the end call below, so it has to stay
        // last in this group.
        if (overlaysVisible) {
            shapeRenderer.setProjectionMatrix(camera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            drawGroupMarker();
            drawOffsetMarker();
            drawGrid();
            drawPathSegments();
            drawSceneBorder();

            shapeRenderer.end();
            // Control points and the manipulator use the SpriteBatch, so they run after the
            // ShapeRenderer is ended and appear above all shapes.
            drawControlPoints();

            // Reaching this branch means setOverlaysVisible has run at least once, so spriteBatch
            // and the sprites have been loaded.
            drawManipulator();

        } else {
            if (flashing) {
                // draw a black square over the screen and fade out from full to none
                drawFlash(delta);
            }
        }
    }

    /**
     * Reads the on-screen square covering the capture bounds' corners, flipped vertically. The Pixmap
     * has the same truncated width and height, so the byte count matches: 100x100 gives 40000
     * bytes.
     */
    private void captureSelection() {
        // Both box corners are projected to window coordinates with the current camera;
        // Geometry.squareRect then turns the rectangle they span into the square that is read.
        Vector3 A = camera.project(captureBounds.getMin(new Vector3()));
        Vector3 B = camera.project(captureBounds.getMax(new Vector3()));
        com.badlogic.gdx.math.Rectangle frameSquare = Geometry.squareRect(new com.badlogic.gdx.math.Rectangle(A.x, A.y, B.x - A.x, B.y - A.y));

        byte[] pixmapData = ScreenUtils.getFrameBufferPixels((int) frameSquare.x, (int) frameSquare.y, (int) frameSquare.width, (int) frameSquare.height, true);

        Pixmap frameCapture = new Pixmap((int) frameSquare.width, (int) frameSquare.height, Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixmapData, 0, frameCapture.getPixels(), pixmapData.length);

        // The Pixmap is only a staging buffer for the conversion and is disposed straight after,
        // leaving pixelData as the capture's only result.
        pixelData = PixmapConverter.toArgbPixels(frameCapture, true);
        frameCapture.dispose();
    }

    private void drawGrid() {
        // The grid is drawn only while snapping is on; the caller's Filled batch is ended and
        // reopened so Line mode and blending apply only to the grid.
        if(path != null && path.snapEnabled) {
            shapeRenderer.end();

            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

            Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
            Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

            // Lines split the -1..1 square into gridDivisions cells. With 4 divisions the offset
            // is 0.5, giving lines at -0.5, 0 and 0.5; with 0 or 1 division the loop draws
            // nothing.
            float offset = 2f / path.gridDivisions;
            for(int i = 1; i < path.gridDivisions; i++) {
                float x = i*offset - 1;
                // Rounding to one decimal makes the comparison with snapX exact; with 3 divisions,
                // 2/3 - 1 = -0.333… becomes -0.3.
                x = (float) ((double) Math.round(x*10f) / 10d);

                // The line that currently holds the snap is drawn in an amber highlight and all
                // others in translucent dark gray; the vertical and horizontal axes are checked
                // separately.
                if(path.snappedX && x == path.snapX)
                    shapeRenderer.setColor(1f, 0.75686f, 0.027451f, 0.80f);
                else shapeRenderer.setColor(0.2f, 0.2f, 0.2f, 0.7f);
                shapeRenderer.line(x, -1, x, 1);

                float y = i*offset - 1;
                y = (float) ((double) Math.round(y*10f) / 10d);

                if(path.snappedY && y == path.snapY)
                    shapeRenderer.setColor(1f, 0.75686f, 0.027451f, 0.80f);
                else shapeRenderer.setColor(0.2f, 0.2f, 0.2f, 0.7f);
                shapeRenderer.line(-1, y, 1, y);
            }

            shapeRenderer.setColor(0, 0, 0, 1);
            // A solid outline is drawn around the central unit square from -0.5 to 0.5.
            shapeRenderer.rect(-0.5f, -0.5f, 1, 1);

            shapeRenderer.end();
            Gdx.gl.glDisable(Gdx.gl.GL_BLEND);

            // Reopens Filled mode, so drawPathSegments, which runs next, still draws filled
            // rectLines.
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        }
    }

    private void drawManipulator() {
        // Only outside path editing, with the manipulator switched on and something selected.
        if(path == null && showManipulator && editorState.getSelected() != null) {
            spriteBatch.setProjectionMatrix(camera.combined);
            spriteBatch.enableBlending();
            spriteBatch.begin();

            // While manipulator.changed is set the sprite is skipped, though the batch still
            // begins and ends. A Timeline selection gets the group sprite and anything else the
            // single-item sprite, both stretched to the manipulator bounds.
            if (!manipulator.changed) {
                if (editorState.getSelected() instanceof Timeline)
                    spriteBatch.draw(manipulatorGroupSprite, manipulator.getBounds().x, manipulator.getBounds().y,
                            manipulator.getBounds().width, manipulator.getBounds().height);
                else
                    spriteBatch.draw(manipulatorSprite, manipulator.getBounds().x, manipulator.getBounds().y,
                            manipulator.getBounds().width, manipulator.getBounds().height);
            }

            spriteBatch.end();
        }
    }

    private void drawControlPoints() {

        if (path != null) {
            spriteBatch.setProjectionMatrix(camera.combined);
            spriteBatch.enableBlending();

            spriteBatch.begin();

            ArrayList<CurvePoint> shapes = path.getPoints();

            for (CurvePoint shape : shapes) {

                Sprite tex = pointSprite;

                // kind 1 marks the selected anchor; kinds 2 and 3 mark a selected in-handle or
                // out-handle and are handled in the second pass.
                if (shape.kind == 1) {
                    tex = selectedPointSprite;
                }

                // For a broken path, any point whose coordinates exactly equal a duplicate point
                // is drawn with the broken sprite, which overrides the selected look.
                if(path.isBroken()) {
                    for(int i = 0; i < path.getDuplicatePoints().size(); i++) {
                        if(shape.posX == path.getDuplicatePoints().get(i).x && shape.posY == path.getDuplicatePoints().get(i).y) {
                            tex = brokenPointSprite;
                        }
                    }
                }

                // Each sprite is 0.1 world units square and offset by half that, so it is centred
                // on the point.
                spriteBatch.draw(
                        tex,
                        shape.posX - 0.05f,
                        shape.posY - 0.05f,
                        0.1f,
                        0.1f
                );

            }

            // Handles are drawn in a second pass so they sit above every point sprite. handleInMovable
            // gates the in-handle and handleOutMovable the out-handle.
            for (CurvePoint shape : shapes) {
                Sprite handleInSprite = this.circlePointSprite;
                Sprite handleOutSprite = this.circlePointSprite;

                // Only one handle per point can show the selected sprite; the other keeps the
                // plain circle.
                if (shape.kind == 2) {
                    handleInSprite = selectedCircleSprite;
                } else if (shape.kind == 3) {
                    handleOutSprite = selectedCircleSprite;
                }

                if(shape.handleInMovable) {
                    spriteBatch.draw(
                            handleInSprite,
                            shape.getHandleIn().x - 0.05f,
                            shape.getHandleIn().y - 0.05f,
                            0.1f,
                            0.1f
                    );
                }

                if(shape.handleOutMovable) {
                    spriteBatch.draw(
                            handleOutSprite,
                            shape.getHandleOut().x - 0.05f,
                            shape.getHandleOut().y - 0.05f,
                            0.1f,
                            0.1f
                    );
                }
            }

            spriteBatch.end();
        }
    }

    private void drawPathSegments(){

        if(path != null){
            // lines ================================================

            shapeRenderer.setColor(0.01171875f, 0.66015625f, 0.95312500f, 1);
            for (int k = 0; k < path.getStrokeCount(); k++) {
                for (int i = 0; i < path.getStrokes().get(k).size() - 1; i++) {
                    // The color is reset for every segment, so red from a previous crossing does
                    // not carry over.
                    shapeRenderer.setColor(0.01171875f, 0.66015625f, 0.95312500f, 1);
                    if (path.isBroken()) {
                        // The crossing list holds pairs of endpoints. A segment turns red only if
                        // it equals a pair in the same order, from point i to point i + 1.
                        for (int j = 0; j < path.getCrossingSegments().size(); j += 2) {
                            if (path.getCrossingSegments().get(j).equals(path.getPoint(k, i)) && path.getCrossingSegments().get(j + 1).equals(path.getPoint(k, i + 1))) {
                                shapeRenderer.setColor(0.95686f, 0.188235f, 0.011765f, 1);
                            }
                        }
                    }
                    // Segments are 0.01 world units wide, twice the width of the handle guide
                    // lines below.
                    shapeRenderer.rectLine(path.getPoint(k, i), path.getPoint(k, i + 1), 0.01f);
                }
            }

            // guide lines
            shapeRenderer.setColor(0.7f, 0.7f, 0.7f, 1f);
            // Gray lines join each point to each of its movable handles and are drawn under the
            // handle sprites that drawControlPoints adds later.
            for (CurvePoint shape : path.getPoints()) {
                if(shape.handleInMovable) {
                    Vector2 handle = shape.getHandleIn();
                    shapeRenderer.rectLine(shape.getPosition(), handle, 0.005f);
                }
                if(shape.handleOutMovable) {
                    Vector2 handle = shape.getHandleOut();
                    shapeRenderer.rectLine(shape.getPosition(), handle, 0.005f);
                }


            }

        }

    }

    private void drawFlash(float delta) {
        // flashTimer starts at 1 from flash() and doubles as the alpha, so the black square fades
        // linearly over one second; at 60 fps with delta 0.0167 that takes about 60 frames.
        flashTimer = flashTimer - delta;
        // Clamping to 0 keeps the alpha from going negative on the last frame, and clearing
        // flashing ends the calls from render.
        if (flashTimer <= 0) {
            flashTimer = 0;
            flashing = false;
        }

        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(0, 0, 0, flashTimer);
        // The square covers -2..2, the same area that drawSceneBorder outlines.
        shapeRenderer.rect(-2, -2, 4, 4);

        shapeRenderer.end();
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
    }

    private void drawGroupMarker(){
        EditorBase.EditorItem selectedShape = editorState.getSelected();
        if(selectedShape != null) {
            // Both sizes scale with zoom, so the marker keeps roughly the same on-screen size; at
            // zoom 4 the bars are 0.2 by 0.02 world units.
            float frameW = zoom / 20f;
            float frameH = zoom/ 200f;
            float ai = 0;
            float aj = 0;
            float bi = 0;
            float bj = 0;
            // For a selected Timeline the marker sits at its own frame for the owner's
            // currentIndex. For any other selection it uses the frame of the timeline returned by
            // groupOf, and only when that timeline is looped.
            if (selectedShape instanceof Timeline) {
                ai = ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().currentIndex).position.x - frameW/2f;
                aj = ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().currentIndex).position.y - frameH/2f;
                bi = ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().currentIndex).position.x - frameH/2f;
                bj = ((Timeline) selectedShape).getFrames().get(((Timeline) selectedShape).getOwner().currentIndex).position.y - frameW/2f;
            } else {
                Timeline timeline = editorState.groupOf(selectedShape);
                if(!timeline.isLooped()) return;

                ai = timeline.getFrames().get(timeline.getOwner().currentIndex).position.x - frameW / 2f;
                aj = timeline.getFrames().get(timeline.getOwner().currentIndex).position.y - frameH / 2f;
                bi = timeline.getFrames().get(timeline.getOwner().currentIndex).position.x - frameH / 2f;
                bj = timeline.getFrames().get(timeline.getOwner().currentIndex).position.y - frameW / 2f;
            }


            shapeRenderer.setColor(selectionColor);
            // The two rectangles are the same bar laid horizontally and vertically, both centred
            // on the frame position, forming a plus sign.
            shapeRenderer.rect(ai, aj, frameW, frameH);
            shapeRenderer.rect(bi, bj, frameH, frameW);
        }
    }

    private void drawSceneBorder() {
        // The caller's Filled batch is ended and a Line batch started that this method never ends;
        // render's shapeRenderer.end() closes it, and blending stays enabled after it.
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.setColor(guideLineColor);
        // The outline sits 0.01 outside the -2..2 square, so it frames the area drawFlash covers
        // without overlapping it.
        shapeRenderer.rect(-2.01f, -2.01f, 4.02f, 4.02f);
    }

    private void drawOffsetMarker() {
        EditorBase.EditorItem selectedShape = editorState.getSelected();

        // The marker appears only for a Shape whose frame at its track's currentIndex has a
        // non-zero x or y offset.
        if(selectedShape != null && selectedShape instanceof Shape &&
                (((Shape) selectedShape).getFrames().get(((Shape) selectedShape).getTrack().currentIndex).offset.x != 0f ||
                        ((Shape) selectedShape).getFrames().get(((Shape) selectedShape).getTrack().currentIndex).offset.y != 0f) ) {

            Timeline timeline = editorState.groupOf(selectedShape);

            float frameW = zoom / 20f;
            float frameH = zoom/ 200f;

            Vector3 vec3 = new Vector3(frameW, frameH, 0);

            // cpy() keeps the later add from changing the frame's stored position.
            Vector3 currentPosition = ((Shape) selectedShape).getFrames().get(((Shape) selectedShape).getTrack().currentIndex).position.cpy();

            // Move gizmo to local center
            if(((KeyFrame)timeline.getFrames().get(((Shape) selectedShape).getTrack().currentIndex)).scale != 0 && timeline.isLooped()) {
                currentPosition.add(timeline.rootNode.translation);
            }

            // The plus sign is built as in drawGroupMarker, with bars zoom/20 by zoom/200, but
            // drawn in handleColor.
            float ai = currentPosition.x - vec3.x /2f;
            float aj = currentPosition.y - vec3.y /2f;

            float bi = currentPosition.x - vec3.y/ 2f;
            float bj = currentPosition.y - vec3.x /2f;

            shapeRenderer.setColor(handleColor);
            shapeRenderer.rect(ai, aj, vec3.x, vec3.y);
            shapeRenderer.rect(bi, bj, vec3.y, vec3.x);

        }
    }

    public void dispose() {

        // Textures are checked one by one because the sprites exist only if loadTextures ran, and
        // guideSprite only if the guide file was present.
        if(pointSprite != null && pointSprite.getTexture() != null)
            pointSprite.getTexture().dispose();

        if(circlePointSprite != null && circlePointSprite.getTexture() != null)
            circlePointSprite.getTexture().dispose();

        if(selectedPointSprite != null && selectedPointSprite.getTexture() != null)
            selectedPointSprite.getTexture().dispose();

        if(selectedCircleSprite != null && selectedCircleSprite.getTexture() != null)
            selectedCircleSprite.getTexture().dispose();

        if(manipulatorSprite != null && manipulatorSprite.getTexture() != null)
            manipulatorSprite.getTexture().dispose();

        if(manipulatorGroupSprite != null && manipulatorGroupSprite.getTexture() != null)
            manipulatorGroupSprite.getTexture().dispose();

        if(brokenPointSprite != null && brokenPointSprite.getTexture() != null)
            brokenPointSprite.getTexture().dispose();

        if(guideSprite != null && guideSprite.getTexture() != null)
            guideSprite.getTexture().dispose();

        if(spriteBatch != null)
            spriteBatch.dispose();

        // shapeRenderer and modelBatch are created at construction and in init, so they are
        // disposed without a null check.
        shapeRenderer.dispose();
        modelBatch.dispose();

    }

    // UTILITIES ====================================================================


    public void flash(){
        flashing = true;
        // Restarts the fade at full opacity, even if a flash is already running.
        flashTimer = 1f;
    }

    /**
     * updateCamera replaces the camera instance, so a reference obtained here points to a stale
     * camera after the next zoom, pan or reset.
     */
    public com.badlogic.gdx.graphics.Camera getCamera(){
        return camera;
    }

    /**
     * New capture bounds discard the previous capture, so getPixelData returns null until the next
     * render fills it. Passing null keeps the last capture.
     */
    public void setCaptureBounds(com.badlogic.gdx.math.collision.BoundingBox captureBounds) {
        this.captureBounds = captureBounds;
        if(captureBounds != null)
            pixelData = null;
    }

    public int[] getPixelData() {
        return pixelData;
    }

    // CONTROLS =====================================================================

    public void startZoom(float scale, Vector3 pivot) {
        previousZoom = zoom;
        // The screen pivot is converted to world coordinates with the camera that is current now,
        // before any zoom changes it.
        zoomPivot = camera.unproject(pivot);

        // Calling endPan fixes previousZoom and pan to the current view, so setZoom scales from a
        // steady baseline during the pinch.
        endPan();
    }

    public void pan(float panX, float panY) {
        // The deltas are subtracted, so the view follows the drag direction. pan itself is not
        // clamped; updateCamera clamps only the camera position, and endPan syncs pan back to it.
        pan.x -= panX;
        pan.y -= panY;

        updateCamera();
    }

    public void endPan() {
        // pan is reset to the clamped camera position, so movement beyond the limits during a drag
        // does not build up.
        previousZoom = zoom;

        pan.x = camera.position.x;
        pan.y = camera.position.y;
    }

    public void setZoom(float s) {

        // s is the gesture scale relative to the start, so with previousZoom 4 a scale of 2 gives
        // zoom 2. The clamp keeps zoom in 0.2..4, and s = 0 gives Infinity, which clamps to 4.
        zoom = previousZoom / s;
        zoom = Math.max(zoom, 0.2f);
        zoom = Math.min(zoom, 4f);

        updateCamera();
    }

    // CAMERA =======================================================================

    private void logViewportCorners() {
        // A fixed perspective camera is set up here, independent of the editor camera. It is
        // placed at several y offsets, and the unprojected corners and centre of a fixed screen
        // size are logged for each offset.
        com.badlogic.gdx.graphics.PerspectiveCamera ov = new com.badlogic.gdx.graphics.PerspectiveCamera(70, 1080, 2076);
        ov.position.set(0, 0, 1.35f);
        ov.lookAt(0, 0, 0);
        ov.update();

        Vector3 topLeft = ov.unproject(new Vector3(0, 0, 0));
        Vector3 bottomRight = ov.unproject(new Vector3(1080, 2076, 0));
        Vector3 center = ov.unproject(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", 0);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.graphics.getHeight());


        ov.position.set(0, -0.35f, 1.35f);
        ov.update();

        topLeft = ov.unproject(new Vector3(0, 0, 0));
        bottomRight = ov.unproject(new Vector3(1080, 2076, 0));
        center = ov.unproject(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", -0.35);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.graphics.getHeight());



        ov.position.set(0, -0.95f, 1.35f);
        ov.update();

        topLeft = ov.unproject(new Vector3(0, 0, 0));
        bottomRight = ov.unproject(new Vector3(1080, 2076, 0));
        center = ov.unproject(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", -0.95);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.graphics.getHeight());



        ov.position.set(0, -1.35f, 1.35f);
        ov.update();

        topLeft = ov.unproject(new Vector3(0, 0, 0));
        bottomRight = ov.unproject(new Vector3(1080, 2076, 0));
        center = ov.unproject(new Vector3(1080 / 2f, 2076 / 2f, 0));

        Logger.log("=========222============", -1.35);
        Logger.log("topLeft", topLeft);
        Logger.log("bottomRight", bottomRight);
        Logger.log("center", center);
        Logger.log("======================", Gdx.graphics.getHeight());

    }

    private void updateCamera() {

        // This logging runs on every camera rebuild, including each pan and zoom step.
        logViewportCorners();

        // Zoom sets the shorter side and the longer side keeps the screen ratio. On a 1000x2000
        // portrait screen at zoom 4, vw = 0.5 * 4 = 2 and vh = 4.
        float vw = zoom;
        float vh = zoom;

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        if(screenWidth > screenHeight) {
            vh = ((float) screenHeight / screenWidth) * vw;
        } else {
            vw = ((float) screenWidth / screenHeight) * vh;
        }

        pixelsPerUnit = Gdx.graphics.getWidth() / vw;

        // Each rebuild makes a new ViewCamera from the computed size, so position, near and far
        // must be set again below.
        camera = new ViewCamera(vw, vh);

        // The limits widen as zoom shrinks: at zoom 4 the camera centre stays within ±4, and at
        // zoom 2 within ±5.
        final float maxX = (4-zoom)/2f + 4;
        final float minX = -(4-zoom)/2f - 4;
        final float maxY = (4-zoom)/2f + 4;
        final float minY = -(4-zoom)/2f - 4;

        // Scales the pan offset about zoomPivot by zoom / previousZoom. With zoomPivot.x = 1, pan.x
        // = 0, zoom 2 and previousZoom 4, x = 1 - 0.5 + 0 = 0.5. When the ratio is 1, x equals
        // pan.x.
        float x = zoomPivot.x - (zoomPivot.x * (zoom / previousZoom)) + (pan.x * (zoom / previousZoom));
        float y = zoomPivot.y - (zoomPivot.y * (zoom / previousZoom)) + (pan.y * (zoom / previousZoom));

        x = Math.max(minX, x);
        x = Math.min(maxX, x);
        y = Math.max(minY, y);
        y = Math.min(maxY, y);

        // At full zoom-out, a centre within 0.15 of the origin is snapped to exactly 0.
        if(4f - zoom == 0) {
            if(Math.abs(x) < 0.15f)
                x = 0;
            if(Math.abs(y) < 0.15f)
                y = 0;
        }

        // z matches the 2000 held in pan.z, and far = 2001 reaches one unit past the origin plane
        // from that distance.
        camera.position.set(x, y, 2000);
        camera.near = 1f;
        camera.far = 2001;
        camera.update();

        // The input handler is given the new camera so its unprojections match what is on screen.
        if(pathInputHandler != null) {
            pathInputHandler.setCamera(camera);
        }

    }

}
