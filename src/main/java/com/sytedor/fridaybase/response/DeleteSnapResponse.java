/*
 * Turns the response code of a snap-delete request into a user-facing string from the app's
 * resources. It also holds a JSON array that starts empty. getMessage switches on mResponseCode,
 * inherited from Response. For several error codes it prefers the server's user message from
 * mStatus over a fixed resource string.
 */
package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;

import org.json.JSONArray;
import org.json.JSONException;

public class DeleteSnapResponse extends Response {
    
    /**
     * Created empty in the constructor, so it is non-null unless something reassigns it.
     */
    public JSONArray mTinyContactsToDelete;
    public DeleteSnapResponse() {
        super();
        mTinyContactsToDelete = new JSONArray();
    }
    
    /**
     * Returns an empty string for a null context, for OKAY and for ACCEPTED. Any code not listed
     * below, such as CREATED or NOT_MODIFIED, falls through to default_error.
     */
    @Override
    public String getMessage(Context context) {
        String msg = "";
        if(context == null)
            return msg;
        switch (mResponseCode) {
            case OKAY:
                break;

            case ACCEPTED:
                msg = "";
                break;

            case DELETED:
                msg = context.getString(R.string.account_deleted);
                break;
            // Uses the server's user message when mStatus exists. getString throws JSONException
            // when that key is absent, and the bad_request text is used instead. Example: code 400
            // with a null mStatus yields bad_request.
            case BAD_REQUEST:
                // user error
                try {
                    if(mStatus!=null)
                        msg = mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
                    else msg = context.getString(R.string.bad_request);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = context.getString(R.string.bad_request);
                }
                break;
            case FORBIDDEN:
                msg = context.getString(R.string.forbidden);
                break;
            // 401 shares the forbidden text with 403.
            case UNAUTHORIZED:
                msg = context.getString(R.string.forbidden);
                break;

            case NOT_FOUND:
                msg = context.getString(R.string.not_implemented);
                break;

            // The two fallbacks differ here. A null mStatus gives not_implemented, while an
            // mStatus without the user-message key gives friday_server_install_version. Example:
            // code 426 with mStatus {} yields friday_server_install_version.
            case UPGRADE_REQUIRED:
                try {
                    if(mStatus!=null)
                        msg = mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
                    else msg = context.getString(R.string.not_implemented);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = context.getString(R.string.friday_server_install_version);
                }
                break;
            case NOT_IMPLEMENTED:
                msg = context.getString(R.string.not_implemented);
                break;
                
            // 408 reuses the io_error text that IO_EXE also shows.
            case REQUEST_TIMEOUT:
                msg = context.getString(R.string.io_error);
                break;
                
            // Same pattern as above: a null mStatus gives not_implemented, and a missing key gives
            // duplicate_entry.
            case DUPLICATE_ENTRY:
                try {
                    if(mStatus!=null)
                        msg = mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
                    else msg = context.getString(R.string.not_implemented);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = context.getString(R.string.duplicate_entry);
                }
                break;

            case GONE:
                msg = context.getString(R.string.not_implemented);
                break;
                
            // 422 and 500 share this branch. A null mStatus gives not_implemented, and a missing
            // key gives default_error.
            case UNPROCESSABLE_ENTITY:
            case INTERNAL_SERVER_ERROR:
                try {
                    if(mStatus!=null)
                        msg = mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
                    else msg = context.getString(R.string.not_implemented);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = context.getString(R.string.default_error);
                }
                break;

            case THROTTLED:
                // SERVER IS overloaded
                msg = context.getString(R.string.throttled);
                break;

            // Codes 1000 to 1003 lie outside the HTTP range, and each maps to its own resource
            // string.
            case CLIENT_PROTOCOL_EXE:
                msg = context.getString(R.string.client_protocol_error);
                break;

            case NO_ALOGRITHM_EXE:
                msg = context.getString(R.string.no_algorithm_error);
                break;

            case JSON_EXE:
                msg = context.getString(R.string.json_error);
                break;
                
            case IO_EXE:
                msg = context.getString(R.string.io_error);
                break;
                
            default:
                msg = context.getString(R.string.default_error);
                break;
        }
        return msg;
    }
}
