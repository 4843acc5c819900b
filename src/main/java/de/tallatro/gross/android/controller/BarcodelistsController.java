/*
 * Keeps a list view of the authenticated user's non-intermediate barcode lists in step with the
 * persistence layer and offers refresh, upload, add and remove actions from both the action bar
 * and action rows inside the list. The constructor registers with both DAOs and loads the lists.
 * Each DAO callback updates the adapter and, mostly, reruns updateActions, which decides which
 * buttons and action rows are shown. Refresh asks the portal which list UUIDs are still unhandled,
 * and upload posts ready lists through a task kept in networkOperation_. destroy() must be called
 * to unregister the listeners, and it nulls fragmentContainer_, which the asynchronous callbacks
 * check before touching the UI.
 */
package de.tallatro.gross.android.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.Toast;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.adapter.list.ActionListItem;
import de.tallatro.gross.android.adapter.list.BarcodelistListAdapter;
import de.tallatro.gross.android.adapter.list.BarcodelistListItem;
import de.tallatro.gross.android.adapter.list.MasterSectionItem;
import de.tallatro.gross.android.adapter.list.VariantListItem;
import de.tallatro.gross.android.domain.EkanbanScannedBarcodeList;
import de.tallatro.gross.android.fragment.test.FragmentContainer;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.http.UnhandledBarcodeListsResponse;
import de.tallatro.gross.android.listener.OnSelectBarcodelistListener;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.BarcodeDao;
import de.tallatro.gross.android.persistence.v1.dao.BarcodelistDao;
import de.tallatro.gross.android.persistence.v1.data.Barcode;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;
import de.tallatro.gross.android.task.test.BaseTask;
import de.tallatro.gross.android.task.test.NetworkOperation;
import de.tallatro.gross.android.task.test.PostBarcodelistTask;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * Registered as a change listener on both DAOs from construction until destroy().
 */
