/*
 * Runs the wallpaper editor screen. It picks the file to open and builds the scene fragment, then
 * adds the layer, timeline, transform and point-editor panels once the data provider fragment
 * attaches, wiring each panel's listener as that panel attaches. Panel callbacks arrive on the UI
 * thread and are forwarded through postToEditor to the GL thread. There, edits that change content
 * call scene().commit() first, so the undo history holds the state before the edit. The scene
 * reports back through the base-class callbacks (selection, timeline, undo state, drawing start
 * and end), which update the panels and the options menu. Every fragment is looked up by the tag
 * used in its transaction, so all the accessors depend on those tag strings.
 */
package com.veltazo.wallmate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.veltazo.wallmate.adapter.model.ColorPalette;
import com.veltazo.wallmate.adapter.model.ShapeList;
import com.veltazo.wallmate.animation.Frame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.editor.LayersFragment;
import com.veltazo.wallmate.editor.ShapeDataProviderFragment;
import com.veltazo.wallmate.editor.ShapeEditorFragment;
import com.veltazo.wallmate.editor.TimelineFragment;
import com.veltazo.wallmate.editor.TransformFragment;
import com.veltazo.wallmate.editor.WallpaperFragment;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.ItemCollection;
import com.veltazo.wallmate.model2.PaletteStore;
import com.veltazo.wallmate.model2.Settings;

/**
 * The full editor screen. It opens the file named by the extras "fileName" and "fileLocation" in
 * the editor scene and hosts the layer list, the keyframe strip, the transform panels and the
 * point toolbar, which is shown only while a shape is drawn. Scene edits are queued on the GL
 * thread.
 */
public class EditorActivity extends EditorActivityBase {

    /**
     * Gets its padding from updateScenePadding; the scene sits inside it, so padding shrinks the
     * area the scene is drawn in.
     */
    private FrameLayout sceneLayout;
    /**
     * Only measured: its width and height size the square scene, and its layout passes trigger the
     * padding update.
     */
    private FrameLayout containerLayout;
    /**
     * Name and location of the open file; both are written to the saved state and reset by
     * newScene, and "new" with DEFAULT_LOCATION is what an unsaved scene carries.
     */
    private String fileName = "new";
    private int fileLocation = Animation2.DEFAULT_LOCATION;
    /**
     * Toggled by the manual menu item; the runnable posted there reads it on the GL thread when it
     * runs, so it sees the value at that moment.
     */
    private boolean manualMode;
    /**
     * Cached from onUndoStateChanged because onPrepareOptionsMenu, which enables the undo and redo
     * items, runs later and reads them.
     */
    private boolean canUndo, canRedo;
    /**
     * Only stored by setPendingBitmap; no method of this class reads it.
     */
    private Bitmap pendingBitmap;
    /**
     * Lets onRequestPermissionsResult tell its own storage request from other requests, which go
     * on to the superclass.
     */
    private final int storagePermissionRequestCode = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, as the framework requires; on a restore it also re-creates the saved
        // fragments, whose attachment passes through onAttachFragment.
        super.onCreate(savedInstanceState);

        // Until the tutorial has been seen (its step 8 stores firstTime = false), it opens in the
        // editor's place, on the same file.
        if (getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("firstTime", true)) {
            // putExtras copies every extra of this intent, so the tutorial receives the same
            // fileName and fileLocation.
            startActivity(new Intent(this, TutorialActivity.class).putExtras(getIntent()));
            // Together with the return, this stops here, so no layout, fragment or listener of the
            // editor is created for this instance.
            finish();
            return;
        }

        setContentView(R.layout.activity_editor);
        // Both layouts come from activity_editor and must exist before the layout listener and
        // updateScenePadding use them.
        sceneLayout = (FrameLayout) findViewById(R.id.scene);
        containerLayout = (FrameLayout) findViewById(R.id.container);

