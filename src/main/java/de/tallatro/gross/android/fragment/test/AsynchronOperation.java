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
		boolean ret = false;
		// Returns false until respond() has stored a result; afterwards it may be called repeatedly
		// and replays the stored result. A result handed straight to the operator is not stored.
		if (done_) {
			operator.consumeResponse(code_, response_);
			ret = true;
		}
		return ret;
	}

	public void removeResponder() {
		operator_ = null;
	}

	/**
	 * Delivers straight to the operator and drops it, or stores a copy of the intent for a later
	 * consumeResponse().
	 */
	public boolean respond(int code, Intent response) {
		boolean ret;
		if (operator_ == null) {
			ret = false;
			code_ = code;
			response_ = response == null ? null : new Intent(response);
			done_ = true;
		} else {
			operator_.consumeResponse(code, response);
			operator_ = null;
			ret = true;
		}
		return ret;
	}
}
