/*
 * Result callback; NetWorkService calls one of the two methods per request, on the main thread.
 */
package com.android.thinkive.framework.network;

public interface ResponseListener<T> {

    void onResponse(T response);

    void onErrorResponse(Exception error);
}
