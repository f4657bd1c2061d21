/*
 * A BookRowAdapter for SelectBookBean items whose bind fills each item_book_row view with the
 * cover, the title and an author · blurb line.
 */
package com.ixrorix.zdksxx.adapter;

import android.content.Context;
import android.view.View;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.entity.SelectBookEntity;

import java.util.List;

/** Featured list rows: cover, title, author and blurb. */
public class SelectBooksLvAdapter extends BookRowAdapter<SelectBookEntity.SelectBookBean> {

    public SelectBooksLvAdapter(Context context, int resource, List<SelectBookEntity.SelectBookBean> list) {
        super(context, R.layout.item_book_row, list);
    }

    @Override
    protected void bind(int position, View view, SelectBookEntity.SelectBookBean book) {
        // contact and daodu are joined with " · ", giving for example "Author · A short blurb".
        fill(view, book.getPic(), book.getTitle(), book.getContact() + " · " + book.getDaodu());
    }
}
