/*
 * Lists troubleshooting pages from a cursor, followed by one extra closing row built in memory.
 * Each row shows a page description and a column of buttons that open another page. The
 * constructor and swapCursor both wrap the cursor through addExtraData, so getItemCount includes
 * that row. onBindViewHolder moves the single shared cursor to the bound position before it builds
 * a Page. Button listeners start activities through the context given to the constructor.
 */
package com.gallatia.support.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.activity.ContactActivity;
import com.gallatia.support.activity.UserGuideContentActivity;
import com.gallatia.support.bo.Button;
import com.gallatia.support.bo.Page;
import com.gallatia.support.db.SupportAppContentProvider;

public class TroubleshootRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor cursor;
    private Context context;


    public TroubleshootRecycleViewAdapter(Context context, Cursor cursor) {
        // addExtraData takes the context as a parameter because the field is only assigned on the
        // next line.
        this.cursor = addExtraData(cursor, context);
        this.context = context;
    }

    /**
     * Builds one row whose values must follow the order of PagesContract.PROJECTION. Its id is the
     * page count plus one, so a cursor with 4 pages gives the id "5". The persists title string
     * fills three columns. The last value is a JSON array holding one button whose page_id is the
     * one OnLinkButtonClickListener sends to ContactActivity.
     */
    private Cursor addExtraData(Cursor cursor, Context context) {
        MatrixCursor extras = new MatrixCursor(SupportAppContentProvider.PagesContract.PROJECTION);
        extras.addRow(new String[]{String.valueOf(cursor.getCount() + 1),
                "",
                "",
                "666",
                "20",
                context.getString(R.string.troubleshoot_persists_title),
                context.getString(R.string.troubleshoot_persists_title),
                context.getString(R.string.troubleshoot_persists_title),
                "",
                "",
                "",
                "[{\"title\": \"" + context.getString(R.string.troubleshoot_persists_button) + "\"," +
                        "\"titleTalkback\": \"" + context.getString(R.string.troubleshoot_persists_button) + "\"," +
                        "\"page_id\": \"contact-hearing-aid-professional\"," +
                        "\"order\": 1}]"});


        // MergeCursor returns all rows of the given cursor first and then the extra row, so the
        // closing row always sits at position cursor.getCount().
        return new MergeCursor(new Cursor[]{cursor, extras});
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_troubleshoot_item, parent, false);
        return new ViewHolder(view, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Page reads the cursor's current row, so the cursor has to be moved before the Page is
        // built.
        cursor.moveToPosition(position);
        Page page = new Page(cursor);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.bindToView(page);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * The removal uses the old count and the insertion the new one, so the order around the field
     * assignment matters; a new cursor gets the closing row again, and null leaves no rows.
     */
    public void swapCursor(Cursor cursor) {
        notifyItemRangeRemoved(0, getItemCount());
        this.cursor = cursor == null ? null : addExtraData(cursor, context);
        notifyItemRangeInserted(0, getItemCount());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout buttonContainer;
        private ViewGroup parentViewGroup;

        public ViewHolder(View view, ViewGroup parent) {
            super(view);
            this.parentViewGroup = parent;

            title = (TextView) view.findViewById(R.id.title);
            buttonContainer = (LinearLayout) view.findViewById(R.id.buttonContainer);
        }

        /**
         * The visible text is the page description, while the content description comes from the
         * title talkback.
         */
        public void bindToView(Page page) {
            title.setText(page.getDescription());
            title.setContentDescription(page.getTitleTalkback());

            // Holders are recycled, so the buttons of the row shown earlier are removed first;
            // without this, buttons would build up on each bind.
            buttonContainer.removeAllViews();
            if (page.getButtons().size() > 0) {
                for (Button button : page.getButtons()) {
                    TextView tv = (TextView) LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout
                            .v_troubleshoot_button, buttonContainer, false);

                    tv.setText(button.getTitle());
                    tv.setContentDescription(button.getTitleTalkback());
                    // The listener keeps only the target page id and reads it when the button is
                    // clicked.
                    tv.setOnClickListener(new OnLinkButtonClickListener(button.getPageId()));
                    // Each button is preceded by its own divider, so even the first button has a
                    // divider above it.
                    buttonContainer.addView(LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout
                            .v_divider, buttonContainer, false));
                    buttonContainer.addView(tv);
                }
            }
        }

    }

    private class OnLinkButtonClickListener implements View.OnClickListener {
        private String pageId;

        public OnLinkButtonClickListener(String pageId) {
            this.pageId = pageId;
        }

        @Override
        public void onClick(View v) {
            // A button without a page id does nothing when clicked.
            if (pageId != null) {
                Intent intent;
                // This id matches the button of the closing row added in addExtraData; any other
                // id opens that page in the user guide.
                if (pageId.equals("contact-hearing-aid-professional")) {
                    intent = new Intent(context, ContactActivity.class);
                } else {
                    intent = new Intent(context, UserGuideContentActivity.class);
                    intent.putExtra("parcelable_parent_pageid_extra", pageId);
                }
                intent.putExtra("open_as_overlay_extra", true);
                // Both intents carry the overlay flag. The cast on the next line requires the
                // adapter's context to be an Activity, so that it can play the slide-up
                // transition.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.stay_there);
            }
        }
    }
}
