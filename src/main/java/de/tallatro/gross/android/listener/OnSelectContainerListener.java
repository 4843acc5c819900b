/*
 * Callback for choosing an EkanbanContainer.
 */
package de.tallatro.gross.android.listener;

import de.tallatro.gross.android.domain.EkanbanContainer;

public interface OnSelectContainerListener
{
	public void selectContainer(EkanbanContainer container);
}
