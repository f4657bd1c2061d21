/*
 * Base adapter holding a context, the caller's list and one item layout. getView inflates the
 * layout only when no recycled view is given, then passes the position, view and list item to the
 * subclass's bind. Item ids are the positions. fill is a static helper that sets cover, title and
 * info on such a view.
 */
package com.ixrorix.zdksxx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.utils.glideUtils.ImageByGlide;

import java.util.List;

/** A list adapter over item_book_row / item_book_grid views (cover, title, info). */
public abstract class BookRowAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mList;
    private final int mLayout;

    public BookRowAdapter(Context context, int layout, List<T> list) {
        mContext = context;
        mLayout = layout;
        // Kept as given, so changes to the caller's list show after notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        // bind must set every view state it uses, because convertView may still carry another
        // item's state.
        bind(position, convertView, mList.get(position));
        return convertView;
    }

    protected abstract void bind(int position, View view, T item);

    /** Fills an item view; a null info leaves the info view as it is. */
    public static void fill(View view, String pic, String title, String info) {
        ImageView cover = (ImageView) view.findViewById(R.id.item_cover);
        // Cleared first so a recycled view never keeps the previous book's cover. An empty pic
        // leaves the cover blank.
        cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(pic)) {
            ImageByGlide.setImage(view.getContext(), pic, cover);
        }
        ((TextView) view.findViewById(R.id.item_title)).setText(title);
        if (info != null) {
            ((TextView) view.findViewById(R.id.item_info)).setText(info);
        }
    }
}
