/*
 * Exposes the app's SQLite database as a content provider built on ProviGen, which creates the
 * devices and pages tables from the @Column fields of the two contract interfaces. When the
 * database is first created, and on each version upgrade, the devices table is filled from a JSON
 * file in the raw resources. Standard queries go through ProviGen, while the raw_query URI runs
 * its selection string as a full SQL statement. Batches and bulk inserts each run in one
 * transaction, so a failure leaves none of their rows written.
 */
package com.gallatia.support.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.util.Logger;
import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * SupportAppContentProvider extends ProviGenProvider that gives you a ContentProvider to interact with the database
 * this SupportAppContentProvider also contains a ProviGenOpenHelper to init the SqLite Database
 */
public class SupportAppContentProvider extends ProviGenProvider {

    private static final String TAG = "SupportAppContentPro";

    // The authority for the contentProvider
    public static final String AUTHORITY = "com.gallatia.support.db.SupportAppContentProvider";

    private static final String DATABASE_NAME = "GallatiaSupportapp.db";

    /**
     * Passing this URI to query makes the selection string run as raw SQL.
     */
    public static final Uri CONTENT_URI_RAW_QUERY = Uri.parse("content://" + AUTHORITY + "/raw_query");

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which wipes and reloads the
     * devices table.
     */
    private static final int DATABASE_VERSION = 2;

    // created once and reused for all queries
    private ProviGenOpenHelper openHelper;

    private static final String BASE_PATH_RAW_QUERY = "raw_query";
    /**
     * Match code the UriMatcher returns for the raw_query path; it only has to differ from
     * NO_MATCH.
     */
    private static final int RAW_QUERY = 999;

    private static final UriMatcher URIMatcher;

    static {
        // Only raw_query is registered, so every other URI, such as the devices or pages URIs,
        // gets NO_MATCH and falls to ProviGen's default query.
        URIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        URIMatcher.addURI(AUTHORITY, BASE_PATH_RAW_QUERY, RAW_QUERY);
    }

    private static final String CONTENT = "content://";
    private static final String SLASH = "/";

    private static final String PROJECTION_ALL = "*";

    /**
     * Also used as the table name in the direct inserts and the delete below, and bulkInsert takes
     * its table name from the URI's first path segment, so this segment and the table name must
     * stay equal.
     */
    private static final String BASE_PATH_DEVICES = "devices";

    public interface DevicesContract extends ProviGenBaseContract {

        /** The content URI route for the devices table */
        @ContentUri
        Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_DEVICES);

        /**
         * A single * selects every column of the devices table.
         */
        String[] PROJECTION = {PROJECTION_ALL};

        @Column("TEXT")
        String CMS_ID = "cms_id";
        @Column("INTEGER")
        String DEVICE_ID = "device_id";
        @Column("TEXT")
        String FAMILY_NAME = "family";
        @Column("TEXT")
        String MODEL_NAME = "model";
        @Column("TEXT")
        String IMAGE_URL = "image_url";
        @Column("TEXT")
        String UPDATED = "updated";
        @Column("TEXT")
        String CREATED = "created";

        /**
         * Each feature has an INTEGER value column paired with a TEXT column for its image.
         */
        @Column("INTEGER")
        String FEATURE_TYPE = "feature_type";
        @Column("TEXT")
        String FEATURE_TYPE_IMAGE = "feature_type_image";
        @Column("INTEGER")
        String FEATURE_WAX_PROTECTION = "feature_wax_protection";
        @Column("TEXT")
        String FEATURE_WAX_PROTECTION_IMAGE = "feature_wax_protection_image";
        @Column("INTEGER")
        String FEATURE_BATTERY_SIZE = "feature_battery_size";
        @Column("TEXT")
        String FEATURE_BATTERY_SIZE_IMAGE = "feature_battery_size_image";
        @Column("INTEGER")
        String FEATURE_EARPIECE = "feature_earpiece";
        @Column("TEXT")
        String FEATURE_EARPIECE_IMAGE = "feature_earpiece_image";

        @Column("INTEGER")
        String FEATURE_MINI_CONTROL = "feature_mini_control";
        @Column("TEXT")
        String FEATURE_MINI_CONTROL_IMAGE = "feature_mini_control_image";
        @Column("INTEGER")
        String FEATURE_MINI_CONTROL_FUNCTION = "feature_mini_control_function";
        @Column("TEXT")
        String FEATURE_MINI_CONTROL_FUNCTION_IMAGE = "feature_mini_control_function_image";

