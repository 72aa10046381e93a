/*
 * Copies each animated PointF onto dotTwo's x and y, so SecondIconPathEvaluator's path positions
 * the dot on screen.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;

class SecondIconMoveListener implements ValueAnimator.AnimatorUpdateListener {
	final ReceiveActivity activity;
	
	SecondIconMoveListener(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		PointF point = (PointF) valueAnimator.getAnimatedValue();
		this.activity.dotTwo.setX(point.x);
		this.activity.dotTwo.setY(point.y);
	}
}
