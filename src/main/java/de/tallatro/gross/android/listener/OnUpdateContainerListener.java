/*
 * Callback for handing over a changed EkanbanContainer.
 */
package de.tallatro.gross.android.listener;

import de.tallatro.gross.android.domain.EkanbanContainer;

public interface OnUpdateContainerListener
{
	public void updateContainer(EkanbanContainer container);
}