        @Column("INTEGER")
        String FEATURE_PUSH_BUTTON = "feature_push_button";
        @Column("TEXT")
        String FEATURE_PUSH_BUTTON_IMAGE = "feature_push_button_image";
        @Column("INTEGER")
        String FEATURE_PUSH_SHORT = "feature_push_short";
        @Column("TEXT")
        String FEATURE_PUSH_SHORT_IMAGE = "feature_push_short_image";
        @Column("INTEGER")
        String FEATURE_PUSH_LONG = "feature_push_long";
        @Column("TEXT")
        String FEATURE_PUSH_LONG_IMAGE = "feature_push_long_image";

        @Column("INTEGER")
        String FEATURE_VOLUME_CONTROL = "feature_volume_control";
        @Column("TEXT")
        String FEATURE_VOLUME_CONTROL_IMAGE = "feature_volume_control_image";
        @Column("INTEGER")
        String FEATURE_VOLUME_FUNCTION = "feature_volume_function";
        @Column("TEXT")
        String FEATURE_VOLUME_FUNCTION_IMAGE = "feature_volume_function_image";

        @Column("INTEGER")
        String FEATURE_LIGHT_INDICATOR = "feature_light_indicator";
        @Column("TEXT")
        String FEATURE_LIGHT_INDICATOR_IMAGE = "feature_light_indicator_image";

        @Column("INTEGER")
        String FEATURE_SECURE_BATTERY_DOOR = "feature_secured_battery_door";
        @Column("TEXT")
        String FEATURE_SECURE_BATTERY_DOOR_IMAGE = "feature_secured_battery_door_image";

        @Column("INTEGER")
        String FEATURE_MICROPHONE_PROTECTION = "feature_microphone_protection";
        @Column("TEXT")
        String FEATURE_MICROPHONE_PROTECTION_IMAGE = "feature_microphone_protection_image";

