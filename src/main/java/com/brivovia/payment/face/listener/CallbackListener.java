package com.brivovia.payment.face.listener;

/**
 * Callback from the payment side into the shell; returns R for data D.
 */
public interface CallbackListener<R, D> {

    /**
     * One method serves every event, so implementations branch on listenerCode.
     */
    R callback(int listenerCode, D data);
}
