// Stand-in for the selection dialogs library's palettes: a fixed set of Material Design 500 colours.
package pl.coreorb.selectiondialogs.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import pl.coreorb.selectiondialogs.data.SelectableColor;

public class ColorPalettes {

    private static final String[] NAMES = {"Red", "Pink", "Purple", "Indigo", "Blue", "Teal", "Green", "Amber", "Orange", "Brown", "Grey"};
    private static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF009688,
            0xFF4CAF50, 0xFFFFC107, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E};

    public static ArrayList<SelectableColor> loadMaterialDesignColors500(Context context, boolean sortByName) {
        ArrayList<SelectableColor> colors = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            colors.add(new SelectableColor(NAMES[i].toLowerCase(), NAMES[i], COLORS[i]));
        }
        if (sortByName) {
            Collections.sort(colors, (a, b) -> a.getName().compareTo(b.getName()));
        }
        return colors;
    }
}
