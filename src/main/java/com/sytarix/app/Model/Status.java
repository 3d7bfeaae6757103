/*
 * Two states a message can be in: sent or delivered.
 */
package com.sytarix.app.Model;

public enum Status {
    SENT,DELIVERED;
}
