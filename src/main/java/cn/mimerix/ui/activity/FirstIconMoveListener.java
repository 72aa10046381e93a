/*
 * Copies each animated PointF onto dotOne's x and y, so FirstIconPathEvaluator's path positions
 * the dot on screen.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;

class FirstIconMoveListener implements ValueAnimator.AnimatorUpdateListener {
	final ReceiveActivity activity;
	
	FirstIconMoveListener(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		PointF point = (PointF) valueAnimator.getAnimatedValue();
		this.activity.dotOne.setX(point.x);
		this.activity.dotOne.setY(point.y);
	}
}
