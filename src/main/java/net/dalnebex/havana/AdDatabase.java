/*
 * Keeps downloaded ad rows and ad policy rows in a local SQLite file with two tables, and offers
 * content-provider-style query, insert, update and delete methods keyed by content URIs. A static
 * UriMatcher turns each URI into a table choice, or into one row of a table for queries. The
 * static projection maps limit which columns a query may return. Every write notifies the content
 * resolver, so cursors returned by query, which are registered on their URI, can react. The helper
 * creates both tables on first open and rebuilds them empty on an upgrade, so stored rows do not
 * survive a version change.
 */
package net.dalnebex.havana;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * The AdDatabase, which stores the downloaded ad data
 * Provides access to the ad data
 */
public class AdDatabase extends SQLiteOpenHelper {

    /**
     * Row key shared by both tables; the underscore name is the id column that Android cursor
     * adapters require.
     */
    public static final String COLUMN_ROW_A_ID = "_id";

    /**
     * Stored as INTEGER with default 0, so a row inserted without this column starts as
     * AdState.NOT_VIEWED; every other ad column except _id is TEXT.
     */
    public static final String COLUMN_ITEM_STATE = "state";
    public static final String COLUMN_ITEM_SERIAL = "iserial";
    public static final String COLUMN_ITEM_PACKAGE_NAME = "package_name";
    public static final String COLUMN_ITEM_CONTENT_FORMAT = "content_format";
    public static final String COLUMN_ITEM_CONTENT_TYPE = "content_type";
    public static final String COLUMN_ITEM_CONTENT_URL = "content_url";
    public static final String COLUMN_ITEM_CONTENT_URL_ICON = "content_url_icon";
    public static final String COLUMN_ITEM_CONTENT_URL_SCREEN = "content_url_screen";
    public static final String COLUMN_ITEM_DESCRIPTION = "description";
    public static final String COLUMN_ITEM_START_DATE = "start_date";
    public static final String COLUMN_ITEM_END_DATE = "end_date";
    public static final String COLUMN_ITEM_LANDING_URL = "landing_url";
    public static final String COLUMN_ITEM_MAIN_COST = "main_cost";
    public static final String COLUMN_ITEM_SUB_COST = "sub_cost";
    public static final String COLUMN_ITEM_TITLE = "title";
    public static final String COLUMN_ITEM_TYPE = "type";
    public static final String COLUMN_ITEM_AD_CD = "ad_cd";
    public static final String COLUMN_ITEM_AD_TYPE = "ad_type";
    /**
     * This is a value, not a column name: it is the text written into ad_type for fallback ads,
     * and it is what the ad queries compare against.
     */
    public static final String COLUMN_ITEM_AD_TYPE_DEFAULT = "default";
    public static final String COLUMN_IMPRESS_API_CALLED = "impress_api_called";

    public static final String COLUMN_VIDEO_URL = "video_url";
    public static final String COLUMN_WAIT_CONVERSION = "wait_conversion";
    public static final String COLUMN_TRACKER_ID = "tracker_id";
    public static final String COLUMN_CAR_LEVEL = "level";
    public static final String COLUMN_PARTNER_CODE = "partner_cd";

    /**
     * The only column besides _id in the policy table; the ad table does not define it.
     */
    public static final String COLUMN_AD_MAX_CNT = "ad_max_cnt";
    
	
    // Current DB Version
    private static final int DATABASE_VERSION = 8;

    public static final String AUTHORITY = "net.dalnebex.adpocket";
    /**
     * Each path is also its table's SQL name, so renaming one changes both the URI and the table
     * used in every statement.
     */
    public static final String BASE_PATH1 = "IncomingAdBox";
    public static final String BASE_PATH2 = "AdPolicyBox";

