/*
 * Holds a place search query, made of a name and an optional coordinate, plus a JSON array for
 * results. getMessage maps mResponseCode to user-facing text using the same code-to-string table
 * as the delete response.
 */
package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaceSearchResponse extends Response {

	public final String mName;
	public final double mLatitude;
	public final double mLongitude;
	/**
	 * Not final and not set in the constructor, so it stays null until a caller assigns the
	 * results.
	 */
	public JSONArray mResult;
	
	public PlaceSearchResponse(LatLng location,String name) {
		super();
		mName = name;
		// A null location stores -1 for both latitude and longitude, which keeps the final fields
		// assigned on every path.
		if(location!=null)
		{
			mLatitude = location.latitude;
			mLongitude = location.longitude;
		}
		else
		{
			mLatitude = -1;
			mLongitude = -1;
		}
	}

	/**
	 * Unlike the delete response, this method does not check context for null. OKAY and ACCEPTED
	 * return an empty string without touching it, but every other code calls context.getString and
	 * needs a non-null context.
	 */
	@Override
	public String getMessage(Context context) {
		String msg = "";
		switch (mResponseCode) {
		case OKAY:
			break;

		case ACCEPTED:
			msg = "";
			break;

		case DELETED:
			msg = context.getString(R.string.account_deleted);
			break;
		// For 400, 409, 422, 500 and 426, the server's user message from mStatus wins. The
		// fallback for a null mStatus differs from the one for a missing key. For example, 409
		// with a null mStatus gives not_implemented, but 409 with an mStatus lacking the key gives
		// duplicate_entry.
		case BAD_REQUEST:
			// user error
			try
        	{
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
		case UNAUTHORIZED:
			msg = context.getString(R.string.forbidden);
			break;

		case NOT_FOUND:
			msg = context.getString(R.string.not_implemented);
			break;

		case UPGRADE_REQUIRED:
			try
        	{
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
			
		case REQUEST_TIMEOUT:
			msg = context.getString(R.string.io_error);
			break;

		case DUPLICATE_ENTRY:
			try
        	{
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
			
		case UNPROCESSABLE_ENTITY:
		case INTERNAL_SERVER_ERROR:
			try
        	{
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
			
		// Codes not handled above, such as CREATED (201) or SYNC_IN_PROGRESS (451), produce
		// default_error.
		default:
			msg = context.getString(R.string.default_error);
			break;
		}
		return msg;
	}

}
