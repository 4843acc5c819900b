/*
 * Sets one duty: supplying the Handler that callers send messages through.
 */
package de.tallatro.gross.android.activity;

import android.os.Handler;

public interface DialogController {
    Handler getHandler();

}