public class BarcodelistsController
implements BarcodelistDao.ChangedListener,
		   BarcodeDao.ChangedListener {
	public final static int LAYOUT_ID = R.layout.view_list_layout;

	public final static String TAG = BarcodelistsController.class.getSimpleName();
	/**
	 * Bundle key for the selected list's UUID, prefixed with the class tag so it stays distinct
	 * from other keys in the same Bundle.
	 */
	private final static String PROPERTY_SELECTION = TAG + "_selection";

	private FragmentContainer fragmentContainer_;
	private OnSelectBarcodelistListener onSelectBarcodelistListener_;
	private final BarcodelistActionbarController actionbarController_;
	/**
	 * Action rows currently in the adapter, or null while hidden; updateActions adds and removes
	 * them, and the click listener compares against them by identity.
	 */
	private ActionListItem uploadActionItem_;
	private ActionListItem refreshActionItem_;
	private final ListView listView_;
	private final BarcodelistListAdapter listAdapter_;
	/**
	 * Running upload task with its progress dialog; while it is non-null, neither refresh nor
	 * upload starts, and it is cleared on completion, cancel or destroy().
	 */
	private NetworkOperation networkOperation_;

	public BarcodelistsController(LayoutInflater inflater, ListView barcodelistsView, FragmentContainer fragmentContainer, OnSelectBarcodelistListener onSelectBarcodelistListener) {
		fragmentContainer_ = fragmentContainer;
		onSelectBarcodelistListener_ = onSelectBarcodelistListener;

		// Action bar buttons lead to the same methods as the list's action rows.
		actionbarController_ = new BarcodelistActionbarController(inflater, new BarcodelistActionbarController.Listener() {
			@Override
			public void onRefreshClicked() {
				refreshBarcodelists();
			}

			@Override
			public void onUploadClicked() {
				offerUploadBarcodelists();
			}

			@Override
			public void onAddClicked() {
				addBarcodelist();
			}

			@Override
			public void onRemoveClicked() {
				offerRemoveBarcodeList();
			}
		});
		uploadActionItem_ = null;
		refreshActionItem_ = null;
		listView_ = barcodelistsView;
		listAdapter_ = new BarcodelistListAdapter(listView_,
			new ActionListItem.ChangeListener() {
				@Override
				public void onItemClicked(ActionListItem listItem) {
					// A click on any other action row is ignored.
					if (listItem == uploadActionItem_)
						offerUploadBarcodelists();
					else if (listItem == refreshActionItem_)
						refreshBarcodelists();
				}
			},
			new BarcodelistListItem.ChangeListener() {
				@Override
				public void onItemSelected(BarcodelistListItem listItem) {
					// A null item means the selection was cleared, and it is passed on as a null
					// barcode list.
					if (onSelectBarcodelistListener_ != null)
						onSelectBarcodelistListener_.onBarcodelistSelected((listItem == null) ? null : listItem.getItem());

					// The remove action depends on the selection, so visibility is recomputed on
					// every selection change.
					updateActions();
				}
			}
		);
		networkOperation_ = null;

		PersistenceContext persistenceContext = fragmentContainer.getPersistenceContext();
		// Both registrations are undone in destroy(); without that call the DAOs keep calling into
		// this controller.
		persistenceContext.getBarcodelistDao().addChangeListener(this);
		persistenceContext.getBarcodeDao().addChangeListener(this);
		// The user lookup may return null, and the list then starts empty.
		Falconuser falconuser = persistenceContext.getFalconuserDao().ensureFalconuserForAuthenticatedUser();
		LinkedList<Barcodelist> barcodelists = new LinkedList<>();
		// Intermediate lists are left out here, the same filter the upload count and upload
		// collection use.
		if (falconuser != null && falconuser.getBarcodelists() != null) {
			for (Barcodelist barcodelist : falconuser.getBarcodelists())
				if (!barcodelist.isIntermediate())
					barcodelists.addLast(barcodelist);
		}
		listAdapter_.setBarcodelists(barcodelists);
		updateActions();
	}

	/**
	 * Closes any running upload first, then detaches from the DAOs and empties the adapter; after
	 * fragmentContainer_ is nulled, callbacks that check it do nothing.
	 */
	public void destroy() {
		if (networkOperation_ != null) {
			networkOperation_.close();
			networkOperation_ = null;
		}
		PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
		persistenceContext.getBarcodeDao().removeChangeListener(this);
		persistenceContext.getBarcodelistDao().removeChangeListener(this);
		listAdapter_.setBarcodelists(null);

		onSelectBarcodelistListener_ = null;
		fragmentContainer_ = null;
	}

	/**
	 * Must run after the constructor has loaded the lists, because the saved UUID is looked up in
	 * the adapter; a UUID whose list no longer exists leaves the selection unchanged.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String uuid = savedInstanceState.getString(PROPERTY_SELECTION, null);
			if (uuid != null) {
				BarcodelistListItem listItem = listAdapter_.getBarcodelistItemForUuid(uuid);
				if (listItem != null) {
					int position = listAdapter_.setSelectedBarcodelistItem(listItem);
					listView_.smoothScrollToPosition(position);
				}
			}
		}
	}

	/**
	 * Only the selected list's UUID is stored; with no selection nothing is written, and restoring
	 * then does nothing.
	 */
	public void saveInstanceState(Bundle outState) {
		BarcodelistListItem listItem = listAdapter_.getSelectedBarcodelistItem();
		if (listItem != null)
			outState.putString(PROPERTY_SELECTION, listItem.getItem().getUuid());
	}

	public BarcodelistActionbarController getActionbarController() {
		return actionbarController_;
	}

	/**
	 * Standalone mode hides the remove action, so actions are recomputed.
	 */
	public void setStandalone(boolean standalone) {
		listAdapter_.setStandalone(standalone);
		updateActions();
	}

	public void setSmall(boolean small) {
		listAdapter_.setSmall(small);
	}

	public Barcodelist getSelectedBarcodelist() {
		BarcodelistListItem listItem = listAdapter_.getSelectedBarcodelistItem();
		return (listItem == null) ? null : listItem.getItem();
	}

	@Override
	public void onBarcodelistCreated(Barcodelist barcodelist) {
		listAdapter_.insertBarcodelist(barcodelist);
	}

	@Override
	public void onBarcodelistUpdated(Barcodelist barcodelist) {
		// An updated list can change the ready and delivered counts, which decide whether upload
		// and refresh are offered.
		listAdapter_.notifyDataSetChanged();
		updateActions();
	}

	@Override
	public void onBarcodelistDeleted(Barcodelist barcodelist) {
		// Actions are recomputed only when the adapter actually held and removed the row.
		if (listAdapter_.removeBarcodelist(barcodelist))
			updateActions();
	}

	@Override
	public void onBarcodelistError(Barcodelist barcodelist) {}

	@Override
	public void onBarcodeCreated(Barcode barcode) {
		// A new barcode can change the state information the adapter derives, so rows are redrawn
		// and actions recomputed.
		listAdapter_.notifyDataSetChanged();
		updateActions();
	}

	@Override
	public void onBarcodeDeleted(Barcode barcode) {}

	@Override
	public void onBarcodeError(Barcode barcode) {}

	/**
	 * Not started while an upload runs; unlike upload, the refresh call is not stored in
	 * networkOperation_, and its dialog's cancel cancels the HTTP call directly.
	 */
	private void refreshBarcodelists() {
		if (fragmentContainer_ != null) {
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null && networkOperation_ == null) {
				final ProgressDialog progressDialog = fragmentContainer_.createProgressDialog();
				progressDialog.setIcon(R.drawable.cellicon_action_refresh);
				progressDialog.setTitle(R.string.barcodelist_refreshlists_title);
				progressDialog.setMessage(fragmentContainer_.getContainerContext().getString(R.string.barcodelist_refreshlists_progressStart));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);

				HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
				FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(fragmentContainer_.getContainerContext()));
				final Call asyncCall = apiClient.getUnhandledBarcodelists(
					new ResponseMappingCallback<UnhandledBarcodeListsResponse>(
						new ResultDisplayer<UnhandledBarcodeListsResponse>() {
							@Override
							public void displayHttpCallResult(UnhandledBarcodeListsResponse unhandledUuids) {
								if (fragmentContainer_ != null) {
									PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
									if (persistenceContext != null && unhandledUuids != null) {
										MasterSectionItem barcodelistsSection = listAdapter_.getBarcodelistsSection();
										if (barcodelistsSection != null) {
											// A delivered list whose UUID the server no longer
											// reports as unhandled is marked estimated and saved.
											// For example, with delivered lists A and B and a
											// response holding only B, A is marked and B stays as
											// it is; the DAO update then reaches
											// onBarcodelistUpdated.
											for (VariantListItem<?> listItem : barcodelistsSection.items) {
												Barcodelist barcodelist = (Barcodelist) listItem.getItem();
												if (!unhandledUuids.contains(barcodelist.getUuid())) {
													if (Barcodelist.getState(barcodelist) == Barcodelist.STATE.STATE_DELIVERED) {
														barcodelist.setEstimated(true);
														persistenceContext.getBarcodelistDao().updateBarcodelist(barcodelist);
													}
												}
											}
										}

										progressDialog.dismiss();
									}
								}
							}
						}, UnhandledBarcodeListsResponse.class
					) { @Override public void onFailure(Call call, IOException e) {
						// A cancel by the user is no network error.
						final boolean canceled = call.isCanceled();
						// isCanceled is read before this line because cancelling the dialog runs
						// its cancel listener, which cancels the call; read afterwards, every
						// failure would look like a user cancel and no toast would appear.
						progressDialog.cancel();
						// The failure callback runs off the main thread, so the toast is posted to
						// the main looper.
						new Handler(Looper.getMainLooper()).post(
							new Runnable() { @Override public void run() {
								// Nothing is told once destroy() has run.
								if (fragmentContainer_ != null && !canceled) {
									Context context = fragmentContainer_.getContainerContext();
									Toast.makeText(
										context,
										context.getString(R.string.common_unspecifiedNetworkError),
										Toast.LENGTH_LONG
									).show();
								}
							}}
						);
					}}
				);
				// Set after the call is created because the listener needs the call reference;
				// cancelling by back or outside tap cancels the HTTP call, and onFailure then
				// stays silent.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						asyncCall.cancel();
					}
				});
				progressDialog.show();
			}
		}
	}

	/**
	 * Counts ready, non-intermediate lists with the same rules uploadBarcodelists uses, and the
	 * count is passed as a format argument to the dialog's title and message.
	 */
	private void offerUploadBarcodelists() {
		Context context = fragmentContainer_.getContainerContext();
		if (context != null) {
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null && networkOperation_ == null) {
				Falconuser falconuser = persistenceContext.getFalconuserDao().ensureFalconuserForAuthenticatedUser();
				if (falconuser != null) {
					int count = 0;
					for (Barcodelist barcodelist : falconuser.getBarcodelists()) {
						if (!barcodelist.isIntermediate()) {
							if (Barcodelist.getState(barcodelist) == Barcodelist.STATE.STATE_READY)
								count++;
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(android.R.drawable.ic_menu_help)
							.setTitle(context.getString(R.string.barcodelist_question_uploadlists_title, count))
							.setMessage(context.getString(R.string.barcodelist_question_uploadlists_details, count))
							.setCancelable(false)
							.setPositiveButton(
								R.string.common_yes,
								new DialogInterface.OnClickListener() {
									// The upload collects the ready lists again on confirm rather
									// than reusing this count, so changes made while the dialog
									// was open are picked up.
									public void onClick(DialogInterface dialog, int id) {
										uploadBarcodelists();
									}
								}
							)
							.setNegativeButton(
								R.string.common_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								}
							);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Wraps each ready, non-intermediate list for posting; with none ready, no task or dialog is
	 * created.
	 */
	private void uploadBarcodelists() {
		if (fragmentContainer_ != null && networkOperation_ == null) {
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null) {
				Falconuser falconuser = persistenceContext.getFalconuserDao().ensureFalconuserForAuthenticatedUser();
				if (falconuser != null) {
					List<EkanbanScannedBarcodeList> uploadList = new LinkedList<>();
					for (Barcodelist barcodelist : falconuser.getBarcodelists()) {
						if (!barcodelist.isIntermediate()) {
							if (Barcodelist.getState(barcodelist) == Barcodelist.STATE.STATE_READY)
								uploadList.add(new EkanbanScannedBarcodeList(barcodelist));
						}
					}

					if (!uploadList.isEmpty()) {
						HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
						FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(fragmentContainer_.getContainerContext()));
						PostBarcodelistTask uploadTask = new PostBarcodelistTask(apiClient, new BaseTask.Callback<PostBarcodelistTask.Progress, Integer>() {
							@Override
							public void onTaskPreExecute() {
							}

							@Override
							public void onTaskProgressUpdate(PostBarcodelistTask.Progress progress) {
								if (fragmentContainer_ != null) {
									PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
									if (persistenceContext != null) {
										String progressText = null;
										// Shown as the dialog's progress against a maximum of
										// uploadList.size(), so with three lists a done value of 2
										// shows two of three.
										int progressValue = progress.done;
										// Found by UUID in the adapter; if the row is gone, no
										// text is built, and the message is blanked while progress
										// still advances.
										BarcodelistListItem listItem = listAdapter_.getBarcodelistItemForUuid(progress.uuid);
										Barcodelist barcodelist = (listItem == null) ? null : listItem.getItem();
										if (barcodelist != null) {
											final Context context = fragmentContainer_.getContainerContext();
											if (progress.error) {
												progressText = context.getString(R.string.barcodelist_uploadlists_progressFailed, barcodelist.getName());
											} else {
												// A successful list gets its upload time stamped and
												// saved, and the DAO update reaches
												// onBarcodelistUpdated, which recounts the ready
												// lists.
												barcodelist.setUploadedAt(new Date());
												persistenceContext.getBarcodelistDao().updateBarcodelist(barcodelist);
												progressText = context.getString(R.string.barcodelist_uploadlists_progressDone, barcodelist.getName());
											}
										}

										// The dialog comes from networkOperation_; after a user
										// cancel that field is null, so dialog updates are skipped
										// while saving still happens.
										ProgressDialog progressDialog = (networkOperation_ == null) ? null : networkOperation_.getDialog();
										if (progressDialog != null) {
											if (progressText == null)
												progressText = "";

											progressDialog.setMessage(progressText);
											progressDialog.setProgress(progressValue);
										}
									}
								}
							}

							@Override
							public void onTaskPostExecute(Integer httpstatusCode) {
								// Clearing the operation lets a new refresh or upload start.
								if (networkOperation_ != null) {
									networkOperation_.cancel();
									networkOperation_ = null;
								}

								// Zero counts as success; any other code shows a toast, with a
								// dedicated message for 403.
								if (httpstatusCode != 0) {
									final PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
									if (persistenceContext != null) {
										int messageId = (httpstatusCode == 403) ? R.string.barcodelist_statuscode403_uploadlist : R.string.common_unspecifiedNetworkError;
										Context context = fragmentContainer_.getContainerContext();
										Toast.makeText(
											context,
											context.getString(messageId),
											Toast.LENGTH_LONG
										).show();
									}
								}
							}
						});

						// Horizontal style, with its maximum set to the number of lists being
						// sent, so progress reads as lists done.
						final ProgressDialog progressDialog = fragmentContainer_.createProgressDialog();
						progressDialog.setIcon(R.drawable.cellicon_action_upload);
						progressDialog.setTitle(R.string.barcodelist_uploadlists_title);
						progressDialog.setMessage(fragmentContainer_.getContainerContext().getString(R.string.barcodelist_uploadlists_progressStart, uploadList.size()));
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(uploadList.size());
						progressDialog.setCancelable(true);
						// Cancelling the dialog cancels the task and frees networkOperation_.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								if (networkOperation_ != null) {
									networkOperation_.cancel();
									networkOperation_ = null;
								}
							}
						});

						// Set before execute so the progress callbacks can reach the dialog
						// through it.
						networkOperation_ = new NetworkOperation(uploadTask, progressDialog);
						progressDialog.show();
						uploadTask.execute(uploadList);
					}
				}
			}
		}
	}

	/**
	 * Builds a list with a random UUID, empty name and description, owned by the current user and
	 * not intermediate; no row is added here, the list view gets it through onBarcodelistCreated.
	 */
	private void addBarcodelist() {
		if (fragmentContainer_ != null) {
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null) {
				Falconuser falconuser = persistenceContext.getFalconuserDao().ensureFalconuserForAuthenticatedUser();
				if (falconuser != null) {
					Barcodelist barcodelist = new Barcodelist();
					barcodelist.setUuid(UUID.randomUUID().toString());
					barcodelist.setCreatedAt(new Date());
					barcodelist.setName("");
					barcodelist.setDesc("");
					barcodelist.setUsername(falconuser.getUsername());
					barcodelist.setIntermediate(false);
					barcodelist.setFalconuser(falconuser);
					persistenceContext.getBarcodelistDao().createBarcodelist(barcodelist);
				}
			}
		}
	}

	/**
	 * Asks for confirmation only when a list is selected and a context is available.
	 */
	private void offerRemoveBarcodeList() {
		Context context = (fragmentContainer_ == null) ? null : fragmentContainer_.getContainerContext();
		if (context != null) {
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null) {
				BarcodelistListItem selectedItem = listAdapter_.getSelectedBarcodelistItem();
				if (selectedItem != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(android.R.drawable.ic_menu_help)
							.setTitle(R.string.barcodelist_question_removelist_title)
							.setMessage(R.string.barcodelist_question_removelist_details)
							.setCancelable(false)
							.setPositiveButton(
								R.string.common_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										removeBarcodelist();
									}
								}
							)
							.setNegativeButton(
								R.string.common_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								}
							);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Reads the selection again at confirm time and removes that list through the DAO; the row
	 * disappears through onBarcodelistDeleted.
	 */
	private void removeBarcodelist() {
		if (fragmentContainer_ != null) {
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null) {
				BarcodelistListItem selectedItem = listAdapter_.getSelectedBarcodelistItem();
				if (selectedItem != null)
					persistenceContext.getBarcodelistDao().removeBarcodelist(selectedItem.getItem());
			}
		}
	}

	/**
	 * Upload needs the PERM_SCANRACK permission and at least one ready list, refresh needs at
	 * least one delivered list, remove needs a selection outside standalone mode, and add is
	 * always shown. Each action row is created once when its action becomes available and removed
	 * when it no longer is, so repeated calls never add duplicates. For example, two delivered
	 * lists and no ready ones show the refresh row and hide the upload row.
	 */
	private void updateActions() {
		listAdapter_.updateBarcodelistStateInformation();
		boolean uploadPermission = ApplicationContext.getInstance().hasCurrentEkanbanUserPermission("PERM_SCANRACK");
		boolean uploadAvailable = uploadPermission && listAdapter_.getReadyCount() > 0;
		boolean refreshAvailable = listAdapter_.getDeliveredCount() > 0;
		boolean removeAvailable = (listAdapter_.getSelectedItem() != null) && !listAdapter_.isStandalone();

		actionbarController_.showRefresh(refreshAvailable);
		actionbarController_.showUpload(uploadAvailable);
		actionbarController_.showAdd(true);
		actionbarController_.showRemove(removeAvailable);

		if (refreshAvailable) {
			if (refreshActionItem_ == null) {
				ActionListItem.Action action = new ActionListItem.Action(listView_.getContext(), R.drawable.cellicon_action_refresh, R.string.barcodelist_refreshlists_title, R.string.barcodelist_refreshlists_details);
				refreshActionItem_ = listAdapter_.appendAction(action);
			}
		} else if (refreshActionItem_ != null)
			refreshActionItem_ = listAdapter_.removeActionItem(refreshActionItem_);

		if (uploadAvailable) {
			if (uploadActionItem_ == null) {
				ActionListItem.Action action = new ActionListItem.Action(listView_.getContext(), R.drawable.cellicon_action_upload, R.string.barcodelist_uploadlists_title, R.string.barcodelist_uploadlists_details);
				uploadActionItem_ = listAdapter_.insertAction(action);
			}
		} else if (uploadActionItem_ != null)
			uploadActionItem_ = listAdapter_.removeActionItem(uploadActionItem_);
	}
}
