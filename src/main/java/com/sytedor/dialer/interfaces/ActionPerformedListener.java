/*
 * Callbacks for the action UI being shown and for deleting or opening a DappNote.
 */
package com.sytedor.dialer.interfaces;

import com.sytedor.dialer.assist.DappNote;

public interface ActionPerformedListener {
	public void onActionShown(boolean show);

	public void onDeleteAction(DappNote dappNote);

	public void onOpenAction(DappNote dappNote);
}