    /**
     * NO_MATCH makes unregistered URIs match as -1, which query, delete and update reject and
     * which leaves insert with no row.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ALL_ADS = 1;
    private static final int AD_ITEM = 2;
    private static final int ALL_POLICY = 3;
    private static final int POLICY_ITEM = 4;

    static {
        uriMatcher.addURI(AUTHORITY, BASE_PATH1, ALL_ADS);
        // The # wildcard matches a single numeric segment, so .../IncomingAdBox/12 maps to AD_ITEM
        // while .../IncomingAdBox/abc matches nothing.
        uriMatcher.addURI(AUTHORITY, BASE_PATH1 + "/#", AD_ITEM);
        uriMatcher.addURI(AUTHORITY, BASE_PATH2, ALL_POLICY);
        uriMatcher.addURI(AUTHORITY, BASE_PATH2 + "/#", POLICY_ITEM);
    }

    private static final String DB_NAME = "adstorage.db";

    /**
     * Everything except _id and state is TEXT. Comparisons and sorts on these columns are
     * therefore textual, even for serials, costs and dates.
     */
    private static final String DATABASE_CREATE_ADITEM = "CREATE TABLE " + BASE_PATH1 + " (" + COLUMN_ROW_A_ID + " INTEGER PRIMARY KEY," + COLUMN_ITEM_CONTENT_FORMAT + " TEXT," + COLUMN_ITEM_CONTENT_TYPE + " TEXT," +
            COLUMN_ITEM_CONTENT_URL + " TEXT," + COLUMN_ITEM_CONTENT_URL_SCREEN + " TEXT," + COLUMN_ITEM_CONTENT_URL_ICON + " TEXT," + COLUMN_ITEM_DESCRIPTION + " TEXT," + COLUMN_ITEM_END_DATE + " TEXT," + COLUMN_ITEM_SERIAL +
            " TEXT," + COLUMN_ITEM_LANDING_URL + " TEXT," + COLUMN_ITEM_MAIN_COST + " TEXT," + COLUMN_ITEM_PACKAGE_NAME + " TEXT," + COLUMN_ITEM_START_DATE + " TEXT," + COLUMN_ITEM_SUB_COST + " TEXT," + COLUMN_ITEM_TITLE +
            " TEXT," + COLUMN_ITEM_TYPE + " TEXT," + COLUMN_ITEM_AD_TYPE + " TEXT," + COLUMN_ITEM_STATE + " INTEGER default 0," + COLUMN_IMPRESS_API_CALLED + " TEXT," + COLUMN_VIDEO_URL + " TEXT," + COLUMN_WAIT_CONVERSION +
            " TEXT," + COLUMN_TRACKER_ID + " TEXT," + COLUMN_CAR_LEVEL + " TEXT," + COLUMN_PARTNER_CODE +	" TEXT" + ");";
    
    private static final String DATABASE_CREATE_POLICY = "CREATE TABLE " + BASE_PATH2 + " (" + COLUMN_ROW_A_ID + " INTEGER PRIMARY KEY," + COLUMN_AD_MAX_CNT + " INTEGER" + ");";

    /**
     * Identity maps handed to SQLiteQueryBuilder. A null projection selects exactly the mapped
     * columns, and a requested column outside the map is rejected with IllegalArgumentException.
     */
    private static HashMap<String, String> adItemProjection;
    private static HashMap<String, String> policyProjection;

