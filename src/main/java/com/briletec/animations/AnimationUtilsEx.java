package com.briletec.animations;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class AnimationUtilsEx {

	/**
	 * Loads an animation resource, such as R.anim.flip_card, as a new instance for each caller.
	 */
	public static Animation loadAnimation(Context context, int id) {
		return AnimationUtils.loadAnimation(context, id);
	}

}
