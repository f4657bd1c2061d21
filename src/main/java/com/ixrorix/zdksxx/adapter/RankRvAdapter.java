/*
 * Binds a list of BookListItemBean into RecyclerView rows built from item_book_row. Each row is
 * filled through BookRowAdapter.fill with the cover, a title prefixed by its 1-based rank, and an
 * author · blurb line. A tap starts ReadActivity with the row's book id and -1. The adapter keeps
 * the caller's list itself rather than a copy, so the caller must notify the adapter after
 * changing that list.
 */
package com.ixrorix.zdksxx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.entity.BookListItemBean;

import java.util.List;

/** Ranked rows (1., 2., ...); a tap opens the reader. */
public class RankRvAdapter extends RecyclerView.Adapter<RankRvAdapter.Holder> {
    private final Context mContext;
    private final List<BookListItemBean> mList;

    public RankRvAdapter(Context context, List<BookListItemBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_book_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // book is final so the click listener made below can capture it; every bind replaces the
        // listener, so a recycled row always opens the book it currently shows.
        final BookListItemBean book = mList.get(position);
        // The rank is position + 1: position 0 shows "1. Title" and position 9 shows "10. Title".
        BookRowAdapter.fill(holder.itemView, book.getPic(), (position + 1) + ". " + book.getTitle(),
                book.getContact() + " · " + book.getDaodu());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.startActivity(mContext, book.getBid(), -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
