/*
 * Generic callback contract; T sets the type of the delivered result.
 */
package com.sytarix.app.Helpers;

public interface ApiResponse<T>{
        void onReceiveResponse(T result);
        void startRequesting();
    }
