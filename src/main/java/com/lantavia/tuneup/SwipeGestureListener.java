/*
 * Turns horizontal flings into page changes on the getting-started screen's ViewFlipper. A fling
 * needs both the minimum distance and the minimum speed. A leftward fling moves forward, or
 * finishes the activity on the last page. A rightward fling moves back unless the first page is
 * shown. Unless the fling is rejected for vertical drift, the page indicator is then set to the
 * shown child.
 */
package com.lantavia.tuneup;

import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

class SwipeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

	final GettingStartedActivity	activity;

	SwipeGestureListener(GettingStartedActivity gettingStartedActivity) {
		activity = gettingStartedActivity;
	}

	/**
	 * Always returns false, so the fling is never consumed. Flings drifting vertically beyond
	 * swipeThreshold are ignored.
	 */
	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
		// Any exception during handling is swallowed, and the method still returns false.
		try {
			if (Math.abs(from.getY() - to.getY()) > GettingStartedActivity.swipeThreshold) {
				return false;
			}
			// right to left swipe
			if (from.getX() - to.getX() > GettingStartedActivity.minSwipeDistance && Math.abs(velocityX) > GettingStartedActivity.minFlingVelocity) {
				if (activity.viewFlipper.getDisplayedChild() == activity.viewFlipper.getChildCount() - 1)
					activity.finish();
				else {
					activity.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_right));
					activity.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_left));

					// When skipsOptionalPage is true, moving forward from child 1 calls showNext
					// twice, so the flipper lands on child 3 and passes over child 2.
					if (com.lantavia.tuneup.TuneupApplication.skipsOptionalPage()) {
						if (activity.viewFlipper.getDisplayedChild() == 1) {
							activity.viewFlipper.showNext();
						}
					}
					activity.viewFlipper.showNext();
				}
			}
			// left to right fling
			else if (to.getX() - from.getX() > GettingStartedActivity.minSwipeDistance && Math.abs(velocityX) > GettingStartedActivity.minFlingVelocity) {
				if (activity.viewFlipper.getDisplayedChild() > 0) {
					activity.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_left));
					activity.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right));

					// The same skip going back: from child 3, two showPrevious calls land on child
					// 1.
					if (com.lantavia.tuneup.TuneupApplication.skipsOptionalPage()) {
						if (activity.viewFlipper.getDisplayedChild() == 3) {
							activity.viewFlipper.showPrevious();
						}
					}

					activity.viewFlipper.showPrevious();
				}
			}
			activity.showPageIndicator(activity.viewFlipper.getDisplayedChild());
		} catch (Exception e) {
			// nothing
		}
		return false;
	}
}
