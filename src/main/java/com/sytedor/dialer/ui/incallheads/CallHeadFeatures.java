/*
 * Carries out the in-call actions for one phone number. The constructor looks up the contact once
 * through ContactInfoCache and builds a NotesHelper for the number; mInfo then stays fixed. Each
 * action builds an Intent and starts it from mContext with FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when the context is not an Activity. When the lookup found no contact, the getters fall
 * back: the name becomes the number, the photo id becomes -1 and isKnown returns false. Note reads
 * and writes go straight to the helper.
 */
package com.sytedor.dialer.ui.incallheads;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.assist.NotesHelper;
import com.sytedor.dialer.interfaces.INoteInterface;
import com.sytedor.dialer.ui.subfeature.ImageSharerActivity;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class CallHeadFeatures implements ICallHeadFeatures{
    Context mContext;
    String mNumber;
    ContactInfo mInfo;
    final INoteInterface mNotesHelper;

    public CallHeadFeatures(Context c, String number){
        mContext = c;
        mNumber = number;
        mInfo = ContactInfoCache.getInstance(c).getContactInfo(mNumber, true);
        mNotesHelper = new NotesHelper(mContext,mNumber,mInfo);
    }

    @Override
    public void sendMessage() {
        Intent in = IntentHelper.message(mContext,mNumber);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(in);
    }

    @Override
    public void sendMail() {
        // The mail chooser opens even when the number has no known address; in that case
        // EXTRA_EMAIL is left unset.
        Intent in =new Intent(android.content.Intent.ACTION_SEND);
        in.setType("text/html");
        List<String> emails = AppUtils.getEmailFromPhonenumber(mContext, mNumber);
        // Use the first non-null address as recipient
        if (emails != null) {
            for (String t : emails) {
                if (t != null) {
                    in.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{t});
                    break;
                }
            }
        }
        in.putExtra(android.content.Intent.EXTRA_SUBJECT, "RESPONCE TO THE CALL");
        in.putExtra(android.content.Intent.EXTRA_TEXT, "Hi \n");
        // The flag is added to the chooser intent because that is the intent actually started.
        in=Intent.createChooser(in, "Send Email");
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(in);
    }

    @Override
    public void shareLocation() {
        // Tries the last location stored for place search first and falls back to the current
        // location. If both are null, a toast is shown and nothing is shared.
        LatLng loc = LocationSnap.getLastLocationForPlaceSearch(mContext);
        if(loc==null){
            loc = DialerUtils.getCurrentLocation(mContext,null);
        }
        if(loc!=null){
            StringBuilder sbr = new StringBuilder();
            // The text is a maps query ending in latitude,longitude, for example q=12.97,77.59.
            sbr.append("http://maps.google.com/?q=").append(loc.latitude).append(",").append(loc.longitude);
            Intent in = new Intent(android.content.Intent.ACTION_SEND);
            in.setType("text/plain");
            in.putExtra(android.content.Intent.EXTRA_SUBJECT, "Location");
            in.putExtra(android.content.Intent.EXTRA_TEXT, sbr.toString());
            in=Intent.createChooser(in, "Share Location");
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }else{
            Toast.makeText(mContext, "No location found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareImage() {
        Intent in = ImageSharerActivity.getLaunchIntent(mContext);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(in);
    }

    @Override
    public String getName() {
        return mInfo==null?mNumber:mInfo.name;
    }

    @Override
    public String getNumber() {
        return mNumber;
    }

    @Override
    public long getPhotoId() {
        return mInfo==null?-1:mInfo.photo_id;
    }

    @Override
    public boolean isKnown() {
        return mInfo!=null;
    }

    @Override
    public ContactInfo getContactInfo() {
        return mInfo;
    }

    @Override
    public List<DappNote> getNotes() {
        return mNotesHelper.getNotes();
    }

    @Override
    public void addNote(String note) {
        mNotesHelper.addNote(note);
    }
}
