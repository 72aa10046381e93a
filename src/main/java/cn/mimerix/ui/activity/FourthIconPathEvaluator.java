/*
 * Gives the last dot of the four: it holds near leftX, bottomY until fraction 0.6, then follows
 * the CurveUtil curve with x from 0 to centerX at fraction 1.0. It has no resting phase at the
 * target.
 */
package cn.mimerix.ui.activity;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

import unnamed.CurveUtil;

class FourthIconPathEvaluator implements TypeEvaluator {
	final ReceiveActivity activity;
	
	FourthIconPathEvaluator(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Object evaluate(float fraction, Object startValue,
			Object endValue) {
		PointF point = new PointF();
		float x;
		float y;
		
		if (fraction <= (float) 0.6) {
			x = this.activity.leftX - this.activity.dotOne.getWidth();
			y = this.activity.bottomY - this.activity.dotOne.getHeight() / 2;
			point.set(new PointF(x - 15, y + 15));
		} else {
			// Fraction 0.8 gives x = 0.2 * 2.5 * centerX, half of centerX; sizes come from dotOne,
			// and the -15, +15 shift offsets this dot from the others.
			x = (fraction - 0.6F) * 2.5F * this.activity.centerX; 
			y = CurveUtil.calculateY(this.activity.centerX, this.activity.topY, x) + this.activity.midY 
					- this.activity.dotOne.getHeight() / 2;
			x = x - this.activity.dotOne.getWidth() / 2;
			point.set(x - 15, y + 15); 
		}

		return point;
	}
}
