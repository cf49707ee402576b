package com.gallatia.support.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.gallatia.support.R;

/**
 * A standard RecyclerView which also handles a possible Adapter without content. It can display an empty Textview or a
 * image in that case.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private boolean mTouchEnabled = true;

    /**
     * Standard Android super constructor
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // During construction the view is not yet in a parent, so this lookup finds nothing here;
        // setLoadingVisibility repeats it once the view is attached.
        findProgressView();
    }

    /**
     * Standard Android super constructor
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Standard Android super constructor
     */
    public EmptyRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Switch touch handling on/off.
     *
     * @param touchEnabled Boolean that defines weather the touch events should be handled or not.
     */
    public void setTouchHandling(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    /**
     * @param emptyView Sets a View that is shown when the adapter is empty.
     */
    public void setEmptyView(@Nullable View emptyView) {
        this.mEmptyView = emptyView;
        // Only AUTO is raised to YES, so an accessibility setting the caller chose explicitly is
        // kept.
        if (null != mEmptyView && ViewCompat.getImportantForAccessibility(mEmptyView) == ViewCompat
                .IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            ViewCompat.setImportantForAccessibility(mEmptyView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        checkState();
    }

    /**
     * @param loadingView Sets a View that is shown when the data in the adapter is loaading. It should be empty when
     *                    finished.
     */
    public void setLoadingView(@Nullable ProgressBar loadingView) {
        mProgressBar = loadingView;
        if (null != mProgressBar) {
            // Tints the indeterminate spinner green; SRC_ATOP keeps the drawable's own shape and
            // alpha.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.green),
                    PorterDuff.Mode.SRC_ATOP);
        }
        checkState();
    }

    /**
     * Set the visibility of predefined loading View. To handle this message and take care of the emptyView aswell
     * instead of another observer.
     *
     * @param visibility The visibility as defined here {@link View}.
     */
    public void setLoadingVisibility(@NonNull int visibility) {
        // Lazy lookup of android.R.id.progress in the parent, because the constructor ran before
        // the view had one.
        if (null == mProgressBar) {
            findProgressView();
        }
        if (null != mProgressBar) {
            mProgressBar.setVisibility(visibility);
            if (null != mEmptyView) {
                mEmptyView.setVisibility(GONE);
            }
            checkState();
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The one observer moves from the old adapter to the new one, so only the current adapter
        // drives checkState.
        Adapter oldAdapter = getAdapter();
        if (null != oldAdapter) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (null != adapter) {
            adapter.registerAdapterDataObserver(mObserver);
        }
    }

    /**
     * Full changes and item-range insertions and removals all reach checkState.
     */
    final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkState();
        }
    };

    /**
     * Updates the Views visibility depending on the adapters state.
     */
    private void checkState() {
        // The progress bar is only ever hidden here; showing it is left to setLoadingVisibility.
        if (null != mProgressBar && hasData()) {
            mProgressBar.setVisibility(GONE);
        }

        // Clickability and overscroll are switched only when an empty view is set; without data
        // the list is not clickable and never overscrolls. A shown loading view keeps the empty
        // view hidden.
        if (null != mEmptyView) {
            mEmptyView.setVisibility(hasData() || (null != mProgressBar && mProgressBar.getVisibility() == VISIBLE) ? GONE : VISIBLE);
            setClickable(hasData());
            setOverScrollMode(hasData() ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }

    private void findProgressView() {
        if (getParent() instanceof ViewGroup) {
            // findViewById searches the whole parent subtree; the cast throws if that view is not
            // a ProgressBar, and null is passed on when none exists.
            setLoadingView((ProgressBar) ((ViewGroup) getParent()).findViewById(android.R.id.progress));
        }
    }

    /**
     * Helper method to check if the adapter has content to use then for its visibility state.
     *
     * @return Boolean if the adapter has content.
     */
    private boolean hasData() {
        return getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    /**
     * Override standard function to handle touch events. Return false inevitably if touch is disabled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false lets children receive the events and leaves the list itself unscrolled.
        return mTouchEnabled ? super.onInterceptTouchEvent(e) : false;
    }

    /**
     * Override standard function to handle touch events. Return false inevitably if touch is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mTouchEnabled ? super.onTouchEvent(e) : false;
    }
}
