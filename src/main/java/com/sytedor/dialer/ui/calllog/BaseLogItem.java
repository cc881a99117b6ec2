/*
 * Holds one call-log entry's number, its looked-up contact info and a fallback name in cachedName.
 * setData fills all three, preferring the contact's name and number over those passed in, and
 * refresh replaces info from a ContactInfoCache. The getName variants read info first and fall
 * back to cachedName.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;

public abstract class BaseLogItem {
	
	private String cachedName = null;
	protected String number;		
	public int position = -1;
	public ContactInfo info;
	public boolean isNotPrivateNum = true;
	
	public String getNumber(){
		return number;
	}
	
	@Deprecated
	public String getName(Context context){
		return getName(ContactInfoCache.getInstance(context));
	}
	
	@Deprecated
	public String getName(ContactInfoCache infoCache){		
		// Each call queries the cache again, so a changed contact name replaces the stored one.
		if(cachedName == null)
			cachedName = infoCache.getName(number);
		else{
			String n = infoCache.getName(number);
			if(!cachedName.equals(n))
				cachedName = n;
		}
		return cachedName;
	}
	
	@Deprecated
	public String getName(ContactInfo info){		
		return info.name!=null?info.name:cachedName;
	}

	public String getName(boolean usecache) {
		return (info != null && info.name != null)?info.name:(usecache?cachedName:null);
	}

	public void setData(String name, String number, ContactInfo contactInfo) 
	{
		info = contactInfo;
		// A null number or one starting with "-" marks the entry as private.
		if (number!=null && !number.startsWith("-"))
		{
			isNotPrivateNum = true;
		}
		else
		{
			isNotPrivateNum = false;
		}
		if(contactInfo!=null) 
		{
			cachedName = contactInfo.name;

			// An empty contact name falls back to the name passed in.
			if((cachedName==null || cachedName.length()==0) && name!=null  && name.length()>0)
					cachedName = name;
			
			if(contactInfo.number!=null)
				this.number = contactInfo.number;
			else
				this.number = number;
		}	
		else{
			cachedName = name;
			this.number = number;

		}
	}
	
	public final boolean isKnown()
	{
		if (info != null)
			return true;
		else 
			return false;
	}

    public final void refresh(ContactInfoCache infoCache) 
    {
    	info = infoCache.getContactInfo(number);
    }

}
