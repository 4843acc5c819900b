/*
 * Runs a barcode-scanning screen for one selected barcode list, taking codes from a hardware
 * scanner typing into a text field or from a camera scan activity. Each scanned code becomes a
 * Barcode handed to the BarcodeDao; the shown list is not edited directly but changes through the
 * DAO callbacks, which insert or remove rows, play accept or reject sounds and call updateView.
 * updateView sets the title, the remove action and whether the scan controls are shown from the
 * list's state. Selecting a row loads the matching container over the portal API, then its sticker
 * and picture, and passes each result to the RetrievedContainerListener. The constructor registers
 * DAO listeners and opens sound descriptors, and destroy must be called to undo both.
 */
package de.tallatro.gross.android.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.adapter.list.BarcodeListAdapter;
import de.tallatro.gross.android.adapter.list.BarcodeListItem;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.fragment.test.AsynchronOperator;
import de.tallatro.gross.android.fragment.test.FragmentContainer;
import de.tallatro.gross.android.http.DrawableMappingCallback;
import de.tallatro.gross.android.http.FalconPortalApi;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.listener.RetrievedContainerListener;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.BarcodeDao;
import de.tallatro.gross.android.persistence.v1.dao.BarcodelistDao;
import de.tallatro.gross.android.persistence.v1.data.Barcode;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;

public class BarcodesController  implements BarcodelistDao.ChangedListener, BarcodeDao.ChangedListener, AsynchronOperator
{
	private static final String TAG = BarcodesController.class.getSimpleName();

	public static final int VIEW_LAYOUT_ID = R.layout.view_barcodes_layout;
	
	/**
	 * Set to null by destroy; the asynchronous callbacks and updateView check it for null to
	 * detect a controller that has already been destroyed.
	 */
	private FragmentContainer fragmentContainer_;
	private RetrievedContainerListener retrievedContainerListener_;

	private final CaptionController captionController_;
	private final MediaPlayer  mediaPlayer_;
	/**
	 * Sound currently loaded and prepared in mediaPlayer_; null means the next play must reset and
	 * prepare the player before starting it.
	 */
	private AssetFileDescriptor descriptor_;	
	/**
	 * Opened once in the constructor and closed in destroy, so play may be called with either
	 * descriptor at any time in between.
	 */
	private final AssetFileDescriptor acceptDescriptor_;
	private final AssetFileDescriptor rejectDescriptor_;
	private final BarcodelistActionbarController actionbarController_;
	/**
	 * List whose barcodes are shown and to which new scans are added; null while no list is
	 * selected.
	 */
	private Barcodelist barcodelist_;
	/**
	 * Its enabled flag also records whether it is attached to controlledView_, which
	 * setScannerActive relies on.
	 */
	private final EditText        		scanText_;
	private final BarcodeListAdapter    listAdapter_;
	private final ClickableController  cameraController_;
	private final ClickableController scannerController_;
	private final ViewGroup    controlledView_;
	/**
	 * Its enabled flag records whether it is attached to controlledView_, which setButtonsVisible
	 * relies on.
	 */
	private final ViewGroup     buttonsGroup_;
	private FalconPortalApi falconPortalApi;



