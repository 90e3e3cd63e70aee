package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

/**
 * RxErrorHandler's ResponseErrorListener (the library is not served; see RxErrorHandler).
 */
public interface ResponseErrorListener {

    void handleResponseError(Context context, Throwable t);
}
