/*
 * Gives the third dot of four, starting 0.2 after the second: it holds near leftX, bottomY until
 * fraction 0.4, follows the CurveUtil curve from 0.4 to 0.8, then rests at targetX, midY. Every
 * point is shifted by -10, +10.
 */
package cn.mimerix.ui.activity;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

import unnamed.CurveUtil;

class ThirdIconPathEvaluator implements TypeEvaluator {
	final ReceiveActivity activity;
	
	ThirdIconPathEvaluator(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Object evaluate(float fraction, Object startValue,
			Object endValue) {
		PointF point = new PointF();
		float x;
		float y;
		
		// From 0.8 on the curve has already reached centerX, so the dot rests at the target.
		if (fraction >= (float) 0.8) {
			x = this.activity.targetX - this.activity.dotOne.getWidth() / 2;
			y = this.activity.midY - this.activity.dotOne.getHeight() / 2;
			point.set(new PointF(x - 10, y + 10));
		} else if (fraction <= (float) 0.4) {
			x = this.activity.leftX - this.activity.dotOne.getWidth();
			y = this.activity.bottomY - this.activity.dotOne.getHeight() / 2;
			point.set(new PointF(x - 10, y + 10));
		} else {
			// Fraction 0.6 gives x = 0.2 * 2.5 * centerX, half of centerX; at 0.8 x reaches
			// centerX.
			x = (fraction - 0.4F) * 2.5F * this.activity.centerX; 
			y = CurveUtil.calculateY(this.activity.centerX, this.activity.topY, x) + 
					this.activity.midY - this.activity.dotOne.getHeight() / 2;
			x = x - this.activity.dotOne.getWidth() / 2;
			point.set(x - 10, y + 10); 
		}

		return point;
	}
}
