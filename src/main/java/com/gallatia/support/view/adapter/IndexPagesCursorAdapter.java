/*
 * Turns each row of a pages cursor into a list row with one text view that shows either the page
 * title or its description, chosen once in the constructor, along with the matching talkback text
 * and an optional left icon. newView inflates the configured row layout and stores a ViewHolder as
 * its tag. bindView reuses that holder with a Page built from the cursor's current row. getItem
 * moves the adapter's shared cursor.
 */
package com.gallatia.support.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.bo.Page;
import com.gallatia.support.util.Logger;

public class IndexPagesCursorAdapter extends CursorAdapter {

    private static final String LOG_TAG = "IndexPagesCursorAdapter";
    private int rowLayoutResId;
    private boolean usePageTitle;

    /**
     * The false is CursorAdapter's autoRequery argument, so this adapter does not requery the
     * cursor on its own when the data changes.
     */
    public IndexPagesCursorAdapter(Context context, Cursor c, int rowLayoutResId, boolean usePageTitle) {
        super(context, c, false);

        this.rowLayoutResId = rowLayoutResId;
        this.usePageTitle = usePageTitle;
    }

    @Override
    public Page getItem(int position) {
        // The cursor is left at this position after the call, so other code that reads the cursor
        // sees the row last fetched here.
        Cursor c = getCursor();
        c.moveToPosition(position);
        return new Page(c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bindView(new Page(cursor), usePageTitle);
    }

    private class ViewHolder {
        private TextView title;

        public ViewHolder(View root) {
            title = (TextView) root.findViewById(R.id.title);
        }

        public void bindView(Page page, boolean usePageTitle) {
            title.setText(usePageTitle ? page.getTitle() : page.getDescription());
            title.setContentDescription(usePageTitle ? page.getTitleTalkback() : page.getDescriptionTalkback());

            // A recycled row may still show the icon of the page it showed before.
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (!TextUtils.isEmpty(page.getIcon())) {
                Drawable icon = getDrawableFromName(page.getIcon());
                if (icon != null) {
                    title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                }
            } else {
                Logger.D(LOG_TAG, "page doesn't have an imagename.");
            }
        }

        /**
         * The name is lowercased and looked up as a drawable in the app's own package, so an icon
         * name of "Wifi" matches a resource named "wifi". getIdentifier returns 0 when no such
         * resource exists; the method then logs a warning and returns null, and the row keeps no
         * icon.
         */
        private Drawable getDrawableFromName(String imageName) {
            int resId = mContext.getResources().getIdentifier(imageName.toLowerCase(), "drawable", mContext
                    .getPackageName());
            Drawable d = null;
            if (resId != 0) {
                d = mContext.getResources().getDrawable(resId);
            } else {
                Logger.W(LOG_TAG, "Coun'nt get Drawable for name " + imageName);
            }
            return d;
        }
    }
}
