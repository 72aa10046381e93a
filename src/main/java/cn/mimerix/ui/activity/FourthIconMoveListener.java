/*
 * Copies each animated PointF onto dotFour's x and y, so FourthIconPathEvaluator's path positions
 * the dot on screen.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;

class FourthIconMoveListener implements ValueAnimator.AnimatorUpdateListener {
	final ReceiveActivity activity;
	
	FourthIconMoveListener(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		PointF point = (PointF) valueAnimator.getAnimatedValue();
		this.activity.dotFour.setX(point.x);
		this.activity.dotFour.setY(point.y);
	}
}
