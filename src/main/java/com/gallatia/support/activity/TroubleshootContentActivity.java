package com.gallatia.support.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.bo.Page;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.adapter.TroubleshootRecycleViewAdapter;

/**
 * Lists the type-20 child rows of one page. The page arrives in the intent either as a Page or as
 * a page id.
 */
public class TroubleshootContentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "TroubleshootContentAc";
    private RecyclerView recyclerView;
    private TroubleshootRecycleViewAdapter adapter;
    private Page parentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_troubleshoot_content);
        // The first getParentPage() call resolves and caches the page. Later calls reuse the
        // cached page. Without a page the activity is already finishing, so setup stops here.
        if (getParentPage() == null) {
            return;
        }
        initializeToolbar(getParentPage().getTitle());

        getSupportLoaderManager().initLoader(0, null, this);

        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The layout manager is attached in onPostCreate, after this lookup.
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SupportApp.getInstance().getGoogleAnalytics().logScreenView(String.format("Troubleshooting: %1$s", getParentPage().getTitle()));
    }

    /**
     * Resolves the page once. A parcelable Page wins over the id extra. Given an id, this runs up
     * to two content-resolver queries on the calling thread; an id that matches no row leaves the
     * page unresolved.
     */
    private Page getParentPage() {
        if (parentPage == null) {
            if (getIntent().getExtras().containsKey("parcelable_page_extra")) {
                parentPage = getIntent().getExtras().getParcelable("parcelable_page_extra");
            } else if (getIntent().getExtras().containsKey("parcelable_parent_pageid_extra")) {
                // the page id may point to a troubleshoot item; then its parent page is used
                String pageId;
                StringBuilder selection = new StringBuilder();
                selection.append("page_id").append(" = ? ");
                String[] selectionArgs = {getIntent().getExtras().getString("parcelable_parent_pageid_extra")};
                Cursor c = getContentResolver().query(SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, selection.toString(), selectionArgs, null);
                Page somePage = c.moveToFirst() ? new Page(c) : null;
                c.close();
                // 20 is the type this screen lists, see onCreateLoader. An id pointing at such an
                // item is stepped up one level through getParentId, so the item's whole list
                // opens.
                if (somePage != null && somePage.getDataTypeId() == Page.PAGE_TYPE_END_CONTENT) {
                    pageId = somePage.getParentId();
                    String[] selectionArgs2 = {pageId};
                    selection = new StringBuilder();
                    selection.append("page_id").append(" = ? ");
                    c = getContentResolver().query(SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, selection.toString(), selectionArgs2, null);
                    parentPage = c.moveToFirst() ? new Page(c) : null;
                    c.close();
                } else {
                    parentPage = somePage;
                }
            }
        }

        // no parent page could be determined, so the activity is closed
        if (parentPage == null) {
            // Reached when the intent carries neither extra or its id matches no row. The method
            // still returns null after finish().
            Device device = SupportApp.getInstance().getMyDeviceFromSharedPrefs();
            Logger.E(TAG, "Troubleshooting No Parrent Page / id was set. selected " + device.toString());
            Toast toast = Toast.makeText(this, "This content page  could not be loaded", Toast.LENGTH_LONG);
            toast.show();
            toast.show();
            finish();
        }
        return parentPage;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        StringBuilder selection = new StringBuilder();
        selection.append("parent_id").append(" = ? ");
        selection.append(" AND ");
        selection.append("type_id").append(" = ? ");
        // Selection args are strings, so type 20 is passed as "20". The rows come back in order_id
        // order.
        String[] selectionArgs = {getParentPage().getId(), String.valueOf(Page.PAGE_TYPE_END_CONTENT)};
        return new CursorLoader(getBaseContext(), SupportAppContentProvider.PagesContract.CONTENT_URI, SupportAppContentProvider.PagesContract.PROJECTION, selection.toString(), selectionArgs, "order_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load result gets a fresh adapter rather than a cursor swap. onLoaderReset acts on
        // the most recent one.
        adapter = new TroubleshootRecycleViewAdapter(this, cursor);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // adapter is assigned only in onLoadFinished.
        adapter.swapCursor(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_there, R.anim.slide_out_right);
    }

}
