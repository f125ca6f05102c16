package common;

import android.graphics.Color;
import android.graphics.Paint;

import app.settings.ColorPickerView;
import app.settings.HueRing;

/**
 * The marker line drawn across the hue ring at the current hue: a black 4 dp stroke.
 */
public final class HueIndicator {
    public final HueRing owner;
    public final Paint paint;

    public HueIndicator(HueRing owner) {
        this.owner = owner;
        paint = ColorPickerView.createPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ColorPickerView.dpToPx(owner.view, 4));
        paint.setColor(Color.BLACK);
    }
}
