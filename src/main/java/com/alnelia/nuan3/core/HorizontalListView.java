/*
 * Lays the adapter's views side by side in one LinearLayout inside the scroll view. The row is
 * rebuilt whenever the current adapter reports a data change.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: shows the adapter's views in a row and builds them again when the adapter's
 * data changes.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter loses the observer, so its changes no longer rebuild this row. The new
        // adapter must be non-null, because it is registered at once.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fill();
    }

    private void fill() {
        mRow.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as the reusable view makes the adapter build a fresh view each time;
            // all the old views were just removed.
            mRow.addView(mAdapter.getView(i, null, mRow));
        }
    }
}
