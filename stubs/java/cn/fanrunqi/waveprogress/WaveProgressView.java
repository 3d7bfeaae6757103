// Stand-in for the WaveProgress library's view: a wave filled up to a percentage, with a text over it.
package cn.fanrunqi.waveprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private int percent;
    private String text = "";

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.BLUE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setCurrent(int percent, String text) {
        this.percent = percent;
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // This stub draws a still wave that changes only when setCurrent or setWaveColor asks for
        // a redraw, unlike the library, whose wave keeps moving at a settable speed.
        float level = h * (1 - percent / 100f);
        float amplitude = h / 20f;
        wave.reset();
        wave.moveTo(0, level);
        for (int x = 0; x <= w; x++) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        }
        wave.lineTo(w, h);
        wave.lineTo(0, h);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        textPaint.setTextSize(h / 4f);
        canvas.drawText(text, w / 2f, (h - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}
