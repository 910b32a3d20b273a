/*
 * Each test drives the editor through an EditorHarness created with the test. It adds a shape,
 * presses shape-panel or timeline-panel buttons or fills in a dialog, and then reads the top scene
 * item's SpriteFrame at a keyframe index to check the effect. The typeValue and pickColour helpers
 * act on whichever dialog was shown last, so each must come right after the click that opens it.
 * Values are checked only after the harness has settled, because the edits land through posted
 * work.
 */
package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import com.badlogic.gdx.graphics.Color;
import com.veltazo.wallmate.ads.ColorUtils;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shape panel and its dialogs change the selected shape's keyframe; the timeline panel copies a keyframe. */
@RunWith(RobolectricTestRunner.class)
public class EditorPropertiesTest {
    private final EditorHarness editor = new EditorHarness();

    private SpriteFrame frame(int keyframe) {
        // Index 0 is the top item, where a newly added shape goes, so this reads the shape the
        // test just added; it assumes that item is a Shape whose frames are SpriteFrames.
        return (SpriteFrame) ((Shape) editor.scene().getItemAt(0)).getFrames().get(keyframe);
    }

    /** Types text into the value dialog that a row's edit button opened and presses OK. */
    private void typeValue(String text) {
        // The dialog shown last, which is the one the preceding edit button opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling before returning lets the confirmed value reach the frame before the caller
        // asserts on it.
        editor.settle();
    }

    @Test
    public void stepButtonsChangeSizeAndAngle() {
        editor.addShape(EditorShapesTest.CIRCLE);
        editor.click(R.id.button_scale_plus);
        // One press takes both axes together from their starting scale to 1.1.
        assertEquals(1.1f, frame(0).scaleXY.x, 1e-4f);
        assertEquals(1.1f, frame(0).scaleXY.y, 1e-4f);

        editor.click(R.id.button_rotation_plus);
        editor.click(R.id.button_rotation_plus);
        // Two presses must reach exactly 10, with zero tolerance, so the rotation step cannot
        // drift.
        assertEquals(10f, frame(0).rotation, 0);
    }

    @Test
    public void valueDialogSetsTheShadow() {
        editor.addShape(EditorShapesTest.CIRCLE);
        editor.click(R.id.button_shadow_strength);
        typeValue("6");
        // The typed 6 is scaled down by ten to give a softness of 0.6.
        assertEquals(0.6f, frame(0).softness, 1e-4f);

        editor.click(R.id.button_shadow_size);
        typeValue("3");
        // The typed 3 must come out as an opacity of 0.7 rather than 0.3, so this field does not
        // simply divide by ten.
        assertEquals(0.7f, frame(0).opacity, 1e-4f);
    }

    @Test
    public void starEditorChangesTheRadius() {
        editor.addShape(EditorShapesTest.STAR);
        float spread = frame(0).spread;
        editor.click(R.id.button_radius1_plus);
        // One press raises spread by 1/200, which is 0.005, from whatever value the star started
        // with.
        assertEquals(spread + 1 / 200f, frame(0).spread, 1e-4f);
    }

    /** The colour button, a colour typed into the picker's field, accept. */
    private void pickColour(String hex) {
        editor.click(R.id.button_color);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_color)).setText(hex);
        // The accept button is clicked through the harness, so the tint is applied the same way a
        // user's tap would apply it.
        editor.click(dialog.findViewById(R.id.accept));
    }

    @Test
    public void colourPickerSetsTheTint() {
        editor.addShape(EditorShapesTest.CIRCLE);
        pickColour("FF8000");
        // A six-digit colour gets full alpha: libGDX reads "FF8000FF" as RRGGBBAA.
        assertEquals(Color.valueOf("FF8000FF"), frame(0).tint);
        // The picker's parser also takes the colour with its alpha in front.
        assertEquals(0x80FF8000, ColorUtils.parseArgb("80FF8000"));
    }

    @Test
    public void sceneColoursAreSavedAsAPaletteInPalettesJson() throws Exception {
        editor.addShape(EditorShapesTest.CIRCLE);
        pickColour("FF8000");

        editor.click(R.id.button_color);
        File json = new File(editor.activity.getFilesDir(), "palettes.json");
        // The file is deleted after the colour dialog opens, so any palettes.json seen below was
        // written by this save.
        json.delete();
        // The dialog's own button, in the row of accept (each saved palette's row has one too).
        editor.click(((View) ShadowDialog.getLatestDialog().findViewById(R.id.accept).getParent()).findViewById(R.id.button_remove));
        // Palette 0 is created from the colours already used in the scene, which here is the
        // orange tint picked above.
        assertEquals("Current colors", editor.activity.getPalettes().getPalette(0).getName());
        // Saved on a thread of its own.
        String saved = "";
        // This polls for at most 100 × 20 ms, or 2 s, and stops once the text ends in "}", meaning
        // a complete JSON object was written.
        for (int i = 0; i < 100 && !saved.endsWith("}"); i++) {
            Thread.sleep(20);
            if (json.exists()) saved = new String(Files.readAllBytes(json.toPath())).trim();
        }
        // With whitespace stripped and case ignored, the saved text needs a savedPalettes array
        // that opens with an object and holds ff8000 after it.
        assertTrue(saved, saved.replaceAll("\\s", "").matches("(?is).*\"savedPalettes\":\\[\\{.*ff8000.*"));
    }

    @Test
    public void keyframeIsCopiedOverAnotherFromTheTimelinePanel() {
        editor.addShape(EditorShapesTest.CIRCLE);
        // The added keyframe becomes the current one, so the scale press below changes frame 1 and
        // leaves frame 0 at its old value.
        editor.click(R.id.button_plus);
        editor.click(R.id.button_scale_plus);
        assertEquals(1.1f, frame(1).scaleXY.x, 1e-4f);

        editor.click(R.id.button_settings);
        ((EditText) editor.activity.findViewById(R.id.et_from)).setText("2");
        ((EditText) editor.activity.findViewById(R.id.et_to)).setText("1");
        // The fields count keyframes from 1, so "2" onto "1" copies frame(1) over frame(0).
        editor.click(editor.activity.findViewById(R.id.transform_timeline).findViewById(R.id.button_copy));
        assertTrue(frame(0).sameAs(frame(1)));
        assertEquals(1.1f, frame(0).scaleXY.x, 1e-4f);
    }
}
