// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.model;

/**
 * Delivery and click state of one marketing message. A value of -1 means "not reported in this
 * status"; KonotorPrefs.updateMarketingMessageStatus records only the values that are set.
 */
public class MarketingMessageStatus {
	private final long marketingId;
	private final int delivered;
	private final int clicked;

	private MarketingMessageStatus(Builder b) {
		marketingId = b.marketingId;
		delivered = b.delivered;
		clicked = b.clicked;
	}

	public long getMarketingId() { return marketingId; }
	public int getDelivered() { return delivered; }
	public int getClicked() { return clicked; }

	public static class Builder {
		private long marketingId = -1;
		private int delivered = -1;
		private int clicked = -1;

		public Builder marketingId(long id) { this.marketingId = id; return this; }
		public Builder delivered(int delivered) { this.delivered = delivered; return this; }
		public Builder clicked(int clicked) { this.clicked = clicked; return this; }

		public MarketingMessageStatus build() {
			return new MarketingMessageStatus(this);
		}
	}
}
