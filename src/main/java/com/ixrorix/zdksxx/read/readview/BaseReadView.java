/*
 * Renders book pages for an Android reading screen and turns them in response to touch. Pages are
 * drawn into two off-screen bitmaps, one for the current page and one for the next, through a
 * PageFactory that owns the book content and the reading position. The field pageTurning picks one
 * of three modes: 0 is a page curl, 1 is a horizontal cover slide and 2 is a vertical slide.
 * onTouchEvent sends each event to that mode's handler, which asks the factory for the
 * neighbouring page and draws it onto the next-page canvas. The handler then records the turn
 * direction in leftOrRight and tracks the drag offset that onDraw uses to place the two bitmaps,
 * while subclasses supply the curl geometry and the animations. Many refresh methods draw nothing
 * until init has set isPrepared.
 */
package com.ixrorix.zdksxx.read.readview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ixrorix.zdksxx.entity.BookChaptersEntity;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.read.manager.ThemeManager;
import com.ixrorix.zdksxx.read.utils.ScreenUtils;
import com.ixrorix.zdksxx.utils.DpiUtils;
import com.ixrorix.zdksxx.utils.LogUtils;
import com.ixrorix.zdksxx.utils.SystemUtils;
import com.ixrorix.zdksxx.utils.ToastUtils;

import java.util.List;

/**
 * Being abstract, it leaves the OnGestureListener callbacks to subclasses. It implements the
 * interface so that the detector field can be built with this.
 */
