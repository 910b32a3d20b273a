/*
 * Shows a full-screen dialog for choosing a SpriteFrame's tint, and on accept writes the colour to
 * the frame and notifies the ColorListener. Four sources feed one shared ColorHolder: the hex
 * field, the list of the editor's current colours, the list of saved palettes, and a colour-wheel
 * dialog. Each source updates the holder and the preview view together. The context must be an
 * EditorActivityBase, since both palettes come from it, and saved-palette changes are written on a
 * new thread. A global layout listener narrows the window to its height whenever it lays out wider
 * than tall.
 */
package com.veltazo.wallmate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.EditorActivityBase;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.ads.ColorUtils;
import com.veltazo.wallmate.adapter.ColorAdapter;
import com.veltazo.wallmate.adapter.PaletteAdapter;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;

public class ColorPickerDialog {

    private Context context;
    private LayoutInflater inflater;
    private Dialog dialog;
    /**
     * Accept calls this without a null check, so it must be set before the user presses accept.
     */
    private ColorListener listener;
    /**
     * Decor size from the previous layout pass, so that resizeWindow acts only when the size
     * changes.
     */
    private int lastWidth;
    private int lastHeight;
    private PaletteAdapter paletteAdapter;
    /**
     * A single wheel instance, shown again on each press of the picker button.
     */
    private ColorPickerDialog2 colorWheel = new ColorPickerDialog2();

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public interface ColorListener {
        void onAccept();
    }

    public void showColorDialog(Context context, final SpriteFrame frame) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_color, null);

        final EditText colorEdit = (EditText) view.findViewById(R.id.et_color);
        // The first six characters of the tint's string form become the starting hex text.
        colorEdit.setText(frame.tint.toString().substring(0, 6).toUpperCase());
        final View colorView = view.findViewById(R.id.v_color);

        // Each component is scaled from 0..1 to 0..255 and truncated, so 0.5 gives 127. Alpha is
        // fixed at 255.
        int red = (int) (255 * frame.tint.r);
        int green = (int) (255 * frame.tint.g);
        int blue = (int) (255 * frame.tint.b);
        // The anonymous listeners below can only capture final locals, so they share and replace
        // the current colour through this mutable box.
        final ColorHolder holder = new ColorHolder();
        holder.color = Color.argb(255, red, green, blue);
        colorView.setBackgroundColor(holder.color);

        RecyclerView cRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_current);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Before API 21 there is no view elevation, so a nine-patch shadow is drawn under the
        // items instead.
        if (!supportsElevation()) {
            NinePatchDrawable shadow = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z1);
            cRecyclerView.addItemDecoration(new ItemShadowDecorator(shadow));
        }
        cRecyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(context, R.drawable.list_divider_v), true));
        cRecyclerView.setLayoutManager(linearLayoutManager);
        final ColorAdapter adapter = new ColorAdapter(((EditorActivityBase) context).getEditor().getPalette());
        cRecyclerView.setAdapter(adapter);

        RecyclerView pRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_palettes);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        pRecyclerView.setLayoutManager(linearLayoutManager2);
        paletteAdapter = new PaletteAdapter(context, ((EditorActivityBase) context).getPalettes());
        pRecyclerView.setAdapter(paletteAdapter);

        colorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Short input is padded with zeros, so "F" becomes "F00000", and longer input
                    // is cut to six characters.
                    String string = (charSequence + "000000").substring(0, 6).toUpperCase();
                    holder.color = ColorUtils.parseArgb(string);
                    colorView.setBackgroundColor(holder.color);
                } catch (Exception e) {
                    // If parsing fails, the holder and the preview keep the previous colour.
                    Logger.log(e);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adapter.setListener(new ColorAdapter.ColorListener() {
            @Override
            public void onColorClick(int color) {
                colorView.setBackgroundColor(color);
                holder.color = color;
                // Dropping the first two hex digits removes alpha: an opaque 0xFF3366CC prints as
                // "ff3366cc" and becomes "3366CC". Setting the text also fires onTextChanged,
                // which parses the same colour back into the holder.
                colorEdit.setText(Integer.toHexString(color).substring(2, 8).toUpperCase());
            }
        });

        paletteAdapter.setListener(new PaletteAdapter.PaletteListener() {
            @Override
            public void onItemSelected(int color) {
                colorView.setBackgroundColor(color);
                holder.color = color;
                colorEdit.setText(Integer.toHexString(color).substring(2, 8).toUpperCase());
            }

            @Override
            public void onDataChanged() {
                // Edits made inside the palette list are saved right away, off the UI thread.
                saveInBackground();
            }
        });

        colorWheel.setColorListener(new ColorPickerDialog2.OnColorPickerListener() {
            @Override
            public void onColorSelected(int color) {
                colorView.setBackgroundColor(color);
                holder.color = color;
                colorEdit.setText(Integer.toHexString(color).substring(2, 8).toUpperCase());
            }

            @Override
            public void onCancel() {
            }
        });

        Button picker = (Button) view.findViewById(R.id.picker_button);
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel opens at the current colour and reports the choice through the
                // listener set above.
                colorWheel.show(context, holder.color);
            }
        });

        ImageButton remove = (ImageButton) view.findViewById(R.id.button_remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing this button inserts the editor's current colours as saved palette 0,
                // refreshes the list, and saves in the background.
                addCurrentPalette();
                saveInBackground();
            }
        });

        Button accept = (Button) view.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //apply selected color to the frame
                frame.tint = ColorUtils.parseHexColor(Integer.toHexString(holder.color).substring(2, 8).toUpperCase());
                // The tint is already replaced from the holder's colour when the listener runs, so
                // the listener can read the new value.
                listener.onAccept();
                dialog.dismiss();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the tint unchanged and does not notify the listener.
                dialog.cancel();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // The dialog starts full screen in both directions, and resizeWindow may narrow it after
        // layout.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // The keyboard stays hidden when the dialog opens, even though the hex field can take
        // focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass, and resizeWindow ignores passes where the size
                // is unchanged.
                resizeWindow(window);
            }
        });

        dialog.show();
    }

    /**
     * Each call starts its own thread to save the palettes away from the UI thread.
     */
    private void saveInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((EditorActivityBase) context).getPalettes().save();
            }
        }).start();
    }

    /**
     * Inserts the scene's current colors as saved palette 0. The caller saves afterwards.
     */
    private void addCurrentPalette() {
        ((EditorActivityBase) context).getPalettes().insertPalette(0, ((EditorActivityBase) context).getEditor().getPalette());
        // The saved-palette list is refreshed so the new first entry appears.
        paletteAdapter.notifyDataSetChanged();
    }

    /**
     * When the size changes and the decor view is wider than tall, the window width is set to the
     * height; for example, 1920 by 1080 gets width 1080. Other sizes are written back unchanged.
     */
    private void resizeWindow(Window window) {
        int width = window.getDecorView().getWidth();
        int height = window.getDecorView().getHeight();
        if (lastWidth != width || lastHeight != height) {
            Logger.log("resize");
            WindowManager.LayoutParams params = window.getAttributes();
            if (width > height) {
                params.width = height;
            }
            window.setAttributes(params);
        }
        // The size is stored even when nothing changed, so the next comparison uses the latest
        // pass.
        lastWidth = width;
        lastHeight = height;
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Holds the current ARGB colour shared by the listeners built in showColorDialog.
     */
    public static class ColorHolder {
        public int color;
    }
}
