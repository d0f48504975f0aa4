package com.briletec.masks.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.briletec.utils.UiHelper;

public final class Animations {

	/**
	 * Rows fall down out of sight while fading, and stay hidden until another animation starts.
	 * In two panes they fall by their own height only, so they stay inside the details pane.
	 */
	public static AnimationSet getDropAnimation(int duration, boolean dualPane) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, dualPane ? Animation.RELATIVE_TO_SELF : Animation.RELATIVE_TO_PARENT, 1));
		set.addAnimation(new AlphaAnimation(1, 0));
		set.setDuration(duration);
		set.setFillAfter(true);
		return set;
	}

	/**
	 * The view starts distance / strength dp lower and springs back to its place, swinging past
	 * it bounces times with a shrinking swing. An infinite strength leaves the view in place.
	 */
	public static Animation getBounceAnimation(Context context, final int bounces, float strength,
			int distance, int duration) {
		float offset = UiHelper.dpToPx(context, distance) / strength;
		Animation animation = new TranslateAnimation(0, 0, offset, 0);
		animation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				return (float) (1 - (1 - t) * Math.cos(2 * Math.PI * bounces * t));
			}
		});
		animation.setDuration(duration);
		return animation;
	}

}
