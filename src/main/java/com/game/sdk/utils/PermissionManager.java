package com.game.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionManager {

    /** 启动时申请的权限：读取设备识别码、存储 */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /** GameActivity.onRequestPermissionsResult 处理的请求码 */
    public static final int REQUEST_CODE = 1000;

    private static PermissionManager instance;
    private Context context;

    /**
     * The context is replaced on every call, so requests go to the latest activity.
     */
    public static PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * Asks for those of PERMISSIONS that are still lacking and returns true; returns false when
     * none lacks.
     */
    public boolean requestPermissions() {
        return requestPermissions(PERMISSIONS, REQUEST_CODE);
    }

    /**
     * Asks for those of the permissions that are still lacking, under requestCode, and returns
     * true; returns false when none lacks.
     */
    public boolean requestPermissions(String[] permissions, int requestCode) {
        List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                lacking.add(permission);
            }
        }
        if (lacking.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions((Activity) context, lacking.toArray(new String[0]), requestCode);
        return true;
    }

    public boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 提示框，按钮打开本应用的设置页，返回时以 requestCode 回到 onActivityResult
     */
    public void showPermissionDialog(final Activity activity, String message, final int requestCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("权限提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }
}