        @Column("INTEGER")
        String FEATURE_TRANSPARENT_PUSH_BUTTON = "feature_transparent_push_button";
        @Column("TEXT")
        String FEATURE_TRANSPARENT_PUSH_BUTTON_IMAGE = "feature_transparent_push_button_image";
    }


    /**
     * Path segment of the pages URI, and so the table name bulkInsert uses for that URI.
     */
    private static final String BASE_PATH_PAGES = "pages";

    public interface PagesContract extends ProviGenBaseContract {

        /** The content URI route for the pages table */
        @ContentUri
        Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + SLASH + BASE_PATH_PAGES);

        @Column("TEXT")
        String PAGE_ID = "page_id";
        @Column("TEXT")
        String PARENT_ID = "parent_id";
        /**
         * Stored as order_id, since a bare "order" is an SQL keyword.
         */
        @Column("INTEGER")
        String ORDER = "order_id";
        @Column("INTEGER")
        String TYPE_ID = "type_id";
        @Column("TEXT")
        String TITLE = "title";
        @Column("TEXT")
        String TITLE_TALKBACK = "title_talkback";
        @Column("TEXT")
        String DESCRIPTION = "description";
        @Column("TEXT")
        String DESCRIPTION_TALKBACK = "description_talkback";
        @Column("TEXT")
        String IMAGE_NAME = "image_name";
        @Column("TEXT")
        String ICON = "icon";
        /**
         * Holds the button list as a JSON string, written by Page.toContentValues and parsed by
         * the Page(Cursor) constructor.
         */
        @Column("TEXT")
        String BUTTONS = "buttons";

        /**
         * Lists _ID, inherited from ProviGenBaseContract, plus every column the Page(Cursor)
         * constructor reads.
         */
        String[] PROJECTION = {
                _ID,
                PAGE_ID,
                PARENT_ID,
                ORDER,
                TYPE_ID,
                TITLE,
                TITLE_TALKBACK,
                DESCRIPTION,
                DESCRIPTION_TALKBACK,
                IMAGE_NAME,
                ICON,
                BUTTONS};
    }

    /**
     * Define your ContractClasses here
     *
     * @return the list of Contract Classes
     */
    @Override
    public Class[] contractClasses() {
        // ProviGen creates a table for each class listed here, and the same array is passed to the
        // open helper below.
        return new Class[]{DevicesContract.class, PagesContract.class};
    }

    /**
     * Defines the SQLiteOpenHelper that will be used to manage access to a SQLiteDatabase.
     * The code below shows a simple implementation with a hardcoded database name and version.
     *
     * @param context The context used to create the SQLiteOpenHelper.
     * @return An instance of ProviGenOpenHelper.
     */
    @Override
    public SQLiteOpenHelper openHelper(Context context) {
        // The helper is built once and cached; bulkInsert and rawQuery read the cached field
        // directly, so they rely on this method having run first.
        if (openHelper == null) {
            // Built with the provider's own context rather than the context argument.
            openHelper = new ProviGenOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION, contractClasses()) {

                @Override
                public void onCreate(SQLiteDatabase db) {
                    Logger.I(TAG, "onCreate database");
                    // Must run first, as it creates the tables that the inserts below write into.
                    super.onCreate(db);

                    // Populate the database with the devices file stored in the raw resources.

                    Device.DeviceList list = getPrepackedDeviceList();
                    // If the resource could not be parsed, the list is empty and no devices are
                    // inserted.
                    for (Device device : list) {
                        db.insert(BASE_PATH_DEVICES, null, device.toContentValues());
                    }
                    Logger.I(TAG, list.size() + " devices added");

                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    Logger.I(TAG, "onUpgrade database");
                    // Runs ProviGen's own upgrade step before the device rows are replaced.
                    super.onUpgrade(db, oldVersion, newVersion);

                    // Populate the database with the devices file stored in the raw resources.

                    Device.DeviceList list = getPrepackedDeviceList();

                    // clear the old list
                    db.delete(BASE_PATH_DEVICES, null, null);
                    // Drops the shared-preferences entry under that key together with the old
                    // rows.
                    SupportApp.getInstance().removeFromSharedPrefs("get_devices_cache");


                    // insert the new list
                    for (Device device : list) {
                        db.insert(BASE_PATH_DEVICES, null, device.toContentValues());
                    }
                    Logger.I(TAG, list.size() + " devices added");

                }
            };
        }
        return openHelper;
    }

    /**
     * Fill a Device.DeviceList() Object with the information from the prepacked devices.json file
     *
     * @return Device.DeviceList
     */
    private Device.DeviceList getPrepackedDeviceList() {

        Device.DeviceList deviceList;
        // Try-with-resources closes the reader and the stream whether parsing succeeds or fails.
        try (InputStream inputStream = getContext().getResources().openRawResource(R.raw.devices);
             JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"))) {

            Gson gson = new Gson();
            deviceList = gson.fromJson(jsonReader, Device.DeviceList.class);
        } catch (IOException | JsonSyntaxException | IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
            deviceList = new Device.DeviceList();
        }
        return deviceList;
    }

    /**
     * Override this method to apply a batch of database operations in a single SQLiteDatabase transaction.
     * @param operations The list of operations to apply.
     * @return an array containing the result of applying all given operations.
     * @throws OperationApplicationException Thrown if one of the operation fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // Opens through openHelper(Context), so the helper is created here if it does not exist
        // yet.
        SQLiteDatabase db = openHelper(getContext()).getWritableDatabase();
        ContentProviderResult[] results;

        // Every operation runs inside this one transaction; if any apply throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every earlier
        // operation of the batch.
        db.beginTransaction();
        try {
            final int numberOperations = operations.size();
            results = new ContentProviderResult[numberOperations];
            for (int i = 0; i < numberOperations; i++) {
                // The results filled so far are passed in so an operation can use back-references
                // to the result of an earlier one.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Inserts all rows into the table named by the URI's first path segment, for example pages for
     * PagesContract.CONTENT_URI, in one transaction. It returns values.length on success; an empty
     * array returns 0 and still notifies observers.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        int numInserted = 0;
        String table = uri.getPathSegments().get(0);
        SQLiteDatabase sqlDB = openHelper.getWritableDatabase();
        sqlDB.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // insertOrThrow returns the new row id; a non-positive id is treated as a failure,
                // and the exception aborts the transaction, so none of the rows stay and no count
                // is returned.
                if (sqlDB.insertOrThrow(table, null, cv) <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            sqlDB.setTransactionSuccessful();
            // Observers are told once, after the whole batch succeeded, instead of once per row.
            getContext().getContentResolver().notifyChange(uri, null);
            numInserted = values.length;
        } finally {
            sqlDB.endTransaction();
        }
        return numInserted;
    }

    /**
     * @see ContentProvider#query(Uri , String[] , String, String[], String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Check for valid path
        int uriType = URIMatcher.match(uri);

        Cursor c;
        // Only the raw_query path takes the first branch; every other URI goes to the default.
        switch (uriType) {
            // RAW Query
            case RAW_QUERY:
                Logger.D(TAG, "query", new Pair<String, Object>("RAW_QUERY", selection));
                // Here selection carries the whole SQL statement, and projection, selectionArgs
                // and sortOrder are ignored; for example, query(CONTENT_URI_RAW_QUERY, null, sql,
                // null, null) returns the cursor for sql.
                c = rawQuery(selection);
                break;
            // Standard query
            default:
                // ProviGen resolves the table from the URI and applies the given projection,
                // selection and sort.
                c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                break;
        }
        return c;
    }

    private Cursor rawQuery(@NonNull String query) {
        // Runs the statement as given, with no bound arguments, on the readable database.
        return openHelper.getReadableDatabase().rawQuery(query, null);
    }

}
