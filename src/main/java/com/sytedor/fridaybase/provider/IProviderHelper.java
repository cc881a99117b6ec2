package com.sytedor.fridaybase.provider;

import android.net.Uri;

/**
 * Maps each snap type to its content URI and content type under one authority.
 */
public interface IProviderHelper {
    public String getAuthority();
    
    public Uri getContentUri(int SnapType);
    
    public String getContentType(int SnapType);
}
