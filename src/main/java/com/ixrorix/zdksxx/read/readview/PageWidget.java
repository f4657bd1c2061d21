package com.ixrorix.zdksxx.read.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.ixrorix.zdksxx.entity.BookChaptersEntity;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.read.manager.ThemeManager;
import com.ixrorix.zdksxx.utils.DpiUtils;

import java.util.List;

/**
 * The turning modes over BaseReadView: 0 a page curl, 1 shift, 2 vertical.
 * Curl: the page folds along the perpendicular bisector of the touch point and the corner; the flap
 * (corner side) reveals the page under it, and its back lies mirrored on the touch side.
 */
public class PageWidget extends BaseReadView {
    private int mCornerX, mCornerY;
    private Bitmap mFront, mUnder;
    private boolean mRest = true;
    // fold midpoint, unit normal of the fold pointing to the corner, touch-to-corner distance
    private float mMx, mMy, mNx, mNy, mLen;
    private final Path mFrontPath = new Path(), mFlapPath = new Path(), mBackPath = new Path();
    private final Matrix mMirror = new Matrix();
    private final Paint mShadePaint = new Paint(), mBackPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mShadowOffset = DpiUtils.dipTopx(6);
    // ends a flip even when no frame is drawn to pump the scroller
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            abortAnimation();
        }
    };

    public PageWidget(Context context, String bookId, String bookName, List<BookChaptersEntity.BookChapterBean> list, OnReadStateChangeListener listener) {
        super(context, bookId, bookName, list, listener);
        // the back of the page: its print shows through faintly
        mBackPaint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0.6f, 0, 0, 0, 90, 0, 0.6f, 0, 0, 90, 0, 0, 0.6f, 0, 90, 0, 0, 0, 1, 0}));
        resetTouchPoint();
    }

    @Override
    protected void calcCornerXY(float x, float y) {
        mCornerX = x <= mScreenWidth / 2 ? 0 : mScreenWidth;
        mCornerY = y < mScreenHeight / 2 ? 0 : mScreenHeight;
    }

    @Override
    protected void calcPoints() {
        boolean prev = leftOrRight == -1; // the previous page (in mNextPageBitmap) unrolls over the current one
        boolean turned = leftOrRight != 0 && mTouch.x <= 1 - mScreenWidth; // fully turned: only the page under shows
        Bitmap under = prev ? mCurPageBitmap : mNextPageBitmap;
        setBitmaps(turned ? under : prev ? mNextPageBitmap : mCurPageBitmap, under);
        float w = mScreenWidth, sx = w - mCornerX, tx = mTouch.x, ty = mTouch.y;
        float d = (float) Math.hypot(tx - sx, ty - mCornerY);
        if (d > w) { // the page stays bound at the spine: the corner moves at most w from the spine's end
            tx = sx + (tx - sx) * w / d;
            ty = mCornerY + (ty - mCornerY) * w / d;
        }
        mLen = (float) Math.hypot(mCornerX - tx, mCornerY - ty);
        mRest = turned || leftOrRight == 0 || mLen < 2 || mFront == null || mUnder == null;
        if (mRest) return;
        mNx = (mCornerX - tx) / mLen;
        mNy = (mCornerY - ty) / mLen;
        mMx = (tx + mCornerX) / 2;
        mMy = (ty + mCornerY) / 2;
        split();
        float k = 2 * (mMx * mNx + mMy * mNy); // reflection across the fold: p - 2((p - m).n) n
        mMirror.setValues(new float[]{1 - 2 * mNx * mNx, -2 * mNx * mNy, k * mNx,
                -2 * mNx * mNy, 1 - 2 * mNy * mNy, k * mNy, 0, 0, 1});
        mFlapPath.transform(mMirror, mBackPath);
    }

    /** Cuts the page rectangle along the fold into the front part and the flap (corner side). */
    private void split() {
        float[] x = {0, mScreenWidth, mScreenWidth, 0}, y = {0, 0, mScreenHeight, mScreenHeight};
        mFrontPath.reset();
        mFlapPath.reset();
        int nf = 0, nb = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            float da = side(x[i], y[i]), db = side(x[j], y[j]);
            if (da > 0) nb = to(mFlapPath, nb, x[i], y[i]);
            else nf = to(mFrontPath, nf, x[i], y[i]);
            if (da > 0 != db > 0) {
                float t = da / (da - db), ix = x[i] + t * (x[j] - x[i]), iy = y[i] + t * (y[j] - y[i]);
                nb = to(mFlapPath, nb, ix, iy);
                nf = to(mFrontPath, nf, ix, iy);
            }
        }
        mFrontPath.close();
        mFlapPath.close();
    }

    private float side(float x, float y) {
        return (x - mMx) * mNx + (y - mMy) * mNy;
    }

    private static int to(Path p, int n, float x, float y) {
        if (n == 0) p.moveTo(x, y);
        else p.lineTo(x, y);
        return n + 1;
    }

    /** Fills the clip with a gradient along the fold's normal: color at distance a from the fold, clear at b. */
    private void shade(Canvas c, float a, float b, int color) {
        mShadePaint.setShader(new LinearGradient(mMx + mNx * a, mMy + mNy * a, mMx + mNx * b, mMy + mNy * b,
                color, 0, Shader.TileMode.CLAMP));
        c.drawPaint(mShadePaint);
    }

    @Override
    protected void drawCurrentPageArea(Canvas c) {
        if (mFront == null) return;
        if (mRest) {
            c.drawBitmap(mFront, 0, 0, null);
            return;
        }
        c.save();
        c.clipPath(mFrontPath);
        c.drawBitmap(mFront, 0, 0, null);
        c.restore();
    }

    @Override
    protected void drawNextPageAreaAndShadow(Canvas c) {
        if (mRest) return;
        c.save();
        c.clipPath(mFlapPath);
        c.drawBitmap(mUnder, 0, 0, null);
        shade(c, 0, Math.min(mLen / 2, DpiUtils.dipTopx(30)), 0x66000000);
        c.restore();
    }

    @Override
    protected void drawCurrentPageShadow(Canvas c) {
        if (mRest) return;
        // the flap's shadow on the front page: the flap's outline moved a little away from the fold
        c.save();
        c.clipPath(mFrontPath);
        c.translate(-mNx * mShadowOffset, -mNy * mShadowOffset);
        c.clipPath(mBackPath);
        shade(c, -mLen / 2, -(mLen / 2 + 2 * mShadowOffset), 0x55000000);
        c.restore();
    }

    @Override
    protected void drawCurrentBackArea(Canvas c) {
        if (mRest) return;
        c.save();
        c.clipPath(mBackPath);
        c.save();
        c.concat(mMirror);
        c.drawBitmap(mFront, 0, 0, mBackPaint);
        c.restore();
        shade(c, 0, -Math.min(mLen / 2, DpiUtils.dipTopx(40)), 0x44000000);
        c.restore();
    }

    @Override
    protected void setBitmaps(Bitmap front, Bitmap under) {
        mFront = front;
        mUnder = under;
    }

    /** Finishes the flip: curl to the far side, or slide the page fully out. */
    @Override
    protected void startAnimation() {
        startAnimation2(pageTurning == 0 ? (leftOrRight == 1 ? -mScreenWidth : mScreenWidth)
                : leftOrRight * (pageTurning == 1 ? mScreenWidth : mScreenHeight));
    }

    /** Cancels the flip (the factory already went back): the old page returns. */
    @Override
    public void restoreAnimation() {
        startAnimation2(pageTurning == 0 ? (leftOrRight == 1 ? mCornerX : -mScreenWidth) : 0);
    }

    /** Scrolls the mode's value (curl: the touch point, to the corner's row) to moveEnd. */
    @Override
    protected void startAnimation2(int moveEnd) {
        if (pageTurning == 0) {
            mScroller.startScroll((int) mTouch.x, (int) mTouch.y, moveEnd - (int) mTouch.x, mCornerY - (int) mTouch.y, scrollTime);
        } else if (pageTurning == 1) {
            mScroller.startScroll(off_move_x, 0, moveEnd - off_move_x, 0, scrollTime);
        } else {
            mScroller.startScroll(0, off_move_y, 0, moveEnd - off_move_y, scrollTime);
        }
        removeCallbacks(mFinish);
        postDelayed(mFinish, scrollTime);
        postInvalidate();
    }

    @Override
    protected void abortAnimation() {
        if (mScroller.isFinished()) return;
        mScroller.abortAnimation();
        apply(mScroller.getFinalX(), mScroller.getFinalY());
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            apply(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    private void apply(int x, int y) {
        if (pageTurning == 0) {
            mTouch.x = x;
            mTouch.y = y;
        } else if (pageTurning == 1) {
            off_move_x = x;
        } else {
            off_move_y = y;
        }
    }

    @Override
    public void setTheme(int theme) {
        resetTouchPoint();
        pagefactory.setBgBitmap(ThemeManager.getThemeDrawable(theme));
        if (theme >= 0) SettingManager.getInstance().saveReadTheme(theme); // night (-1) keeps the day theme
        if (isPrepared) {
            pagefactory.onDraw(mCurrentPageCanvas, payCurBitmap);
            pagefactory.onDraw(mNextPageCanvas, payNextBitmap);
            postInvalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
