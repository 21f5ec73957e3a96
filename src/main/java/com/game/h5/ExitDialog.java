/*
 * Asks the player to confirm leaving the game in a light Holo alert dialog built on the given
 * activity. The positive button finishes that activity, and the negative one only dismisses the
 * dialog.
 */
package com.game.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出确认弹窗：确定则结束游戏，取消则关闭弹窗
 */
public class ExitDialog {

    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("温馨提示")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends only the activity passed to the constructor, not the whole task.
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
