/*
 * Receives the outcome of an asynchronous service call: a value on success or a ResponseCode on
 * failure.
 */
package com.qualcomm.qlearn.service;

public interface ServiceCallback<T> {

    void failure(ResponseCode responseCode);

    void success(T object);

}
