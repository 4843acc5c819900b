/*
 * Drives the detail form for a single barcode list: it fills the name and description fields from
 * the current Barcodelist, lets the user edit, validate and store them, and offers upload and
 * removal through both the form buttons and the action bar. The list is handed in with
 * setBarcodelist, and every refresh goes through cancel() and updateView(), which work out title,
 * caption, field and button states from the list's stored values and its Barcodelist.STATE. The
 * controller registers itself with the barcode list and barcode DAOs, so stored changes come back
 * through the listener callbacks and redraw the form. An upload runs as a PostBarcodelistTask held
 * in networkOperation_, which blocks a second upload until the task ends or the progress dialog is
 * cancelled. destroy() must be called to close any running upload and to unregister from the DAOs;
 * after it, the callbacks find a null container and do nothing.
 */
package de.tallatro.gross.android.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.activity.test.MasterDetailActivity;
import de.tallatro.gross.android.domain.EkanbanScannedBarcodeList;
import de.tallatro.gross.android.fragment.test.FragmentContainer;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.BarcodeDao;
import de.tallatro.gross.android.persistence.v1.dao.BarcodelistDao;
import de.tallatro.gross.android.persistence.v1.data.Barcode;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;
import de.tallatro.gross.android.task.test.BaseTask;
import de.tallatro.gross.android.task.test.NetworkOperation;
import de.tallatro.gross.android.task.test.PostBarcodelistTask;
import de.tallatro.gross.android.util.FormattingUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Plays three roles at once: TextWatcher on the two input fields while they are enabled, and
 * change listener on both DAOs once the constructor has registered it.
 */
public class BarcodelistController implements TextWatcher, BarcodelistDao.ChangedListener, BarcodeDao.ChangedListener
{
    public static final int VIEW_LAYOUT_ID = R.layout.view_barcodelist_layout;
    public static final int VIEW_SMALL_LAYOUT_ID = R.layout.view_barcodelist_small_layout;

    /**
     * Used twice: with the spaces removed it becomes the regex character class "a-zA-Z0-9_-" in
     * commit(), and unchanged it is the text shown to the user in the error dialog. A trailing '-'
     * in the class is a literal hyphen, so keep it last if characters are added.
     */
    public static final String NAME_ALLOWED_CHARACTERS = "a-z A-Z 0-9 _ -";

    /**
     * Set to null by destroy(); the methods reached from callbacks check it first so that late
     * notifications do nothing.
     */
    private FragmentContainer fragmentContainer_;
    private final BarcodelistActionbarController actionbarController_;
    private final CaptionController captionController_;

    /**
     * Null while no upload is running; a non-null value makes offerUploadBarcodelist and
     * uploadBarcodelist return at once, so only one upload can run at a time.
     */
    private NetworkOperation networkOperation_;

    /**
     * May be null, meaning no list is shown; updateView then shows the "no list" title and turns
     * off input, upload and removal.
     */
    private Barcodelist barcodelist_;
    private final EditText nameText_;
    private final EditText descText_;
    private final Button cancelButton_;
    private final Button commitButton_;
    private final Button uploadButton_;
    private final Button barcodesButton_;
    private final TextView infoView_;
    /**
     * Built once in the constructor and reused for every failed name check in commit().
     */
    private AlertDialog alertDialog;

