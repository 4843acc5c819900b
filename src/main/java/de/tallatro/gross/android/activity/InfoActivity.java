/*
 * Shows an about page in a WebView, with the app's version name in the title. loadAboutPage picks
 * a supported language, asks the portal API client for the page and, if the request fails, falls
 * back to a bundled HTML asset for that language. OkHttp runs the enqueue callbacks off the main
 * thread, so results reach the WebView as a Runnable posted through getHandler(). The same handler
 * shows and dismisses the progress dialog through SHOW_PROGRESS_DIALOG and DISMISS_PROGRESS_DIALOG
 * messages. onResume redoes the layout and the load, so each return to the activity fetches the
 * page again.
 */
package de.tallatro.gross.android.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class InfoActivity extends AbstractAsyncActivity {

    protected static final String TAG = InfoActivity.class.getSimpleName();

    // view for html code
    private WebView view;

    // progress dialog
    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();

        // set my layout and use webview
        setContentView( R.layout.info_activity_layout );

        // set title
        String result = retrieveAppVersion();
        // Example: title text "Info" and version 2.3 give "Info   [Version: 2.3]".
        String title = getResources().getString( R.string.info_title ) + "   [Version: %s]";
        setTitle( String.format( title, result ) );

        view = (WebView) findViewById( R.id.info_webview );
        view.getSettings().setLoadsImagesAutomatically( true );
        view.getSettings().setDomStorageEnabled( true );
        view.getSettings().setJavaScriptEnabled( true );

        view.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                // Loading the URL here and returning true keeps clicked links inside this WebView
                // instead of handing them to another app.
                view.loadUrl( url );
                return true;
            }

        } );

        // call about page
        loadAboutPage();
    }

    @Override
    public void showCustomizedDialog( int dialogId ) {

        switch ( dialogId ) {
            case FalconConstants.PROGRESS_DIALOG:

                // Created and configured only on the first request; later requests reuse it.
                if ( this.progressDialog == null ) {
                    // create the progress dialog
                    this.progressDialog = new ProgressDialog( this );
                    this.progressDialog.setMessage( getResources().getText( R.string.progressdialog_loading ) );
                    this.progressDialog.setTitle( "" );
                    this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                    this.progressDialog.incrementProgressBy( 10 );
                    this.progressDialog.setCancelable( false );
                }

                prepareDialog( dialogId, this.progressDialog );
                break;
        }

    }

    @Override
    public void dismissCustomizedDialog( int dialogId ) {
        // nothing to do
    }

    @Override
    public void handleMessage() {
        // nothing to do
    }

    private String retrieveAppVersion() {
        // Stays "?" when the package lookup fails, so the title then reads "[Version: ?]".
        String result = "?";
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo( getPackageName(), 0 );
            result = info.versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return result;
    }

    private void loadAboutPage() {

        // get language tag
        final String defaultLanguageTag = Locale.GERMAN.getLanguage();
        String currentLanguageTag = Locale.getDefault().getLanguage();

        // Only de, en, hu and pl have pages; any other language falls back to German, e.g. a
        // French device reports "fr" and gets "de".
        if ( !currentLanguageTag.equals( "de" ) && !currentLanguageTag.equals( "en" ) && !currentLanguageTag.equals( "hu" )
                && !currentLanguageTag.equals( "pl" ) ) {
            currentLanguageTag = defaultLanguageTag;
        }
        final String languageTag = currentLanguageTag;

        // get base uri for current profile
        final URI baseUri = ApplicationContext.getInstance().getCurrentBaseUri( this );

        // prepare and call rest resources service
        Call call = new FalconPortalApiClient( HttpClientProvider.getClient(), baseUri ).getAboutPageForLanguage( languageTag );
        // enqueue returns at once and the request runs on OkHttp's thread, so the show message
        // sent after this call is queued before either callback runs.
        call.enqueue( new okhttp3.Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {
                // read documentation from assets
                try {
                    StringBuilder buf = new StringBuilder();
                    // The asset name follows the chosen language, e.g. about-android_en.html for
                    // English.
                    InputStream page = getAssets().open( "about-android_" + languageTag + ".html" );
                    BufferedReader in = new BufferedReader( new InputStreamReader( page, "UTF-8" ) );
                    String str;

                    // readLine drops line breaks, so the lines are joined with no separator.
                    while ( ( str = in.readLine() ) != null ) {
                        buf.append( str );
                    }

                    in.close();
                    final String body = buf.toString();

                    showResultData( body, "text/html; charset=utf-8" );

                } catch ( IOException e1 ) {
                    Log.e( TAG, "Error during retrieval of about page.", e1 );
                }

                // dismiss dialog
                getHandler().sendEmptyMessage( FalconConstants.DISMISS_PROGRESS_DIALOG );
            }

            @Override
            public void onResponse( Call call, final Response response ) throws IOException {

                // The body is decoded with the platform's default charset, and the response's own
                // content type is passed as the MIME type.
                showResultData( response.body().source().readString( Charset.defaultCharset() ), response.body().contentType().toString() );
                // Closes the response once the body has been read in full.
                response.close();
            }
        } );

        // show progress dialog
        getHandler().sendEmptyMessage( FalconConstants.SHOW_PROGRESS_DIALOG );
    }

    private void showResultData( final String resultData, final String mimeType ) {

        // disable progress dialog
        getHandler().sendEmptyMessage( FalconConstants.DISMISS_PROGRESS_DIALOG );

        // update UI
        getHandler().post( new Runnable() {
            @Override
            public void run() {
                // true also clears the cache files on disk, so a freshly loaded page does not mix
                // with stale cached resources.
                view.clearCache( true );
                view.loadDataWithBaseURL( "file:///android_asset/", resultData, mimeType, "utf-8", null );
            }

        } );
    }

}
