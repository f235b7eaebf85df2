/*
 * Implemented by whatever supplies the wheel's numbers; each call answers for one position.
 */
package com.lantavia.tuneup.ui;

/**
 * Gives the clean-up wheel the total size, in bytes, of the category at a wheel position.
 */
public interface SizeSource {
	long getSize(int position);
}
