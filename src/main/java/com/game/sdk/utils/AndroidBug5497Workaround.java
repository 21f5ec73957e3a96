/*
 * Keeps the activity's content sized to the visible window while the soft keyboard is shown. The
 * constructor hooks a global layout listener on the first child of android.R.id.content. On each
 * layout pass where the visible height changed, that child's height is set to the visible height
 * if the keyboard seems open, or to the full root height otherwise. The observer holds the
 * listener and the listener holds this helper, so assistActivity keeps no reference; it must run
 * after setContentView.
 */
package com.game.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * AndroidBug5497Workaround
 * 这个类的作用是解决虚拟键盘弹起时，遮挡输入框的问题。
 * 可以使用 AndroidBug5497Workaround.assistActivity(this); 在 Activtiy onCreate中
 * 调用此方法
 */
public class AndroidBug5497Workaround {
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }
    
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always recomputes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    
    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }
    
    //可见区域变化时，按可见高度重新设置内容布局的高度
    private void possiblyResizeChildOfContent() {
        
        int usableHeightThreshold;
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            //高度差超过根布局高度的四分之一时视为键盘弹起
            usableHeightThreshold = mChildOfContent.getRootView().getHeight() / 4;
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: with a root of 2000 px and a visible height of 1200 px, the difference of
            // 800 exceeds the 500 threshold, so the child is set to 1200. A visible height of 1900
            // gives a difference of 100, so the child returns to 2000.
            if (heightDifference > usableHeightThreshold) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
    
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
    
}
