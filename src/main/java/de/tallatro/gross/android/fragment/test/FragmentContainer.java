/*
 * Contract a hosting activity fulfils for its fragments: running asynchronous operations through
 * an AsynchronOperator, setting caption title and actions, reporting screen layout, orientation
 * and context, and supplying persistence and progress dialogs.
 */
package de.tallatro.gross.android.fragment.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.tallatro.gross.android.persistence.v1.PersistenceContext;

public interface FragmentContainer {
	void enableOperator(AsynchronOperator operator);

	void disableOperator();

	boolean executeOperation(Intent operation, AsynchronOperator responder, boolean synchron);

	void setContainerCaptionTitle(String title);

	void setContainerCaptionActions(View view);

	int getContainerScreenlayout();

	int getContainerOrientation();

	Context getContainerContext();

	PersistenceContext getPersistenceContext();

	ProgressDialog createProgressDialog();

}
