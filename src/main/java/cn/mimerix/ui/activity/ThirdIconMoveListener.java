/*
 * Copies each animated PointF onto dotThree's x and y, so ThirdIconPathEvaluator's path positions
 * the dot on screen.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;

class ThirdIconMoveListener implements ValueAnimator.AnimatorUpdateListener {
	final ReceiveActivity activity;
	
	ThirdIconMoveListener(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		PointF point = (PointF) valueAnimator.getAnimatedValue();
		this.activity.dotThree.setX(point.x);
		this.activity.dotThree.setY(point.y);
	}
}
