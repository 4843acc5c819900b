/*
 * Loads one location from the portal by the code in the intent and lists its containers in
 * sections under a scan button. onCreate builds the views, starts the request with this activity
 * as the result displayer and posts the progress message. displayHttpCallResult then takes the
 * spinner down, retitles the screen and hands the location and the optional search text to the
 * private adapter, which rebuilds every section and the footer count. Tapping a container row
 * fetches its details in a task, and updateContainer shows the result in a dialog; the scan button
 * starts the in-app scanner for a result.
 */
package de.tallatro.gross.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.adapter.EkanbanContainerPropertyListAdapter;
import de.tallatro.gross.android.adapter.SeparatedListAdapter;
import de.tallatro.gross.android.adapter.TextViewListAdapter;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.domain.EkanbanContainerPlace;
import de.tallatro.gross.android.domain.EkanbanLocation;
import de.tallatro.gross.android.domain.EkanbanRack;
import de.tallatro.gross.android.domain.EkanbanShelf;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.listener.OnSelectContainerListener;
import de.tallatro.gross.android.listener.OnUpdateContainerListener;
import de.tallatro.gross.android.task.FetchEkanbanContainerDetailsTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The containers of the location named by the locationcode extra, by shelf and then those of the
 * unassigned and the special places, narrowed by the search_constraint extra. Choosing one shows
 * its details; the scan opens the location of a scanned container.
 */
