/*
 * Holds an offer type and offer value for a price.
 */
package com.sytedor.dialer.utils;

import android.content.Context;

public class Price {
    int offer_type;
    int offer_value;
    public String getDisplayPrice(final Context c){
        return null;
    }
}
