/*
 * Embeds a libGDX WallpaperGame in an Android fragment and connects it in both directions with the
 * host activity. The SceneCallbacks methods take notices from the game and, in most cases, post
 * them to the UI thread with runOnUiThread, casting the activity to EditorActivityBase,
 * EditorActivity or BrowserActivity as each call needs. The public methods below the callbacks
 * forward host requests into the game. itemList and timelineSettings are shared: callbacks fill or
 * pass them on before notifying the host, which reads them through the getters. onCreateView must
 * run before any forwarding call, and release() ends the game's life.
 */
package com.veltazo.wallmate.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AndroidGL20Compat;
import com.veltazo.wallmate.AppConstants;
import com.veltazo.wallmate.BrowserActivity;
import com.veltazo.wallmate.EditorActivity;
import com.veltazo.wallmate.EditorActivityBase;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.SceneCallbacks;
import com.veltazo.wallmate.WallpaperGame;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.analytics.Analytics;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.image.ImageLoadTask;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.ItemCollection;
import com.veltazo.wallmate.model2.ItemList;
import com.veltazo.wallmate.model2.PaletteStore;
import com.veltazo.wallmate.model2.Settings;
import com.veltazo.wallmate.model2.Animation2;

import java.util.HashMap;
import java.util.Map;

public class WallpaperFragment extends AndroidFragmentApplication implements SceneCallbacks {

    /**
     * Passed to the editor through setItemList before each host notification about layers,
     * selection, curve points or drawing.
     */
    private ItemList itemList;
    /**
     * Filled by the timeline's writeSettings in refreshControls. It keeps its previous contents
     * whenever there is no animation or timeline at that moment.
     */
    private Settings timelineSettings;
    /**
     * Holds the last keyframe-limit toast so the next one can cancel it first.
     */
    private Toast toast;
    /**
     * Set on the libGDX thread in onViewCreated and cleared by release().
     */
    protected AssetRegistry assets;

    /**
     * Non-null only from onCreateView until release(), and the forwarding methods rely on this.
     */
    private WallpaperGame game;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // assets is only assigned when this Runnable runs. Until then it stays null, and
        // getPalettes() would throw.
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run () {
                assets = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must be non-null. A missing mode reads as 0, and the other keys fall back
        // to "new", location 0 and shadows on.
        int mode = getArguments().getInt("mode");
        String fileName = getArguments().getString("fileName", "new");
        int fileLocation = getArguments().getInt("fileLocation", 0);
        boolean forceShadow = getArguments().getBoolean("forceShadow", true);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Two multisample samples, 8 bits for each of red, green, blue and alpha, and an 8-bit
        // stencil buffer are requested for the GL surface.
        cfg.numSamples = 2;
        cfg.r = 8;
        cfg.g = 8;
        cfg.b = 8;
        cfg.a = 8;
        cfg.stencil = 8;

        cfg.useCompass = false;

        // The same itemList and timelineSettings instances are later handed to the editor and the
        // timeline controller on every callback. They are replaced only when the view is created
        // again.
        game = new WallpaperGame(mode, fileName, fileLocation, forceShadow, this);
        itemList = new ItemList();
        timelineSettings = new Settings();

        // initializeForView creates graphics, so the GL20 replacement can only be installed after
        // this call.
        View view = initializeForView(game, cfg);
        graphics.setGL20(new AndroidGL20Compat());
        return view;
    }

