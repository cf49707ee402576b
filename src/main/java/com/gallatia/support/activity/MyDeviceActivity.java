/*
 * Shows the user's device: its name, a list of child pages under the page id stored as
 * "sectionMyDeviceUUID", and one image for the checked row. Loader 0 selects those pages by
 * parent_id, sorted by order_id. onLoadFinished fills the adapter, then checks row 0 and shows its
 * image. A tap moves the check mark and the image to the tapped row. A screen view is logged on
 * every resume, and back ends with a slide-out-right exit.
 */
package com.gallatia.support.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.adapter.IndexPagesCursorAdapter;

public class MyDeviceActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String TAG = "MyDeviceActivity";
    private ListView listView;
    private IndexPagesCursorAdapter adapter;
    private ImageView deviceImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onLoadFinished uses adapter, listView and deviceImage, which are all assigned further
        // down in this method.
        getSupportLoaderManager().initLoader(0, null, this);
        setContentView(R.layout.ac_mydevice);
        initializeToolbar(R.string.my_device_title);
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.radioList);
        deviceImage = (ImageView) findViewById(R.id.deviceImage);
        ((TextView) findViewById(R.id.deviceName)).setText(SupportApp.getInstance().getDeviceName(""));

        // The adapter starts without a cursor. Rows come from onLoadFinished.
        adapter = new IndexPagesCursorAdapter(this, null, R.layout.list_my_device, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to this screen from another one logs it again.
        SupportApp.getInstance().getGoogleAnalytics().logScreenView("My device");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setItemChecked only shows a mark when the ListView's choice mode is single or multiple.
        listView.setItemChecked(position, true);
        // The position is passed straight to the adapter because no header views are added to this
        // list.
        loadImage(adapter.getItem(position).getImageName(), deviceImage);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        StringBuilder selection = new StringBuilder();
        selection.append("parent_id").append(" = ? ");
        // The preference value is the only selection argument, so the list shows the direct
        // children of that page.
        String[] selectionArgs = {getMyDeviceUUID()};

        return new CursorLoader(getBaseContext(),
                SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, selection.toString(), selectionArgs, "order_id");
    }

    private String getMyDeviceUUID() {
        // The one-argument call passes no fallback, so the result depends on what
        // getFromSharedPrefs returns for a missing key.
        return SupportApp.getInstance().getFromSharedPrefs("sectionMyDeviceUUID");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every non-empty load, including a reload after a content change, resets the image and
        // check mark to row 0. An empty result is handed over too, since the loader closes the
        // cursor it replaces, and is logged.
        if (data.getCount() > 0) {
            adapter.changeCursor(data);
            // The image is loaded before the check mark is set, so both refer to row 0 of the new
            // cursor.
            loadImage(adapter.getItem(0).getImageName(), deviceImage);
            listView.setItemChecked(0, true);
        } else {
            adapter.changeCursor(data);
            Device device = SupportApp.getInstance().getMyDeviceFromSharedPrefs();
            Logger.E(TAG, "My device has no data - current selected " + device.toString());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This clears the cursor, but the image and the check mark stay as they are.
        adapter.changeCursor(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation follows the finish done by super.onBackPressed().
        overridePendingTransition(R.anim.stay_there, R.anim.slide_out_right);
    }

}
