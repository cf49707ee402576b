/*
 * Supplies one UserguidePageFragment for each row of a pages cursor. The page, and a flag that
 * tells whether it is the last page, are passed in a Bundle. The count comes straight from the
 * cursor, and getPage moves that shared cursor to the requested row.
 */
package com.gallatia.support.view.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallatia.support.bo.Page;
import com.gallatia.support.fragment.UserguidePageFragment;

public class UserGuidePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "UserGuidePagerAdapter";
    private Cursor cursor;

    public UserGuidePagerAdapter(FragmentManager fm, Cursor cursor) {
        super(fm);
        this.cursor = cursor;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parcelable_page_extra", getPage(position));
        // With 5 rows, only position 4 gets true.
        bundle.putBoolean("parcelable_page_position_last_extra", getCount() - 1 == position);

        return UserguidePageFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    private Page getPage(int position) {
        cursor.moveToPosition(position);
        return new Page(cursor);
    }

    /**
     * For a pager with id 7 and item id 2 this gives "android:switcher:7:2", which can be used to
     * find an already added fragment by its tag.
     */
    public String getFragmentName(int viewPagerId, long id) {
		/* Helper function to assemble the name of a fragment from FragmentPagerAdapter */
        return "android:switcher:" + viewPagerId + ":" + id;
    }

    public interface OnFragmentSelected {
        public void startAutoPlay();

        public void stopAutoPlay();
    }
}