    /**
     * Disposes the game once the superclass call returns. After this, every method here that
     * uses game without a null check throws.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    //supply callbacks to the host activity

    @Override
    public void setUndoState(final boolean canUndo, final boolean canRedo) {

        // Checked at post time because a detached fragment has no activity. Inside the runnable,
        // getEditor() is checked again so that updates arriving after release() are dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (getEditor() != null)
                        ((EditorActivityBase) getActivity()).onUndoStateChanged(canUndo, canRedo);

                }
            });
        }

    }

    @Override
    public void refreshPanels() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (getEditor() != null) {
                        try {
                            // The item list is pushed before refreshLayers() so the host reads
                            // current data. Any exception is swallowed and leaves the levels
                            // unrefreshed.
                            getEditor().setItemList(itemList);
                            ((EditorActivityBase) getActivity()).refreshLayers();
                        } catch (Exception e) {/**/}
                    }

                }
            });
        }

    }

    @Override
    public void refreshControls() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {


                        // Copies the timeline state into the shared timelineSettings before
                        // onTimelineRefresh, so the host can read it through
                        // getTimelineSettings(). With no animation or timeline, the host is still
                        // notified.
                        if (getAnimation() != null && getAnimation().getTimeline() != null) {
                            getAnimation().getTimeline().writeSettings(timelineSettings);
                        }

                        ((EditorActivityBase) getActivity()).onTimelineRefresh();


                    } catch (Exception e) {/**/}
                }
            });
        }


    }

    @Override
    public void refreshStructure() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other editor callbacks, this one makes no getEditor() check, so
                    // the host is told of structure changes whether or not an editor exists.
                    // Exceptions, including a failing cast, are swallowed.
                    try {

                        ((EditorActivityBase) getActivity()).onStructureChanged();

                    } catch (Exception e) {/**/}
                }
            });
        }

    }

    @Override
    public void applyScreenshot(int[] pixels, int width, int height) {

        // The pixel array is turned into a bitmap on a background thread and may be scaled there.
        // The result comes back through the listener and is handed to the host, which must be an
        // EditorActivity.
        ImageLoadTask task = new ImageLoadTask(getContext(), pixels, width, height);

        task.setListener(new ImageLoadTask.BitmapListener() {
            @Override
            public void onBitmap(final Bitmap bitmap) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EditorActivity) getActivity()).setPendingBitmap(bitmap);
                        }
                    });
                }
            }
        });

        task.execute();

    }

    @Override
    public void onKeyframeLimitReached() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String toastMessage = getResources().getString(R.string.keyframe_limit);

                    // Cancelling the earlier toast keeps repeated limit hits from queueing several
                    // long toasts one after another.
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG);
                    toast.show();

                }
            });
        }
    }

    @Override
    public void setSelectedItem(final EditorBase.EditorItem item) {
        // Posts without checking getActivity() first. The host must be attached and must be an
        // EditorActivityBase.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEditor() != null) {
                    getEditor().setItemList(itemList);
                    ((EditorActivityBase) getActivity()).onSelectionChanged(item);
                }

            }
        });
    }

    @Override
    public void onPreviewReady() {

        Logger.log("WAF", "initData");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Checked again because the fragment can detach between posting and running.
                    // The host here must be a BrowserActivity.
                    if (getActivity() != null)
                        ((BrowserActivity) getActivity()).initData();
                }
            });
        }
    }

    @Override
    public void onLoadError(int errorType, String fileName) {

        Resources res = getResources();
        final String toastMessage;

        // errorCorrupted selects the corrupted-file message and errorMissing the missing-file message. Any
        // other value shows the generic update message. The text is built on the calling thread,
        // and only the display is posted.
        if (errorType == AppConstants.errorCorrupted)
            toastMessage = String.format(res.getString(R.string.toast_file_corrupted), "'" + FileNames.getBeforeDot(fileName) + "'");
        else if (errorType == AppConstants.errorMissing)
            toastMessage = String.format(res.getString(R.string.toast_file_not_exist), "'" + FileNames.getBeforeDot(fileName) + "'");
        else
            toastMessage = res.getString(R.string.toast_update);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onThumbnailReady(int[] pixels, Animation2 record) {
        // Unlike the other callbacks, applyFrames is called directly on the calling thread rather
        // than posted to the UI thread. The host must be a BrowserActivity.
        if (getActivity() != null) {
            ((BrowserActivity) getActivity()).applyFrames(pixels, record);
        }
    }

    @Override
    public void onThumbnailFailed(Animation2 info) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The failure is logged twice, to Flurry with keys File and Location and to
                    // Analytics with keys file_name and location, before the browser marks the
                    // record as corrupted.
                    Map<String, String> errorParams = new HashMap<String, String>();

                    errorParams.put("File", info.fileName);
                    errorParams.put("Location", String.valueOf(info.fileLocation));

                    FlurryAgent.logEvent("Screenshot error", errorParams);

                    Bundle bundle = new Bundle();

                    bundle.putString("file_name", info.fileName);
                    bundle.putString("location", String.valueOf(info.fileLocation));

                    Analytics.logEvent(getActivity(), "screenshot_error", bundle);

                    ((BrowserActivity) getActivity()).setCorruptedAnimation(info);
                }
            });
        }
    }

    @Override
    public void showCurvePoint(final CurvePoint point) {
        // As in setSelectedItem, no getActivity() check is made before posting, so the fragment
        // must be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEditor() != null) {
                    getEditor().setItemList(itemList);
                    ((EditorActivityBase) getActivity()).onCurvePointChanged(point);
                }
            }
        });
    }

    @Override
    public void onDrawStarted() {
        // Drawing start and finish follow the same order as selection: the item list is passed to
        // the editor, then the host is notified. Nothing happens once getEditor() returns null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEditor() != null) {
                    getEditor().setItemList(itemList);
                    ((EditorActivityBase) getActivity()).onDrawStarted();
                }
            }
        });
    }

    @Override
    public void onDrawFinished() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEditor() != null) {
                    getEditor().setItemList(itemList);
                    ((EditorActivityBase) getActivity()).onDrawFinished();
                }
            }
        });
    }

    @Override
    public void applyPixels(final int[] pixels, final String name) {
        // The same pixels array, not a copy, is handed to the host together with the shape name.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EditorActivityBase) getActivity()).onShapeIconCaptured(pixels, name);
                }
            });

        }
    }

    @Override
    public void showLabel(final String first, final String second) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an EditorActivity host shows transform text, and other hosts ignore the
                    // label.
                    if (getActivity() instanceof EditorActivity)
                        ((EditorActivity) getActivity()).applyTransformText(first, second);
                }
            });

        }

    }

    /**
     * Null before onCreateView. It is the same instance that is handed to the editor.
     */
    public ItemCollection getItemList() {
        return itemList;
    }

    public Settings getTimelineSettings() {
        return timelineSettings;
    }

    //supply functions to the host activity

    public EditorBase getEditor() {
        // Null unless game is set, that is between onCreateView and release().
        return game == null ? null : game.getEditor();
    }

    /**
     * This and the other plain forwarders dereference game directly, unlike getEditor,
     * getAnimation and startDrawing. They therefore throw a NullPointerException before
     * onCreateView or after release().
     */
    public void startNewAnimation() {
        game.startNewAnimation();
    }

    public void removePoint() {
        game.removePoint();
    }

    public void flip() {
        game.flip();
    }

    public void addHandleIn() {
        game.addHandleIn();
    }

    public void addHandleOut() {
        game.addHandleOut();
    }

    public void removeControls() {
        game.removeControls();
    }

    /**
     * A second call finds game null and only clears assets again. The game is disposed before the
     * field is cleared, so getEditor() returns null from then on.
     */
    public void release() {

        if (game != null) {
            game.dispose();
            game = null;
        }

        assets = null;
    }

    public void setAddPointMode(boolean enabled) {
        game.setAddPointMode(enabled);
    }

    public void setSnapActive(boolean enabled) {
        game.setSnapActive(enabled);
    }

    public void finishDrawing(boolean save) {
        game.finishDrawing(save);
    }

    public void commit() {
        game.commit();
    }

    public void undo() {
        game.undo();
    }

    public void redo() {
        game.redo();
    }

    public void resetView() {
        game.resetView();
    }

    public void setInputEnabled(boolean enabled) {
        game.setInputEnabled(enabled);
    }

    /**
     * release() also clears assets, so this throws after onDestroyView as well.
     */
    public PaletteStore getPalettes() {
        return assets.palettes;
    }

    public com.veltazo.wallmate.timeline.Animation2 getAnimation() {
        if (game != null) return game.getAnimation();
        else return null;
    }

    public void startDrawing(boolean isNew) {
        // The call is silently ignored when there is no game.
        if (game != null) game.startDrawing(isNew);
    }

    public void queueThumbnail(Animation2 record) {
        game.queueThumbnail(record);
    }

    public void setManualMode(boolean enabled) {
        game.setManualMode(enabled);
    }
}
