/*
 * When the animation this listener is attached to ends, it makes the three CircleViews visible and
 * starts anim1, anim2 and anim3 on them, so one stage of a sequence begins as another finishes.
 * The views and animations are fixed at construction, and the start and repeat callbacks do
 * nothing.
 */
package cn.mimerix.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import cn.m15.mimerix.ui.view.CircleView;

class AnimationChainListener implements Animation.AnimationListener {
	final CircleView circle3;
	final CircleView circle2;
	final CircleView circle1;
	final Animation anim1;
	final Animation anim3;
	final Animation anim2;
	final TransferGuideActivity activity;

	AnimationChainListener(TransferGuideActivity activity,
			CircleView circle1, CircleView circle2,
			CircleView circle3, Animation anim1, Animation anim2,
			Animation anim3) {
		this.activity = activity;
		this.circle1 = circle1;
		this.circle2 = circle2;
		this.circle3 = circle3;
		this.anim1 = anim1;
		this.anim2 = anim2;
		this.anim3 = anim3;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Visibility is set before each start, so circles that were hidden appear just as their
		// animations begin.
		circle1.setVisibility(View.VISIBLE);
		circle2.setVisibility(View.VISIBLE);
		circle3.setVisibility(View.VISIBLE);

		circle1.startAnimation(anim1);
		circle2.startAnimation(anim2);
		circle3.startAnimation(anim3);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
