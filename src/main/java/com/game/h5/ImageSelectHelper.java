package com.game.h5;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.game.h5.manager.ActivityResultManager;
import com.game.sdk.utils.PermissionManager;

/**
 * The page's file input, shared by GameSystemWebView and GameX5WebView. ImageSelectPopDialog
 * offers the gallery or the camera; the result comes back through onActivityResult and
 * ActivityResultManager and goes to the page. No choice, a cancelled result, or the return from the
 * settings page after a refused permission, answers null.
 */
class ImageSelectHelper implements ImageSelectPopDialog.OnItemClickListener {

    /** Hands a value to the pending callback of the web view's own SDK. */
    interface Receiver {
        void receive(Uri[] value);
    }

    static final int REQUEST_CAMERA_PERMISSIONS = 1101;
    /** Back from the settings page that GameActivity opens when the camera or storage is refused. */
    static final int REQUEST_PERMISSION_SETTINGS = 1102;
    static final int REQUEST_SELECT_IMAGE = 1201;
    static final int REQUEST_TAKE_PICTURE = 1202;

    private final Activity activity;
    private final View anchor;
    private Receiver pending;
    private Uri pictureUri;

    ImageSelectHelper(Context context, View anchor) {
        this.activity = (Activity) context;
        this.anchor = anchor;
    }

    /**
     * Shows the choice for a file input. The results go to this web view from now on.
     */
    boolean open(Receiver receiver) {
        pending = receiver;
        ActivityResultManager.getInstance().register(REQUEST_SELECT_IMAGE, new ActivityResultManager.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
                onReceiveValue(picked ? new Uri[]{data.getData()} : null);
            }
        });
        ActivityResultManager.getInstance().register(REQUEST_TAKE_PICTURE, new ActivityResultManager.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onReceiveValue(resultCode == Activity.RESULT_OK ? new Uri[]{pictureUri} : null);
            }
        });
        ActivityResultManager.getInstance().register(REQUEST_PERMISSION_SETTINGS, new ActivityResultManager.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onReceiveValue(null);
            }
        });
        new ImageSelectPopDialog(activity, this).show(anchor);
        return true;
    }

    /** Answers the pending file input once. */
    void onReceiveValue(Uri[] value) {
        if (pending != null) {
            pending.receive(value);
            pending = null;
        }
    }

    @Override
    public void selectPic() {
        selectImage();
    }

    @Override
    public void takePic() {
        takePicture();
    }

    void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * Asks first for those of the camera and storage that it lacks (GameActivity takes the answer
     * under 1101); the picture is written to a new MediaStore entry.
     */
    void takePicture() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionManager.getInstance(activity).requestPermissions(permissions, REQUEST_CAMERA_PERMISSIONS)) {
            return;
        }
        pictureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }
}
