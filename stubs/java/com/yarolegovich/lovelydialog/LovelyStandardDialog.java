// Stand-in for the LovelyDialog library's standard dialog: coloured top bar with icon, title, message, two buttons.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button negative;
    private final Button positive;

    public LovelyStandardDialog(Context context) {
        this.context = context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER);
        top.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        top.addView(icon);
        root.addView(top);
        title = new TextView(context);
        title.setTextSize(20);
        title.setPadding(pad, pad, pad, 0);
        root.addView(title);
        message = new TextView(context);
        message.setPadding(pad, pad / 2, pad, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negative = new Button(context, null, android.R.attr.borderlessButtonStyle);
        positive = new Button(context, null, android.R.attr.borderlessButtonStyle);
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(buttons);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        negative.setTextColor(color);
        positive.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public LovelyStandardDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyStandardDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        bind(positive, textRes, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        bind(negative, textRes, listener);
        return this;
    }

    private void bind(Button button, int textRes, final View.OnClickListener listener) {
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
