package com.velvolia.core.Views;

import android.os.SystemClock;

/**
 * Fades out the fast-scroll thumb of a CustomFastScrollView. Posted with a delay after the list
 * stops moving; when it runs, the fade begins and getAlpha() falls from ALPHA_MAX to 0 over
 * FADE_DURATION ms. The view redraws while fading and hides the thumb once the alpha reaches 0.
 */
public class ScrollFadeTask implements Runnable {

	static final int ALPHA_MAX = 200;
	static final long FADE_DURATION = 200;

	/** True while the thumb is fading; the view clears it when the thumb moves again or is hidden. */
	boolean fading;

	private long startTime;
	private final CustomFastScrollView view;

	public ScrollFadeTask(CustomFastScrollView view) {
		this.view = view;
	}

	private void startFading() {
		fading = true;
		startTime = SystemClock.uptimeMillis();
	}

	/**
	 * ALPHA_MAX when not fading, then linearly down to 0 by the end of the fade.
	 */
	int getAlpha() {
		if (!fading) {
			return ALPHA_MAX;
		}
		long elapsed = SystemClock.uptimeMillis() - startTime;
		if (elapsed >= FADE_DURATION) {
			return 0;
		}
		return (int) (ALPHA_MAX - (elapsed * ALPHA_MAX) / FADE_DURATION);
	}

	@Override
	public void run() {
		if (!fading) {
			startFading();
		}
		// The view's draw keeps asking for redraws until the alpha reaches 0.
		view.invalidate();
	}
}
