/*
 * Content provider that supplies search suggestions made from station names. It answers only the
 * two suggestion paths and rejects inserts, updates and deletes. onCreate starts and binds the
 * stations service, and the connection callbacks store or clear the binder. Queries received
 * before binding completes return no cursor. Each suggestion row holds a station's name for
 * display and its id as both row id and intent data.
 */
package elrevo.android.stations.ui;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.BaseColumns;

import elrevo.android.stations.model.Station;
import elrevo.android.stations.service.StationsApi;
import elrevo.android.stations.service.StationsBinder;
import elrevo.android.stations.service.StationsService;
import elrevo.logging.Logger;

import java.util.Collection;

public class SearchContent
    extends ContentProvider
{
    static String AUTHORITY = "elrevo.android.stations";

    public static final Uri CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/search" );

    /**
     * Both the bare suggestion path and the one with a trailing segment map to code 1, and getType
     * and query treat only that code. getType throws for any other URI.
     */
    static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( AUTHORITY, "search_suggest_query", 1 );
        uriMatcher.addURI( AUTHORITY, "search_suggest_query/*", 1 );
    }

    /**
     * This column order must match the rows built in querySuggestions: text first, then the row
     * id, then the intent data id.
     */
    private static final String[] suggestColumns = new String[] {
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
    };

    /**
     * Written by the connection callbacks and read by querySuggestions. It stays null until the
     * service connects and again after it disconnects.
     */
    StationsBinder service;

    final ServiceConnection connection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected( ComponentName name, IBinder service )
        {
            SearchContent.this.service = (StationsBinder) service;
        }

        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            SearchContent.this.service = null;
        }
    };

    private static final Logger logger = Logger.get();

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType( Uri uri )
    {
        switch (uriMatcher.match( uri )) {
            case 1:
                return SearchManager.SUGGEST_MIME_TYPE;
        }

        throw new IllegalArgumentException( "Unknown URI " + uri );
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate()
    {
        // Creation does not wait for the binding, and onCreate returns true right away.
        // Suggestions stay empty until onServiceConnected runs.
        StationsService.startAndBind( getContext(), this.connection );

        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        // An unmatched URI returns null instead of throwing. A matched one reads selectionArgs[0]
        // as the filter, so it needs a non-null array with at least one entry.
        logger.debug( "URI %s", uri );

        Cursor cursor = null;

        switch (uriMatcher.match( uri )) {
            case 1:
                cursor = querySuggestions( projection, selection, selectionArgs[ 0 ], sortOrder );
                break;
        }

        return cursor;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
    {
        throw new UnsupportedOperationException();
    }

    private Cursor querySuggestions( String[] projection, String selection, String filter, String sortOrder )
    {
        Cursor cursor;

        // Until the service binds there is nothing to ask, as for an empty filter.
        if (filter.length() == 0 || this.service == null) {
            cursor = null;
        } else {
            logger.debug( "selection = %s", selection );

            StationsApi service = this.service.getService();
            MatrixCursor matrix = new MatrixCursor( suggestColumns );

            // The filter is lowercased before the lookup, and 20 is passed along with it.
            Collection<Station> stations = service.findStations( filter.toLowerCase(), 20 );

            for (Station station : stations) {
                // The station id fills both the row id column and the intent data id, so a chosen
                // suggestion hands its station id to the search intent.
                Object[] row = new Object[] {
                        station.getName(),
                        station.getId(),
                        station.getId()
                };

                matrix.addRow( row );
            }

            cursor = matrix;
        }

        return cursor;
    }
}
