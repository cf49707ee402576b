/*
 * Adds name-based getters to a wrapped Cursor, so callers can read a column by its name without
 * first resolving its index. Each getter comes in two forms. One requires the column and lets
 * getColumnIndexOrThrow throw when it is absent. The other returns a caller-supplied default when
 * the wrapped cursor reports index -1. Both forms read from the wrapper's current row, so the
 * cursor must already be positioned on a row.
 */
package com.gallatia.support.db.util;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LazyCursorWrapper extends CursorWrapper {

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public LazyCursorWrapper(Cursor cursor) {
        super(cursor);
    }


    /**
     * Resolves the name through getColumnIndexOrThrow and then delegates to the index-based
     * getter; the other required-column getters below follow the same two steps.
     */
    public String getString(@NonNull String columnName) throws IllegalStateException {
        return getString(getColumnIndexOrThrow(columnName));
    }

    public long getLong(@NonNull String columnName) throws IllegalStateException {
        return getLong(getColumnIndexOrThrow(columnName));
    }

    public int getInt(@NonNull String columnName) throws IllegalStateException {
        return getInt(getColumnIndexOrThrow(columnName));
    }

    public float getFloat(@NonNull String columnName) throws IllegalStateException {
        return getFloat(getColumnIndexOrThrow(columnName));
    }

    public double getDouble(@NonNull String columnName) throws IllegalStateException {
        return getDouble(getColumnIndexOrThrow(columnName));
    }

    public short getShort(@NonNull String columnName) throws IllegalStateException {
        return getShort(getColumnIndexOrThrow(columnName));
    }

    /**
     * The default applies only when the column is missing, not when the row holds NULL. For
     * example, getString("title", "none") on a cursor with no title column returns "none", while a
     * NULL title is read from the cursor as usual. The index comes from the wrapped cursor
     * directly.
     */
    public String getString(@NonNull String columnName, @Nullable String defaultValue) {
        int columnId = getWrappedCursor().getColumnIndex(columnName);
        return (columnId != -1) ? getString(columnId) : defaultValue;
    }

    /**
     * Uses the same lookup as the String form, so a missing column and a stored value equal to
     * defaultValue return the same result.
     */
    public long getLong(@NonNull String columnName, long defaultValue) {
        int columnId = getWrappedCursor().getColumnIndex(columnName);
        return (columnId != -1) ? getLong(columnId) : defaultValue;
    }

    public int getInt(@NonNull String columnName, int defaultValue) {
        int columnId = getWrappedCursor().getColumnIndex(columnName);
        return (columnId != -1) ? getInt(columnId) : defaultValue;
    }

    public float getFloat(@NonNull String columnName, float defaultValue) {
        int columnId = getWrappedCursor().getColumnIndex(columnName);
        return (columnId != -1) ? getFloat(columnId) : defaultValue;
    }

    public double getDouble(@NonNull String columnName, double defaultValue) {
        int columnId = getWrappedCursor().getColumnIndex(columnName);
        return (columnId != -1) ? getDouble(columnId) : defaultValue;
    }

    public short getShort(@NonNull String columnName, short defaultValue) {
        int columnId = getWrappedCursor().getColumnIndex(columnName);
        return (columnId != -1) ? getShort(columnId) : defaultValue;
    }

}
