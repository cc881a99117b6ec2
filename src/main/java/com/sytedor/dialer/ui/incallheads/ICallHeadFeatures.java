/*
 * Declares the caller details a call head needs (known status, name, number, photo id and contact
 * info) and its message, mail, location and image actions, on top of INoteInterface.
 */
package com.sytedor.dialer.ui.incallheads;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.interfaces.INoteInterface;

public interface ICallHeadFeatures extends INoteInterface {

    boolean isKnown();
    String getName();
    String getNumber();
    void sendMessage();
    void sendMail();
    void shareLocation();
    void shareImage();
    long getPhotoId();
    ContactInfo getContactInfo();
}
