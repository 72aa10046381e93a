/*
 * Returns activity.getPointAt(fraction) and discards startValue and endValue, so the animated
 * point comes from the activity.
 */
package cn.mimerix.ui.activity;

import android.animation.TypeEvaluator;

class ArcEvaluator2 implements TypeEvaluator {
	final TransferActivity activity;

	ArcEvaluator2(TransferActivity activity) {
		this.activity = activity;
	}

	public Object evaluate(float fraction, Object startValue, Object endValue) {

		return activity.getPointAt(fraction);
	}
}
