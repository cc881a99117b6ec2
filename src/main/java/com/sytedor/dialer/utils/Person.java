/*
 * Reads one contact and its phone numbers from the Android contacts provider. getFromUri takes the
 * first row of the given contact URI and keeps it only when HAS_PHONE_NUMBER is 1. It then queries
 * the phone data table by that contact id and fills a list of PhoneNumber entries with number,
 * type and label.
 */
package com.sytedor.dialer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

//use getFromUri
public class Person {

    public final long contact_id;
    public final String name;
    public final boolean starred;
    /**
     * Stays null until setNumbers runs; getFromUri leaves it null when the phone query returns no
     * rows.
     */
    public ArrayList<PhoneNumber> numbers;
    public Person(long cid,String name,boolean starred) {
        this.contact_id = cid;
        this.name = name;
        this.starred = starred;
    }
    public static class PhoneNumber{
        public final String number;
        public int label_type;
        public String customLabel;

        public PhoneNumber(String number) {
            this.number = number;
        }

        public void setLabelData(int label_type, String customLabel) {
            this.label_type = label_type;
            this.customLabel = customLabel;
        }
    }

    public void setNumbers(ArrayList<PhoneNumber> numbers) {
        this.numbers = numbers;
    }
    /**
     * False both for a null list and for an empty one.
     */
    public boolean hasNumber(){
        return numbers != null && numbers.size()>0;
    }

    /**
     * Appends the display-photo path to the contact's content URI; an id of -1 yields null
     * instead.
     */
    public Uri getDisplayPhotoUri(){
       return contact_id != -1 ? Uri.withAppendedPath(
                ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contact_id),ContactsContract.Contacts.Photo.DISPLAY_PHOTO) : null;
    }


    /**
     * Returns null when the cursor is null or empty, or when the contact has no phone number. The
     * first cursor is closed before the second query reuses the same variable.
     */
    public static Person getFromUri(ContentResolver res,Uri cUri){
        Cursor c = res.query(cUri, null, null, null, null);
        Person p = null;
        if(c != null&& c.moveToFirst()){
            int phone_id = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            if(phone_id == 1){
                p = new Person(c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID)), c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)), c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);
            }
        }
        if(c != null){
            c.close();
        }
        if(p != null){
            // The numeric contact id is concatenated into the selection, so no selection arguments
            // are passed.
            c = res.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " == " + p.contact_id + " AND " + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " == 1", null, null);

            if (c != null && c.moveToFirst()) {
                // The list is sized to the row count, and the do-while reads the row that
                // moveToFirst already selected before it advances.
                ArrayList<PhoneNumber> ns = new ArrayList<>(c.getCount());
                do {
                    PhoneNumber n = new PhoneNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    n.setLabelData(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
                    ns.add(n);
                }while(c.moveToNext());
                p.setNumbers(ns);
            }
            if(c != null){
                c.close();
            }
        }

        return p;
    }
}
