// Stand-in for the Wearable API entry point, which cannot be had here: the Wearable data layer
// ships only inside Play services. See DataLayer for the in-process layer behind these.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
	public static final Api API = new Api("Wearable.API");
	public static final DataApi DataApi = new DataApi();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();

	private Wearable() {
	}
}
