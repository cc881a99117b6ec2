/*
 * Persists speed-dial numbers for dial keys 2 through 9 in PreferenceLocal, one preference key per
 * digit, and tells registered listeners after each write. The listener list is static, so every
 * instance and every caller of the static register methods shares one set of observers. putNumber
 * stores or removes one key and then calls onChange with that digit. clearAll removes all eight
 * keys and calls onChange with -1, which lies outside the digit range and so marks a change to
 * every key.
 */
package com.sytedor.dialer.assist;

import android.content.Context;

import com.sytedor.fridaybase.db.PreferenceLocal;

import java.util.ArrayList;

public class SpeedDialHelper_ {

    public final static String SDKEY_TWO = "sdkey2";
    public final static String SDKEY_THREE = "sdkey3";
    public final static String SDKEY_FOUR = "sdkey4";
    public final static String SDKEY_FIVE = "sdkey5";
    public final static String SDKEY_SIX = "sdkey6";
    public final static String SDKEY_SEVEN = "sdkey7";
    public final static String SDKEY_EIGHT = "sdkey8";
    public final static String SDKEY_NINE = "sdkey9";
    
    PreferenceLocal mPref;
    /**
     * Static and shared across instances; an entry stays until unRegisterListener removes it.
     */
    public static ArrayList<SpeedDialChangeListener> mListener = new ArrayList<SpeedDialChangeListener>(2);
    
    public static interface SpeedDialChangeListener {
        void onChange(int key);
    }
    
    /**
     * The contains check keeps a listener from being added twice, so it gets at most one call per
     * change.
     */
    public static void registerListener(SpeedDialChangeListener listener){
        if(!mListener.contains(listener))
            mListener.add(listener);
    }
    
    public static void unRegisterListener(SpeedDialChangeListener listener){
        if(mListener.contains(listener))
            mListener.remove(listener);
    }
    
    public SpeedDialHelper_(Context con) {
        // All reads and writes go through the PreferenceLocal instance obtained for this context.
        mPref = PreferenceLocal.getInstance(con);
    }
    
    /**
     * Returns null when no number is stored for the key; keys outside 2 to 9 throw instead of
     * returning null.
     */
    public String getNumber(int key){
        if (!isValidKey(key)) {
            throw new IllegalArgumentException("key can be only btw 2 & 9"); 
        }
        switch(key){
        case 2:
            return mPref.getString(SDKEY_TWO, null);
        case 3:
            return mPref.getString(SDKEY_THREE, null);
        case 4:
            return mPref.getString(SDKEY_FOUR, null);
        case 5:
            return mPref.getString(SDKEY_FIVE, null);
        case 6:
            return mPref.getString(SDKEY_SIX, null);
        case 7:
            return mPref.getString(SDKEY_SEVEN, null);
        case 8:
            return mPref.getString(SDKEY_EIGHT, null);
        case 9:
            return mPref.getString(SDKEY_NINE, null);
        }
        // Reached only for a key that passes isValidKey but matches no case, which cases 2 through
        // 9 rule out.
        return null;
    }
    
    
    /**
     * A null number deletes the key rather than storing null. Example: putNumber(5, "123") writes
     * "123" under sdkey5 and then calls onChange(5) on each listener.
     */
    public void putNumber(int key,String number){
        if (!isValidKey(key)) {
            throw new IllegalArgumentException("key can be only btw 2 & 9"); 
        }
        switch(key){
        case 2:
            if(number == null)
                mPref.removePreference(SDKEY_TWO);
            else
                mPref.addPreference(SDKEY_TWO, number);
            break;
        case 3:
            if(number == null)
                mPref.removePreference(SDKEY_THREE);
            else
                mPref.addPreference(SDKEY_THREE, number);
            break;
        case 4:
            if(number == null)
                mPref.removePreference(SDKEY_FOUR);
            else
                mPref.addPreference(SDKEY_FOUR, number);
            break;
        case 5:
            if(number == null)
                mPref.removePreference(SDKEY_FIVE);
            else
                mPref.addPreference(SDKEY_FIVE, number);
            break;
        case 6:
            if(number == null)
                mPref.removePreference(SDKEY_SIX);
            else
                mPref.addPreference(SDKEY_SIX, number);
            break;
        case 7:
            if(number == null)
                mPref.removePreference(SDKEY_SEVEN);
            else
                mPref.addPreference(SDKEY_SEVEN, number);
            break;
        case 8:
            if(number == null)
                mPref.removePreference(SDKEY_EIGHT);
            else
                mPref.addPreference(SDKEY_EIGHT, number);
            break;
        case 9:
            if(number == null)
                mPref.removePreference(SDKEY_NINE);
            else
                mPref.addPreference(SDKEY_NINE, number);
            break;
        }
        // Listeners are called in registration order on every put, even when the stored value did
        // not change.
        for (int i = 0; i < mListener.size(); i++) {
            mListener.get(i).onChange(key);
        }
    }
    
    
    public boolean isValidKey(int key) {
        return (key >= 2 && key <= 9);
    }
    
    /**
     * Unlike putNumber, no key check is needed here; listeners receive -1 in place of a digit.
     */
    public void clearAll(){
        mPref.removePreference(SDKEY_TWO);
        mPref.removePreference(SDKEY_THREE);
        mPref.removePreference(SDKEY_FOUR);
        mPref.removePreference(SDKEY_FIVE);
        mPref.removePreference(SDKEY_SIX);
        mPref.removePreference(SDKEY_SEVEN);
        mPref.removePreference(SDKEY_EIGHT);
        mPref.removePreference(SDKEY_NINE);
        for (int i = 0; i < mListener.size(); i++) {
            mListener.get(i).onChange(-1);
        }
    }
    
    
}
