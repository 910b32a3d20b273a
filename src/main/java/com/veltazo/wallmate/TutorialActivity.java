/*
 * Hosts the wallpaper scene plus the layers, timeline and transform panels for the guided
 * tutorial, and moves the tutorial forward when specific user actions arrive. Panel listeners
 * apply their edits by posting work to the libGDX render thread with Gdx.app.postRunnable, and
 * come back through runOnUiThread when they need a toast. Fragments are looked up by the tags
 * "scene", "data provider", "levels", "timeline" and "transform". The data provider is committed
 * first, and its attach adds the other three panels. Saving runs from the menu through the storage
 * permission check and an optional name dialog to a background thread.
 */
package com.veltazo.wallmate;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.veltazo.wallmate.adapter.model.ColorPalette;
import com.veltazo.wallmate.adapter.model.ShapeList;
import com.veltazo.wallmate.editor.LayersFragment;
import com.veltazo.wallmate.editor.ShapeDataProviderFragment;
import com.veltazo.wallmate.editor.TimelineFragment;
import com.veltazo.wallmate.editor.TransformTutorialFragment;
import com.veltazo.wallmate.editor.WallpaperFragment;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.ItemCollection;
import com.veltazo.wallmate.model2.PaletteStore;
import com.veltazo.wallmate.model2.Settings;
import com.veltazo.wallmate.animation.Frame;
import com.veltazo.wallmate.animation.SpriteFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * Editor screen that runs the guided tutorial. The scene opens in SceneMode.TUTORIAL, and the
 * field tutorialStep walks through steps 1 to 9. A specific user action advances each step.
 */
public class TutorialActivity extends EditorActivityBase {

