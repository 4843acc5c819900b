package de.tallatro.gross.android.fragment.test;

import android.content.Intent;

public interface AsynchronOperator {
	/**
	 * With a response, the result comes back through consumeResponse.
	 */
	boolean startOperation(Intent request, boolean withResponse);

	/**
	 * Response may be null.
	 */
	public abstract void consumeResponse(int code, Intent response);

}
