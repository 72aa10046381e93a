/*
 * Draws one translucent circle, centred in the view and sized by the view's shorter side.
 */
package cn.m15.mimerix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled translucent circle, as large as the view allows.
 */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x551e88e5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side lets the circle fit both ways: a 200 by 100 view gives radius 50
        // centred at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
