/*
 * Abstract callback whose onCanceled result reports whether a transfer is cancelled.
 */
package com.rentaren.xinwen.oss;

public abstract class OnCancelCallback {

    /**
     * 传输取消
     *
     * @return 是否取消
     */
    public abstract boolean onCanceled();
}