    static {
        adItemProjection = new HashMap<String, String>();
        adItemProjection.put(COLUMN_ROW_A_ID, COLUMN_ROW_A_ID);
        adItemProjection.put(COLUMN_ITEM_CONTENT_FORMAT, COLUMN_ITEM_CONTENT_FORMAT);
        adItemProjection.put(COLUMN_ITEM_CONTENT_TYPE, COLUMN_ITEM_CONTENT_TYPE);
        adItemProjection.put(COLUMN_ITEM_CONTENT_URL, COLUMN_ITEM_CONTENT_URL);
        adItemProjection.put(COLUMN_ITEM_CONTENT_URL_SCREEN, COLUMN_ITEM_CONTENT_URL_SCREEN);
        adItemProjection.put(COLUMN_ITEM_CONTENT_URL_ICON, COLUMN_ITEM_CONTENT_URL_ICON);
        adItemProjection.put(COLUMN_ITEM_DESCRIPTION, COLUMN_ITEM_DESCRIPTION);
        adItemProjection.put(COLUMN_ITEM_END_DATE, COLUMN_ITEM_END_DATE);
        adItemProjection.put(COLUMN_ITEM_SERIAL, COLUMN_ITEM_SERIAL);
        adItemProjection.put(COLUMN_ITEM_LANDING_URL, COLUMN_ITEM_LANDING_URL);
        adItemProjection.put(COLUMN_ITEM_MAIN_COST, COLUMN_ITEM_MAIN_COST);
        adItemProjection.put(COLUMN_ITEM_PACKAGE_NAME, COLUMN_ITEM_PACKAGE_NAME);
        adItemProjection.put(COLUMN_ITEM_START_DATE, COLUMN_ITEM_START_DATE);
        adItemProjection.put(COLUMN_ITEM_SUB_COST, COLUMN_ITEM_SUB_COST);
        adItemProjection.put(COLUMN_ITEM_TITLE, COLUMN_ITEM_TITLE);
        adItemProjection.put(COLUMN_ITEM_TYPE, COLUMN_ITEM_TYPE);
        adItemProjection.put(COLUMN_ITEM_AD_TYPE, COLUMN_ITEM_AD_TYPE);
        adItemProjection.put(COLUMN_ITEM_STATE, COLUMN_ITEM_STATE);
        adItemProjection.put(COLUMN_IMPRESS_API_CALLED, COLUMN_IMPRESS_API_CALLED);

        adItemProjection.put(COLUMN_VIDEO_URL, COLUMN_VIDEO_URL);
        adItemProjection.put(COLUMN_WAIT_CONVERSION, COLUMN_WAIT_CONVERSION);
        adItemProjection.put(COLUMN_TRACKER_ID, COLUMN_TRACKER_ID);
        adItemProjection.put(COLUMN_CAR_LEVEL, COLUMN_CAR_LEVEL);
        adItemProjection.put(COLUMN_PARTNER_CODE, COLUMN_PARTNER_CODE);
        
        policyProjection = new HashMap<String, String>();
        policyProjection.put(COLUMN_ROW_A_ID, COLUMN_ROW_A_ID);
        policyProjection.put(COLUMN_AD_MAX_CNT, COLUMN_AD_MAX_CNT);
    }

    /**
     * These are the numbers stored in the state column. Because REQUEST_INSTALL_COMPLETED is 10
     * while its ordinal is 6, code must store and compare getValue(), never ordinal().
     */
    public enum AdState {
        NOT_VIEWED(0), VIEWED(1), REQUEST_INSTALL(2), REQUEST_VIDEO_PLAY(3), REQUEST_EXECUTION(4), REQUEST_ACTION(5), REQUEST_INSTALL_COMPLETED(10);

        private int value;

        public int getValue() {
            return value;
        }

        private AdState(int value) {
            this.value = value;
        }
    }

    /**
     * Supplies the content resolver used to register cursor URIs and send change notifications.
     */
    Context context;
    /**
     * Set to this instance in the constructor, so every method opens its connections through the
     * same helper.
     */
    private AdDatabase dbHelper;

    AdDatabase(Context context) {
        // The null cursor factory makes SQLite use its default cursor class.
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;

        dbHelper = this;
    }

