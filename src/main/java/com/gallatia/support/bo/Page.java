/*
 * Represents one content page that is parsed by Gson from JSON, stored as a row of the pages table
 * and passed between Android components as a Parcelable. Rows are written with toContentValues and
 * read back with the Cursor constructor. writeToParcel and readFromParcel carry the same fields in
 * a fixed order. In both the database and the parcel, the button list travels as a single JSON
 * string produced by Gson.
 */
package com.gallatia.support.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.gallatia.support.db.SupportAppContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Page implements Parcelable {

    /**
     * Page type values as read from the JSON "type" key into dataTypeId.
     */
    public static final int PAGE_TYPE_LIST = 1;
    public static final int PAGE_TYPE_RADIO_LIST = 11;
    public static final int PAGE_TYPE_MANUAL = 12;
    public static final int PAGE_TYPE_TROUBLESHOOT = 13;

    public static final int PAGE_TYPE_END_CONTENT = 20;

    private String id;

    @SerializedName("parent_id")
    private String parentId;

    private int order;

    /**
     * The JSON key "type" maps to this field, which is stored in the type_id column.
     */
    @SerializedName("type")
    private int dataTypeId;

    private String title;
    private String titleTalkback;
    private String description;
    private String descriptionTalkback;

    @SerializedName("image")
    private String imageName;

    @SerializedName("icon")
    private String icon;

    /**
     * Kept as a list object in memory but stored in one text column as JSON.
     */
    private Button.ButtonList buttons;

    /**
     * Used by Gson when it builds pages from JSON.
     */
    public Page() {

    }

    /**
     * Reads the row at the cursor's current position, so the cursor must already be moved to a row
     * and hold every PagesContract column, as PagesContract.PROJECTION does; columns are looked up
     * by name, so their order does not matter.
     */
    public Page(Cursor cursor) {

        id = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.PAGE_ID));
        parentId = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.PARENT_ID));
        order = cursor.getInt(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.ORDER));
        dataTypeId = cursor.getInt(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.TYPE_ID));
        title = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.TITLE));
        titleTalkback = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.TITLE_TALKBACK));
        description = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.DESCRIPTION));
        descriptionTalkback = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.DESCRIPTION_TALKBACK));
        imageName = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.IMAGE_NAME));
        icon = cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.ICON));
        // Rebuilds the button list from the JSON that toContentValues wrote into the buttons
        // column.
        buttons = new Gson().fromJson(
                cursor.getString(cursor.getColumnIndex(SupportAppContentProvider.PagesContract.BUTTONS)),
                Button.ButtonList.class);
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public int getOrder() {
        return order;
    }

    public int getDataTypeId() {
        return dataTypeId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleTalkback() {
        return titleTalkback;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionTalkback() {
        return descriptionTalkback;
    }

    public String getImageName() {
        return imageName;
    }

    public String getIcon() {
        return icon;
    }

    public Button.ButtonList getButtons() {
        return buttons;
    }

    /**
     * A concrete subclass lets Gson fill it from its class alone, since a plain ArrayList class
     * carries no element type.
     */
    public static class PagesList extends ArrayList<Page>{}

    /**
     * Maps every field to its column for an insert or update. It also changes this object: a null
     * button list is replaced and the list is sorted in place, so getButtons afterwards returns
     * the same sorted list that was stored.
     */
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        values.put(SupportAppContentProvider.PagesContract.PAGE_ID, id);
        values.put(SupportAppContentProvider.PagesContract.PARENT_ID, parentId);
        values.put(SupportAppContentProvider.PagesContract.ORDER, order);
        values.put(SupportAppContentProvider.PagesContract.TYPE_ID, dataTypeId);
        values.put(SupportAppContentProvider.PagesContract.TITLE, title);
        values.put(SupportAppContentProvider.PagesContract.TITLE_TALKBACK, titleTalkback);
        values.put(SupportAppContentProvider.PagesContract.DESCRIPTION, description);
        values.put(SupportAppContentProvider.PagesContract.DESCRIPTION_TALKBACK, descriptionTalkback);
        values.put(SupportAppContentProvider.PagesContract.IMAGE_NAME, imageName);
        values.put(SupportAppContentProvider.PagesContract.ICON, icon);
        // A page sent without buttons is stored with an empty list, as the screens expect one.
        if (buttons == null) {
            buttons = new Button.ButtonList();
        }
        // Sorting before serializing makes the stored JSON list the buttons in ascending order, so
        // readers of the row get them already ordered.
        sortButtonsArray();
        values.put(SupportAppContentProvider.PagesContract.BUTTONS,
                new Gson().toJson(buttons, Button.ButtonList.class));
        return values;
    }

    private void sortButtonsArray() {
        // Ascending by order; Collections.sort is stable, so buttons with equal order keep their
        // received sequence. Example: orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(buttons, new Comparator<Button>() {
            @Override
            public int compare(Button lhs, Button rhs) {
                return (lhs.getOrder() > rhs.getOrder()) ? 1 : (lhs.getOrder() < rhs.getOrder() ) ? -1 : 0 ;
            }
        });
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match readFromParcel field by field, because a Parcel is read
        // back in sequence without names.
        out.writeString(id);
        out.writeString(parentId);
        out.writeInt(order);
        out.writeInt(dataTypeId);
        out.writeString(title);
        out.writeString(titleTalkback);
        out.writeString(description);
        out.writeString(descriptionTalkback);
        out.writeString(imageName);
        out.writeString(icon);
        // Unlike toContentValues, this neither sorts nor replaces a null list; the buttons travel
        // as one JSON string.
        out.writeString(new Gson().toJson(buttons, Button.ButtonList.class));
    }

    /**
     * Android looks up this static CREATOR field to rebuild pages from a parcel; Gson skips static
     * fields, so it never appears in JSON.
     */
    public static final transient Creator<Page> CREATOR
            = new Creator<Page>() {
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    protected Page(Parcel in) {
        readFromParcel(in);
    }

    protected void readFromParcel(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        order = in.readInt();
        dataTypeId = in.readInt();
        title = in.readString();
        titleTalkback = in.readString();
        description = in.readString();
        descriptionTalkback = in.readString();
        imageName = in.readString();
        icon = in.readString();
        // Parses back the JSON string that writeToParcel wrote last.
        buttons = new Gson().fromJson(in.readString(), Button.ButtonList.class);
    }
}
