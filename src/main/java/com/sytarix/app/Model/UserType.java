/*
 * Two values that tell the current user (SELF) apart from anyone else (OTHER).
 */
package com.sytarix.app.Model;

public enum UserType {

    OTHER,SELF
}
