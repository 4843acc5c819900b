/*
 * Callbacks for selecting a branch or going to it.
 */
package de.tallatro.gross.android.listener;

public interface OnSelectBranchListener
{
	public void selectBranch(String branch);
	public void gotoBranch(String branch);
}
