/*
 * Base for simple pages. setRootView sets the subclass's pageTitle before inflating plain_page, so
 * the title bar already has it. doSomethingOnCreate binds the headline, text and button views for
 * subclasses and shows the page at once. The headline gets whatever the launching intent handed
 * over.
 */
package com.ixrorix.zdksxx.activity.book;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.BaseActivity;
import com.ixrorix.zdksxx.entity.BookDetailsEntity;

/** The plain destinations: a title bar, then what the caller handed over (a book's title, else its id). */
public abstract class PlainActivity extends BaseActivity {
    protected TextView mHeadline;
    protected TextView mText;
    protected Button mButton;

    /**
     * Called from setRootView, before any view exists, so it must not touch views.
     */
    protected abstract String pageTitle();

    @Override
    public void setRootView() {
        setTitle(pageTitle());
        initRootView(R.layout.plain_page);
    }

    @Override
    public void doSomethingOnCreate() {
        mHeadline = (TextView) findViewById(R.id.plain_title);
        mText = (TextView) findViewById(R.id.plain_text);
        mButton = (Button) findViewById(R.id.plain_button);
        mHeadline.setText(handed());
        showRootView();
    }

    /**
     * Returns the title of the first book info object found among the extras, wrapped in 《》.
     * Otherwise it tries book_id, then id: id "42" gives "ID：42", and neither present gives an
     * empty string.
     */
    private String handed() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof BookDetailsEntity.ResultBean.BookInfoBean) {
                    return "《" + ((BookDetailsEntity.ResultBean.BookInfoBean) value).getTitle() + "》";
                }
            }
        }
        String id = getIntent().getStringExtra("book_id");
        if (TextUtils.isEmpty(id)) {
            id = getIntent().getStringExtra("id");
        }
        return TextUtils.isEmpty(id) ? "" : "ID：" + id;
    }

    @Override
    public void reLoadData() {
    }
}
