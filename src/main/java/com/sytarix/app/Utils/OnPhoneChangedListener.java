/*
 * Callback contract that hands one phone number string to its implementer.
 */
package com.sytarix.app.Utils;

public interface OnPhoneChangedListener {
    void onPhoneChanged(String phoneNumber);
}