    /**
     * All four form buttons except the barcodes button start disabled, and both input fields start
     * disabled with no watcher attached; nothing is filled in until setBarcodelist is called.
     */
    public BarcodelistController(LayoutInflater inflater, View controlledView, CaptionController captionController, FragmentContainer fragmentContainer)
    {
        fragmentContainer_ = fragmentContainer;
        // Refresh does nothing here, and updateView also keeps it hidden; upload and remove go
        // through the same confirmation dialogs as the form buttons.
        actionbarController_ = new BarcodelistActionbarController(inflater, new BarcodelistActionbarController.Listener() {

            @Override
            public void onRefreshClicked() { }

            @Override
            public void onUploadClicked() { offerUploadBarcodelist(); }

            @Override
            public void onAddClicked() { addBarcodelist(); }

            @Override
            public void onRemoveClicked() { offerRemoveBarcodelist(); }
        });
        captionController_ = captionController;

        networkOperation_ = null;

        barcodelist_ = null;
        nameText_ = (EditText) controlledView.findViewById(R.id.view_barcodelist_name);
        descText_ = (EditText) controlledView.findViewById(R.id.view_barcodelist_desc);
        cancelButton_ = (Button) controlledView.findViewById(R.id.view_barcodelist_cancel);
        commitButton_ = (Button) controlledView.findViewById(R.id.view_barcodelist_commit);
        uploadButton_ = (Button) controlledView.findViewById(R.id.view_barcodelist_upload);
        barcodesButton_ = (Button) controlledView.findViewById(R.id.view_barcodelist_barcodes);
        infoView_ = (TextView) controlledView.findViewById(R.id.view_barcodelist_info);

        createAlertDialog(inflater);
        nameText_.setEnabled(false);
        descText_.setEnabled(false);
        cancelButton_.setEnabled(false);
        cancelButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        commitButton_.setEnabled(false);
        commitButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });
        uploadButton_.setEnabled(false);
        uploadButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offerUploadBarcodelist();
            }
        });
        // Left enabled here; updateView then enables it only while a list is set.
        barcodesButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (captionController_ != null) {
                    captionController_.navigateNext();
                }
            }
        });

        // Registered last, after every field is assigned, so a DAO notification that arrives at
        // once finds a complete controller.
        PersistenceContext persistenceContext = fragmentContainer.getPersistenceContext();
        persistenceContext.getBarcodelistDao().addChangeListener(this);
        persistenceContext.getBarcodeDao().addChangeListener(this);
    }

    /**
     * Uses a themed context for the red error title; the inflated layout holds the TextView that
     * commit() fills with the allowed characters after the dialog is shown.
     */
    private void createAlertDialog(LayoutInflater inflater)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(fragmentContainer_.getContainerContext(), R.style.ErrorDialogRedTitle));
        dialogBuilder.setView(inflater.inflate(R.layout.textview_listname_errordescription_layout, null));
        dialogBuilder.setTitle(fragmentContainer_.getContainerContext().getResources().getString(R.string.container_error));
        alertDialog = dialogBuilder.create();
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, fragmentContainer_.getContainerContext().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Closes the upload before dropping the container, because the task callbacks read
     * fragmentContainer_ and networkOperation_. Turning the inputs off also detaches this object
     * as TextWatcher.
     */
    public void destroy()
    {
        if (networkOperation_ != null)
        {
            networkOperation_.close();
            networkOperation_ = null;
        }

        setInputEnabled(nameText_, false);
        setInputEnabled(descText_, false);

        PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
        persistenceContext.getBarcodeDao().removeChangeListener(this);
        persistenceContext.getBarcodelistDao().removeChangeListener(this);
        // After this, updateView and the upload progress callback skip their work, while commit,
        // add and remove would still need a container and must not be reached.
        fragmentContainer_ = null;
    }

    public void restoreInstanceState(Bundle savedInstanceState)
    {
    }

    public void saveInstanceState(Bundle outState)
    {
    }

    public BarcodelistActionbarController getActionbarController() { return actionbarController_; }

    /**
     * Any unsaved edits in the fields are discarded, because cancel() reloads both fields from the
     * new list.
     */
    public void setBarcodelist(Barcodelist barcodelist)
    {
        barcodelist_ = barcodelist;
        cancel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Runs only while a field is enabled, since setInputEnabled adds the watcher on enable and
     * removes it on disable.
     */
    @Override
    public void afterTextChanged(Editable editable) { updateCancelCommitButtons(); }

    @Override
    public void onBarcodelistCreated(Barcodelist barcodelist) { }

    /**
     * Compares by reference, so only the very instance held by this controller reloads the form;
     * an equal list held in a different object does not.
     */
    @Override
    public void onBarcodelistUpdated(Barcodelist barcodelist)
    {
        if (barcodelist_ != null)
        {
            if (barcodelist_ == barcodelist)
            {
                cancel();
            }
        }
    }

    @Override
    public void onBarcodelistDeleted(Barcodelist barcodelist) { }

    @Override
    public void onBarcodelistError(Barcodelist barcodelist) { }

    /**
     * Reacts to every barcode, not only barcodes of the shown list, so any created or deleted
     * barcode redraws the form.
     */
    @Override
    public void onBarcodeCreated(Barcode barcode)
    {
        updateView();
    }

    @Override
    public void onBarcodeDeleted(Barcode barcode)
    {
        updateView();
    }

    @Override
    public void onBarcodeError(Barcode barcode) { }

    /**
     * The fields are disabled before setText so the watcher is detached; otherwise each setText
     * would fire afterTextChanged and recheck the buttons mid-reload. updateView then re-enables
     * them if the state allows editing, and because stored and shown values now match, Cancel and
     * Commit end up disabled.
     */
    private void cancel()
    {
        setInputEnabled(nameText_, false);
        setInputEnabled(descText_, false);

        String name = null;
        String desc = null;
        if (barcodelist_ != null)
        {
            name = barcodelist_.getName();
            desc = barcodelist_.getDesc();
        }

        nameText_.setText((name==null) ? "" : name);
        descText_.setText((desc==null) ? "" : desc);
        updateView();
    }

    /**
     * Validates the trimmed name, then stores name and trimmed description through the DAO; the
     * form refresh then comes from onBarcodelistUpdated. Relies on barcodelist_ being set, which
     * holds while the Commit button is enabled because updateView enables it only for a present
     * list.
     */
    private void commit()
    {
        // Only names made of the allowed characters are stored
        Pattern regexPattern = Pattern.compile("^["+ NAME_ALLOWED_CHARACTERS.replace(" ","") +"]*$");
        // Trim runs before the match, so " Rack_01 " is accepted and stored as "Rack_01", while
        // "Rack 01" fails because of the inner space. An empty name matches too, since the class
        // is repeated with *.
        String listName = nameText_.getText().toString().trim();

        // On failure nothing is stored and the field keeps the rejected text, so the user can
        // correct it.
        if (regexPattern.matcher(listName).matches())
        {
            PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
            if (persistenceContext != null) {
                barcodelist_.setName(listName);
                barcodelist_.setDesc(descText_.getText().toString().trim());
                persistenceContext.getBarcodelistDao().updateBarcodelist(barcodelist_);
            }
        } else {
            // show() must come first: the dialog's content views are only reachable through
            // findViewById once the dialog has been shown.
            alertDialog.show();
            ((TextView)alertDialog.findViewById(R.id.textview_error_allowedcharacters)).setText(NAME_ALLOWED_CHARACTERS);
            // Looks up the platform's title divider by name; getIdentifier returns 0 when no such
            // resource exists, and the null check below covers a theme where no such view is
            // found.
            int titleDividerId = fragmentContainer_.getContainerContext().getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = alertDialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(fragmentContainer_.getContainerContext().getResources().getColor(android.R.color.holo_red_dark));
            }
        }
    }

    /**
     * Asks for confirmation before uploading and applies the same guards as uploadBarcodelist, so
     * no dialog appears while an upload runs, without a list, or when the state is STATE_INVALID.
     */
    private void offerUploadBarcodelist()
    {
        if (fragmentContainer_!= null && networkOperation_ == null && barcodelist_ != null)
        {
            Context context = fragmentContainer_.getContainerContext();
            if (context != null)
            {
                PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
                if (persistenceContext != null)
                {
                    Barcodelist.STATE currentState = Barcodelist.getState(barcodelist_);
                    if (currentState != Barcodelist.STATE.STATE_INVALID)
                    {
                        String message;
                        // STATE_READY gets the first-upload wording; every other allowed state
                        // gets the "upload again" wording.
                        if (currentState == Barcodelist.STATE.STATE_READY) {
                            message = context.getString(R.string.barcodelist_question_uploadlist_details, barcodelist_.getName());
                        } else {
                            message = context.getString(R.string.barcodelist_question_uploadlist_again_details, barcodelist_.getName());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setIcon(android.R.drawable.ic_menu_help)
                                .setTitle(R.string.barcodelist_question_uploadlist_title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        uploadBarcodelist();
                                    }
                                })
                                .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Guards again because the confirmation dialog stays open while state may change. The upload
     * is wrapped in a NetworkOperation together with its progress dialog; the callbacks below
     * update storage or show errors and clear networkOperation_ when done.
     */
    private void uploadBarcodelist()
    {
        if (fragmentContainer_ != null && networkOperation_ == null  && barcodelist_ != null)
        {
            PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
            if (persistenceContext != null)
            {
                final Barcodelist.STATE currentState = Barcodelist.getState(barcodelist_);
                if (currentState != Barcodelist.STATE.STATE_INVALID)
                {
                    List<EkanbanScannedBarcodeList> uploadList = new LinkedList<EkanbanScannedBarcodeList>();
                    // The task takes a list, but exactly one item is sent here, so setMax below is
                    // always 1.
                    uploadList.add(new EkanbanScannedBarcodeList(barcodelist_));

                    // Setup task
                    HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
                    FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(fragmentContainer_.getContainerContext()));
                    PostBarcodelistTask uploadTask = new PostBarcodelistTask(apiClient, new BaseTask.Callback<PostBarcodelistTask.Progress, Integer>() {

                        @Override
                        public void onTaskPreExecute() { }

                        @Override
                        public void onTaskProgressUpdate(final PostBarcodelistTask.Progress progress)
                        {
                            if (fragmentContainer_!= null)
                            {
                                PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
                                // Progress is applied only if it belongs to the list still on
                                // screen; the UUID check drops results for a list the user
                                // switched away from during the upload.
                                if (persistenceContext != null && barcodelist_ != null && barcodelist_.getUuid().equals(progress.uuid)) {
                                    if (progress.error) {
                                        // Display toast with error message
                                        Context context = fragmentContainer_.getContainerContext();
                                        // HTTP 403 gets its own message; every other failure,
                                        // whatever its code, gets the generic network error.
                                        Toast.makeText(context, context.getString((progress.httpCode==403) ? R.string.barcodelist_statuscode403_uploadlist : R.string.common_unspecifiedNetworkError), Toast.LENGTH_LONG).show();
                                    } else {
                                        // Setting uploadedAt and storing it notifies this
                                        // controller through onBarcodelistUpdated, which reloads
                                        // the form in the list's new state.
                                        barcodelist_.setUploadedAt(new Date());
                                        persistenceContext.getBarcodelistDao().updateBarcodelist(barcodelist_);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onTaskPostExecute(Integer httpstatusCode)
                        {
                            // Task has finished
                            // => detach operation
                            if (networkOperation_ != null)
                            {
                                networkOperation_.cancel();
                                networkOperation_ = null;
                            }
                        }
                    });

                    // Setup progress-dialog
                    ProgressDialog progressDialog = fragmentContainer_.createProgressDialog();
                    progressDialog.setIcon(R.drawable.cellicon_action_upload);
                    progressDialog.setTitle(R.string.barcodelist_uploadlist_title);
                    progressDialog.setMessage(fragmentContainer_.getContainerContext().getString(R.string.barcodelist_uploadlist_details, barcodelist_.getName()));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMax(uploadList.size());
                    progressDialog.setCancelable(true);
                    // Cancelling the dialog clears networkOperation_ the same way as completion
                    // does, so a new upload can start at once.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (networkOperation_ != null)
                            {
                                networkOperation_.cancel();
                                networkOperation_ = null;
                            }
                        }
                    });

                    // Start operation
                    networkOperation_ = new NetworkOperation(uploadTask, progressDialog);
                    progressDialog.show();
                    uploadTask.execute(uploadList);
                }
            }
        }
    }

    /**
     * Stores a new empty list with a random UUID, owned by the authenticated user; nothing is
     * created if that user cannot be obtained. The controller does not switch to the new list
     * itself, since onBarcodelistCreated does nothing.
     */
    private void addBarcodelist()
    {
        PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
        if (persistenceContext != null)
        {
            // The DAO method's name suggests it creates the user record when absent; a null result
            // stops creation.
            Falconuser falconuser = persistenceContext.getFalconuserDao().ensureFalconuserForAuthenticatedUser();
            if (falconuser != null)
            {
                Barcodelist newBarcodelist = new Barcodelist();
                newBarcodelist.setUuid(UUID.randomUUID().toString());
                newBarcodelist.setCreatedAt(new Date());
                newBarcodelist.setName("");
                newBarcodelist.setDesc("");
                newBarcodelist.setUsername(falconuser.getUsername());
                newBarcodelist.setFalconuser(falconuser);
                persistenceContext.getBarcodelistDao().createBarcodelist(newBarcodelist);
            }
        }
    }

    /**
     * Only asks when a list is set; confirming calls removeBarcodelist.
     */
    private void offerRemoveBarcodelist()
    {
        Context containerContext = fragmentContainer_.getContainerContext();
        if (containerContext != null)
        {
            PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
            if (persistenceContext != null && barcodelist_ != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(containerContext);
                builder.setIcon(android.R.drawable.ic_menu_help)
                        .setTitle(R.string.barcodelist_question_removelist_title)
                        .setMessage(R.string.barcodelist_question_removelist_details)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                removeBarcodelist();
                            }
                        })
                        .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Deletes the list when one is set, then always leaves the detail view; the cast requires the
     * container to be a MasterDetailActivity, and any other container makes it throw.
     */
    private void removeBarcodelist()
    {
        PersistenceContext persistenceContext = fragmentContainer_.getPersistenceContext();
        if (persistenceContext != null && barcodelist_ != null)
        {
            persistenceContext.getBarcodelistDao().removeBarcodelist(barcodelist_);
        }
        ((MasterDetailActivity) fragmentContainer_).popDetail();
    }

    /**
     * Works out every visible state from scratch on each call: title and description text with
     * highlight flags, input enablement, the dirty flag for Cancel and Commit, upload and remove
     * visibility, and the info line. Inputs are first disabled and then set to their final state,
     * which also re-attaches the TextWatcher when they end up enabled.
     */
    private void updateView()
    {
        if (fragmentContainer_ != null) {
            Context context = fragmentContainer_.getContainerContext();

            boolean showUpload = false;
            boolean showRemove = false;
            boolean enableInput = false;
            // Shared by Cancel and Commit: true only when a field differs from the stored value.
            boolean enableButtons = false;
            String title = null;
            boolean titleHighlighted = false;
            String desc = "";
            boolean descHighlighted = false;
            String info = "";

            // Reset
            setInputEnabled(nameText_, false);
            setInputEnabled(descText_, false);

            // Update view
            boolean hasPermUpload = ApplicationContext.getInstance().hasCurrentEkanbanUserPermission("PERM_SCANRACK");
            // An empty or null name shows the "no name" title unhighlighted; a name such as
            // "Rack_01" is shown through the title format and highlighted. The description follows
            // the same rule.
            if (barcodelist_ != null) {
                String barcodelistName = (barcodelist_.getName() != null) ? barcodelist_.getName() : "";
                if (barcodelistName.isEmpty()) {
                    title = context.getString(R.string.barcodelist_noname);
                } else {
                    title = context.getString(R.string.barcodelist_title, barcodelistName);
                    titleHighlighted = true;
                }
                String barcodelistDesc = (barcodelist_.getDesc() != null) ? barcodelist_.getDesc() : "";
                if (barcodelistDesc.isEmpty()) {
                    desc = context.getString(R.string.barcodelist_nodescription);
                } else {
                    desc = barcodelistDesc;
                    descHighlighted = true;
                }
                Barcodelist.STATE state = Barcodelist.getState(barcodelist_);
                // The four listed states allow editing; any other state keeps the fields disabled
                // and shows the upload time in the info line instead.
                switch (state) {
                    case STATE_INVALID: // fallthru
                    case STATE_READY: // fallthru
                    case STATE_DELIVERED: // fallthru
                    case STATE_ESTIMATED:
                        enableInput = true;
                        // Example: stored name "A" with the field holding "A " trims to equal, so
                        // the buttons stay off unless the description differs as well.
                        enableButtons = !barcodelistName.equals(nameText_.getText().toString().trim());
                        enableButtons = (enableButtons) ? enableButtons : !((barcodelist_.getDesc() != null) ? barcodelist_.getDesc() : "").equals(descText_.getText().toString().trim());
                        if (hasPermUpload) {
                            // STATE_INVALID can still be edited but never uploaded, and upload
                            // also requires the PERM_SCANRACK permission of the current user.
                            if ((state == Barcodelist.STATE.STATE_READY) || (state == Barcodelist.STATE.STATE_DELIVERED) || (state == Barcodelist.STATE.STATE_ESTIMATED)) {
                                showUpload = true;
                            }
                        }
                        break;
                    default:
                        info = context.getString(R.string.barcodelist_uploadedat, FormattingUtil.getFormattedDateTimeShort(barcodelist_.getUploadedAt(), "", context));
                        break;
                }
                // Removal and the barcodes button depend only on a list being present, not on its
                // state.
                showRemove = true;
            }
            // Reached only when no list is set, because both branches above set a title.
            if (title == null) {
                title = context.getString(R.string.barcodelist_nolist);
            }

            actionbarController_.showRefresh(false);
            actionbarController_.showUpload(showUpload);
            actionbarController_.showAdd(true); // always visible
            actionbarController_.showRemove(showRemove);
            captionController_.setCaptionTitle(title, titleHighlighted);
            captionController_.setCaptionDescription(desc, descHighlighted);
            setInputEnabled(nameText_, enableInput);
            setInputEnabled(descText_, enableInput);
            // Each setter runs only when the value changes, so views are not touched without need
            // on every redraw.
            if (cancelButton_.isEnabled() != enableButtons) {
                cancelButton_.setEnabled(enableButtons);
            }
            if (commitButton_.isEnabled() != enableButtons) {
                commitButton_.setEnabled(enableButtons);
            }
            if (uploadButton_.isEnabled() != showUpload) {
                uploadButton_.setEnabled(showUpload);
            }
            if (barcodesButton_.isEnabled() != showRemove) {
                barcodesButton_.setEnabled(showRemove);
            }
            infoView_.setText(info);
        }
    }

    /**
     * Cheaper form of the dirty check in updateView, run on every text change; it changes only
     * Cancel and Commit and leaves everything else alone.
     */
    private void updateCancelCommitButtons()
    {
        if (barcodelist_ != null) {
            String name = barcodelist_.getName();
            String desc = barcodelist_.getDesc();
            if (name == null) {
                name = "";
            }
            if (desc == null) {
                desc = "";
            }
            // Null stored values count as empty, so an empty field next to a null name is not a
            // modification.
            boolean modified = !name.equals(nameText_.getText().toString().trim()) || !desc.equals(descText_.getText().toString().trim());
            if (cancelButton_.isEnabled() != modified) {
                cancelButton_.setEnabled(modified);
            }
            if (commitButton_.isEnabled() != modified) {
                commitButton_.setEnabled(modified);
            }
        }
    }

    /**
     * Does nothing when the field is already in the requested state; this keeps the watcher
     * registered once at most, since adding it twice would double every afterTextChanged call.
     */
    private void setInputEnabled(EditText input, boolean enabled)
    {
        if (input.isEnabled() != enabled)
        {
            if (enabled)
            {
                input.addTextChangedListener(this);
            } else {
                input.removeTextChangedListener(this);
            }
            // Focusability follows enablement so a disabled field cannot take focus or show the
            // keyboard.
            input.setFocusable(enabled);
            input.setFocusableInTouchMode(enabled);
            input.setEnabled(enabled);
        }
    }
}
