package me.jessyan.rxerrorhandler.handler;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * RxErrorHandler's ErrorHandlerFactory (the library is not served; see RxErrorHandler): passes an
 * error to the listener with the context it was built with.
 */
public class ErrorHandlerFactory {

    private final Context context;
    private final ResponseErrorListener responseErrorListener;

    public ErrorHandlerFactory(Context context, ResponseErrorListener responseErrorListener) {
        this.context = context;
        this.responseErrorListener = responseErrorListener;
    }

    public void handleError(Throwable throwable) {
        responseErrorListener.handleResponseError(context, throwable);
    }
}
