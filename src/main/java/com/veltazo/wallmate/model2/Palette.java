/*
 * Holds a named list of colors with no repeated ARGB value and reads and writes it as JSON. Each
 * PaletteColor keeps its six-digit hex, its packed ARGB and a brightness value computed at
 * construction. addColor skips duplicates by argb, sortColors orders by brightness, and write and
 * read store colors as "#"-prefixed hex strings. The editable flag is kept in memory only and is
 * not written to the JSON.
 */
package com.veltazo.wallmate.model2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.veltazo.wallmate.ads.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Palette implements Json.Serializable {
    private ArrayList<PaletteColor> colors = new ArrayList<>();
    private boolean editable = true;
    private String name;

    public Palette() {

    }

    public void addColor(PaletteColor color) {
        // Duplicates are found by a linear scan that compares argb only; a repeat is dropped
        // silently.
        if (!containsColor(color)) {
            colors.add(color);
        }
    }

    public void sortColors() {
        // Collections.sort is stable, so colors of equal brightness keep their current order, and
        // the darkest color comes first.
        Collections.sort(colors, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareBrightness((PaletteColor) o1, (PaletteColor) o2);
            }

            public int compareBrightness(PaletteColor p1, PaletteColor p2) {
                int result = 0;

                if (p1.brightness < p2.brightness) {
                    result = -1;
                } else if (p1.brightness > p2.brightness) {
                    result = 1;
                }

                return result;
            }

        });
    }

    private boolean containsColor(PaletteColor color) {
        boolean result = false;

        for (PaletteColor c : colors) {
            if (color.argb == c.argb) {
                result = true;
                break;
            }
        }

        return result;
    }

    public int getColorCount() {
        return colors.size();
    }

    public PaletteColor getColor(int index) {
        if ((index < 0 || index >= getColorCount())) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return colors.get(index);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void write(Json output) {
        // save colors as hex

        output.writeValue("name", getName());

        output.writeArrayStart("color");
        for (int i = 0; i < colors.size(); i++) {
            output.writeValue("#" + colors.get(i).hex);
        }
        output.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        JsonValue colorsData = jsonData.get("color");

        setName(json.readValue("name", String.class, jsonData));

        if (colorsData != null) {
            // Colors are replaced only when a "color" array is present; otherwise the existing
            // colors stay.
            colors.clear();

            for (int i = 0; i < colorsData.size; i++) {
                // Each entry needs one leading character followed by six hex digits, so "#FF8000"
                // yields "FF8000". Colors added here bypass addColor, so duplicates in the JSON
                // are kept.
                colors.add(new PaletteColor(colorsData.get(i).asString().substring(1, 7)));
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean enabled) {
        editable = enabled;
    }

    public static class PaletteColor {
        public String hex;
        public int argb;
        public int brightness;

        public PaletteColor(String hexColor) {
            // A leading "#" is dropped, and in either case only six hex digits are kept, so any
            // alpha digits are not stored in hex.
            if (hexColor.charAt(0) == '#') {
                hex = hexColor.substring(1, 7);
            } else {
                hex = hexColor.substring(0, 6);
            }

            argb = ColorUtils.parseArgb(hexColor);

            Color color = Color.valueOf(hexColor);

            int r = (int) (color.r * 255);
            int g = (int) (color.g * 255);
            int b = (int) (color.b * 255);

            computeLuminance(r, g, b);
        }

        public PaletteColor(Color color) {
            // Channels are scaled to 0–255 and truncated, so 0.5 becomes 127; alpha is packed as
            // 255 whatever the color's own alpha.
            int r = (int) (color.r * 255);
            int g = (int) (color.g * 255);
            int b = (int) (color.b * 255);

            argb = ColorUtils.packArgb(255, r, g, b);
            hex = color.toString().substring(0, 6);

            computeLuminance(r, g, b);
        }

        public void computeLuminance(int r, int g, int b) {
            int red = r * r;
            int green = g * g;
            int blue = b * b;

            // This is a weighted root of the squared channels. Example: white (255,255,255) gives
            // sqrt(65025 × 0.991) ≈ 253.9, stored as 253, and pure red gives sqrt(65025 × 0.299) ≈
            // 139.
            brightness = (int) Math.sqrt(red * .299 + green * .578 + blue * .114);
        }
    }
}
