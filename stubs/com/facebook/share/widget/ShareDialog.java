package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook share dialog, which hands a post to the Facebook app. There is no
 * Facebook app here: show() writes each photo's caption and bitmap size to the log (tag
 * "ShareDialog") and reports success to the registered callback.
 */
public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return SharePhotoContent.class.isAssignableFrom(contentType);
    }

    public void show(Activity activity, SharePhotoContent content) {
        for (SharePhoto photo : content.getPhotos()) {
            Log.i(TAG, "caption: " + photo.getCaption());
            Log.i(TAG, "bitmap: " + photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
        }
        if (callback != null)
            callback.onSuccess(new Sharer.Result());
    }
}
