/*
 * Lays out the radar icons when the guide animator starts and restacks them on each repeat. Start
 * and repeat both call the activity's bringIconsFrontOrder1; cancel and end do nothing.
 */
package cn.mimerix.ui.activity;

import android.animation.Animator;
import android.graphics.PointF;

class GuideAnimatorListener implements Animator.AnimatorListener {
	final TransferActivity activity;

	GuideAnimatorListener(TransferActivity activity) {
		this.activity = activity;
	}

	public void onAnimationCancel(Animator animator) {
	}

	public void onAnimationEnd(Animator animator) {
	}

	public void onAnimationRepeat(Animator animator) {

		activity.bringIconsFrontOrder1();
	}

	public void onAnimationStart(Animator animator) {
		// Resets animatorOne's start delay to zero, so any later start of it begins at once.
		activity.animatorOne.setStartDelay(0L);

		// (l, t) is the top-left that centres radarIcon1 on (centerX, centerY). Icons 4, 3 and 2
		// are offset 5, 10 and 15 px down-right. Example: centre (100,100) and a 40 px icon give l
		// = t = 80, so icon2 is at (95,95).
		float l = activity.centerX-activity.radarIcon1.getWidth()/2;
		float t = activity.centerY-activity.radarIcon1.getHeight()/2;
		PointF  mPointF2 = new PointF(l + 5.0F, t + 5.0F);
		PointF mPointF3 = new PointF(l + 10.0F, t + 10.0F);
		PointF mPointF4 = new PointF(l + 15.0F, t + 15.0F);

		activity.radarIcon2.setX(mPointF4.x);
		activity.radarIcon2.setY(mPointF4.y);
		activity.radarIcon3.setX(mPointF3.x);
		activity.radarIcon3.setY(mPointF3.y);
		activity.radarIcon4.setX(mPointF2.x);
		activity.radarIcon4.setY(mPointF2.y);

		activity.bringIconsFrontOrder1();
	}
}
