/*
 * Maps the animation fraction to dotOne's position and ignores the start and end values. Below 0.4
 * the dot rides the CurveUtil curve, its x running from 0 to centerX; from 0.4 on it holds at
 * targetX, midY.
 */
package cn.mimerix.ui.activity;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

import unnamed.CurveUtil;

class FirstIconPathEvaluator implements TypeEvaluator {
	final ReceiveActivity activity;
	
	FirstIconPathEvaluator(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Object evaluate(float fraction, Object startValue,
			Object endValue) {
		PointF point = new PointF();
		float x;
		
		if (fraction >= (float) 0.4) {
			x = this.activity.targetX - this.activity.dotOne.getWidth() / 2;
			float y = this.activity.midY - this.activity.dotOne.getHeight() / 2;
			point.set(new PointF(x, y));
		} else {
			// Scaling by 2.5 makes fraction 0.4 land on centerX; with centerX 400 and fraction
			// 0.2, x is 200 before half the dot width is removed.
			x = (float) (fraction * 2.5) * this.activity.centerX; 
			float y = CurveUtil.calculateY(this.activity.centerX, this.activity.topY, x) + 
					this.activity.midY - this.activity.dotOne.getHeight() / 2;
			x = x - this.activity.dotOne.getWidth() / 2;
			point.set(x, y); 
		}

		return point;
	}
}
