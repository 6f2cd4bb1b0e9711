/*
 * Callback through which an adapter reports that its initialization finished.
 */
package com.android.sdk.port;

public interface InitListener {
    /** code 0: the adapter is ready. */
    void initCompleted(int code, InitInfo info);
}
