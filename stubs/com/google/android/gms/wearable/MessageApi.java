// Stand-in for the Wearable API's MessageApi, which cannot be had here: the Wearable data layer
// ships only inside Play services. Messages to the one stand-in node go to every message listener
// and running WearableListenerService of the in-process DataLayer; other nodes are not connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {
	/** Status code for a node that is not connected. */
	private static final int TARGET_NODE_NOT_CONNECTED = 4000;

	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public static class SendMessageResult implements Result {
		private final Status mStatus;

		SendMessageResult(Status status) {
			mStatus = status;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}
	}

	MessageApi() {
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
			byte[] data) {
		boolean sent = DataLayer.get(client.getContext()).sendMessage(nodeId, path, data);
		return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(sent ? 0
				: TARGET_NODE_NOT_CONNECTED)));
	}

	public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
		DataLayer.get(client.getContext()).addListener(listener);
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
		DataLayer.get(client.getContext()).removeListener(listener);
		return new PendingResult<Status>(new Status(0));
	}
}
