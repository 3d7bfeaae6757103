// Stand-in for the selection dialogs library's colour dialog: a list of swatches with names; a tap picks one.
package pl.coreorb.selectiondialogs.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import pl.coreorb.selectiondialogs.data.SelectableColor;

public class ColorSelectDialog extends DialogFragment {

    public interface OnColorSelectedListener {
        void onColorSelected(SelectableColor selectedItem);
    }

    private static final String ARG_COLORS = "colors";
    private static final String ARG_TITLE = "title";
    private OnColorSelectedListener listener;

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<SelectableColor> colors = (ArrayList<SelectableColor>) getArguments().getSerializable(ARG_COLORS);
        final float density = getResources().getDisplayMetrics().density;
        ArrayAdapter<SelectableColor> adapter = new ArrayAdapter<SelectableColor>(getActivity(), 0, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int pad = (int) (16 * density);
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(getItem(position).getColorValue());
                View swatch = new View(getContext());
                swatch.setBackground(circle);
                row.addView(swatch, new LinearLayout.LayoutParams(2 * pad, 2 * pad));
                TextView name = new TextView(getContext());
                name.setText(getItem(position).getName());
                name.setPadding(pad, 0, 0, 0);
                row.addView(name);
                return row;
            }
        };
        // A tap on a row closes the list by itself.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setAdapter(adapter, (dialog, which) -> {
                    if (listener != null) {
                        listener.onColorSelected(colors.get(which));
                    }
                })
                .create();
    }

    public static class Builder {

        private final Context context;
        private ArrayList<SelectableColor> colors = new ArrayList<>();
        private int titleRes;
        private boolean sortByName;
        private OnColorSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColors(ArrayList<SelectableColor> colors) {
            this.colors = colors;
            return this;
        }

        public Builder setColors(int colorsArrayRes, int namesArrayRes, int idsArrayRes) {
            String[] values = context.getResources().getStringArray(colorsArrayRes);
            String[] names = context.getResources().getStringArray(namesArrayRes);
            String[] ids = context.getResources().getStringArray(idsArrayRes);
            colors = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                colors.add(new SelectableColor(ids[i], names[i], Color.parseColor(values[i])));
            }
            return this;
        }

        public Builder setTitle(int stringRes) {
            titleRes = stringRes;
            return this;
        }

        public Builder setSortColorsByName(boolean sortByName) {
            this.sortByName = sortByName;
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorSelectDialog build() {
            ArrayList<SelectableColor> list = new ArrayList<>(colors);
            if (sortByName) {
                Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
            }
            Bundle args = new Bundle();
            args.putSerializable(ARG_COLORS, list);
            args.putInt(ARG_TITLE, titleRes);
            ColorSelectDialog dialog = new ColorSelectDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
