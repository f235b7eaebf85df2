package com.lantavia.tuneup;

/**
 * Callbacks for a host that reacts to the auto clean-up choice.
 */
public interface CleanupListener {
	public abstract void onChoiceCancelled();
	
	public abstract void onItemChosen(int optionId);
}