        // A saved state keeps the file that was open; otherwise the launching intent names it.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Either source may lack a key, in which case the defaults "new" and DEFAULT_LOCATION
        // stay; with no bundle at all the field initialisers already hold them.
        if (extras != null) {
            fileName = extras.getString("fileName", "new");
            fileLocation = extras.getInt("fileLocation", Animation2.DEFAULT_LOCATION);
        }

        // On a restore the fragment manager brings back every fragment itself.
        if (savedInstanceState == null) {
            // Built only on a fresh start; its arguments tell the scene to open in editor mode on
            // this file, with forceShadow set.
            WallpaperFragment scene = new WallpaperFragment();
            Bundle args = new Bundle();
            args.putInt("mode", WallpaperGame.MODE_EDITOR);
            args.putString("fileName", fileName);
            args.putInt("fileLocation", fileLocation);
            args.putBoolean("forceShadow", true);
            scene.setArguments(args);

            // The data provider is added by tag only, with no container; its attachment reaches
            // onAttachFragment, which adds the panels in a second transaction.
            getSupportFragmentManager().beginTransaction()
                    .add(new ShapeDataProviderFragment(), "data provider")
                    .replace(R.id.scene, scene, "scene").commit();
        }

        // Before the first layout pass the container measures 0 by 0, so the padding is recomputed
        // on every layout pass, which also covers rotation and size changes.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                updateScenePadding();
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for each attached fragment, restored ones included, so listeners are set on panels
        // that the fragment manager brings back as well as on new ones.
        if (fragment instanceof LayersFragment) {
            bindLayersListener((LayersFragment) fragment);
        } else if (fragment instanceof TransformFragment) {
            bindTransformListener((TransformFragment) fragment);
        } else if (fragment instanceof TimelineFragment) {
            bindTimelineListener((TimelineFragment) fragment);
        } else if (fragment instanceof ShapeEditorFragment) {
            bindShapeEditorListener((ShapeEditorFragment) fragment);
        } else if (fragment instanceof ShapeDataProviderFragment && find("levels") == null) {
            // The panels come after the data provider, which holds their list models.
            ShapeEditorFragment shapeEditor = new ShapeEditorFragment();
            // The "levels" check above keeps a restored activity from adding a second set of
            // panels; the shape editor is hidden at once and shown only by onDrawStarted.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.levels, new LayersFragment(), "levels")
                    .replace(R.id.timeline, new TimelineFragment(), "timeline")
                    .replace(R.id.transform, new TransformFragment(), "transform")
                    .replace(R.id.shape_editor, shapeEditor, "shape editor")
                    .hide(shapeEditor).commit();
        }
    }

    /**
     * Returns null when no fragment with the tag is attached; the typed accessors below cast that
     * result unchanged.
     */
    private Fragment find(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    private WallpaperFragment scene() {
        return (WallpaperFragment) find("scene");
    }

    private TransformFragment transform() {
        return (TransformFragment) find("transform");
    }

    private TimelineFragment timeline() {
        return (TimelineFragment) find("timeline");
    }

    private ShapeEditorFragment shapeEditor() {
        return (ShapeEditorFragment) find("shape editor");
    }

    /**
     * Runs the action on the GL thread, and only while the editor scene is loaded. Actions that
     * change the scene's contents first call scene().commit() (EditorScreen.commit), which
     * records the undo step.
     */
    private void postToEditor(final Runnable action) {
        // The check is made on the calling thread when posting; the runnable runs later on the GL
        // thread and calls getEditor again there. Without an editor the action is dropped with no
        // message.
        if (getEditor() != null) {
            Gdx.app.postRunnable(action);
        }
    }

    /**
     * Result codes of the scene's add, duplicate and move calls: 1 is the group limit, 2 the
     * object limit, anything else needs no message.
     */
    private void showLimit(final int code) {
        // Any other code, for example 0, shows nothing; runOnUiThread is used because the call
        // usually comes from a GL-thread runnable and a Toast needs the UI thread.
        if (code == 1 || code == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EditorActivity.this, code == 2 ? R.string.object_limit : R.string.group_limit, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void bindLayersListener(LayersFragment layers) {
        layers.setListener(new LayersFragment.LayerListener() {
            @Override
            public void onAddClicked() {
                // Adding goes through the shape picker of the transform panel; the chosen type
                // comes back through onShapeSelected to addItemOfType.
                transform().showShapePicker();
            }

            @Override
            public void onLayerSelected(final int position) {
                postToEditor(new Runnable() {
                    public void run() {
                        // Selection only, with no commit, so toggling a layer adds no undo step.
                        getEditor().toggleItem(position);
                    }
                });
            }

            @Override
            public void onLayerMoved(final int from, final int to) {
                postToEditor(new Runnable() {
                    public void run() {
                        // Committing before moveItem keeps the order before the move in the undo
                        // step; moveItem's result code then goes to showLimit.
                        scene().commit();
                        showLimit(getEditor().moveItem(from, to));
                    }
                });
            }
        });
    }

    private void bindTimelineListener(TimelineFragment timeline) {
        timeline.setTimelineListener(new TimelineFragment.TimelineListener() {
            @Override
            public void onItemClicked(final int position) {
                postToEditor(new Runnable() {
                    public void run() {
                        // Timeline navigation and segment changes run without commit, so they add
                        // no undo step here.
                        getAnimation().getTimeline().jumpTo(position);
                    }
                });
            }

            @Override
            public void onItemLongClicked(final int position) {
                postToEditor(new Runnable() {
                    public void run() {
                        getAnimation().getTimeline().toggleSegment(position);
                    }
                });
            }

            @Override
            public void onPlusClicked() {
                postToEditor(new Runnable() {
                    public void run() {
                        getAnimation().getTimeline().addSegment();
                    }
                });
            }

            @Override
            public void onMinusClicked() {
                postToEditor(new Runnable() {
                    public void run() {
                        getAnimation().getTimeline().removeLastSegment();
                    }
                });
            }

            @Override
            public boolean toggleSettings() {
                // Runs on the UI thread rather than being posted; the transform panel's result is
                // returned to the timeline fragment.
                return transform().toggleTimeline(getTimelineSettings());
            }
        });
    }

    private void bindTransformListener(TransformFragment transform) {
        transform.setListener(new TransformFragment.Listener() {
            @Override
            public void onFrameChanged(final Frame frame) {
                postToEditor(new Runnable() {
                    public void run() {
                        // No commit here; onBeforeChange is the callback that records a step
                        // without changing anything.
                        getEditor().applyFrame(frame);
                    }
                });
            }

            @Override
            public void onEditShape() {
                // Draws the selected custom shape again in the point editor.
                postToEditor(new Runnable() {
                    public void run() {
                        scene().startDrawing(false);
                    }
                });
            }

            @Override
            public void onDurationChanged(final float length, final boolean full, final boolean loop, final boolean back) {
                postToEditor(new Runnable() {
                    public void run() {
                        // The arguments are split: length and back go to setDuration, full to
                        // setBackAndForth, and loop to setClosed.
                        getAnimation().getTimeline().setDuration(length, back);
                        getAnimation().getTimeline().setBackAndForth(full);
                        getAnimation().getTimeline().setClosed(loop);
                    }
                });
            }

            @Override
            public void onPaste(final SpriteFrame copied, final int mask) {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        // The copied frame and mask are passed unchanged to the editor after the
                        // undo step is recorded.
                        getEditor().applyFrameToGroupShapes(copied, mask);
                    }
                });
            }

            @Override
            public void onKeyframeCopied(final int from, final int to) {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().copyFrame(from, to);
                    }
                });
            }

            @Override
            public void onShapeSelected(int val) {
                // Not posted: addItemOfType makes its own limit check on the UI thread before
                // posting.
                addItemOfType(val);
            }

            @Override
            public void onGroup() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().groupSelectedShape();
                    }
                });
            }

            @Override
            public void onDuplicateGroup() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        // The timeline goes back to keyframe 0 before the copy, the same step
                        // addItemOfType takes before adding; the result code can report the group
                        // or object limit.
                        getAnimation().getTimeline().jumpTo(0);
                        showLimit(getEditor().duplicateSelectedGroup());
                    }
                });
            }

            @Override
            public void onDuplicateShape() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getAnimation().getTimeline().jumpTo(0);
                        showLimit(getEditor().duplicateSelectedShape());
                    }
                });
            }

            @Override
            public void onBeforeChange() {
                postToEditor(new Runnable() {
                    public void run() {
                        // Records an undo step and nothing else, so a later change that does not
                        // commit itself, such as applyFrame, can be undone.
                        scene().commit();
                    }
                });
            }

            @Override
            public void onMaskChanged(final boolean mask) {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().setMasked(mask);
                    }
                });
            }

            @Override
            public void onRemoveGroup() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().deleteSelectedGroup();
                    }
                });
            }

            @Override
            public void onUngroup() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().ungroupSelectedGroup();
                    }
                });
            }

            @Override
            public void onClearAnimation() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().copyFrameToFollowing();
                    }
                });
            }

            @Override
            public void onCollapseChanged(final boolean collapsed) {
                postToEditor(new Runnable() {
                    public void run() {
                        // Collapsing changes only how the item is shown, so no undo step is
                        // recorded.
                        getEditor().setCollapsed(collapsed);
                    }
                });
            }

            @Override
            public void onZoomClicked() {
                // Runs on the UI thread: only the padding changes, not the scene.
                toggleFullscreen();
            }

            @Override
            public void onRemoveShape() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().commit();
                        getEditor().deleteSelectedShape();
                    }
                });
            }
        });
    }

    private void bindShapeEditorListener(ShapeEditorFragment shapeEditor) {
        shapeEditor.setEditorListener(new ShapeEditorFragment.ShapeEditorListener() {
            @Override
            public void onAddCurve() {
                postToEditor(new Runnable() {
                    public void run() {
                        // The point-editing actions call the scene directly and never call
                        // scene().commit().
                        scene().addHandleIn();
                    }
                });
            }

            @Override
            public void onAddControl() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().addHandleOut();
                    }
                });
            }

            @Override
            public void onRemoveControls() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().removeControls();
                    }
                });
            }

            @Override
            public void onRemovePoint() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().removePoint();
                    }
                });
            }

            @Override
            public void onFlip() {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().flip();
                    }
                });
            }

            @Override
            public void setSnapEnabled(final boolean enable) {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().setSnapActive(enable);
                    }
                });
            }

            @Override
            public void setAddPointMode(final boolean enable) {
                postToEditor(new Runnable() {
                    public void run() {
                        scene().setAddPointMode(enable);
                    }
                });
            }

            @Override
            public void onDone() {
                postToEditor(new Runnable() {
                    public void run() {
                        // The toolbar is not hidden here; that happens in onDrawFinished.
                        scene().finishDrawing(true);
                    }
                });
            }
        });
    }

    /**
     * Items are added only while getIndex is below 95; at 95 or more the object_limit toast shows.
     */
    private void addItemOfType(final int type) {
        // Unlike postToEditor, the limit is checked here on the UI thread against getGroupCount:
        // with 94 groups the add is posted, and with 95 or more showLimit(2) shows object_limit.
        if (getEditor() == null) return;
        if (getEditor().getGroupCount() < 95) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    // Same order as the duplicates: undo step first, then keyframe 0, then the new
                    // item.
                    scene().commit();
                    getAnimation().getTimeline().jumpTo(0);
                    // A custom shape (14) has no outline yet: it is drawn first, with the point toolbar.
                    if (type == 14) scene().startDrawing(true);
                    else getEditor().addShape(type);
                }
            });
        } else {
            showLimit(2);
        }
    }

    public boolean isManualMode() {
        return manualMode;
    }

    /**
     * Keeps the latest frame captured by the scene.
     */
    public void setPendingBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    public void applyTransformText(String tip, String numbers) {
        transform().showTip(tip, numbers);
    }

    public void toggleFullscreen() {
        // The flag is held in the static AppState field, so a re-created activity in the same
        // process starts with the last choice.
        AppState.squareScene = !AppState.squareScene;
        updateScenePadding();
    }

    /**
     * With the flag set, the scene is padded to a centred square sized by the container's shorter
     * side.
     */
    public void updateScenePadding() {
        int sidePadding = 0;
        int topPadding = 0;
        if (AppState.squareScene) {
            int width = containerLayout.getWidth();
            int height = containerLayout.getHeight();
            // Example: a 1080 by 1920 container gives topPadding 420 and a 1080 by 1080 area, and
            // 1920 by 1080 gives sidePadding 420; equal sides leave both at 0, and integer
            // division drops an odd pixel.
            if (width > height) {
                sidePadding = (width - height) / 2;
            } else {
                topPadding = (height - width) / 2;
            }
        }
        // With the flag cleared, both paddings stay 0 and the scene fills the container again.
        sceneLayout.setPadding(sidePadding, topPadding, sidePadding, topPadding);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Written before super so that onCreate finds these keys in the saved bundle, which it
        // reads in place of the intent extras.
        state.putString("fileName", fileName);
        state.putInt("fileLocation", fileLocation);
        super.onSaveInstanceState(state);
    }

    @Override
    public ItemCollection getItemList() {
        // These getters look up the scene fragment by tag on every call and forward to it.
        return scene().getItemList();
    }

    @Override
    public Settings getTimelineSettings() {
        return scene().getTimelineSettings();
    }

    @Override
    public com.veltazo.wallmate.timeline.Animation2 getAnimation() {
        return scene().getAnimation();
    }

    @Override
    public EditorBase getEditor() {
        return scene().getEditor();
    }

    @Override
    public PaletteStore getPalettes() {
        return scene().getPalettes();
    }

    @Override
    public ColorPalette getButtonModel() {
        // The list models live in the data provider fragment, which is why the panels are only
        // created after it attaches.
        return ((ShapeDataProviderFragment) find("data provider")).getButtonModel();
    }

    @Override
    public ShapeList getShapeList() {
        return ((ShapeDataProviderFragment) find("data provider")).getShapeList();
    }

    @Override
    public void onTimelineRefresh() {
        timeline().refreshTimeline();
    }

    @Override
    public void onSelectionChanged(EditorBase.EditorItem item) {
        // One selection updates both panels with the same item.
        transform().showTransform(item);
        timeline().setFrames(item);
    }

    @Override
    public void resetTimelineSettings() {
        timeline().resetSettings();
    }

    @Override
    public void newScene() {
        // The file fields reset on the UI thread at once, so a later state save treats the scene
        // as new; the reload is posted straight to the GL thread, without the editor check that
        // postToEditor makes.
        fileName = "new";
        fileLocation = Animation2.DEFAULT_LOCATION;
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                scene().startNewAnimation();
            }
        });
    }

    @Override
    public void setSceneEnabled(boolean enabled) {
        // Called directly on the calling thread, not posted.
        scene().setInputEnabled(enabled);
    }

    @Override
    public void refreshLayers() {
        ((LayersFragment) find("levels")).refreshLayers();
    }

    @Override
    public void deselectAll() {
        postToEditor(new Runnable() {
            public void run() {
                // Deselection goes through postToEditor like the panel actions, with no commit.
                getEditor().deselectAll();
            }
        });
    }

    @Override
    public void onCurvePointChanged(CurvePoint point) {
        shapeEditor().updateButtons(point);
    }

    @Override
    public void onShapeIconCaptured(int[] pixels, String name) {
        ((LayersFragment) find("levels")).saveShapeIcon(pixels, name);
    }

    @Override
    public void onStructureChanged() {
        // The transform panel rebuilds its timeline controls from the scene's current settings.
        transform().updateTimeline(getTimelineSettings());
    }

    /**
     * A shape is being drawn: the point toolbar is shown in its starting state.
     */
    @Override
    public void onDrawStarted() {
        ShapeEditorFragment shapeEditor = shapeEditor();
        // The toolbar is reset before it is shown, so each drawing starts from the same buttons.
        shapeEditor.selectSnapButton();
        shapeEditor.showDefaultButtons();
        // commitAllowingStateLoss lets the change run even after the state has been saved, where
        // commit would throw; such a change is not kept in the saved state.
        getSupportFragmentManager().beginTransaction().show(shapeEditor).commitAllowingStateLoss();
    }

    /**
     * The drawn shape is committed: the point toolbar is hidden.
     */
    @Override
    public void onDrawFinished() {
        getSupportFragmentManager().beginTransaction().hide(shapeEditor()).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads the flags cached by onUndoStateChanged.
        menu.findItem(R.id.action_undo).setEnabled(canUndo);
        menu.findItem(R.id.action_redo).setEnabled(canRedo);
        menu.findItem(R.id.action_manual).setChecked(isManualMode());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The scene's undo history (or, while a shape is drawn, the point editor's) changed.
     */
    @Override
    public void onUndoStateChanged(boolean canUndo, boolean canRedo) {
        this.canUndo = canUndo;
        this.canRedo = canRedo;
        // Makes the framework call onPrepareOptionsMenu again, which applies the new flags.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                newScene();
                return true;
            case R.id.action_undo:
                postToEditor(new Runnable() {
                    public void run() {
                        // Undo and redo are posted like the edits; the scene chooses which history
                        // they act on.
                        scene().undo();
                    }
                });
                return true;
            case R.id.action_redo:
                postToEditor(new Runnable() {
                    public void run() {
                        scene().redo();
                    }
                });
                return true;
            case R.id.action_manual:
                // Handles on the scene instead of the panels; the selection is sent again so the panels follow.
                manualMode = !manualMode;
                // The check mark follows the new value, and the hint appears only when switching
                // on.
                item.setChecked(manualMode);
                if (manualMode) transform().showManualHint();
                postToEditor(new Runnable() {
                    public void run() {
                        // manualMode is read when the runnable runs, after the toggle above;
                        // reportSelection then makes the panels update for the current item.
                        scene().setManualMode(manualMode);
                        getEditor().reportSelection();
                    }
                });
                return true;
            case R.id.action_save:
            case R.id.action_save_as:
                // Save and Save as share one path; runtime permission exists only from API 23 (M),
                // and below that the save goes ahead at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The save continues in onRequestPermissionsResult once the user answers.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                } else {
                    saveOrPromptName();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != storagePermissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveOrPromptName();
        } else {
            Toast.makeText(this, "WRITE_EXTERNAL_STORAGE " + getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An animation that was saved before keeps its name; otherwise a name of at most 50
     * characters is asked for.
     */
    private void saveOrPromptName() {
        // Example: with name "" and category "Sunset" the file is saved as "Sunset" without a
        // dialog; any non-empty name, or an empty category, leads to the dialog.
        if (getAnimation().name.equals("") && !getAnimation().category.equals("")) {
            saveFile(getAnimation().category);
            return;
        }
        final EditText input = new EditText(this);
        // LengthFilter stops input at 50 characters while typing.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        new AlertDialog.Builder(this).setTitle("Name").setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        // An empty entry only shows the enter_name toast; nothing is saved.
                        if (value.length() == 0) {
                            Toast.makeText(EditorActivity.this, R.string.enter_name, Toast.LENGTH_LONG).show();
                        } else {
                            saveFile(value);
                        }
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void saveFile(final String name) {
        // The save runs on a new background thread, not the UI or GL thread; the second argument
        // passed to save is always "".
        new Thread(new Runnable() {
            public void run() {
                getAnimation().save(name, "");
            }
        }).start();
    }
}
