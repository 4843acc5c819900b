/*
 * A base activity that routes dialog requests through one Handler. It counts show and release
 * requests so the progress and yes/no dialogs open once and close only when every request is
 * released, and it holds requests back between onPause and onResume. Dialogs are registered by id
 * through prepareDialog, either as a builder that onCreateDialog turns into a Dialog or as a ready
 * Dialog. The subclass hooks showCustomizedDialog and dismissCustomizedDialog run around the
 * platform show and dismiss calls. onResume and a successful login refresh the login button and
 * user labels from ApplicationContext. A scanned barcode is looked up as a container and, if it is
 * found, opened in the container activity with the current credentials attached.
 */
package de.tallatro.gross.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.domain.EkanbanUser;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.menu.FalconMainMenu;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractAsyncListActivity extends Activity implements DialogController {

	protected static final String TAG = AbstractAsyncListActivity.class.getSimpleName();

	/**
	 * Set in onStart and cleared in onStop. While it is null the handler drops every message, the
	 * resume message included, and isActivityStarted reports false.
	 */
	private AbstractAsyncListActivity ACTIVITY = null;

	/**
	 * Built in onCreateOptionsMenu. Until then, or when createMainMenu returns null, the menu
	 * callbacks fall back to the platform defaults.
	 */
	private FalconMainMenu defaultFalconMainMenu = null;

	/**
	 * Builders registered by prepareDialog, keyed by dialog id. onCreateDialog prefers a builder
	 * over a held Dialog and stores the Dialog it creates in dialogHolder.
	 */
	private final Map<Integer, AlertDialog.Builder> dialogBuilderHolder = new HashMap<Integer, AlertDialog.Builder>();

	/**
	 * Dialogs by id, either registered directly or created from a builder. Once an id is here,
	 * prepareDialog with a builder only shows the held dialog.
	 */
	private final Map<Integer, Dialog> dialogHolder = new HashMap<Integer, Dialog>();

	/**
	 * Message codes that arrived while paused, kept in arrival order until RESUME_DIALOG_HANDLING
	 * replays and empties the list.
	 */
	private final List<Integer> postHandleMessage = new ArrayList<Integer>();

	/**
	 * Extra show requests per dialog, keyed by the show code. A value of 0 means the dialog is
	 * open with one request, and each further show adds one. A dismiss at 0 removes the entry and
	 * closes the dialog.
	 */
	private final Map<Integer, Integer> releaseCounterMap = new HashMap<Integer, Integer>();

	/**
	 * Set in onPause and cleared only by the handler when it receives RESUME_DIALOG_HANDLING.
	 */
	boolean pause = false;

	private final Handler handler = new Handler() {

		// Only msg.what is read, so any arguments or object on a message are ignored.
		@Override
		public void handleMessage(Message msg) {
			if (ACTIVITY != null) {
				// RESUME_DIALOG_HANDLING comes from onResume. It clears the pause flag and re-posts
				// every message queued while paused, in arrival order. Because it clears the flag
				// first, it is never queued itself.
				if (msg.what == FalconConstants.RESUME_DIALOG_HANDLING) {
					pause = false;
					Iterator<Integer> iterator = postHandleMessage.iterator();
					while (iterator.hasNext()) {
						// Replayed codes go to the back of the queue and run after this message,
						// when pause is already false. If the activity pauses again before they
						// run, they are queued again.
						sendEmptyMessage(iterator.next());
						iterator.remove();
					}
				}
				// Between onPause and the next RESUME_DIALOG_HANDLING, every code is held back,
				// including the subclass codes.
				if (pause) {
					postHandleMessage.add(msg.what);
				} else {
					int counter = 0;
					// show/release requests are reference counted so nested requests share one dialog
					switch (msg.what) {
					case FalconConstants.RESUME_DIALOG_HANDLING:
						break;
					// The show and dismiss codes open and release the progress dialog or the yes/no
					// dialog. For example, show, show, dismiss, dismiss shows the dialog once and
					// closes it only on the second dismiss. A release with no pending show is ignored.
					case FalconConstants.SHOW_PROGRESS_DIALOG:
						if (releaseCounterMap.containsKey(FalconConstants.SHOW_PROGRESS_DIALOG)) {
							counter = releaseCounterMap.get(FalconConstants.SHOW_PROGRESS_DIALOG);
							releaseCounterMap.put(FalconConstants.SHOW_PROGRESS_DIALOG, counter + 1);
						} else {
							// First show: the count starts at 0 and the dialog is opened through
							// the subclass hook and showDialog.
							releaseCounterMap.put(FalconConstants.SHOW_PROGRESS_DIALOG, 0);
							ACTIVITY.showCustomizedDialogInternal(FalconConstants.PROGRESS_DIALOG);
						}
						break;
					case FalconConstants.DISMISS_PROGRESS_DIALOG:
						if (releaseCounterMap.containsKey(FalconConstants.SHOW_PROGRESS_DIALOG)) {
							counter = releaseCounterMap.get(FalconConstants.SHOW_PROGRESS_DIALOG);
							if (counter > 0) {
								releaseCounterMap.put(FalconConstants.SHOW_PROGRESS_DIALOG, counter - 1);
							} else {
								// Last release: removing the entry lets the next show open the
								// dialog again.
								releaseCounterMap.remove(FalconConstants.SHOW_PROGRESS_DIALOG);
								ACTIVITY.dismissCustomizedDialogInternal(FalconConstants.PROGRESS_DIALOG);
							}
						}
						break;
					// The count for the yes/no dialog is kept under its show code.
					case FalconConstants.SHOW_YES_NO_DIALOG:
						if (releaseCounterMap.containsKey(FalconConstants.SHOW_YES_NO_DIALOG)) {
							counter = releaseCounterMap.get(FalconConstants.SHOW_YES_NO_DIALOG);
							releaseCounterMap.put(FalconConstants.SHOW_YES_NO_DIALOG, counter + 1);
						} else {
							releaseCounterMap.put(FalconConstants.SHOW_YES_NO_DIALOG, 0);
							ACTIVITY.showCustomizedDialogInternal(FalconConstants.YES_NO_DIALOG);
						}
						break;
					case FalconConstants.DISMISS_YES_NO_DIALOG:
						if (releaseCounterMap.containsKey(FalconConstants.SHOW_YES_NO_DIALOG)) {
							counter = releaseCounterMap.get(FalconConstants.SHOW_YES_NO_DIALOG);
							if (counter > 0) {
								releaseCounterMap.put(FalconConstants.SHOW_YES_NO_DIALOG, counter - 1);
							} else {
								releaseCounterMap.remove(FalconConstants.SHOW_YES_NO_DIALOG);
								ACTIVITY.dismissCustomizedDialogInternal(FalconConstants.YES_NO_DIALOG);
							}
						}
						break;
					default:
						// The subclass hook receives no code, only the fact that a non-dialog
						// message arrived.
						ACTIVITY.handleMessage();
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Because this is cleared in onStop, messages sent while the activity is stopped are
		// discarded. Only the pause window between onPause and onResume keeps them.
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
		// Set after super, so any message the handler runs from now on goes to postHandleMessage.
		pause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume message is posted rather than handled inline, so the queued codes replay
		// after onResume returns.
		getHandler().sendEmptyMessage(FalconConstants.RESUME_DIALOG_HANDLING);
		// A subclass layout may lack any of these views. Each one is null-checked, and without the
		// button none of them is updated.
		Button loginLogout = (Button) findViewById(R.id.main_window_login_logout_button);
		TextView loggedInAs = (TextView) findViewById(R.id.main_window_logged_in_as_textview);
		TextView loggedInUser = (TextView) findViewById(R.id.main_window_logged_in_user_textview);
		TextView userRegionLabel = (TextView) findViewById(R.id.main_window_region_label_textview);
		TextView userRegion = (TextView) findViewById(R.id.main_window_region_textview);
		if (loginLogout != null) {
			ApplicationContext applicationContext = ApplicationContext.getInstance();
			EkanbanUser currentEkanbanUser = applicationContext.getCurrentEkanbanUser();
			if (currentEkanbanUser != null) {
				if (loggedInAs != null) {
					loggedInAs.setVisibility(TextView.VISIBLE);
				}
				if (loggedInUser != null) {
					loggedInUser.setVisibility(TextView.VISIBLE);
					String username = currentEkanbanUser.getUsername();
					loggedInUser.setText(username);
				}
				if (userRegionLabel != null) {
					userRegionLabel.setVisibility(TextView.VISIBLE);
				}
				if (userRegion != null) {
					userRegion.setVisibility(TextView.VISIBLE);
					String region = applicationContext.getCurrentRegion(this);
					userRegion.setText(region);
				}
				loginLogout.setText(R.string.main_window_button_logout);
			} else {
				loginLogout.setText(R.string.main_window_button_login);
				if (loggedInAs != null) {
					loggedInAs.setVisibility(TextView.INVISIBLE);
				}
				if (loggedInUser != null) {
					loggedInUser.setVisibility(TextView.INVISIBLE);
				}
				if (userRegionLabel != null) {
					userRegionLabel.setVisibility(TextView.INVISIBLE);
				}
				if (userRegion != null) {
					userRegion.setVisibility(TextView.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog reaches here the first time an id is shown. A builder wins and its dialog is
		// cached. Otherwise a held Dialog is shown directly and returned. An unknown id yields
		// null.
		if (dialogBuilderHolder.containsKey(id) && dialogBuilderHolder.get(id) != null) {
			dialog = dialogBuilderHolder.get(id).create();
			dialogHolder.put(id, dialog);
		} else if (dialogHolder.containsKey(id) && dialogHolder.get(id) != null) {
			dialog = dialogHolder.get(id);
			dialog.show();
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return defaultFalconMainMenu != null ? defaultFalconMainMenu.onOptionsItemSelected(item) : super
				.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A new menu object is built each time the options menu is created, replacing the previous
		// one.
		defaultFalconMainMenu = FalconMainMenu.createMainMenu(this);
		return defaultFalconMainMenu != null ? defaultFalconMainMenu.onCreateOptionsMenu(menu) : super
				.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return defaultFalconMainMenu != null ? defaultFalconMainMenu.onPrepareOptionsMenu(menu) : super
				.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the options menu makes the platform call onCreateOptionsMenu again for the
		// new configuration.
		invalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FalconConstants.LOGIN_REQUEST: {
			if (resultCode == Activity.RESULT_OK) {
				// After a successful login the button switches to logout while the user labels are
				// hidden. onResume, which runs after this result, shows them again when a current
				// user is set.
				Button loginLogout = (Button) findViewById(R.id.main_window_login_logout_button);
				TextView loggedInAs = (TextView) findViewById(R.id.main_window_logged_in_as_textview);
				TextView loggedInUser = (TextView) findViewById(R.id.main_window_logged_in_user_textview);
				TextView userRegionLabel = (TextView) findViewById(R.id.main_window_region_label_textview);
				TextView userRegion = (TextView) findViewById(R.id.main_window_region_textview);

				if (loginLogout != null) {
					loginLogout.setText(R.string.main_window_button_logout);
				}
				if (loggedInAs != null) {
					loggedInAs.setVisibility(TextView.INVISIBLE);
				}
				if (loggedInUser != null) {
					loggedInUser.setVisibility(TextView.INVISIBLE);
				}
				if (userRegionLabel != null) {
					userRegionLabel.setVisibility(TextView.INVISIBLE);
				}
				if (userRegion != null) {
					userRegion.setVisibility(TextView.INVISIBLE);
				}

				if (data != null) {
					String startActivity = null;
					Integer startActivityForResult = null;
					Bundle startActivityBundle = null;
					// The login result can name an action to open next, with an optional request
					// code and extras. These keys are stripped before the rest of the result is
					// merged.
					if (data.hasExtra("start_activity_after_login")) {
						startActivity = data.getStringExtra("start_activity_after_login");
						data.removeExtra("start_activity_after_login");
						if (data.hasExtra("start_activity_after_login_for_result")) {
							startActivityForResult = data.getIntExtra(
									"start_activity_after_login_for_result", -1);
							data.removeExtra("start_activity_after_login_for_result");
						}
						if (data.hasExtra("start_activity_after_login_bundle")) {
							startActivityBundle = data.getBundleExtra("start_activity_after_login_bundle");
							data.removeExtra("start_activity_after_login_bundle");
						}
					}
					// The remaining extras join this activity's own intent, so processScanResult
					// later forwards them to the container activity.
					getIntent().putExtras(data);
					if (startActivity != null) {
						Intent intent = new Intent(startActivity);
						// Limiting the intent to this package resolves the action only among the
						// app's own activities.
						intent.setPackage(getPackageName());
						if (startActivityBundle != null && !startActivityBundle.isEmpty()) {
							intent.putExtras(startActivityBundle);
						}
						ApplicationContext applicationContext = ApplicationContext.getInstance();
						// Username, password and site from ApplicationContext are added only when
						// the forwarded bundle did not already carry them.
						if (!intent.hasExtra("username")
								&& applicationContext.getCurrentUsername() != null) {
							intent.putExtra("username", applicationContext.getCurrentUsername());
						}
						if (!intent.hasExtra("password")
								&& applicationContext.getCurrentPassword() != null) {
							intent.putExtra("password", applicationContext.getCurrentPassword());
						}
						if (!intent.hasExtra("site")
								&& applicationContext.getCurrentSite() != null) {
							intent.putExtra("site", applicationContext.getCurrentSite());
						}
						// A missing request code, or -1, starts the activity without expecting a
						// result.
						if (startActivityForResult != null && startActivityForResult != -1) {
							this.startActivityForResult(intent, startActivityForResult);
						} else {
							startActivity(intent);
						}
					}
				}
			}
			break;
		}
		case FalconConstants.SCAN_BARCODE_REQUEST: {
			if (resultCode == Activity.RESULT_OK) {
				// The progress dialog shows while the lookup runs. processScanResult releases it.
				String contents = data.getStringExtra("SCAN_RESULT");
				Toast.makeText(this, contents, Toast.LENGTH_LONG).show();

				HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
				FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext
						.getInstance().getCurrentBaseUri(this));
				// The callback hands the mapped container to processScanResult, which decides
				// between opening it and showing a not-found message.
				apiClient.getContainerByCode(contents, new ResponseMappingCallback<EkanbanContainer>(
						new ResultDisplayer<EkanbanContainer>() {

							@Override
							public void displayHttpCallResult(EkanbanContainer result) {
								AbstractAsyncListActivity.this.processScanResult(result);
							}
						}, EkanbanContainer.class));
				getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
			} else {
				// The dismiss releases the progress dialog if a show is pending, and is a no-op
				// otherwise.
				getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
			}
			break;
		}
		// Any other request code releases one progress-dialog request.
		default:
			getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
			break;
		}
	}

	public void processScanResult(EkanbanContainer ekanbanContainer) {
		// Releases the scan branch's progress request first, whether or not a container was found.
		getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
		if (ekanbanContainer != null) {
			ApplicationContext applicationContext = ApplicationContext.getInstance();
			Intent intent = new Intent("de.tallatro.gross.android.activity.CONTAINER");
			intent.setPackage(getPackageName());
			// Extras of this activity's intent, including those merged after login, are copied
			// first. They therefore take precedence over the ApplicationContext values added
			// below.
			if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
				intent.putExtras(getIntent().getExtras());
			}
			if (!intent.hasExtra("username") && applicationContext.getCurrentUsername() != null) {
				intent.putExtra("username", applicationContext.getCurrentUsername());
			}
			if (!intent.hasExtra("password") && applicationContext.getCurrentPassword() != null) {
				intent.putExtra("password", applicationContext.getCurrentPassword());
			}
			if (!intent.hasExtra("site") && applicationContext.getCurrentSite() != null) {
				intent.putExtra("site", applicationContext.getCurrentSite());
			}
			// locationcode and search_constraint are set last and overwrite any copied values
			// under those keys.
			intent.putExtra("locationcode", ekanbanContainer.getLocationCode());
			intent.putExtra("search_constraint", ekanbanContainer.getCode());
			startActivity(intent);
		} else {
			String message;
			// The message is built from the containercode extra of this activity's intent, not
			// from the scanned code.
			if (getIntent().hasExtra("containercode")) {
				message = MessageFormat.format(getString(R.string.container_notfoundcontainercode), getIntent()
						.getStringExtra("containercode"));
			} else {
				message = getString(R.string.container_notfound);
			}
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * If a Dialog is already held for the id, the builder is ignored and that dialog is shown.
	 * Otherwise a null builder unregisters the id.
	 */
	public void prepareDialog(int id, AlertDialog.Builder builder) {
		if (dialogHolder.containsKey(id)) {
			Dialog dialog = dialogHolder.get(id);
			dialog.show();
		} else {
			if (builder != null) {
				dialogBuilderHolder.put(id, builder);
			} else if (dialogBuilderHolder.containsKey(id)) {
				dialogBuilderHolder.remove(id);
			}
		}
	}

	/**
	 * Registers a ready Dialog, replacing any held one, and null removes it. A builder for the
	 * same id still takes precedence in onCreateDialog.
	 */
	public void prepareDialog(int id, Dialog dialog) {
		if (dialog != null) {
			dialogHolder.put(id, dialog);
		} else if (dialogHolder.containsKey(id)) {
			dialogHolder.remove(id);
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * True between onStart and onStop. The master-detail subclass uses it to defer fragment
	 * changes until onResume.
	 */
	public boolean isActivityStarted() {
		return ACTIVITY != null;
	}

	private void showCustomizedDialogInternal(int id) {
		// The subclass hook runs before showDialog, so it can call prepareDialog to register the
		// builder or Dialog that onCreateDialog will use.
		showCustomizedDialog(id);
		showDialog(id);
	}

	private void dismissCustomizedDialogInternal(int id) {
		// A held Dialog is hidden after the subclass hook, and only if it is showing. If the id
		// also has a builder, the builder is dropped and the platform dialog is dismissed. With
		// only a builder, the hook and dismissDialog run unconditionally and the builder is
		// removed.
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
		} else if (dialogBuilderHolder.containsKey(id)) {
			dismissCustomizedDialog(id);
			dismissDialog(id);
			if (dialogBuilderHolder.containsKey(id)) {
				dialogBuilderHolder.remove(id);
			}
		}
	}

	/**
	 * Called just before the platform show, each time a dialog gets its first request.
	 */
	public abstract void showCustomizedDialog(int id);

	/**
	 * Called from the release path when a dialog's last request is released and it is held as
	 * showing or has a builder.
	 */
	public abstract void dismissCustomizedDialog(int id);

	/**
	 * Receives every handler code other than the resume and dialog codes, without the code itself.
	 */
	public abstract void handleMessage();

}
