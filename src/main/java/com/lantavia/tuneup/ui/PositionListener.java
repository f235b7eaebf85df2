/*
 * Receives the settled position as a plain int, with no other context.
 */
package com.lantavia.tuneup.ui;

/**
 * Told when the ticker's handle settles on a new position.
 */
public interface PositionListener {
	void onPositionChanged(int position);
}
