/*
 * Holds one entry of the country list: its English name, its dialling code and a drawable id.
 */
package com.sytarix.app.Model;

public class Country {
    String name;
    /**
     * The calling code as a number without a plus sign, for example 44.
     */
    int countryCode;
    int resId;

    public Country(String name, int countryCode, int resId) {
        this.name = name;
        this.countryCode = countryCode;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public int getResId() {
        return resId;
    }
}
