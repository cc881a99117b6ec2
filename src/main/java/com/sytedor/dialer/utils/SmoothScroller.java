/*
 * Animates a View's scroll position with an android.widget.Scroller. smoothScrollTo records the
 * start point and delta, starts the scroller and posts this Runnable to the view. run then
 * advances one frame per post until the scroller finishes, snaps the view to the final position
 * and sends message 0 to the optional handler after 100 ms.
 */
package com.sytedor.dialer.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SmoothScroller implements Runnable {
    Scroller mScroller;
    Context mContext ;
    View mScrollingView;
    int dx =0,dy=0; // Final Delta
    int scrollX=0,scrollY=0; // Start scrollX,scrollY
    boolean isScrolling=false;
    public SmoothScroller(Context context) {
        mContext = context;

    }
    Handler mHandler;
    /**
     * Example: going from scrollY 200 to finalY 500 gives dy 300 and dx 0, so the scroll starts.
     * With no movement nothing is posted, but the handler still gets message 0 after 100 ms, so
     * callers waiting on it are told either way.
     */
    public void smoothScrollTo(int finalX,int finalY,int duration,View scrollView,Handler handler, Interpolator interpolator) {
        mScrollingView = scrollView;
        scrollX = mScrollingView.getScrollX();
        scrollY = mScrollingView.getScrollY();
        dx = finalX - mScrollingView.getScrollX();
        dy = finalY - mScrollingView.getScrollY();
        if(dx==0 && dy==0){
            if(handler != null){
                handler.sendEmptyMessageDelayed(0, 100);
            }
            return;
        }
        mHandler = handler;
        isScrolling=true;;
        // The Scroller is built only once, so an interpolator passed on a later call is not used.
        if(mScroller==null){
            if(interpolator==null)
                mScroller = new Scroller(mContext);
            else
                mScroller = new Scroller(mContext,interpolator);
        }
        mScroller.startScroll(scrollX, scrollY, dx, dy, duration);
        mScrollingView.post(this);
        return;
    }

    @Override
    public void run() {
        boolean isRunning = false;
        if(mScrollingView!=null){
            // true while the scroll animation has not finished yet
            isRunning=mScroller.computeScrollOffset();
            if(isRunning){
                mScrollingView.scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
                mScrollingView.postInvalidate();
                // Re-posting queues the next frame on the view's message queue, keeping the loop
                // on the UI thread.
                mScrollingView.post(this);
            }else{
                isScrolling=false;;
                // Applies the final position from the scroller after the animation has ended.
                mScrollingView.scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
                mScrollingView.postInvalidate();
                if(mHandler != null){
                    mHandler.sendEmptyMessageDelayed(0, 100);
                }
            }

        }
    }

}
