/*
 * Turns a stub into a loading indicator whose ball image keeps rotating around its centre.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import br.com.brivoro.timtorcedor.R;

public class LoadingHelper {

	/**
	 * Gives the stub the spinning ball layout and returns it; the ball starts spinning when the
	 * stub is first shown.
	 */
	public static ViewStub loadBallAnimation(View root, int viewStubId, Context context) {
		ViewStub viewStub = (ViewStub) root.findViewById(viewStubId);
		viewStub.setLayoutResource(R.layout.loading_ball);
		viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				// One full turn about the image centre (0.5 of its own width and height) every
				// 1000 ms at constant speed, repeated forever.
				RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(1000);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setRepeatCount(Animation.INFINITE);
				// The listener fires only on inflation, so hiding and showing the stub again does
				// not start a second animation.
				inflated.findViewById(R.id.loading_ball_image).startAnimation(rotate);
			}
		});
		return viewStub;
	}
}
