/*
 * Callbacks for selecting a location or going to it.
 */
package de.tallatro.gross.android.listener;

public interface OnSelectLocationListener
{
	public void selectLocation(String location);
	public void gotoLocation(String location);
}