public class ContainerActivity extends AbstractAsyncListActivity
        implements OnSelectContainerListener, OnUpdateContainerListener, ResultDisplayer<EkanbanLocation> {

    protected static final String TAG = ContainerActivity.class.getSimpleName();

    /**
     * Built on the first request for the progress dialog and reused for every later one, so its
     * message, style and cancel setting are set only once.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created in onCreate before the request is sent, so it exists when the location arrives; each
     * loaded location refills it from scratch.
     */
    private ContainerListAdapter containerListAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_default_layout );
        // Until the location arrives the title shows the raw code from the extra; a missing extra
        // is formatted by MessageFormat as the text null.
        setTitle( MessageFormat.format( getString( R.string.container_title ), getIntent().getStringExtra( "locationcode" ) ) );

        LinearLayout content = new LinearLayout( this );
        content.setOrientation( LinearLayout.VERTICAL );
        Button scanButton = new Button( this );
        scanButton.setText( R.string.common_scanner );
        scanButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent( FalconConstants.FALCON_ACTION_SCAN );
                // Limiting the implicit intent to this app's package keeps a scanner activity of
                // another app from taking the scan.
                intent.setPackage( getPackageName() );
                intent.putExtra( "SCAN_MODE", "ONE_D_MODE" );
                // The scan result comes back to onActivityResult under this request code.
                startActivityForResult( intent, FalconConstants.SCAN_BARCODE_REQUEST );
            }
        } );
        content.addView( scanButton );

        // Inflating against content with attachToRoot false gives the list LinearLayout parameters
        // without adding it yet; it is added further down with a weight.
        ListView listView = (ListView) getLayoutInflater().inflate( R.layout.view_list_layout, content, false );
        TextView listFooter = new TextView( this );
        listFooter.setPadding( 12, 12, 12, 12 );
        // The footer is added before setAdapter, as ListView required on older Android versions,
        // and is passed as not selectable so tapping it does nothing.
        listView.addFooterView( listFooter, null, false );
        containerListAdapter = new ContainerListAdapter( this );
        listView.setAdapter( containerListAdapter );
        // The adapter keeps the footer so that its updateFooterView can write the container counts
        // into it.
        containerListAdapter.setFooterView( listFooter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // Other positions, such as section headers or the footer, are ignored; only a
                // position holding an EkanbanContainer starts a detail lookup.
                Object item = parent.getItemAtPosition( position );
                if ( item instanceof EkanbanContainer ) {
                    selectContainer( (EkanbanContainer) item );
                }
            }
        } );
        // Height 0 with weight 1 lets the list take all the height left under the scan button.
        content.addView( listView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1 ) );
        ( (ViewGroup) findViewById( R.id.activity_default_container ) ).addView( content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

        // A new client is built for this request with the base URI current at this moment, so a
        // changed server setting applies the next time the screen opens.
        FalconPortalApiClient apiClient = new FalconPortalApiClient( HttpClientProvider.getClient(),
                ApplicationContext.getInstance().getCurrentBaseUri( this ) );
        // This activity is the ResultDisplayer<EkanbanLocation> handed to the callback, so the
        // mapped response comes back through displayHttpCallResult.
        apiClient.getLocationByCode( getIntent().getStringExtra( "locationcode" ),
                new ResponseMappingCallback<EkanbanLocation>( this, EkanbanLocation.class ) );
        // The spinner is requested through the handler after the request has been started;
        // displayHttpCallResult posts the matching dismiss message.
        getHandler().sendEmptyMessage( FalconConstants.SHOW_PROGRESS_DIALOG );
    }

    @Override
    public void displayHttpCallResult( EkanbanLocation location ) {
        // Dismissing before the null check takes the spinner down also when no location came back,
        // in which case the list stays empty and the title keeps the raw code.
        getHandler().sendEmptyMessage( FalconConstants.DISMISS_PROGRESS_DIALOG );
        if ( location != null ) {
            setTitle( MessageFormat.format( getString( R.string.container_title ), location.getName() + " [" + location.getCode() + "]" ) );
            // A null or empty search_constraint lists every container; any other text lists only
            // the matching ones.
            containerListAdapter.setLocation( location, getIntent().getStringExtra( "search_constraint" ) );
        }
    }

    /**
     * Loads the chosen container's details; the intent's extras carry the credentials.
     */
    @Override
    public void selectContainer( EkanbanContainer container ) {
        // The whole extras bundle goes to the task next to the container; a null result, as from a
        // failed fetch, shows nothing.
        new FetchEkanbanContainerDetailsTask( this, HttpClientProvider.getClient(), new ResultDisplayer<EkanbanContainer>() {
            @Override
            public void displayHttpCallResult( EkanbanContainer result ) {
                if ( result != null ) {
                    updateContainer( result );
                }
            }
        } ).execute( getIntent().getExtras(), container );
    }

    /**
     * Shows the container's details in titled sections.
     */
    @Override
    public void updateContainer( EkanbanContainer container ) {
        // Inflated without a parent because the dialog takes it as its view; every call builds a
        // new list and a new dialog.
        ListView details = (ListView) getLayoutInflater().inflate( R.layout.view_list_layout, null, false );
        details.setAdapter( new EkanbanContainerPropertyListAdapter( this, container ) );
        // The OK button has no listener and only closes the dialog.
        new AlertDialog.Builder( this )
                .setTitle( getString( R.string.containercaption_description, container.getCode() ) )
                .setView( details )
                .setPositiveButton( R.string.button_ok, null )
                .show();
    }

    @Override
    public void showCustomizedDialog( int dialogId ) {
        // Only the progress dialog is known here; any other id is ignored.
        if ( dialogId == FalconConstants.PROGRESS_DIALOG ) {
            if ( this.progressDialog == null ) {
                this.progressDialog = new ProgressDialog( this );
                this.progressDialog.setMessage( getResources().getText( R.string.progressdialog_loading ) );
                this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                // Not cancelable, so the back key cannot hide the spinner while the location
                // loads.
                this.progressDialog.setCancelable( false );
            }
            prepareDialog( dialogId, this.progressDialog );
        }
    }

    @Override
    public void dismissCustomizedDialog( int dialogId ) {
    }

    @Override
    public void handleMessage() {
    }

    /**
     * A section per shelf, then one for the unassigned and one for the special places of each
     * rack; a section that the search leaves empty is not shown. The footer counts the containers.
     */
    private static class ContainerListAdapter extends SeparatedListAdapter {

        /**
         * Used for the section titles, the footer texts and each section's row adapter.
         */
        private final Context context;
        /**
         * shown counts the containers listed, total every container read, whether listed or not;
         * both feed the footer.
         */
        private int shown = 0;
        private int total = 0;
        /**
         * True only for a non-null, non-empty constraint; an empty text counts as no search.
         */
        private boolean searched = false;

        ContainerListAdapter( Context context ) {
            super( context, R.layout.list_header_item_layout );
            this.context = context;
        }

        void setLocation( EkanbanLocation location, String searchConstraint ) {
            // Old sections and counters are dropped first, so loading a location again does not
            // list or count anything twice.
            clear();
            shown = 0;
            total = 0;
            searched = searchConstraint != null && !searchConstraint.isEmpty();
            // Lowered once with the default locale, the same one matches uses, so the search
            // ignores case: AB12 finds a container coded xab12y.
            String text = searched ? searchConstraint.toLowerCase( Locale.getDefault() ) : null;
            // Sections follow the rack order, and within a rack its shelves come first, then its
            // unassigned and then its special places; a rack with two shelves gives up to four
            // sections.
            for ( EkanbanRack rack : location.getRacks() ) {
                for ( EkanbanShelf shelf : rack.getShelves() ) {
                    addSection( MessageFormat.format( context.getString( R.string.container_list_title_shelf ), rack.getRack(), shelf.getShelf() ),
                            shelf.getContainerPlaces(), text );
                }
                addSection( MessageFormat.format( context.getString( R.string.container_list_title_unassignedcontainer ), rack.getRack() ),
                        rack.getUnassignedContainerPlaces(), text );
                addSection( MessageFormat.format( context.getString( R.string.container_list_title_specialcontainer ), rack.getRack() ),
                        rack.getSpecialContainerPlaces(), text );
            }
            // The list is notified once after all sections are in place rather than once per
            // section.
            notifyDataSetChanged();
        }

        private void addSection( String title, List<EkanbanContainerPlace> places, String text ) {
            List<EkanbanContainer> containers = new ArrayList<EkanbanContainer>();
            for ( EkanbanContainerPlace place : places ) {
                for ( EkanbanContainer container : place.getContainers() ) {
                    // Counted before the filter so the footer can report shown of total: a section
                    // of three containers with one match adds 3 to total and 1 to shown.
                    total++;
                    if ( !searched || matches( container, text ) ) {
                        containers.add( container );
                    }
                }
            }
            // A section with no listed container gets no header at all.
            if ( !containers.isEmpty() ) {
                shown += containers.size();
                addSection( title, new TextViewListAdapter<EkanbanContainer>( context, R.layout.textview_list_item_layout,
                        R.id.textview_list_item_name, R.id.textview_list_item_description, containers ) {
                    @Override
                    public String getName( EkanbanContainer item ) {
                        return item.getCode();
                    }

                    @Override
                    public String getDescription( EkanbanContainer item ) {
                        // A container without an article shows an empty description.
                        return item.getArticle() != null ? item.getArticle().getFullname() : "";
                    }

                    @Override
                    public void updateFooterView( View view ) {
                    }

                    @Override
                    public boolean ignoreItemForIndexing( EkanbanContainer item ) {
                        return false;
                    }
                } );
            }
        }

        /**
         * The container's code, its article's code or its article's name holds the text.
         */
        private static boolean matches( EkanbanContainer container, String text ) {
            // The parts are joined with spaces into one text, so a search can also match across
            // the border of two parts; without an article only the code is searched.
            String words = container.getCode() + " "
                    + ( container.getArticle() != null ? container.getArticle().getCode() + " " + container.getArticle().getFullname() : "" );
            return words.toLowerCase( Locale.getDefault() ).contains( text );
        }

        /**
         * Without a search shown equals total, so only one number is given.
         */
        @Override
        public void updateFooterView( View view ) {
            ( (TextView) view ).setText( searched
                    ? MessageFormat.format( context.getString( R.string.container_list_searchedcontainersfound ), shown, total )
                    : MessageFormat.format( context.getString( R.string.container_list_containersfound ), shown ) );
        }
    }
}
