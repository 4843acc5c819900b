/*
 * Callbacks for selecting a concern or going to it.
 */
package de.tallatro.gross.android.listener;

public interface OnSelectConcernListener
{
	public void selectConcern(String concern);
	public void gotoConcern(String concern);
}
