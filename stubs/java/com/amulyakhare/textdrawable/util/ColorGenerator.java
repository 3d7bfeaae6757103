// Stand-in for the TextDrawable library's colour generator: picks a fixed colour per key.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{0xFFE57373, 0xFFF06292, 0xFFBA68C8,
            0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}
