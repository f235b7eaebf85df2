package com.lantavia.tuneup;

import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

class SwipeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

	final GettingStartedActivity	activity;

	SwipeGestureListener(GettingStartedActivity gettingstartedactivity) {
		activity = gettingstartedactivity;
	}

	/**
	 * Always returns false, so the fling is never consumed. Flings drifting vertically beyond
	 * SWIPE_MAX_OFF_PATH are ignored.
	 */
	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
		try {
			if (Math.abs(from.getY() - to.getY()) > GettingStartedActivity.SWIPE_MAX_OFF_PATH) {
				return false;
			}
			// right to left swipe
			if (from.getX() - to.getX() > GettingStartedActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > GettingStartedActivity.SWIPE_THRESHOLD_VELOCITY) {
				// A forward fling on the last page finishes the activity instead of wrapping
				// around.
				if (activity.flipper.getDisplayedChild() == activity.flipper.getChildCount() - 1)
					activity.finish();
				else {
					activity.flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_right));
					activity.flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_left));

					// Going forward from page 1 steps twice, so page 2 is skipped.
					if (com.lantavia.tuneup.TuneupApplication.skipsOptionalPage()) {
						if (activity.flipper.getDisplayedChild() == 1) {
							activity.flipper.showNext();
						}
					}
					activity.flipper.showNext();
				}
			}
			// left to right fling
			else if (to.getX() - from.getX() > GettingStartedActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > GettingStartedActivity.SWIPE_THRESHOLD_VELOCITY) {
				if (activity.flipper.getDisplayedChild() > 0) {
					activity.flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_left));
					activity.flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right));

					// Going back from page 3 steps twice, mirroring the forward skip of page 2.
					if (com.lantavia.tuneup.TuneupApplication.skipsOptionalPage()) {
						if (activity.flipper.getDisplayedChild() == 3) {
							activity.flipper.showPrevious();
						}
					}

					activity.flipper.showPrevious();
				}
			}
			// The title is refreshed even when the fling changed no page. Exceptions are
			// swallowed.
			activity.updatePageTitleState(activity.flipper.getDisplayedChild());
		} catch (Exception e) {
			// nothing
		}
		return false;
	}
}
