/*
 * Callbacks that update a select-all checkbox and the enabled state of a delete button.
 */
package com.lantavia.tuneup;

public interface FileSelectionListener {
	public abstract void setAllChecked(boolean value);

	public abstract void setDeleteEnabled(boolean value);
}
