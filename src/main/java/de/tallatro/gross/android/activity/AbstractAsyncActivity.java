/*
 * Routes dialog show and dismiss requests through one Handler so they run only while the activity
 * is started, and are held back while it is paused. Callers post integer codes to getHandler();
 * codes that arrive while paused are queued and then replayed when onResume posts
 * RESUME_DIALOG_HANDLING. Repeated show requests are counted, so the progress and yes/no dialogs
 * close only on the matching last dismiss. Subclasses supply dialogs through the
 * showCustomizedDialog hook and the prepareDialog overloads, which fill the maps that
 * onCreateDialog and the dismiss path read. onResume also refreshes the login widgets and hands
 * certificates to HttpClientProvider.
 */
package de.tallatro.gross.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanUser;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.menu.FalconMainMenu;
import de.tallatro.gross.android.util.SslUtil;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractAsyncActivity extends Activity implements DialogController {

	protected static final String TAG = AbstractAsyncActivity.class.getSimpleName();
	
	/**
	 * Set to this in onStart and cleared in onStop; while it is null the handler drops every
	 * message instead of queuing it.
	 */
	private AbstractAsyncActivity ACTIVITY = null;

	private FalconMainMenu defaultFalconMainMenu = null;
	
    /**
     * Builders registered by prepareDialog; onCreateDialog turns one into a Dialog on the first
     * showDialog for that id.
     */
    private final Map<Integer, AlertDialog.Builder> dialogBuilderHolder = new HashMap<Integer, AlertDialog.Builder>();
    
    /**
     * Dialogs that were created or passed in, kept so that later show or hide calls reach the same
     * instance.
     */
    private final Map<Integer, Dialog> dialogHolder = new HashMap<Integer, Dialog>();
    
    /**
     * Message codes received while paused, in arrival order, waiting to be replayed on resume.
     */
    private final List<Integer> postHandleMessage = new ArrayList<Integer>();
    
    /**
     * Keyed by the SHOW code: 0 means one open request, and each extra show adds 1. Example: show,
     * show, dismiss, dismiss gives 0, 1, 0, and then the key is removed and the dialog closed.
     */
    private final Map<Integer, Integer> releaseCounterMap = new HashMap<Integer, Integer>();
    
    /**
     * Set in onPause and cleared only by the RESUME_DIALOG_HANDLING message, so codes posted
     * before that message is handled are still queued.
     */
    boolean pause = false;
    
    private final Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (ACTIVITY != null) {
            	// RESUME_DIALOG_HANDLING is sent on resume: replay the messages queued while paused
            	if (msg.what == FalconConstants.RESUME_DIALOG_HANDLING) {
            		// pause is cleared before the switch, so the RESUME message itself is never
            		// queued and falls through to its no-op case.
            		pause = false;
            		Iterator<Integer> iterator = postHandleMessage.iterator();
            		while (iterator.hasNext()) {
						// Replayed codes are reposted to the end of the queue rather than handled
						// inline, so they run after this message with pause already false.
						sendEmptyMessage(iterator.next());
						iterator.remove();
					}
            	}
            	if (pause) {
            		postHandleMessage.add(msg.what);
            	}
            	else {
	            	// odd codes open a dialog, even codes close it; nested opens are counted
	            	switch (msg.what) {
	            		case FalconConstants.RESUME_DIALOG_HANDLING:
	            			break;
	            		case FalconConstants.SHOW_PROGRESS_DIALOG:
	            			if (releaseCounterMap.containsKey(FalconConstants.SHOW_PROGRESS_DIALOG)) {
	            				releaseCounterMap.put(FalconConstants.SHOW_PROGRESS_DIALOG, releaseCounterMap.get(FalconConstants.SHOW_PROGRESS_DIALOG) + 1);
	            			}
	            			else {
		            			releaseCounterMap.put(FalconConstants.SHOW_PROGRESS_DIALOG, 0);
		            			ACTIVITY.showCustomizedDialogInternal(FalconConstants.PROGRESS_DIALOG);
	            			}
	            			break;
	            		case FalconConstants.DISMISS_PROGRESS_DIALOG:
	            			// A dismiss with no open show request is ignored, so extra dismiss
	            			// calls cannot drive the counter negative.
	            			if (releaseCounterMap.containsKey(FalconConstants.SHOW_PROGRESS_DIALOG)) {
	            				int counter = releaseCounterMap.get(FalconConstants.SHOW_PROGRESS_DIALOG);
	            				if (counter > 0) {
	            					releaseCounterMap.put(FalconConstants.SHOW_PROGRESS_DIALOG, --counter);
	            				}
	            				else {
	            					releaseCounterMap.remove(FalconConstants.SHOW_PROGRESS_DIALOG);
	            					ACTIVITY.dismissCustomizedDialogInternal(FalconConstants.PROGRESS_DIALOG);
	            				}
	            			}
	            			break;
	            		case FalconConstants.SHOW_YES_NO_DIALOG:
	            			if (releaseCounterMap.containsKey(FalconConstants.SHOW_YES_NO_DIALOG)) {
	            				releaseCounterMap.put(FalconConstants.SHOW_YES_NO_DIALOG, releaseCounterMap.get(FalconConstants.SHOW_YES_NO_DIALOG) + 1);
	            			}
	            			else {
		            			releaseCounterMap.put(FalconConstants.SHOW_YES_NO_DIALOG, 0);
		            			ACTIVITY.showCustomizedDialogInternal(FalconConstants.YES_NO_DIALOG);
	            			}
	            			break;
	            		case FalconConstants.DISMISS_YES_NO_DIALOG:
	            			if (releaseCounterMap.containsKey(FalconConstants.SHOW_YES_NO_DIALOG)) {
	            				int counter = releaseCounterMap.get(FalconConstants.SHOW_YES_NO_DIALOG);
	            				if (counter > 0) {
	            					releaseCounterMap.put(FalconConstants.SHOW_YES_NO_DIALOG, --counter);
	            				}
	            				else {
	            					releaseCounterMap.remove(FalconConstants.SHOW_YES_NO_DIALOG);
	            					ACTIVITY.dismissCustomizedDialogInternal(FalconConstants.YES_NO_DIALOG);
	            				}
	            			}
	            			break;
	            		default:
	            			// Any other code goes to the subclass hook; the Message itself is not
	            			// passed on, so subclasses cannot see which code arrived.
	            			ACTIVITY.handleMessage();
	            	}
            	}
            }
        }
    };
    
	@Override
	protected void onStart() {
		super.onStart();
		ACTIVITY = this;
	}

	@Override
	protected void onStop() {
		ACTIVITY = null;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted rather than handled directly, so queued dialog codes are replayed only after the
		// rest of onResume has run.
		getHandler().sendEmptyMessage(FalconConstants.RESUME_DIALOG_HANDLING);
		Button loginLogoutButton = (Button) findViewById(R.id.main_window_login_logout_button);
		TextView loggedInAs = (TextView) findViewById(R.id.main_window_logged_in_as_textview);
		TextView loggedInUser = (TextView) findViewById(R.id.main_window_logged_in_user_textview);
		TextView userRegionLabel = (TextView) findViewById(R.id.main_window_region_label_textview);
		TextView userRegion = (TextView) findViewById(R.id.main_window_region_textview);
		// The login widgets are updated only when the current layout has the login button; each
		// other view is null-checked on its own.
		if (loginLogoutButton != null) {
			ApplicationContext applicationContext = ApplicationContext.getInstance();
			EkanbanUser currentEkanbanUser = applicationContext.getCurrentEkanbanUser();
			if (currentEkanbanUser != null) {
				if (loggedInAs != null) {
					loggedInAs.setVisibility(View.VISIBLE);
				}
				if (loggedInUser != null) {
					loggedInUser.setVisibility(View.VISIBLE);
					String username = currentEkanbanUser.getUsername();
					loggedInUser.setText(username);
				}
				if (userRegionLabel != null) {
					userRegionLabel.setVisibility(View.VISIBLE);
				}
				if (userRegion != null) {
					userRegion.setVisibility(View.VISIBLE);
					String region = applicationContext.getCurrentRegion(this);
					userRegion.setText(region);
				}
				loginLogoutButton.setText(R.string.main_window_button_logout);
			} else {
				loginLogoutButton.setText(R.string.main_window_button_login);
				if (loggedInAs != null) {
					loggedInAs.setVisibility(View.INVISIBLE);
				}
				if (loggedInUser != null) {
					loggedInUser.setVisibility(View.INVISIBLE);
				}
				if (userRegionLabel != null) {
					userRegionLabel.setVisibility(View.INVISIBLE);
				}
				if (userRegion != null) {
					userRegion.setVisibility(View.INVISIBLE);
				}
			}
		}
		// If reading a certificate fails, the list keeps those read before the failure, and that
		// partial list is still installed.
		List<Certificate> certificates = new ArrayList<Certificate>();
		try {
			certificates.add(SslUtil.readCertificate(this, R.raw.ecl1));
			certificates.add(SslUtil.readCertificate(this, R.raw.geotrustintermediate));
			certificates.add(SslUtil.readCertificate(this, R.raw.geotrustintermediate2));
		} catch (CertificateException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		HttpClientProvider.setCertificates(certificates);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// A registered builder takes precedence: it creates a fresh dialog, which is cached so
		// that dismissCustomizedDialogInternal can find it. Without either entry this returns
		// null.
		if (dialogBuilderHolder.containsKey(id) && dialogBuilderHolder.get(id) != null) {
			dialog = dialogBuilderHolder.get(id).create();
			dialogHolder.put(id, dialog);
		}
		else if (dialogHolder.containsKey(id) && dialogHolder.get(id) != null) {
			dialog = dialogHolder.get(id);
			dialog.show();
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
        if(defaultFalconMainMenu != null){
        	// pass it on to falcon menu
        	result = defaultFalconMainMenu.onOptionsItemSelected(item);
        }
        else{
        	result = super.onOptionsItemSelected(item);
        }

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
        defaultFalconMainMenu = FalconMainMenu.createMainMenu(this);
        if(defaultFalconMainMenu != null){
        	// pass it on to falcon menu
        	result = defaultFalconMainMenu.onCreateOptionsMenu(menu);
        }
        else{
        	result = super.onCreateOptionsMenu(menu);
        }
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
        if(defaultFalconMainMenu != null){
        	// pass it on to falcon menu
        	result = defaultFalconMainMenu.onPrepareOptionsMenu(menu);
        }
        else{
        	result = super.onPrepareOptionsMenu(menu);
        }
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forces the menu to be rebuilt, which calls onCreateOptionsMenu again and replaces
		// defaultFalconMainMenu.
		invalidateOptionsMenu();
	}

	/**
	 * A null dialog removes any cached dialog for the id, so the builder path applies on the next
	 * show.
	 */
	public void prepareDialog(int id, Dialog dialog) {
		if (dialog != null) {
			dialogHolder.put(id, dialog);
		}
		else {
			if (dialogHolder.containsKey(id)) {
				dialogHolder.remove(id);
			}
		}
	}

	/**
	 * When a dialog is already cached for the id, it is shown again and the builder argument is
	 * ignored.
	 */
	public void prepareDialog(int id, AlertDialog.Builder builder) {
		if (dialogHolder.containsKey(id)) {
			Dialog dialog = dialogHolder.get(id);
			dialog.show();
		}
		else {
			if (builder != null) {
				dialogBuilderHolder.put(id, builder);
			}
			else {
				if (dialogBuilderHolder.containsKey(id)) {
					dialogBuilderHolder.remove(id);
				}
			}
		}
	}
	
	public abstract void showCustomizedDialog(int id);
	
	public abstract void handleMessage();

	public abstract void dismissCustomizedDialog(int id);

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * True between onStart and onStop, the same window in which the handler acts on messages.
	 */
	public boolean isActivityStarted() {
		return ACTIVITY != null;
	}

	/**
	 * The subclass hook runs first so it can call prepareDialog before showDialog triggers
	 * onCreateDialog.
	 */
	private void showCustomizedDialogInternal(int id) {
		showCustomizedDialog(id);
		showDialog(id);
	}
	
	/**
	 * A cached dialog that is showing is hidden and kept for reuse. If its builder is still
	 * registered, the builder is dropped and the dialog is dismissed, so the next show goes
	 * through prepareDialog again.
	 */
	private void dismissCustomizedDialogInternal(int id) {
		if (dialogHolder.containsKey(id)) {
			Dialog dialog = dialogHolder.get(id);
			if (dialog.isShowing()) {
				dismissCustomizedDialog(id);
				dialog.hide();
			}
			if (dialogBuilderHolder.containsKey(id)) {
				dialogBuilderHolder.remove(id);
				dismissDialog(id);
			}
		}
		else if (dialogBuilderHolder.containsKey(id)) {
			dismissCustomizedDialog(id);
			dismissDialog(id);
			if (dialogBuilderHolder.containsKey(id)) {
				dialogBuilderHolder.remove(id);
			}
		}
	}
	
}
