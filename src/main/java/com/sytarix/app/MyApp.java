/*
 * The Application object, which starts before any screen. It keeps itself in a static field, hands
 * itself to ApiModel and AppToast, and builds the sorted country list that getmCountriesMap
 * returns. The selected-country list starts empty, and its setter replaces the list rather than
 * copying it.
 */
package com.sytarix.app;

import android.app.Application;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sytarix.app.Model.Country;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.AppToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MyApp extends Application {
    private static MyApp mInstance;
    private ArrayList<Country> mCountriesMap = new ArrayList<>();
    private ArrayList<Country> mselectedList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getmInstance returns null until this line has run.
        mInstance = this;
        new ApiModel(this);
        new AppToast(this);
        // Every region with a dialling code, named in English and sorted by name.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            // A Locale with an empty language and a region code yields that country's name; region
            // GB gives "United Kingdom".
            mCountriesMap.add(new Country(new Locale("", region).getDisplayCountry(Locale.ENGLISH),
                    util.getCountryCodeForRegion(region), R.drawable.flag));
        }
        Collections.sort(mCountriesMap, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                // compareTo is case-sensitive and orders by character code, so an uppercase letter
                // sorts before any lowercase one.
                return a.getName().compareTo(b.getName());
            }
        });
    }

    public static MyApp getmInstance() {
        return mInstance;
    }

    public ArrayList<Country> getmCountriesMap() {
        return mCountriesMap;
    }

    public ArrayList<Country> getMselectedList() {
        return mselectedList;
    }

    public void setMselectedList(ArrayList<Country> mselectedList) {
        this.mselectedList = mselectedList;
    }
}
