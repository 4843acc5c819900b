/*
 * Callbacks for the asynchronous results of a container load: the container itself, then its
 * picture and sticker drawables.
 */
package de.tallatro.gross.android.listener;

import android.graphics.drawable.Drawable;

import de.tallatro.gross.android.domain.EkanbanContainer;

public interface RetrievedContainerListener
{
	public void retrievedContainer(EkanbanContainer container);
	public void retrievedPicture(Drawable drawable);
	public void retrievedSticker(Drawable drawable);
}
