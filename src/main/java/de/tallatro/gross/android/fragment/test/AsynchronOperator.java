package de.tallatro.gross.android.fragment.test;

import android.content.Intent;

public interface AsynchronOperator {
	/**
	 * No implementation is shown here.
	 */
	boolean startOperation(Intent func, boolean preferImmediate);

	/**
	 * Response may be null.
	 */
	public abstract void consumeResponse(int code, Intent response);

}
