// Stand-in for the Wearable API's NodeApi, which cannot be had here: the Wearable data layer ships
// only inside Play services. The one in-process stand-in node is always connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {

	public interface NodeListener {
		void onPeerConnected(Node peer);

		void onPeerDisconnected(Node peer);
	}

	public static class GetConnectedNodesResult implements Result {
		private final Status mStatus;
		private final List<Node> mNodes;

		GetConnectedNodesResult(Status status, List<Node> nodes) {
			mStatus = status;
			mNodes = nodes;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public List<Node> getNodes() {
			return mNodes;
		}
	}

	NodeApi() {
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(new Status(0),
				Collections.singletonList(DataLayer.NODE)));
	}
}
