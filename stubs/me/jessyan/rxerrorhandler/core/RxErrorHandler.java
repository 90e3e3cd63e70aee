package me.jessyan.rxerrorhandler.core;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.ErrorHandlerFactory;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * Stands in for RxErrorHandler 2.x (me.jessyan:rxerrorhandler, not served): holds the
 * ResponseErrorListener that ErrorHandleSubscriber hands errors to.
 */
public final class RxErrorHandler {

    private final ErrorHandlerFactory handlerFactory;

    private RxErrorHandler(Builder builder) {
        handlerFactory = new ErrorHandlerFactory(builder.context, builder.responseErrorListener);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ErrorHandlerFactory getHandlerFactory() {
        return handlerFactory;
    }

    public static final class Builder {

        private Context context;
        private ResponseErrorListener responseErrorListener;

        private Builder() {
        }

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder responseErrorListener(ResponseErrorListener responseErrorListener) {
            this.responseErrorListener = responseErrorListener;
            return this;
        }

        /**
         * A missing context or listener is accepted here, whereas the library's build() throws
         * IllegalStateException.
         */
        public RxErrorHandler build() {
            return new RxErrorHandler(this);
        }
    }
}
