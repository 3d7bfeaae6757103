// Stand-in for the selection dialogs library's colour item: an id, a name and a colour value.
package pl.coreorb.selectiondialogs.data;

import java.io.Serializable;

public class SelectableColor implements Serializable {

    private final String id;
    private final String name;
    private final int color;

    public SelectableColor(String id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getColorValue() {
        return color;
    }
}
