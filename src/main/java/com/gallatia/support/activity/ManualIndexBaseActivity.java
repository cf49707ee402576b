/*
 * Lists the child pages of one parent page and hands a tapped page to the subclass. Subclasses
 * supply the parent id, the name used in the empty-data log and what happens with a chosen page.
 * onCreate starts loader 0, whose query selects pages whose parent_id equals getParentUUID(),
 * sorted by order_id. Each result is swapped into the cursor adapter, and a reset detaches it.
 * Back, from the toolbar icon or the system, ends with a slide-out-right exit.
 */
package com.gallatia.support.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.bo.Page;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.adapter.IndexPagesCursorAdapter;

public abstract class ManualIndexBaseActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String TAG = "ManualIndexBaseActivity";
    private ListView listView;
    private IndexPagesCursorAdapter adapter;

    public abstract String getParentUUID();

    public abstract String getAnalyticsPageName();

    public abstract void goToContent(Page page);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_manual_index);
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // onCreateLoader ignores both the id and the null bundle, so the query depends only on
        // getParentUUID().
        getSupportLoaderManager().initLoader(0, null, this);

        listView = (ListView) findViewById(android.R.id.list);
        // The adapter starts without a cursor, so the list is empty until onLoadFinished swaps one
        // in.
        adapter = new IndexPagesCursorAdapter(this, null, R.layout.list_guide_troubleshoot, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        StringBuilder selection = new StringBuilder();
        selection.append("parent_id").append(" = ? ");
        // The id is bound to the "?" placeholder instead of being joined into the SQL text.
        String[] selectionArgs = {getParentUUID()};
        return new CursorLoader(getBaseContext(), SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, selection.toString(), selectionArgs, "order_id");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter's getItem returning a Page for the tapped row.
        Page page = (Page) parent.getAdapter().getItem(position);
        goToContent(page);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty result is handed over too, since the loader closes the cursor it replaces, and
        // the selected device is logged.
        if (data.getCount() > 0) {
            adapter.changeCursor(data);
        } else {
            adapter.changeCursor(data);
            // The device is read only so that the log line names the current selection.
            Device device = SupportApp.getInstance().getMyDeviceFromSharedPrefs();
            Logger.E(TAG, getAnalyticsPageName() + " has no data - current selected " + device.toString());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This drops the adapter's reference before the loader releases the data it delivered.
        adapter.changeCursor(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set right after super.onBackPressed() finishes the activity, so it
        // applies to that exit.
        overridePendingTransition(R.anim.stay_there, R.anim.slide_out_right);
    }

}
