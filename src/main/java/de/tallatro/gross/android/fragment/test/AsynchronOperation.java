package de.tallatro.gross.android.fragment.test;

import android.app.Activity;
import android.content.Intent;

public class AsynchronOperation {

	boolean									done_	= false;
	private int								code_	= Activity.RESULT_OK;
	private Intent							response_;
	private AsynchronOperator				operator_;

	public AsynchronOperation(AsynchronOperator operator) {
		operator_ = operator;
		response_ = null;
	}

	public boolean consumeResponse(AsynchronOperator operator) {
		boolean consumed = false;
		// Returns false until respond() has stored a result; afterwards it may be called repeatedly
		// and replays the stored result. A result handed straight to the operator is not stored.
		if (done_) {
			operator.consumeResponse(code_, response_);
			consumed = true;
		}
		return consumed;
	}

	public void removeResponder() {
		operator_ = null;
	}

	/**
	 * Delivers straight to the operator and drops it, or stores a copy of the intent for a later
	 * consumeResponse().
	 */
	public boolean respond(int code, Intent response) {
		boolean consumed;
		if (operator_ == null) {
			consumed = false;
			code_ = code;
			response_ = response == null ? null : new Intent(response);
			done_ = true;
		} else {
			operator_.consumeResponse(code, response);
			operator_ = null;
			consumed = true;
		}
		return consumed;
	}
}
