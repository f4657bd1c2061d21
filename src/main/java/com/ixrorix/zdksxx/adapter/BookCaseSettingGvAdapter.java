/*
 * Grid adapter over book entities that records selection as list positions, not books. A selection
 * therefore holds only while the list keeps its order. Each bound view shows its info view as the
 * selected marker, and cancelAll, addAll and taps all end in changed().
 */
package com.ixrorix.zdksxx.adapter;

import android.content.Context;
import android.view.View;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.entity.BaseBookEntity;

import java.util.ArrayList;
import java.util.List;

/** Bookshelf grid; in select mode a tap toggles a book and the listener hears every change. */
public class BookCaseSettingGvAdapter extends BookRowAdapter<BaseBookEntity> {
    /**
     * Positions without duplicates, since a tap removes a position before it would add it.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private OnSelectorListener mListener;
    private boolean mSelectable = true;

    public BookCaseSettingGvAdapter(Context context, int resource, List<BaseBookEntity> list) {
        super(context, R.layout.item_book_grid, list);
    }

    /** false: a plain grid whose taps go to the GridView's item listeners. */
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public void setOnSelectorListener(OnSelectorListener listener) {
        mListener = listener;
    }

    @Override
    protected void bind(final int position, View view, BaseBookEntity book) {
        fill(view, book.getPic(), book.getTitle(), null);
        // Set on every bind because views are recycled; otherwise a reused view could keep another
        // book's marker.
        view.findViewById(R.id.item_info).setVisibility(mSelected.contains(position) ? View.VISIBLE : View.GONE);
        if (mSelectable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Integer.valueOf makes this remove(Object) rather than remove(int index).
                    // True means the position was selected and is now cleared; false means it gets
                    // added.
                    if (!mSelected.remove(Integer.valueOf(position))) {
                        mSelected.add(position);
                    }
                    changed();
                }
            });
        }
    }

    public void cancelAll() {
        mSelected.clear();
        changed();
    }

    /** Selects every book (not ArrayAdapter.addAll). */
    public void addAll() {
        mSelected.clear();
        // Covers positions 0 to getCount() - 1. An empty grid leaves the selection empty but still
        // notifies.
        for (int i = 0; i < getCount(); i++) {
            mSelected.add(i);
        }
        changed();
    }

    /** Selected positions in the list. */
    public List<Integer> getSelectored() {
        // Returns the live list, not a copy, so a caller's changes alter the selection without a
        // refresh.
        return mSelected;
    }

    private void changed() {
        notifyDataSetChanged();
        if (mListener != null) {
            // The listener receives the same live list each time.
            mListener.selectorListChange(mSelected);
        }
    }

    public interface OnSelectorListener {
        void selectorListChange(List<Integer> selectorList);
    }
}