    /**
     * Runs only when the database file is first created; both tables must exist before any CRUD
     * method runs.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_ADITEM);
        database.execSQL(DATABASE_CREATE_POLICY);
    }

    /**
     * Runs when the stored version is older than the version passed to the constructor. Both
     * versions are ignored and no data is migrated. The drops must be followed by onCreate, or
     * later calls would fail on missing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + BASE_PATH1);
        db.execSQL("DROP TABLE IF EXISTS " + BASE_PATH2);
        onCreate(db);
    }

    private Context getContext() {
        return context;
    }

    /**
     * Chooses the table and projection map from the URI, adds an id filter for single-row URIs,
     * and returns a cursor that watches the given URI. For example, .../AdPolicyBox/3 has the path
     * segments [AdPolicyBox, 3], so the where clause becomes _id=3 and is ANDed with the caller's
     * selection.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (dbHelper == null) {
            dbHelper = new AdDatabase(getContext());
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case ALL_ADS:
                qb.setTables(BASE_PATH1);
                qb.setProjectionMap(adItemProjection);
                break;
            case AD_ITEM:
                // Adding the ID to the original query
                qb.setTables(BASE_PATH1);
                qb.setProjectionMap(adItemProjection);
                qb.appendWhere(COLUMN_ROW_A_ID + "=" + uri.getPathSegments().get(1));
                break;
            case ALL_POLICY:
                qb.setTables(BASE_PATH2);
                qb.setProjectionMap(policyProjection);
                break;
            case POLICY_ITEM:
                // Adding the ID to the original query
                qb.setTables(BASE_PATH2);
                qb.setProjectionMap(policyProjection);
                qb.appendWhere(COLUMN_ROW_A_ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                // Only the four registered patterns are readable; any other URI is refused before
                // the query runs.
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        dbHelper.getReadableDatabase().close();

        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the cursor on the request URI means later notifyChange calls from insert,
        // update or delete reach the observers of this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Accepts only the two whole-table URIs. A single-row URI leaves rowId at 0 and ends in
     * SQLException. When the values are null, nothing is written and null is returned. On success
     * the new id is appended to the URI: id 7 on .../IncomingAdBox gives .../IncomingAdBox/7, and
     * that URI is notified.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (dbHelper == null) {
            dbHelper = new AdDatabase(getContext());
        }

        Uri insertedUri = null;

        if (initialValues != null) {
            long rowId = 0;
            // 광고 데이터 DB에 저장 TB 저장
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            if (uriMatcher.match(uri) == ALL_ADS) {
                // Passing _id as the null-column hack lets SQLite insert a row even when the
                // ContentValues are empty.
                rowId = db.insert(BASE_PATH1, COLUMN_ROW_A_ID, initialValues);
            }

            if (uriMatcher.match(uri) == ALL_POLICY) {
                rowId = db.insert(BASE_PATH2, COLUMN_ROW_A_ID, initialValues);
            }

            // SQLiteDatabase.insert returns -1 on a conflict or an error, so this test treats both
            // -1 and an unmatched 0 as failure.
            if (rowId > 0) {
                insertedUri = ContentUris.withAppendedId(uri, rowId);
                insertedUri.buildUpon().build();
                getContext().getContentResolver().notifyChange(insertedUri, null);
            } else {
                // An open transaction is ended and the connection closed before the exception
                // leaves the method.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
                throw new SQLException("Failed to insert row into " + uri);
            }
        }

        return insertedUri;
    }

    /**
     * Works only on whole tables: where and whereArgs narrow the rows. Returns the count from
     * SQLiteDatabase.delete, closes the connection and then notifies observers of the table URI.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        if (dbHelper == null) {
            dbHelper = new AdDatabase(getContext());
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case ALL_ADS:
                count = db.delete(BASE_PATH1, where, whereArgs);
                break;
            case ALL_POLICY:
                count = db.delete(BASE_PATH2, where, whereArgs);
                break;
            // Single-row and unknown URIs are refused after any open transaction on this
            // connection is ended.
            default:
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        db.close();

        // The notification is sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Uses the same routing as delete: table URIs only, with the caller's where clause selecting
     * the rows. Returns the number of rows changed, and observers of the table URI are notified
     * after the connection closes.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        if (dbHelper == null) {
            dbHelper = new AdDatabase(getContext());
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {
            case ALL_ADS:
                count = db.update(BASE_PATH1, values, where, whereArgs);
                break;
            case ALL_POLICY:
                count = db.update(BASE_PATH2, values, where, whereArgs);
                break;
            default:
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        db.close();

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
    
    /**
     * The manager's unviewed-ads query uses this order, so rows come back in _id order, which
     * follows the order of insertion for this integer key.
     */
    public static final String DEFAULT_SORT_ORDER = "_id asc";

}
