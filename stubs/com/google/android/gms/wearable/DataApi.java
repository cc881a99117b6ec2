// Stand-in for the Wearable API's DataApi, which cannot be had here: the Wearable data layer ships
// only inside Play services. Works on the in-process DataLayer of the client's application.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

	public interface DataListener {
		void onDataChanged(DataEventBuffer dataEvents);
	}

	public static class DataItemResult implements Result {
		private final Status mStatus;
		private final DataItem mDataItem;

		DataItemResult(Status status, DataItem dataItem) {
			mStatus = status;
			mDataItem = dataItem;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public DataItem getDataItem() {
			return mDataItem;
		}
	}

	public static class GetFdForAssetResult implements Result {
		private final Status mStatus;
		private final byte[] mData;

		GetFdForAssetResult(Status status, byte[] data) {
			mStatus = status;
			mData = data;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		/** The asset's bytes, or null when there is no asset. */
		public InputStream getInputStream() {
			return mData == null ? null : new ByteArrayInputStream(mData);
		}
	}

	DataApi() {
	}

	public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
		DataItem item = DataLayer.get(client.getContext()).putDataItem(request);
		return new PendingResult<DataItemResult>(new DataItemResult(new Status(0), item));
	}

	public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
		if (asset == null)
			throw new IllegalArgumentException("asset is null");
		return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(new Status(0), asset.mData));
	}

	public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
		DataLayer.get(client.getContext()).addListener(listener);
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
		DataLayer.get(client.getContext()).removeListener(listener);
		return new PendingResult<Status>(new Status(0));
	}
}
