/*
 * Shows a full-width popup at the bottom of the screen that offers take photo, pick photo or
 * cancel, and reports the choice through OnItemClickListener. Two flags record whether a button
 * picked an action before the popup closed. When no action was picked, the dismiss listener sends
 * null to GameWebViewManager.onReceiveValue. Cancel, a tap above the panel, and any other way of
 * closing all count as no action.
 */
package com.game.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.game.cqjy.R;

public class ImageSelectPopDialog extends PopupWindow implements View.OnClickListener {
    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private View mMenuView;
    private OnItemClickListener listener;
    /**
     * Set by onClick just before dismiss() and read, then cleared, by the dismiss listener.
     */
    private boolean isSelectPic = false;
    private boolean isTakePic = false;

    /**
     * The caller implements this to start the actual gallery or camera flow after the popup has
     * closed.
     */
    interface OnItemClickListener {
        void selectPic();
        void takePic();
    }
    @SuppressLint("InflateParams")
    public ImageSelectPopDialog(Activity context, OnItemClickListener listener) {
        super(context);

        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.layout_image_select, null);
        btn_take_photo = mMenuView.findViewById(R.id.btn_take_photo);
        btn_pick_photo = mMenuView.findViewById(R.id.btn_pick_photo);
        btn_cancel = mMenuView.findViewById(R.id.btn_cancel);
        // Cancel only dismisses, so both flags are still false and the dismiss listener reports
        // null.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_pick_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A release (ACTION_UP) above the top edge of layout_pop, the visible panel,
                // closes the popup, for example y=100 against a top of 400. Returning true
                // consumes every touch on the content view.
                int height = mMenuView.findViewById(R.id.layout_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Without a chosen action, the pending result gets null. After a choice, the flags
                // are reset so the next showing starts clear.
                if (!isSelectPic && !isTakePic) {
                    GameWebViewManager.getInstance().onReceiveValue(null);
                    return;
                }
                isSelectPic = false;
                isTakePic = false;
            }
        });
    }

    /**
     * Anchors to the bottom of the window holding view, with no offset.
     */
    public void show(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each flag is set before dismiss(), because dismiss() runs the dismiss listener, which must
     * see that a choice was made. The listener callback then runs after the popup is gone.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pick_photo) {
            isSelectPic = true;
            dismiss();
            if (listener != null) {
                listener.selectPic();
            }
        } else if (v.getId() == R.id.btn_take_photo) {
            isTakePic = true;
            dismiss();
            if (listener != null) {
                listener.takePic();
            }
        }
    }
}