public abstract class BaseReadView extends AppCompatTextView
implements GestureDetector.OnGestureListener{
	//翻页模式  0 仿真  1 平移  2 上下
	protected int pageTurning = 0;
	
	// 屏幕的宽和高
	protected int mScreenWidth;
	/**
	 * Chosen in the constructor according to whether the navigation bar shows. It is the height of
	 * both page bitmaps, the boundary for top and bottom taps, and the full slide distance in
	 * vertical mode.
	 */
	protected int mScreenHeight;
	// 文字区域宽度
	protected float mViewTextWidth;
	
	//触摸点
	protected PointF mTouch = new PointF();
	
	//当前页面绘制的bitmap
	protected Bitmap mCurPageBitmap, mNextPageBitmap;
	/**
	 * PageFactory draws whole pages into these canvases. onDraw only copies their bitmaps to the
	 * screen, so a page change stays invisible until a canvas is redrawn and the view invalidated.
	 */
	protected Canvas mCurrentPageCanvas, mNextPageCanvas;
	
	/**
	 * Horizontal distance of the curl touch point from actionDownX, so actionDownX + touch_down is
	 * always the last mTouch.x. The move handler compares against it to find the drag direction.
	 */
	protected float touch_down = 0;
	/**
	 * Created in the constructor and used unguarded by most methods.
	 */
	public PageFactory pagefactory = null;
	protected Scroller mScroller;
	/**
	 * Set after the first init attempt, even when that attempt threw. An openBook failure returns
	 * before this is set, so a later init call retries.
	 */
	public boolean isPrepared = false;
	/**
	 * onTouchEvent feeds it every event that is not dropped while the scroller runs.
	 */
	protected GestureDetector detector = new GestureDetector(this);
	protected boolean isBatteryRefresh = false;
	/**
	 * Time of ACTION_DOWN in milliseconds. It is compared with the release time against offsetTime
	 * to tell a tap from a drag.
	 */
	protected long et = 0;
	//标记是否为取消状态
	protected boolean cancel = false;
	// 是否点击了中间位置
	protected boolean center = false;
	// 是否正在触摸
	boolean isTouch = false;
	/**
	 * True once the current gesture has committed to a turn, meaning prePage or nextPage returned
	 * LOAD_SUCCESS. Every release path that commits or finishes a turn clears it again.
	 */
	private boolean doMoveAction = false;
	
	
	//书籍信息监听器
	protected OnReadStateChangeListener listener;
	
	/**
	 * Keeps the last non-null listener given to setOnClickListener.
	 */
	protected OnClickListener mOnClickListener;

	//书籍id
	protected String bookId;
	protected String bookName;
	
	/**
	 * Press coordinates, set only by the curl handler.
	 */
	protected int dx, dy;
	//行距
	protected float line_space;
	protected Bitmap payCurBitmap;// 当前付费页面
	protected Bitmap payNextBitmap;
	
	List<BookChaptersEntity.BookChapterBean> mChaptersList;
	
	
	
	/*
	 *翻页辅助变量 
	 **/
	protected float actionDownX, actionDownY;
	/**
	 * Direction of the committed turn: -1 for previous, 1 for next, 0 for none. onDraw uses it to
	 * choose how to lay out the bitmaps.
	 */
	protected int leftOrRight = 0;
	/**
	 * Sign of the most recent drag step. On release it is compared with leftOrRight to decide
	 * whether to finish or cancel the turn.
	 */
	protected int move_left_or_right = 0;
	//平移偏移量
	protected int off_move_x = 0 ,off_move_y = 0;
	protected static final int scrollTime = 500;
	/**
	 * Pixel threshold used two ways: a release that moved less than 50 px can count as a tap, and
	 * a drag beyond 50 px starts a turn.
	 */
	private static final int offset = 50;
	/**
	 * A tap must be released within 200 ms of the press.
	 */
	private static final int offsetTime = 200;
	

	/**
	 * The context must be an Activity, because it is cast for the navigation bar check. The screen
	 * size has to be known before the bitmaps are allocated and before PageFactory receives
	 * mScreenHeight.
	 */
	public BaseReadView(Context context,String bookId,String bookName, List<BookChaptersEntity.BookChapterBean> mList, OnReadStateChangeListener listener) {
		super(context);
		this.listener = listener;
		this.bookId = bookId;
		this.bookName = bookName;
		
		//初始化屏幕宽高
		mScreenWidth = ScreenUtils.getScreenWidth();
		boolean navigationBarShow = SystemUtils.isNavigationBarShow((Activity) context);
		LogUtils.e(navigationBarShow);
		if(navigationBarShow){
			mScreenHeight = DpiUtils.getHeight();
		}else{
			mScreenHeight = ScreenUtils.getScreenHeight();
		}
		
		LogUtils.e(mScreenHeight);
		
		// Leaves a horizontal margin of DpiUtils.dipTopx(30) out of the screen width for text.
		mViewTextWidth = mScreenWidth - DpiUtils.dipTopx(30);
		//初始化bitmap实例
		mCurPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_4444);
		mNextPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_4444);
		mCurrentPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		
		// onTouchEvent ignores touches until this scroller reports that it has finished.
		mScroller = new Scroller(getContext());
		
		//保存数据源
		mChaptersList = mList;
		// 创建PageFactory
		pagefactory = new PageFactory(getContext(), bookId, this.bookName, mChaptersList,mScreenHeight);
		//设置翻页监听器
		pagefactory.setOnReadStateChangeListener(this.listener);
	}

	public void setPageTurning(int pageTurning) {
		this.pageTurning = pageTurning;
	}
	
	public void setLine_space(float line_space) {
		// The new spacing reaches the factory before the redraw, so both canvases are repaginated
		// with it and the change shows without a page turn.
		this.line_space = line_space;
		if(pagefactory != null){
			pagefactory.setLine_space(line_space);
		}
		if (isPrepared) {
			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
			postInvalidate();
		}
	}
	/**
	 * Passing null as the overlay draws both pages without the pay bitmaps. showPagePay redraws
	 * them with the stored bitmaps, so the two methods toggle between the two views.
	 */
	public  void showPageNoPay()
	{
		if (isPrepared) {
			pagefactory.onDraw(mCurrentPageCanvas, null);
			pagefactory.onDraw(mNextPageCanvas, null);
			postInvalidate();
		}
	}
	public  void showPagePay()
	{
		if (isPrepared) {
			pagefactory.onDraw(mCurrentPageCanvas, payCurBitmap);
			pagefactory.onDraw(mNextPageCanvas, payNextBitmap);
			postInvalidate();
		}
	}
	/**
	 * Draws immediately, even before init, so pagefactory must already hold content.
	 */
	public void setPayCurBitmap(Bitmap payCurBitmap) {
		this.payCurBitmap = payCurBitmap;
		pagefactory.onDraw(mCurrentPageCanvas, this.payCurBitmap);
		postInvalidate();
	}

	public void setPayNextBitmap(Bitmap payNextBitmap)
	{
		this.payNextBitmap = payNextBitmap;
		pagefactory.onDraw(mNextPageCanvas, this.payNextBitmap);
		postInvalidate();
	}
	public void setCount(int count) {
		if(pagefactory != null){
			pagefactory.setCount(count);
		}
	}
	/**
	 * Passing null clears the listener in the superclass but keeps the previous one in
	 * mOnClickListener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		if(l != null){
			this.mOnClickListener = l;
		}
	}
	
	/**
	 * 初始化
	 */
	public synchronized void init(int readTheme) {
		// Runs once per successful open. A readTheme of -2 keeps the factory's current background.
		// Saved progress is read as {chapter, start, end}, and the two positions are passed to
		// openBook as a pair.
		if(!isPrepared) {
			try {
				if (readTheme != -2) {
					pagefactory.setBgBitmap(ThemeManager.getThemeDrawable(readTheme));
				}
				
				int[] book_info = SettingManager.getInstance().getReadProgress(bookId);

				int result = pagefactory.openBook(book_info[0], new int[]{book_info[1],book_info[2]});
				
				LogUtils.i("上次阅读位置：chapter="+book_info[0]+" startPos="+book_info[1]+" endPos="+book_info[2]);
				
				// openBook returns 0 on failure. The listener is told which chapter failed, and
				// isPrepared stays false.
				if (result == 0) {
					listener.onLoadChapterFailure(book_info[0]);
					return;
				}
				
				// 绘制当前页
				pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
				postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached after a caught exception, which marks the view prepared even though
			// nothing may have been drawn.
			isPrepared = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//防止多次点击短时间多次执行
		if(!mScroller.isFinished()){
			return false;
		}
		detector.onTouchEvent(event);
		// Each new press lets the factory report the end of the book again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) pagefactory.isEndReported = false;
		if (pageTurning == 0) { // 仿真翻页
			Boolean b = doTouchAction0(event);
			if (b != null)
				return b;
		} else if (pageTurning == 1) { // 覆盖翻页
			Boolean b = doTouchAction1(event);
			if (b != null)
				return b;
		}else if (pageTurning == 2) { // 上下翻页
			Boolean b =  doTouchAction2(event);
			if (b != null)
				return b;
		} 
		return true;
	}
	
	/**
	 * Curl handler. A press stops any animation and resets the state, a move past 50 px commits to
	 * a previous or next turn, and a release either finishes or cancels the drag. A release that
	 * is not a drag is treated as a tap on the left, middle or right third of the width.
	 */
	@Nullable
	private Boolean doTouchAction0(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			// abortAnimation must run before the touch state is reset. Otherwise a running curl
			// could overwrite the fresh corner calculation.
			abortAnimation();
			resetTouchPoint();
			
			isTouch = true;
			et = System.currentTimeMillis();

			dx = (int)event.getX();
			dy = (int)event.getY();
			actionDownX = dx;
			actionDownY = dy;
			touch_down = 0;
			leftOrRight = 0;
			move_left_or_right = 0;
			// 滑动起始坐标,控制滑动的方向 水平或垂直

			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			break;
		
		// UP falls through, so UP and CANCEL run the same release code.
		case MotionEvent.ACTION_UP:

		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			long ut = System.currentTimeMillis();
			final int x = (int)event.getX();
			float touchY = 0 ;
			// A turn finishes when the last drag step did not go against the turn direction. For
			// example, for a previous turn (-1) a last step to the right (1) or no step (0)
			// finishes it, while a last step to the left cancels it and restores the page.
			if (doMoveAction && leftOrRight != 0) {
				if (leftOrRight == -1 && move_left_or_right >= 0 || leftOrRight == 1 &&  move_left_or_right <=0) {
					startAnimation();
					postInvalidate();
				}else {
					pagefactory.cancelPage();
					restoreAnimation();
					postInvalidate();
				}
				// The listener hears of a chapter change and a flip whether the turn finished or
				// was cancelled, and AnimStop follows 500 ms later.
				if(listener != null){
					listener.onChapterChanged(pagefactory.currentChapter);
					 listener.onFlip();
					 animStop();
				}
				 
				pagefactory.setChapterChange(false);
				doMoveAction = false;
				isTouch = false;
				break;
			}
			
			// 判断是否为短时间内的点击
			if (Math.abs(x - actionDownX) < offset
					&& (ut - et) < offsetTime && leftOrRight == 0) {

				if (actionDownX > mScreenWidth / 3
						&& actionDownX < mScreenWidth * 2 / 3) {
					// 点击中间区域
					resetTouchPoint();
					listener.onCenterClick();
					break;
				}
				
				// The previous page is curled in from the left edge, with mTouch.x = 1. touchY
				// pins the curl to the top or bottom corner, depending on which half of the screen
				// was pressed.
				if (actionDownX < mScreenWidth / 3 && mScroller.isFinished()) {
					//先判断上一页是否存在
					BookStatus bookStatus = pagefactory.prePage();
					if(bookStatus == BookStatus.NO_PRE_PAGE){
						ToastUtils.showToast("没有上一页啦");
					}else if(bookStatus == BookStatus.LOAD_SUCCESS){
						doMoveAction = true;
						leftOrRight = -1;
						calcCornerXY(mScreenWidth - 1, actionDownY);

						abortAnimation();
						
						// The fetched page is drawn onto the next-page canvas. During a previous
						// turn that canvas therefore holds the earlier page.
						pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
						// 根据点击位置选择上角或下角
						touchY = actionDownY < mScreenHeight / 2 ? 1
								: mScreenHeight;
						mTouch.x = 1;
						mTouch.y = touchY;
						touch_down = mTouch.x - actionDownX;

						// The animation starts and the gesture state is cleared within this same
						// release event. The animation itself then runs without further touches
						// being processed.
						startAnimation();

						if(listener != null){
							listener.AnimStart(-1);
						}
						
						if (listener != null && pagefactory.isChapterChange) {
							listener.onChapterChanged(pagefactory.currentChapter);
							pagefactory.setChapterChange(false);
						}
						postInvalidate();
						
						if(listener != null){
							listener.onChapterChanged(pagefactory.currentChapter);
							 listener.onFlip();
							 animStop();
						}
						 
						pagefactory.setChapterChange(false);
						doMoveAction = false;
						isTouch = false;
					}
				
				} else if (actionDownX > mScreenWidth * 2 / 3 && mScroller.isFinished()) {
					// Any result other than LOAD_SUCCESS ends the tap silently. Unlike the
					// previous-page case, there is no toast.
					BookStatus bookStatus = pagefactory.nextPage();
					if (bookStatus != BookStatus.LOAD_SUCCESS) {
						break;
					}
					doMoveAction = true;
					leftOrRight = 1;
					calcCornerXY(mScreenWidth - 1, actionDownY);
					abortAnimation();
					pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
					touchY = actionDownY < mScreenHeight / 2 ? 1
							: mScreenHeight;
					// The forward curl starts from the press position, so touch_down begins at 0.
					mTouch.x = actionDownX;
					mTouch.y = touchY;
					touch_down = mTouch.x - actionDownX;
					startAnimation();

					if(listener != null){
						listener.AnimStart(1);
					}
					if (listener != null && pagefactory.isChapterChange) {
						listener.onChapterChanged(pagefactory.currentChapter);
						pagefactory.setChapterChange(false);
					}
					postInvalidate();

					if(listener != null){
						listener.onChapterChanged(pagefactory.currentChapter);
						 listener.onFlip();
						 animStop();
					}
					 
					pagefactory.setChapterChange(false);
					doMoveAction = false;
					isTouch = false;
				}
			}
			break;
		
		case MotionEvent.ACTION_MOVE:
			
			float fx = event.getX();
			float fy = event.getY();

			// A drag to the right goes back and a drag to the left goes forward. While no turn has
			// been committed, every move past the threshold asks the factory again, and the
			// no-previous-page toast repeats each time.
			if (!doMoveAction) {
				if (fx - actionDownX > offset && mScroller.isFinished()) {
					BookStatus bookStatus = pagefactory.prePage();
					if(bookStatus == BookStatus.NO_PRE_PAGE){
						ToastUtils.showToast("没有上一页啦");
						return  true;
					}else if(bookStatus == BookStatus.LOAD_SUCCESS){
						doMoveAction = true;
						if (listener != null) {
							listener.AnimStart(-1);
						}
						leftOrRight = -1;
						calcCornerXY(mScreenWidth - 1, actionDownY);
						abortAnimation();
						pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
					}else {
						return  true;
					}
				} else if (fx - actionDownX < -offset) {
					BookStatus bookStatus = pagefactory.nextPage();
					if(bookStatus == BookStatus.NO_NEXT_PAGE){
						return  true;
					}else if(bookStatus == BookStatus.LOAD_SUCCESS){
						doMoveAction = true;
						if (listener != null) {
							listener.AnimStart(1);
						}
						leftOrRight = 1;
						calcCornerXY(mScreenWidth - 1, actionDownY);
						abortAnimation();
						pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
					}else {
						return  true;
					}
				}
			} 
			if (doMoveAction) {
				// 根据按下位置确定触点的y坐标
				if (actionDownY > mScreenHeight / 3
						&& actionDownY < mScreenHeight * 2 / 3 
						|| leftOrRight == -1) {
					// 达到中间
					touchY = actionDownY < mScreenHeight / 2 ? 1
							: mScreenHeight;
				} else {
					touchY = fy > mScreenHeight ? mScreenHeight : fy < 1 ? 1 : fy;
				}
				
				// Compared with the previous touch x. For example, a move from 400 to 380 sets the
				// direction to -1, and an unchanged x keeps the last direction.
				if (fx != actionDownX + touch_down) move_left_or_right = fx > actionDownX + touch_down ? 1 : -1;
				mTouch.x = fx;
				mTouch.y = touchY;
				touch_down = mTouch.x - actionDownX;
				postInvalidate();
			}
			break;
		}
		return true;
	}
	
	/**
	 * The Handler is bound to the calling thread's looper. AnimStop therefore arrives on that
	 * thread 500 ms after the flip.
	 */
	private void animStop() {
		 new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listener.AnimStop();
			}
		}, 500);
	}

	/**
	 * Cover-slide handler. It works like the curl handler but tracks a horizontal offset in
	 * off_move_x instead of a curl point.
	 */
	@Nullable
	private Boolean doTouchAction1(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				et = System.currentTimeMillis();
				abortAnimation();
				resetTouchPoint();
				actionDownX = (int) event.getX();
				actionDownY = (int) event.getY();
				off_move_x = 0;
				move_left_or_right = 0;
				leftOrRight = 0;
				pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
				break;
			case MotionEvent.ACTION_UP:
	
			case MotionEvent.ACTION_CANCEL:
				long ut = System.currentTimeMillis();
				final int x = (int)event.getX();
				if (doMoveAction ) {
					// Unlike the curl mode, a release with no recorded drag step (0) also cancels,
					// because 0 never equals the turn direction.
					if (leftOrRight != move_left_or_right) {
						pagefactory.cancelPage();
						restoreAnimation();
					}else {
						startAnimation();
						if (listener != null && pagefactory.isChapterChange) {
							listener.onChapterChanged(pagefactory.currentChapter);
						}
					}
					postInvalidate();
				}else {
					// 判断是否为短时间内的点击
					if (Math.abs(x - actionDownX) < offset
							&& (ut - et) < offsetTime && leftOrRight == 0) {
	
						if (actionDownX > mScreenWidth / 3
								&& actionDownX < mScreenWidth * 2 / 3) {
							// 点击中间区域
							resetTouchPoint();
							if (listener != null) {
								listener.onCenterClick();
							}
							break;
						}
						
						// The tap paths do not check the scroller; onTouchEvent has already
						// dropped events while it runs.
						if (actionDownX < mScreenWidth / 3) {
							//先判断上一页是否存在
							BookStatus bookStatus = pagefactory.prePage();
							if(bookStatus == BookStatus.NO_PRE_PAGE){
								ToastUtils.showToast("没有上一页啦");
							}else if(bookStatus == BookStatus.LOAD_SUCCESS){
								doMoveAction = true;
								leftOrRight = -1;
	
								pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
								startAnimation();
								if (listener != null) {
									listener.AnimStart(-1);
								}
								
								if (listener != null && pagefactory != null && pagefactory.isChapterChange) {
									listener.onChapterChanged(pagefactory.currentChapter);
									pagefactory.setChapterChange(false);
								}
								postInvalidate();
							}
						
						} else if (actionDownX > mScreenWidth * 2 / 3) {
							
							BookStatus bookStatus = pagefactory.nextPage();
							if (bookStatus == BookStatus.LOAD_SUCCESS) {
								doMoveAction = true;
								leftOrRight = 1;
								pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
								startAnimation();
								if (listener != null) {
									listener.AnimStart(1);
								}
								if (listener != null && pagefactory.isChapterChange) {
									listener.onChapterChanged(pagefactory.currentChapter);
									pagefactory.setChapterChange(false);
								}
								postInvalidate();
							}
						}
					}
				}
				
				// Runs after every release except a centre tap, including taps that found no page.
				// The listener therefore gets onChapterChanged and onFlip even when nothing
				// turned.
				if(listener != null){
					listener.onChapterChanged(pagefactory.currentChapter);
					 listener.onFlip();
					 animStop();
				}
				 
				pagefactory.setChapterChange(false);
				doMoveAction = false;
				break;
			
			case MotionEvent.ACTION_MOVE:
				
				float fx = event.getX();

				if (!doMoveAction) {
					if (fx - actionDownX > offset ) {
						BookStatus bookStatus = pagefactory.prePage();
						if(bookStatus == BookStatus.NO_PRE_PAGE){
							ToastUtils.showToast("没有上一页啦");
							return  true;
						}else if(bookStatus == BookStatus.LOAD_SUCCESS){
							
							doMoveAction = true;
							leftOrRight = -1;
							if (listener != null) {
								listener.AnimStart(-1);
							}

							pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
						}else {
							return  true;
						}
					} else if (fx - actionDownX < -offset ) {
						BookStatus bookStatus = pagefactory.nextPage();
						if(bookStatus == BookStatus.NO_NEXT_PAGE){
							return  true;
						}else if(bookStatus == BookStatus.LOAD_SUCCESS){
							doMoveAction = true;
							leftOrRight = 1;
							if (listener != null) {
								listener.AnimStart(1);
							}
							pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
						}else {
							return  true;
						}
					}
				} 
				
				if (doMoveAction) {
					// The drag distance actionDownX - fx is clamped to [0, W] for a next turn and
					// to [-W, 0] for a previous turn. With W=1080, a next turn pressed at 900 and
					// dragged to 600 gives 300, and dragging back past the start stops at 0.
					int nx = (int) Math.max(leftOrRight == 1 ? 0 : -mScreenWidth, Math.min(leftOrRight == 1 ? mScreenWidth : 0, actionDownX - fx));
					// For a next turn a growing offset gives 1, and for a previous turn a
					// shrinking offset gives -1. So the direction matches leftOrRight exactly when
					// the finger last moved towards finishing the turn.
					if (nx != off_move_x) { move_left_or_right = nx > off_move_x ? 1 : -1; off_move_x = nx; }
					postInvalidate();
				}
				break;
			}
		return true;	
	}
	
	/**
	 * Vertical-slide handler, the same as the cover handler but using y and the height. A tap in
	 * the top third goes back, the bottom third goes forward and the middle third is a centre
	 * click.
	 */
	@Nullable
	private Boolean doTouchAction2(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			et = System.currentTimeMillis();
			abortAnimation();
			resetTouchPoint();
			actionDownX = (int) event.getX();
			actionDownY = (int) event.getY();
			off_move_y = 0;
			move_left_or_right = 0;
			leftOrRight = 0;

			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			break;
		case MotionEvent.ACTION_UP:
			
		case MotionEvent.ACTION_CANCEL:
			long ut = System.currentTimeMillis();
			final int y = (int)event.getY();
			if (doMoveAction ) {
				// 松手后处理动画
				if (leftOrRight != move_left_or_right) { 
					pagefactory.cancelPage();
					restoreAnimation();
				}else {
					startAnimation();
					if (listener != null && pagefactory.isChapterChange) {
						listener.onChapterChanged(pagefactory.currentChapter);
					}
				}
				postInvalidate();
			}else {
				// 判断是否为短时间内的点击
				if (Math.abs(y - actionDownY) < offset
						&& (ut - et) < offsetTime && leftOrRight == 0) {
					
					if (actionDownY  >  mScreenHeight / 3
							&& actionDownY < mScreenHeight * 2 /3) {
						// 点击中间区域
						resetTouchPoint();
						if (listener != null) {
							listener.onCenterClick();
						}
						break;
					}
					
					if (actionDownY < mScreenHeight / 3) {
						//先判断上一页是否存在
						BookStatus bookStatus = pagefactory.prePage();
						if(bookStatus == BookStatus.NO_PRE_PAGE){
							ToastUtils.showToast("没有上一页啦");
						}else if(bookStatus == BookStatus.LOAD_SUCCESS){
							doMoveAction = true;
							leftOrRight = -1;

							pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
							startAnimation();
							if (listener != null) {
								listener.AnimStart(-1);
							}
							
							if (listener != null && pagefactory.isChapterChange) {
								listener.onChapterChanged(pagefactory.currentChapter);
								pagefactory.setChapterChange(false);
							}
							postInvalidate();
						}
						
					} else if (actionDownY > mScreenHeight * 2 / 3) {
						BookStatus bookStatus = pagefactory.nextPage();
						if(bookStatus == BookStatus.LOAD_SUCCESS){
							doMoveAction = true;
							leftOrRight = 1;
							
							pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
							
							startAnimation();
							if (listener != null) {
								listener.AnimStart(1);
							}
							if (listener != null && pagefactory.isChapterChange) {
								listener.onChapterChanged(pagefactory.currentChapter);
								pagefactory.setChapterChange(false);
							}
							postInvalidate();
						}
					}
				}
			}
			
			if(listener != null){
				listener.onChapterChanged(pagefactory.currentChapter);
				 listener.onFlip();
				 animStop();
			}
			 
			pagefactory.setChapterChange(false);
			doMoveAction = false;
			break;
		
		case MotionEvent.ACTION_MOVE:
			
			float fy = event.getY();
			
			if (!doMoveAction) {
				if (fy - actionDownY > offset ) {
					BookStatus bookStatus = pagefactory.prePage();
					if(bookStatus == BookStatus.NO_PRE_PAGE){
						ToastUtils.showToast("没有上一页啦");
						return  true;
					}else if(bookStatus == BookStatus.LOAD_SUCCESS){
						LogUtils.e("上一页");
						doMoveAction = true;
						leftOrRight = -1;
						if (listener != null) {
							listener.AnimStart(-1);
						}
						pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
					}else {
						return  true;
					}
				} else if (fy - actionDownY < -offset ) {
					BookStatus bookStatus = pagefactory.nextPage();
					if(bookStatus == BookStatus.NO_NEXT_PAGE){
						return  true;
					}else if(bookStatus == BookStatus.LOAD_SUCCESS){
						LogUtils.e("下一页");
						doMoveAction = true;
						leftOrRight = 1;
						if (listener != null) {
							listener.AnimStart(1);
						}
						pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
					}else {
						return  true;
					}
				}
			} 
			
			LogUtils.e(doMoveAction);
			
			
			if (doMoveAction) {
				// Example with H=1920: a next turn pressed at y=1500 and moved to 1000 gives 500,
				// clamped to [0, 1920].
				int ny = (int) Math.max(leftOrRight == 1 ? 0 : -mScreenHeight, Math.min(leftOrRight == 1 ? mScreenHeight : 0, actionDownY - fy));
				if (ny != off_move_y) { move_left_or_right = ny > off_move_y ? 1 : -1; off_move_y = ny; }
				postInvalidate();
			}
			break;
		}
		return  true;
	}
	
	/**
	 * In curl mode the subclass callbacks run in a fixed order. The points are computed first, and
	 * each later layer paints over the earlier ones.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (pageTurning == 0) { // 仿真翻页
			calcPoints();
			drawCurrentPageArea(canvas);
			drawNextPageAreaAndShadow(canvas);
			drawCurrentPageShadow(canvas);
			drawCurrentBackArea(canvas);
		}
		if (pageTurning == 1) {
			//覆盖翻页
			if (leftOrRight == 1) {
				
				//下一页
				
				canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
				
				// Next turn: the next page stays still underneath while the current page slides
				// left by off_move_x.
				canvas.drawBitmap(mCurPageBitmap, -off_move_x, 0, null);

			}else if (leftOrRight == -1) {
				
				//上一页
				
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				//移动到屏幕之外
				canvas.drawBitmap(mNextPageBitmap, -mScreenWidth - off_move_x, 0, null);
			}else {
				
				//居中
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				
			}
		}
		// With H=1920 and an offset of 500 during a next turn, the current page is drawn at -500
		// and the next page starts at 1420, directly below it.
		if (pageTurning == 2) {
			//上下翻页
			if (leftOrRight == 0) {
				
				
				//居中
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				
			}else  if (leftOrRight == 1) {
				//下一页
				canvas.drawBitmap(mCurPageBitmap, 0, - off_move_y, null);
				
				canvas.drawBitmap(mNextPageBitmap, 0, mScreenHeight - off_move_y, null);
			}else  if (leftOrRight == -1) {
				//上一页
				//移动到屏幕之外
				canvas.drawBitmap(mNextPageBitmap, 0, -mScreenHeight - off_move_y, null);
				// Previous turn: off_move_y is in [-H, 0], so the earlier page enters from above
				// while the current page moves down by the same amount.
				canvas.drawBitmap(mCurPageBitmap, 0  , - off_move_y, null);
			}
			
		}
	}
	
	/**
	 * 取消翻页，恢复原页面
	 */
	public abstract void restoreAnimation();

	protected  abstract void startAnimation2(int moveEnd);


	/**
	 * Moves the touch point to (0.01, 0.01) near the top-left corner and recomputes the curl
	 * corner from it. This way a later curl draw starts with no page lifted.
	 */
	protected void resetTouchPoint() {
		mTouch.x = 0.01f;
		mTouch.y = 0.01f;
		touch_down = 0;
		this.calcCornerXY(mTouch.x, mTouch.y);
	}

	/**
	 * 跳转章节
	 * @param currentChapter
	 */
	public void jumpToChapter(int currentChapter) {
		// Opens the chapter at position {0,0}. The openBook result is ignored, and both canvases
		// are redrawn even before init.
		LogUtils.e(" jumpToChapter currentChapter="+currentChapter);
		resetTouchPoint();
		pagefactory.openBook(currentChapter, new int[]{0,0});
		
		LogUtils.i("pagefactory.onDraw jumpToChapter");
		pagefactory.onDraw(mCurrentPageCanvas, payCurBitmap);
		pagefactory.onDraw(mNextPageCanvas, payNextBitmap);
		postInvalidate();
	}

	/**
	 * 跳转下一页
	 */
	public void nextPage() {
		// A programmatic turn without animation. Both bitmaps are redrawn only once the view is
		// prepared, and the listener hears only of a real chapter change before the flag is
		// cleared.
		pagefactory.isEndReported = false;
		BookStatus status = pagefactory.nextPage();
		if (status == BookStatus.NO_NEXT_PAGE) {
			return;
		} 
		if (status == BookStatus.LOAD_SUCCESS) {
			if (isPrepared) {
				
				LogUtils.i("pagefactory.onDraw nextPage");
				
				pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
				pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
				postInvalidate();
			} 
			if (listener != null && pagefactory.isChapterChange) { listener.onChapterChanged(pagefactory.currentChapter); animStop(); }
			pagefactory.setChapterChange(false);
		}
	}

	/**
	 * 跳转上一页
	 */
	public void prePage() {
		// A programmatic turn backwards, with the same rules as nextPage plus a toast when no
		// previous page exists.
		BookStatus status = pagefactory.prePage();
		if (status == BookStatus.NO_PRE_PAGE) {
			ToastUtils.showToast("没有上一页啦");
			return;
		}
		if (status == BookStatus.LOAD_SUCCESS) {
			if (isPrepared) {
				
				LogUtils.i("pagefactory.onDraw prePage");
				
				pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
				pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
				postInvalidate();
			} 
			if (listener != null && pagefactory.isChapterChange) { listener.onChapterChanged(pagefactory.currentChapter); animStop(); }
			pagefactory.setChapterChange(false);
		}
	}

	/**
	 * 调整字体
	 */
	public synchronized void setFontSize(int fontSize) {
		// The touch point is reset before repagination so no stale curl corner is drawn over the
		// resized text. Being synchronized, the method cannot overlap init or setTextColor.
		resetTouchPoint();
		pagefactory.setTextFont(fontSize);
		if (isPrepared) {
			
			LogUtils.i("pagefactory.onDraw setFontSize");
			
			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
			postInvalidate();
		} 
	}

	/**
	 * 设置文字颜色和背景
	 */
	public synchronized void setTextColor(int mCurTextColor, int mCurBookPageBg) {
		resetTouchPoint();
		pagefactory.setTextColor(mCurTextColor, mCurBookPageBg);
		
		if (isPrepared) {

			LogUtils.i("pagefactory.onDraw setTextColor");
			
			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
			postInvalidate();
		} 
	}

	/**
	 * 设置电池
	 */
	public void setBattery(final int level) {
		// Skipped while isTouch is set. Only the curl handler sets isTouch, so in the slide modes
		// an update can repaint mid-drag.
		if (isTouch)
			return;
		
		pagefactory.setBattery(level);
		
		if (isPrepared) {
			
			LogUtils.i("pagefactory.onDraw setBattery");
			
			// Both canvases are refreshed: after a turn the view at rest shows the next page's.
			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
			isBatteryRefresh = true;
			postInvalidate();
		} 
	}

	/**
	 * 设置时间
	 */
	public void setTime(final String time) {
		// Follows the same isTouch rule as setBattery.
		if (isTouch)
			return;
		
		pagefactory.setTime(time);
		if (isPrepared) {
			
			LogUtils.i("pagefactory.onDraw setTime");
			
			pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
			pagefactory.onDraw(mNextPageCanvas,payNextBitmap);
			postInvalidate();
		} 
	}

	/**
	 * 设置位置
	 */
	public void setPosition(int[] position) {
		// position uses the saved-progress layout {chapter, start, end}. Only the current canvas
		// is redrawn here.
		int result = pagefactory.openBook(position[0], new int[]{position[1],position[2]});
		if (result == 0) {
			listener.onLoadChapterFailure(position[0]);
			return;
		}
		
		LogUtils.i("pagefactory.onDraw setPosition");
		
		pagefactory.onDraw(mCurrentPageCanvas,payCurBitmap);
		postInvalidate();
	}
	
	/**
	 * @return 当前已读位置
	 */
	public int[] getReadPos(){
		return pagefactory.getPosition();
	} 
	
	public String getHeadLine(){
		// Removes every '@' from the factory's headline.
		return pagefactory.getHeadLineStr().replaceAll("@", "");
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (pagefactory != null) {
			pagefactory.recycle();
		}
		// 释放页面bitmap
		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurrentPageCanvas = null;
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mCurrentPageCanvas = null;
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}
		if (payCurBitmap != null && !payCurBitmap.isRecycled()) {
			payCurBitmap.recycle();
			payCurBitmap = null;
		}
		if (payNextBitmap != null && !payNextBitmap.isRecycled()) {
			payNextBitmap.recycle();
			payNextBitmap = null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	
	
	/**
	 * 计算触摸点与四个顶点的关系
	 */
	protected abstract void calcCornerXY(float x, float y);
	
	/**
	 * 计算触摸点的坐标
	 */
	protected abstract void calcPoints();
	
	/**
	 * 绘制当前页显示区域
	 * @param canvas
	 */
	protected abstract void drawCurrentPageArea(Canvas canvas);

	/**绘制下一页显示区域和阴影
	 * @param canvas
	 */
	protected abstract void drawNextPageAreaAndShadow(Canvas canvas);

	/**绘制当前页面翻起背面，底层
	 * @param canvas
	 */
	protected abstract void drawCurrentBackArea(Canvas canvas);

	/**
	 * 绘制当前页面阴影  画最下层的阴影
	 */
	protected abstract void drawCurrentPageShadow(Canvas canvas);

	/**
	 * After this starts, onTouchEvent ignores touches until mScroller finishes.
	 */
	protected abstract  void startAnimation();
	
	protected abstract void setBitmaps(Bitmap curBitmap, Bitmap nextBitmap);
	
	public abstract void setTheme(int theme);
	
	/**
	 * Called on every press and before each committed curl turn, so a new gesture never overlaps a
	 * running animation.
	 */
	protected abstract void abortAnimation();

}