	/**
	 * fragmentContainer must not be null, as it is used at once to open the sound resources;
	 * captionController may be null and is checked at each use.
	 */
	public BarcodesController(LayoutInflater inflater, View controlledView, CaptionController captionController, FragmentContainer fragmentContainer, RetrievedContainerListener retrievedContainerListener)
	{
		super();		
		if (captionController != null)
			captionController.setDescriptionEnabled(false);		
		fragmentContainer_ = fragmentContainer;
		retrievedContainerListener_ = retrievedContainerListener;		
		captionController_  = captionController;

		controlledView.setKeepScreenOn(true);		
		mediaPlayer_ = new MediaPlayer();
		descriptor_  = null;
		acceptDescriptor_ = fragmentContainer_.getContainerContext().getResources().openRawResourceFd(R.raw.beep);
		rejectDescriptor_ = fragmentContainer_.getContainerContext().getResources().openRawResourceFd(R.raw.reject);		
		mediaPlayer_.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer_.setVolume(0.5F,  0.5F);
		// Rewinding on completion lets play start the same prepared sound again without reloading
		// it.
		mediaPlayer_.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
					
			@Override
			public void onCompletion(MediaPlayer player)
			{
				player.seekTo(0);				
			}
		});
		
		// Only the remove action does anything; refresh, upload and add are hidden just below.
		actionbarController_ = new BarcodelistActionbarController(inflater, new BarcodelistActionbarController.Listener()
		{

			@Override
			public void onRefreshClicked()
			{
			}

			@Override
			public void onUploadClicked()
			{
			}

			@Override
			public void onAddClicked()
			{
			}

			@Override
			public void onRemoveClicked()
			{
				offerClearBarcodelist();
			}			
		});
		actionbarController_.showRefresh(false);
		actionbarController_.showUpload(false);
		actionbarController_.showAdd(false);
	
		barcodelist_  = null;		
		scanText_      = (EditText) controlledView.findViewById(R.id.view_barcodes_scan);
		ListView listView = (ListView) controlledView.findViewById(R.id.view_barcodes_list);
		// Selecting a row loads its container; a null selection clears the container shown by the
		// listener.
		listAdapter_   = new BarcodeListAdapter(listView, new BarcodeListItem.ChangeListener()
		{
			
			@Override
			public void onItemSelected(BarcodeListItem listItem)
			{
				presentContainerDetails((listItem == null) ? null : listItem.getItem());
			}
		});
		// ENTER down is not consumed, so the EditText still handles it and reports an editor
		// action; the matching ENTER up and every left shift event are consumed so they do not
		// reach the field.
		scanText_.setOnKeyListener(new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean catchIt = false;
	         
		        Log.d(TAG, "Key "+keyCode+" event "+event.getAction());
		          
		        if (keyCode == KeyEvent.KEYCODE_ENTER)
		        {
		        	if (event.getAction() != KeyEvent.ACTION_DOWN)
		        		catchIt = true;		        		
		        	else 
		        		Log.d(TAG, "Filtered key "+keyCode+" event "+event.getAction());
		        }
		        else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
		        {
		        	Log.d(TAG, "Filtered key "+keyCode+" event "+event.getAction());
		        	catchIt = true;		        	
		        }		            
	         
		        return catchIt;
			}
		});
		scanText_.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) 
            { 
            	// The field is cleared before the code is stored so the next scan starts with
            	// empty text; an empty or blank code is ignored by createBarcode.
            	String code = textView.getText().toString().trim();
            	textView.setText("");
            	createBarcode(code);
                return true;
            }  
        });
		
		cameraController_  = new ClickableController(inflater, R.drawable.cellicon_action_camera,  R.string.common_camera); 
		scannerController_ = new ClickableController(inflater, R.drawable.cellicon_action_scanner, R.string.common_scanner);
		// Camera scanning turns hardware scanner input off and unchecks its toggle, so only one
		// input path is active at a time.
		cameraController_.applyAsButton(new ClickableController.ClickListener()
		{
			
			@Override
			public void onClicked()
			{
				setScannerActive(false);
				scannerController_.setChecked(false);
				
				// start activity for a result
				Bundle presentBarcodes = new Bundle();
				// barcodelist_ must be set here. Keys are codes and values are scan times in
				// milliseconds; a code present twice keeps only the later entry's time, as putLong
				// overwrites the key.
				for (Barcode barcode : barcodelist_.getBarcodes())
				{					
					presentBarcodes.putLong(barcode.getBarcode(), barcode.getScannedAt().getTime());					
				}
				Intent request = new Intent("de.tallatro.gross.android.zxing.SCAN");
				request.putExtra("SCAN_MODE", "ONE_D_MODE"); //for Barcode Scanner
				request.putExtra("falcon.capturemod.bulkmode", true);
				request.putExtra("falcon.capturemod.barcodes", presentBarcodes);
				// The scan activity's result arrives later in consumeResponse.
				startOperation(request, true);
				
			} 
		});
		
		// Checking the toggle attaches and focuses the scan field; unchecking clears and detaches
		// it.
		scannerController_.applyAsToggleButton(new ClickableController.CheckListener()
		{
			
			@Override
			public void onCheckedChanged(boolean checked)
			{
				setScannerActive(checked);
			}
		});
		
		
		// Camera button is pinned to the left edge and the scanner toggle to the right edge of the
		// buttons container.
		RelativeLayout relativeLayout = (RelativeLayout) controlledView.findViewById(R.id.view_barcodes_buttons);		
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cameraParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		relativeLayout.addView(cameraController_.getContentView(), cameraParams);		
		RelativeLayout.LayoutParams scannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scannerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);		
		relativeLayout.addView(scannerController_.getContentView(), scannerParams);
		
		controlledView_ = (ViewGroup) controlledView;
		buttonsGroup_   = relativeLayout;
		
		// Scanner input starts detached until the toggle is checked.
		setScannerActive(false);
		
		// Registered here and removed in destroy; until then every barcode and list change reaches
		// this controller.
		PersistenceContext persistenceContext = fragmentContainer.getPersistenceContext();
		persistenceContext.getBarcodelistDao().addChangeListener(this);
		persistenceContext.getBarcodeDao().addChangeListener(this);

		falconPortalApi = new FalconPortalApiClient(HttpClientProvider.getClient(), ApplicationContext.getInstance().getCurrentBaseUri(fragmentContainer_.getContainerContext()));
	}
	
	/**
	 * Unregisters the DAO listeners, releases the player and closes both sound descriptors; the
	 * player is stopped and reset before release.
	 */
	public void destroy()
	{
		PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
		if (persistenceContext != null)
		{
			persistenceContext.getBarcodeDao().removeChangeListener(this);
			persistenceContext.getBarcodelistDao().removeChangeListener(this);
		}
		
		descriptor_ = null;
		mediaPlayer_.stop();
		mediaPlayer_.reset();
		mediaPlayer_.release();
		try
		{
			acceptDescriptor_.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getLocalizedMessage());
		}
		
		try
		{
			rejectDescriptor_.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getLocalizedMessage());
		}
		
		// Pending network callbacks that finish later see null here and skip their UI work.
		fragmentContainer_ = null;
		retrievedContainerListener_ = null;
	}
	
	
	public void restoreInstanceState(Bundle savedInstanceState)
	{
	}
	
	public void saveInstanceState(Bundle outState)
	{
	}
	
	public BarcodelistActionbarController getActionbarController()
	{
		return actionbarController_;
	}
	
	/**
	 * Shows the barcodes of the given list, or an empty view for null, then refreshes title and
	 * controls.
	 */
	public void setBarcodelist(Barcodelist barcodelist)
	{
		barcodelist_  = barcodelist;		
		listAdapter_.setBarcodes((barcodelist == null) ? null : barcodelist.getBarcodes());
		if (scanText_.isEnabled())  // "reattach" input listener
		{
			scanText_.setEnabled(false);
			scanText_.setEnabled(true);
		}
		updateView();
	}
	
	@Override
	public void onBarcodelistCreated(Barcodelist item)
	{
	}

	/**
	 * Refreshes only for the shown list, compared by identity rather than equals.
	 */
	@Override
	public void onBarcodelistUpdated(Barcodelist item)
	{
		if (barcodelist_ != null)
		{
			if (barcodelist_ == item)
				updateView();
		}
	}

	@Override
	public void onBarcodelistDeleted(Barcodelist item)
	{
	}

	@Override
	public void onBarcodelistError(Barcodelist item)
	{
	}

	/**
	 * A row is added only when the barcode belongs to the shown list, yet the accept sound plays
	 * for every created barcode.
	 */
	@Override
	public void onBarcodeCreated(Barcode item)
	{
		if (barcodelist_ == item.getBarcodelist())
			listAdapter_.insertBarcode(item);
			
		play(acceptDescriptor_);
		updateView(); // refresh remove enabled state
	}

	@Override
	public void onBarcodeError(Barcode item)
	{
		play(rejectDescriptor_);
	}

	/**
	 * Once the shown list has no barcodes left, the listener's container is cleared so no details
	 * of a removed code stay on screen.
	 */
	@Override
	public void onBarcodeDeleted(Barcode item)
	{
		if (barcodelist_ == item.getBarcodelist())
			listAdapter_.removeBarcode(item);
		
		if ((barcodelist_ != null) && barcodelist_.getBarcodes().isEmpty())
		{ 
			// remove selected container
			if (retrievedContainerListener_ != null)
				retrievedContainerListener_.retrievedContainer(null);
		}
		
		updateView(); // refresh remove enabled state
	}
	
	/**
	 * Passes this as the operator, so the container delivers the activity result to
	 * consumeResponse.
	 */
	@Override
	public boolean startOperation(Intent request, boolean withResponse)
	{
		return fragmentContainer_.executeOperation(request, this, withResponse);
	}

	/**
	 * Each bundle key is a code and its value a scan time in milliseconds; entries whose time is
	 * missing (read as -1) or not positive are skipped. For example {"A1": 1234, "B2": 0} creates
	 * only A1 with Date(1234). Nothing is stored without a persistence context and a selected
	 * list.
	 */
	@Override
	public void consumeResponse(int code, Intent response)
	{
		// data captured from the scanner
		if (code == Activity.RESULT_OK)
		{
			if (response != null)
			{
				Bundle scannedBarcodes = response.getBundleExtra("falcon.capturemod.barcodes");
				if (scannedBarcodes != null)
				{
					PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
					if ((persistenceContext != null) && (barcodelist_ != null))
					{
						Barcode barcode;
						Date    scannedAt;
						for (String scannedCode : scannedBarcodes.keySet())
						{
							long scannedAtMillis = scannedBarcodes.getLong(scannedCode, -1L);
							if (scannedAtMillis > 0L)
							{
								barcode = new Barcode();
								barcode.setBarcode(scannedCode);
								scannedAt = new Date(scannedAtMillis);
								barcode.setScannedAt(scannedAt);
								barcode.setBarcodelist(barcodelist_);
								// Success or failure comes back through onBarcodeCreated or
								// onBarcodeError, which update the list and play the sound.
								persistenceContext.getBarcodeDao().createBarcode(barcode);
							}
						}
						
					}
				}
				
			}
		}
	}
	
	/**
	 * Stores one typed code with the current time as its scan time; the row appears only once the
	 * DAO reports the creation.
	 */
	private void createBarcode(String code)
	{
		if (!code.isEmpty())
		{
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if (persistenceContext != null)
			{
				Barcode barcode  = new Barcode();			
				barcode.setBarcode(code);
				barcode.setScannedAt(new Date());
				barcode.setBarcodelist(barcodelist_);
				persistenceContext.getBarcodeDao().createBarcode(barcode);			
			}		
		}		
	}
	
	
	/**
	 * Asks for confirmation before removing all barcodes; the dialog cannot be dismissed without
	 * choosing yes or no. Nothing is shown when there is no context, persistence context, list or
	 * barcode collection.
	 */
	private void offerClearBarcodelist()
	{				
		Context context = fragmentContainer_.getContainerContext();
		if (context != null)
		{
			PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
			if ((persistenceContext != null) && (barcodelist_ != null) && (barcodelist_.getBarcodes() != null))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(android.R.drawable.ic_menu_help)
				       .setTitle(R.string.barcode_question_removebarcodes_title)
				       .setMessage(R.string.barcode_question_removebarcodes_details)
				       .setCancelable(false)
				       .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
				       {
				           @Override
				           public void onClick(DialogInterface dialog, int id)
				           {
				        	   clearBarcodelist();
				           }
				       })
				       .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener()
				       {
				           @Override
				           public void onClick(DialogInterface dialog, int id)
				           {
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}		
	}
	
	/**
	 * Each removal goes through the DAO, so each triggers onBarcodeDeleted, which removes the row
	 * and, once the list is empty, clears the shown container.
	 */
	private void clearBarcodelist()
	{
		PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
		if ((persistenceContext != null) && (barcodelist_ != null) && (barcodelist_.getBarcodes() != null))
		{
			for (Barcode barcode : barcodelist_.getBarcodes())			
				persistenceContext.getBarcodeDao().removeBarcode(barcode);
		}		
	}
	
	
	/**
	 * Reuses the prepared sound when the same descriptor is requested and nothing is playing.
	 * Example: accept after a finished accept just starts again, as the completion listener has
	 * rewound it; accept while accept plays stops, reloads and restarts; switching to reject
	 * resets and loads reject. A null descriptor does nothing.
	 */
	void play(AssetFileDescriptor descriptor)
	{		
		if (descriptor != null)
		{
			try
			{
				// A stopped player must be prepared again before it starts.
				if (mediaPlayer_.isPlaying())
				{
					mediaPlayer_.stop();
					descriptor_ = null;
				}
				
				if ((descriptor_ == null) || (descriptor_ != descriptor))
				{
					// Cleared before loading so that a failed setDataSource or prepare leaves it
					// null and the next call reloads.
					descriptor_ = null;
					mediaPlayer_.reset();	                     
					mediaPlayer_.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
					mediaPlayer_.prepare();
					descriptor_ = descriptor;
				}
				mediaPlayer_.start();			
			}
			catch (IOException e)
			{
				// Failures are only logged, so a missing sound never interrupts scanning.
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Attaching and detaching are guarded by the enabled flag, so repeated calls with the same
	 * value change nothing.
	 */
	private void setScannerActive(boolean active)
	{
		if (active)
		{	
			if (!scanText_.isEnabled())
			{				
				scanText_.setEnabled(true);
				// Inserted just before the last child; with three children it goes to index 2.
				controlledView_.addView(scanText_, controlledView_.getChildCount() - 1);
			}
			scanText_.requestFocus();
		}
		else
		{			
			if (scanText_.isEnabled())
			{	
				scanText_.setText("");
				scanText_.setEnabled(false);
				controlledView_.removeView(scanText_);
			}
		}
	}
	
	/**
	 * Buttons container is added as the first child when shown and removed when hidden; the
	 * enabled flag keeps it from being added twice.
	 */
	private void setButtonsVisible(boolean visible)
	{
		if (visible != buttonsGroup_.isEnabled())
		{
			buttonsGroup_.setEnabled(visible);			
			if (visible)
				controlledView_.addView(buttonsGroup_, 0);	
			else
				controlledView_.removeView(buttonsGroup_);				
		}
	}
	
	/**
	 * Derives title, remove action and scan controls from barcodelist_; does nothing after
	 * destroy.
	 */
	private void updateView()
	{
		if (fragmentContainer_ != null)
		{
			String titleText          = null;
			boolean titleValid        = false;
			boolean removeEnabled     = false;
			boolean actEnabled        = false;
			
			Context context = fragmentContainer_.getContainerContext();		
			if (barcodelist_ != null)
			{
				// A null name is treated as empty, giving the plain section title; otherwise the
				// title is formatted with the name.
				String name = (barcodelist_.getName() == null) ? "" : barcodelist_.getName();
				if (name.isEmpty())
				{
					titleText  = context.getString(R.string.barcode_section_title);
					titleValid = true;				
				}
				else
				{
					titleText  = context.getString(R.string.barcode_barcodesof, name);
					titleValid = true;				
				}
				
				Barcodelist.STATE state = Barcodelist.getState(barcodelist_);
				// Scan controls are enabled only when the list state is INVALID or READY.
				actEnabled     = (state == Barcodelist.STATE.STATE_INVALID) || (state == Barcodelist.STATE.STATE_READY);
				if (barcodelist_.getBarcodes() != null)
				{
					// Remove is offered only when the list holds at least one barcode.
					if (!barcodelist_.getBarcodes().isEmpty())
						removeEnabled = true;
					else					
						removeEnabled = false;
				}
			}
			
			// Without a list the default title is used and titleValid stays false.
			if (titleText == null)
				titleText = context.getString(R.string.barcode_section_title);
			
			actionbarController_.showRemove(removeEnabled);
			if (captionController_ != null)
				captionController_.setCaptionTitle(titleText, titleValid);
			// Unchecked before they are disabled: a disabled control refuses setChecked.
			if (!actEnabled)
			{
				scannerController_.setChecked(false);
				cameraController_.setChecked(false);
			}
			scannerController_.setEnabled(actEnabled);
			cameraController_.setEnabled(actEnabled);
			setButtonsVisible(actEnabled);
			
			// Disabling the controls also detaches the scan field, so a scanner cannot keep adding
			// to a list in any other state.
			if (!actEnabled)
				setScannerActive(false);
		}
	}
	
	
	/**
	 * A null barcode clears the shown container. Otherwise a cancelable spinner is shown while the
	 * container is fetched by code; on success the container is reported first and its sticker and
	 * picture are then requested as two separate calls, each reported when it arrives.
	 */
	private void presentContainerDetails(Barcode barcode)
	{
		if (retrievedContainerListener_ != null)
		{
			if (barcode == null)
				retrievedContainerListener_.retrievedContainer(null);
			else
			{
				final ProgressDialog progressDialog = fragmentContainer_.createProgressDialog();
				progressDialog.setIcon(R.drawable.cellicon_action_refresh);
				progressDialog.setTitle(R.string.barcode_loadcontainer_title);
				progressDialog.setMessage(fragmentContainer_.getContainerContext().getString(R.string.barcode_loadcontainer_details, barcode.getBarcode()));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMax(1);
				progressDialog.setCancelable(true);
				
				ResponseMappingCallback<EkanbanContainer> callback = new ResponseMappingCallback<EkanbanContainer>(new ResultDisplayer<EkanbanContainer>()
				{
					@Override
					public void displayHttpCallResult(EkanbanContainer result)
					{
						// The response may arrive after destroy, in which case no toast or
						// listener call is made.
						if (fragmentContainer_ != null)
						{
							Context context = fragmentContainer_.getContainerContext();
							if (result == null)
								Toast.makeText(context, context.getString(R.string.barcode_loadcontainer_failed), Toast.LENGTH_LONG).show();
							else
							{
								Toast.makeText(context, context.getString(R.string.barcode_loadcontainer_done, result.getCode()), Toast.LENGTH_LONG).show();													
								retrievedContainerListener_.retrievedContainer(result);
								
								Call stickerCall = falconPortalApi.getContainerStickerByCode(result.getCode());
								stickerCall.enqueue(new DrawableMappingCallback(result.getCode(), new ResultDisplayer<Drawable>()
								{
									@Override
									public void displayHttpCallResult(Drawable sticker)
									{
										if (retrievedContainerListener_ != null)
											retrievedContainerListener_.retrievedSticker(sticker);
									}
								}));
								
								Call pictureCall = falconPortalApi.getContainerPictureByFileName(result.getPicture());
								pictureCall.enqueue(new DrawableMappingCallback(result.getPicture(), new ResultDisplayer<Drawable>()
								{
									@Override
									public void displayHttpCallResult(Drawable picture)
									{
										if (retrievedContainerListener_ != null)
											retrievedContainerListener_.retrievedPicture(picture);
									}
								}));
							}
						}
						// The dialog is dismissed in every case, including a null result and a
						// destroyed controller.
						progressDialog.dismiss();
					}					
				}, EkanbanContainer.class)
				{
					@Override
					public void onFailure(Call call, IOException ioException)
					{
						// OkHttp reports failures on a background thread, so the toast and
						// listener call are posted to the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{			
							@Override
							public void run()
							{
								if (fragmentContainer_ != null)
								{
									Context context = fragmentContainer_.getContainerContext();
									Toast.makeText(context, context.getString(R.string.common_unspecifiedNetworkError), Toast.LENGTH_LONG).show();
									retrievedContainerListener_.retrievedContainer(null);
								}
								progressDialog.dismiss();
							}
						});					
					}					
				};
				
				// The returned call is kept so that cancelling the progress dialog cancels the
				// request.
				final Call asyncCall = falconPortalApi.getContainerByCode(barcode.getBarcode(), callback);				
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						asyncCall.cancel();
					}
				});
				progressDialog.show();
			}
		}
	}
}