    /**
     * Receives the padding computed in updateScenePadding; containerLayout is the view whose width
     * and height are measured.
     */
    private FrameLayout sceneLayout;
    private FrameLayout containerLayout;
    /**
     * Starts as "new", is replaced by the intent extras and then by saved state, and is passed to
     * the scene fragment as an argument.
     */
    private String fileName = "new";
    private int fileLocation = Animation2.DEFAULT_LOCATION;
    /**
     * 0 means the tutorial has not started yet. The listeners below compare it to fixed step
     * numbers before calling advanceTutorial.
     */
    public int tutorialStep = 0;
    /**
     * Declared final and set from a constant, so it is a compile-time constant and can serve as a
     * case label in onRequestPermissionsResult.
     */
    private final int storagePermissionRequestCode = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);
        sceneLayout = (FrameLayout)findViewById(R.id.scene);
        containerLayout = (FrameLayout)findViewById(R.id.container);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            fileName = intent.getExtras().getString("fileName", "new");
            fileLocation = intent.getExtras().getInt("fileLocation", Animation2.DEFAULT_LOCATION);
        }

        // Read after the intent extras, so values restored after recreation take priority over the
        // ones the activity was launched with.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName", "new");
            fileLocation = savedInstanceState.getInt("fileLocation", Animation2.DEFAULT_LOCATION);
        }

        WallpaperFragment scene = new WallpaperFragment();
        Bundle args = new Bundle();
        // The scene is told to run in tutorial mode and to open the same file and location this
        // activity holds.
        args.putInt("mode", SceneMode.TUTORIAL);
        args.putString("fileName", fileName);
        args.putInt("fileLocation", fileLocation);
        args.putBoolean("forceShadow", true);
        scene.setArguments(args);

        // Logs an analytics event on every onCreate, including recreation after a configuration
        // change.
        FlurryAgent.logEvent("Tutorial");

        Fragment dataProvider = new ShapeDataProviderFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On recreation the fragment manager brings back the old fragments under their tags. They
        // are removed in the same transaction that adds fresh ones, so each tag maps to a single
        // instance, and the panel listeners are cleared before removal.
        if (savedInstanceState != null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("data provider");
            if (f != null) {
                fragmentTransaction.remove(f);
            }
            f = getSupportFragmentManager().findFragmentByTag("levels");
            if (f != null) {
                LayersFragment layers = (LayersFragment) f;
                layers.setListener(null);
                fragmentTransaction.remove(f);
            }
            f = getSupportFragmentManager().findFragmentByTag("transform");
            if (f != null) {
                TransformTutorialFragment transform = (TransformTutorialFragment) f;
                transform.setListener(null);
                fragmentTransaction.remove(f);
            }
            f = getSupportFragmentManager().findFragmentByTag("timeline");
            if (f != null) {
                TimelineFragment timeline = (TimelineFragment) f;
                // Passing null here mirrors bindTimelineListener, which passes the listener
                // through setTimelineListener.
                timeline.setTimelineListener(null);
                fragmentTransaction.remove(f);
            }
            f = getSupportFragmentManager().findFragmentByTag("scene");
            if (f != null) {
                fragmentTransaction.remove(f);
            }
        }
        // Only the data provider and the scene are added here. Layers, timeline and transform are
        // created once the data provider reaches onAttachFragment, so they always come after it.
        fragmentTransaction.add(dataProvider, "data provider");
        // The commit is asynchronous, so the scene and the data provider are not yet attached when
        // onCreate returns.
        fragmentTransaction.replace(R.id.scene, scene, "scene").commit();

        // Fires on every layout pass of the container, so a change in size or orientation
        // reapplies the square padding.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                updateScenePadding();
            }
        });
    }

    /**
     * Every MotionEvent passes through here, not just every gesture. The first event at step 1 or
     * 8 moves the step to 2 or 9, neither of which is checked, so one touch advances at most one
     * step. The event is always passed on unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (tutorialStep == 1 || tutorialStep == 8) advanceTutorial();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Increments the step before the switch, so the case label is the step being entered and its
     * text is shown. The transform fragment is cast without a null check, so it must already be
     * attached. A step above 9 matches no case and leaves the text as it was.
     */
    public void advanceTutorial() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("transform");
        tutorialStep++;
        Resources r = getResources();
        switch (tutorialStep) {
            case 1:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_1));
                break;
            case 2:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_2));
                break;
            case 3:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_3));
                break;
            case 4:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_4));
                break;
            case 5:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_5));
                break;
            case 6:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_6));
                break;
            case 7:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_7));
                break;
            case 8:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_8));
                // the tutorial has been seen
                SharedPreferences.Editor sp = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                sp.putBoolean("firstTime", false);
                sp.apply();
                break;
            case 9:
                ((TransformTutorialFragment) f).setTutorialText(r.getString(R.string.tut_9));
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LayersFragment) {
            bindLayersListener((LayersFragment) fragment);
        } else if (fragment instanceof TransformTutorialFragment) {
            bindTransformListener((TransformTutorialFragment) fragment);
            // The transform panel is the one that shows tutorial text, so its first attach moves
            // step 0 to 1; the guard stops a second attach from skipping ahead.
            if (tutorialStep==0) advanceTutorial();
        } else if (fragment instanceof TimelineFragment) {
            bindTimelineListener((TimelineFragment) fragment);
        } else if (fragment instanceof ShapeDataProviderFragment) {
            // inflate and add other fragments here
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // All three panels are replaced in one transaction, so they are added together with a
            // single commit.
            fragmentTransaction.replace(R.id.levels, new LayersFragment(), "levels");
            fragmentTransaction.replace(R.id.timeline, new TimelineFragment(), "timeline");
            fragmentTransaction.replace(R.id.transform, new TransformTutorialFragment(), "transform").commit();
        }
    }

    /**
     * Bridges timeline panel events to the animation's timeline on the render thread. Each handler
     * checks getAnimation() on the UI thread before posting.
     */
    private void bindTimelineListener(TimelineFragment timeline) {
        timeline.setTimelineListener(new TimelineFragment.TimelineListener() {
            @Override
            public void onItemClicked(final int position) {
                if (getAnimation() != null) {
                    // At step 5 only a tap on the first timeline item advances the tutorial, and
                    // it does so before the jump is posted.
                    if (position==0 && tutorialStep==5) advanceTutorial();
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            getAnimation().getTimeline().jumpTo(position);
                        }
                    });
                }
            }

            @Override
            public void onItemLongClicked(int position) {
            }

            @Override
            public void onPlusClicked() {
                if (getAnimation() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            getAnimation().getTimeline().addSegment();
                        }
                    });
                }
            }

            @Override
            public void onMinusClicked() {
                // The step check comes before the animation null check, so step 3 advances even
                // when no animation is present yet.
                if (tutorialStep==3) advanceTutorial();
                if (getAnimation() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            getAnimation().getTimeline().removeLastSegment();
                        }
                    });
                }
            }

            @Override
            public boolean toggleSettings() {
                // Delegates to the transform panel with the scene's current timeline settings and
                // returns that panel's answer.
                return toggleTimeline(getTimelineSettings());
            }
        });
    }

    /**
     * Bridges transform panel events to the editor. Tutorial checks run first on the UI thread,
     * and then the edit is posted to the render thread.
     */
    private void bindTransformListener(TransformTutorialFragment transform) {
        transform.setListener(new TransformTutorialFragment.Listener() {
            @Override
            public void onFrameChanged(final Frame frame) {
                if (getEditor() != null) {
                    if (frame instanceof SpriteFrame) {
                        if (tutorialStep==4) {
                            // The arrow value is the truncated negation of position.y times 2. For
                            // example, y = -1.5 gives 3.0, so the step advances, and y = -1.9
                            // gives 3.8, which truncates to 3. In contrast, y = -1.4 gives 2 and y
                            // = -2.0 gives 4, so neither advances.
                            int arrow = (int) (-((SpriteFrame) frame).position.y * 20f / 10f);
                            if(arrow == 3) { advanceTutorial(); }
                        } else if (tutorialStep==6) {
                            // The delay is scaled by 30 and rounded, so it matches for delayStart
                            // from about 0.1834 up to but not including 0.2167. For example, 0.2
                            // gives 6.0, which rounds to 6.
                            if (Math.round(((SpriteFrame) frame).getInterval().delayStart * 30) == 6) {
                                advanceTutorial();
                            }
                        }
                    }
                    // The frame is applied whether or not a tutorial check passed, so the tutorial
                    // never blocks an edit.
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().applyFrame(frame);
                        }
                    });
                }
            }

            @Override
            public void onPaste(final SpriteFrame copied, final int mask) {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().applyFrameToGroupShapes(copied, mask);
                        }
                    });
                }
            }

            public void onKeyframeCopied(final int from, final int to) {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().copyFrame(from, to);
                        }
                    });
                }
            }

            @Override public void onRemoveShape() {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().deleteSelectedShape();
                        }
                    });
                }
            }

            @Override
            public void onDuplicateShape() {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Moves the timeline to position 0 before duplicating, on the same
                            // render thread and in this order.
                            getAnimation().getTimeline().jumpTo(0);

                            final int result = getEditor().duplicateSelectedShape();
                            // Result 3 shows nothing. For any other result a toast is posted back
                            // to the UI thread, with message object_limit for 2 and group_limit
                            // for 1.
                            if (result != 3) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Resources r = getResources();
                                        String message = "";
                                        if (result == 2)
                                            message = r.getString(R.string.object_limit);
                                        else if (result == 1)
                                            message = r.getString(R.string.group_limit);

                                        Toast.makeText(TutorialActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            public void onGroup() {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().groupSelectedShape();
                        }
                    });
                }
            }

            @Override
            public void onShapeSelected(final int type) {
                // The shape picker reports the chosen type here. Both the tutorial check and the
                // group limit are applied in addItemOfType.
                addItemOfType(type);
            }

            @Override
            public void onDuplicateGroup() {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getAnimation().getTimeline().jumpTo(0);

                            final int result = getEditor().duplicateSelectedGroup();
                            // Same flow as onDuplicateShape, but here only result 2 selects a
                            // message text.
                            if (result != 3) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Resources r = getResources();
                                        String message = "";
                                        if (result == 2)
                                            message = r.getString(R.string.object_limit);

                                        Toast.makeText(TutorialActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onRemoveGroup() {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().deleteSelectedGroup();
                        }
                    });
                }
            }

            @Override
            public void onUngroup() {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().ungroupSelectedGroup();
                        }
                    });
                }
            }

            @Override
            public void onCollapseChanged(final boolean collapsed) {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getEditor().setCollapsed(collapsed);
                        }
                    });
                }
            }

            @Override
            public void onZoomClicked() {
                toggleFullscreen();
            }

            @Override
            public void onDurationChanged(final float value, final boolean snap, final boolean gray, final boolean round) {
                if (getEditor() != null) {
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Duration and back-and-forth are set one after the other in the same
                            // runnable, so the timeline never sees one without the other.
                            getAnimation().getTimeline().setDuration(value, round);
                            getAnimation().getTimeline().setBackAndForth(snap);
                        }
                    });
                }
            }
        });
    }

    private void bindLayersListener(LayersFragment layers) {
        // Bridges layer panel events. Adding a layer goes through the transform panel's shape
        // picker, while selection and reordering go to the editor on the render thread.
        layers.setListener(new LayersFragment.LayerListener() {
            @Override
            public void onAddClicked() {
                // Opens the picker on the transform panel; the chosen type then comes back through
                // onShapeSelected.
                Fragment f = getSupportFragmentManager().findFragmentByTag("transform");
                ((TransformTutorialFragment)f).showShapePicker();
            }

            @Override
            public void onLayerSelected(final int position) {
                // At step 7 selecting any layer advances the tutorial, and that entry into step 8
                // marks the tutorial as seen.
                if (tutorialStep==7) advanceTutorial();
                // remove from scene
                com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the transform handlers, the editor is checked inside the
                        // runnable, on the render thread, just before it is used.
                        if (getEditor() != null) {
                            getEditor().toggleItem(position);
                        }
                    }
                });
            }

            @Override
            public void onLayerMoved(final int from, final int to) {
                com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (getEditor() != null) {
                            // Same result codes as onDuplicate: 3 is silent, 2 shows object_limit,
                            // 1 shows group_limit, and 0 (nothing moved) is silent too.
                            final int result = getEditor().moveItem(from, to);
                            if (result != 3 && result != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Resources r = getResources();
                                        String message = "";
                                        if (result == 2)
                                            message = r.getString(R.string.object_limit);
                                        else if (result == 1)
                                            message = r.getString(R.string.group_limit);

                                        Toast.makeText(TutorialActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Adds a shape of the given type at timeline position 0. The editor and the group count are
     * read on the UI thread before the work is posted.
     */
    private void addItemOfType(final int type) {
        if (getEditor() != null) {
            // At step 2 only type 0 advances the tutorial. The advance happens even when the limit
            // below then blocks the add.
            if (type==0 && tutorialStep==2) advanceTutorial();
            int groupCount = getEditor().getGroupCount();
            // With 94 groups the add is posted, but with 95 or more only the object_limit toast is
            // shown.
            if (groupCount < 95) {
                com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        getAnimation().getTimeline().jumpTo(0);
                        getEditor().addShape(type);
                    }
                });
            } else {
                Toast.makeText(TutorialActivity.this, getResources().getString(R.string.object_limit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("fileName", this.fileName);
        state.putInt("fileLocation", this.fileLocation);
        super.onSaveInstanceState(state);
    }

    /**
     * The flag toggled here is AppState.squareScene. updateScenePadding reads that same flag to
     * decide whether to pad the scene.
     */
    public void toggleFullscreen() {
        AppState.squareScene = !AppState.squareScene;
        updateScenePadding();
    }

    /**
     * Pads the scene so its content is square inside the container, or clears the padding when
     * square mode is off. For example, at 1080x720 the side padding is 540 - 360 - 1 = 179 on each
     * side; at 720x1280 the top and bottom padding is 640 - 360 = 280.
     */
    public void updateScenePadding() {
        int sidePadding = 0;
        int topPadding = 0;

        if (AppState.squareScene) {
            if (containerLayout.getWidth() > containerLayout.getHeight()) {
                sidePadding = ((int) ((float) containerLayout.getWidth() / 2f - (float) containerLayout.getHeight() / 2f));
                sidePadding-=1;
            } else {
                topPadding = ((int)((float) containerLayout.getHeight() / 2f - (float) containerLayout.getWidth() / 2f));
            }
        }

        sceneLayout.setPadding(sidePadding, topPadding, sidePadding, topPadding);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_new:
                // newScene runs before the text is hidden, and both happen on every New, but
                // hiding applies only at step 9.
                newScene();
                if (tutorialStep==9) {
                    TransformTutorialFragment ttf = (TransformTutorialFragment)getSupportFragmentManager().findFragmentByTag("transform");
                    ttf.hideText();
                }
                return true;
            case R.id.action_save:
            case R.id.action_save_as:
                if (tutorialStep==9) {
                    TransformTutorialFragment ttf = (TransformTutorialFragment)getSupportFragmentManager().findFragmentByTag("transform");
                    ttf.hideText();
                }
                // Save and Save As share this one path, which first checks the permission and then
                // decides whether to ask for a name.
                requestStoragePermissionAndSave();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the name dialog unless the animation has an empty name and a non-empty category; in
     * that one case it saves straight away under the category.
     */
    private void saveOrPromptName() {
        if (!getAnimation().name.equals("") || getAnimation().category.equals("")) {
            showNameDialog();
        } else {
            saveFile(getAnimation().category);
        }
    }

    /**
     * Asks for a name of at most 50 characters, with sentence capitalisation and the keyboard
     * shown. An empty entry shows a toast, and the dialog then closes without saving.
     */
    private void showNameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Name");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getEditableText().toString();
                if (value.length() == 0) {
                    // warn user about empty string
                    String noNameString = getResources().getString(R.string.enter_name);
                    Toast.makeText(TutorialActivity.this, noNameString, Toast.LENGTH_LONG).show();
                } else {
                    saveFile(value);
                }
            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();
        // The soft input mode is set on the created dialog's window before show() is called, so
        // the keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // Context.getColor exists only from API 23, so older devices read the accent
                // colour through Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.accent));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.accent));
                } else {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.accent));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.accent));
                }
            }
        });

        dialog.show();
    }

    /**
     * Logs the chosen name, then starts the save and returns at once. The save is given the name
     * and an empty second argument, and no completion is reported back to the UI.
     */
    private void saveFile(final String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("File", name);
        FlurryAgent.logEvent("Save", params);

        // A plain new thread per save keeps file writing off the UI thread; two quick saves can
        // therefore run at the same time.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getAnimation().save(name, "");
            }
        });
        thread.start();
    }

    @Override
    public void onTimelineRefresh() {
        TimelineFragment timeline = (TimelineFragment)getSupportFragmentManager().findFragmentByTag("timeline");
        timeline.refreshTimeline();
    }

    @Override
    public void onSelectionChanged(EditorBase.EditorItem item) {
        TransformTutorialFragment transform = (TransformTutorialFragment)getSupportFragmentManager().findFragmentByTag("transform");
        transform.showTransform(item);
    }

    @Override
    public void resetTimelineSettings() {
        TimelineFragment timeline = (TimelineFragment)getSupportFragmentManager().findFragmentByTag("timeline");
        timeline.resetSettings();
    }

    public boolean toggleTimeline(Settings settings) {
        TransformTutorialFragment transform = (TransformTutorialFragment)getSupportFragmentManager().findFragmentByTag("transform");
        return transform.toggleTimeline(settings);
    }

    @Override
    public ItemCollection getItemList() {
        WallpaperFragment scene = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("scene");
        return scene.getItemList();
    }

    @Override
    public Settings getTimelineSettings() {
        WallpaperFragment scene = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("scene");
        return scene.getTimelineSettings();
    }

    @Override
    public com.veltazo.wallmate.timeline.Animation2 getAnimation() {
        WallpaperFragment scene = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("scene");
        return scene.getAnimation();
    }

    @Override
    public EditorBase getEditor() {
        WallpaperFragment scene = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("scene");
        return scene.getEditor();
    }

    @Override
    public void newScene() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("scene");
        fileName = "new";
        this.fileLocation = Animation2.DEFAULT_LOCATION;
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            public void run() {
                ((WallpaperFragment) f).startNewAnimation();
            }
        });
    }

    @Override
    public void setSceneEnabled(boolean enabled) {
        WallpaperFragment scene = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("scene");
        scene.setInputEnabled(enabled);
    }

    @Override
    public PaletteStore getPalettes() {
        WallpaperFragment scene = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("scene");
        return scene.getPalettes();
    }

    @Override
    public ColorPalette getButtonModel() {
        ShapeDataProviderFragment dataProviderFragment = (ShapeDataProviderFragment) getSupportFragmentManager().findFragmentByTag("data provider");
        return dataProviderFragment.getButtonModel();
    }

    @Override
    public ShapeList getShapeList() {
        ShapeDataProviderFragment dataProviderFragment = (ShapeDataProviderFragment) getSupportFragmentManager().findFragmentByTag("data provider");
        return dataProviderFragment.getShapeList();
    }

    @Override
    public void refreshLayers() {
        LayersFragment layers = (LayersFragment)getSupportFragmentManager().findFragmentByTag("levels");
        layers.refreshLayers();
    }

    @Override
    public void deselectAll() {
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            public void run() {
                getEditor().deselectAll();
            }
        });
    }

    /**
     * Below API 23 the permission is granted at install time, so the save path is taken directly.
     * From API 23 a missing grant leads either to a rationale dialog whose accept button sends the
     * request, or to a direct request. The answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissionAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The rationale dialog is shown when shouldShowRequestPermissionRationale returns
                // false; when it returns true, the request is sent without a dialog.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionRationale(getString(R.string.storage_access), new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                        }
                    });
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                }
            } else {
                saveOrPromptName();
            }
        } else {
            saveOrPromptName();
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.accept), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequestCode:
                // an interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveOrPromptName();
                } else {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE " + getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
