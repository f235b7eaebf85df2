package com.lantavia.tuneup;

/**
 * Callbacks for a host that reacts to cleanup choices and tracker setup.
 */
public interface CleanupListener {
	public abstract void onChoiceCancelled();
	
	public abstract void onItemChosen(int optionId);
}
