/*
 * Detail page built on PlainActivity. It reads the book_id extra and shows a read button that
 * opens ReadActivity with that id and -1. It loads the details by posting signed form parameters
 * to book.php through OkHttpUtils, tagged with this activity so onDestroy can cancel the request.
 * A successful reply puts the title, in 《》, into the headline, and the author and introduction
 * into the text.
 */
package com.ixrorix.zdksxx.activity.book;

import android.view.View;

import com.ixrorix.zdksxx.entity.BookDetailsEntity;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.utils.okhttp.CheckParams;
import com.ixrorix.zdksxx.utils.okhttp.EntityCallback;
import com.ixrorix.zdksxx.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

import okhttp3.Call;

/** Handed a book id: loads the book (book.php) and shows title, author and blurb, with a read button. */
public class BookDetailActivity extends PlainActivity {
    private String mBookId;

    @Override
    protected String pageTitle() {
        return "书籍详情";
    }

    @Override
    public void doSomethingOnCreate() {
        // Must run first: the superclass binds mHeadline, mText and mButton, which are used below,
        // and shows the page.
        super.doSomethingOnCreate();
        mBookId = getIntent().getStringExtra("book_id");
        mButton.setText("开始阅读");
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.startActivity(BookDetailActivity.this, mBookId, -1);
            }
        });
        reLoadData();
    }

    @Override
    public void reLoadData() {
        mText.setText("加载中…");
        Map<String, String> map = NetParams.getMap();
        // One time value is sent as verify and is also the input to the key, so the two are built
        // together on every call.
        String verify = String.valueOf(NetParams.getProofReadingTime());
        map.put("bid", mBookId);
        map.put("key", NetParams.getKey(verify));
        map.put("verify", verify);
        map.put("sex_channel", Constants.getSex());
        map.put("source", "10002");
        OkHttpUtils.post().url("https://books.example/book.php").tag(this).params(CheckParams.checkNull(map)).build()
                .execute(new EntityCallback<BookDetailsEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(BookDetailsEntity response, int id) {
                        // Any of these cases shows the same failure text: no reply, a status other
                        // than success, no result, or no book info. The getters below therefore
                        // never see null result or book info objects.
                        if (response == null || !StaticKey.ResultCode.SUCCESS_CODE.equals(response.getStatus())
                                || response.getResult() == null || response.getResult().getBook_info() == null) {
                            mText.setText("加载失败");
                            return;
                        }
                        BookDetailsEntity.ResultBean.BookInfoBean book = response.getResult().getBook_info();
                        mHeadline.setText("《" + book.getTitle() + "》");
                        // Author and introduction are separated by a blank line.
                        mText.setText("作者：" + book.getContact() + "\n\n" + book.getDaodu());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures get their own message, distinct from a bad reply.
                        mText.setText("网络异常，请稍后重试");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still tagged with this activity before the superclass tears down.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
