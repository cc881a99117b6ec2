// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.model;

/**
 * One chat message. Types: 1 text, 2 audio, 3 photo, 4 HTML. Upload state 0 means waiting to be sent,
 * 1 means delivered. A marketing id of -1 means the message is not a marketing message.
 */
public class Message {
	private final String alias;
	private final String hostConversationAlias;
	private final int messageType;
	private final String messageUserAlias;
	private final long createdMillis;
	private final String text;
	private final int uploadState;
	private final long marketingId;
	private final boolean read;
	private final String binaryUrl;
	private final int durationInSecs;
	private final String picUrl;
	private final String picThumbUrl;
	private final int picHeight;
	private final int picWidth;

	private Message(Builder b) {
		alias = b.alias;
		hostConversationAlias = b.hostConversationAlias;
		messageType = b.messageType;
		messageUserAlias = b.messageUserAlias;
		createdMillis = b.createdMillis;
		text = b.text;
		uploadState = b.uploadState;
		marketingId = b.marketingId;
		read = b.read;
		binaryUrl = b.binaryUrl;
		durationInSecs = b.durationInSecs;
		picUrl = b.picUrl;
		picThumbUrl = b.picThumbUrl;
		picHeight = b.picHeight;
		picWidth = b.picWidth;
	}

	public String getAlias() { return alias; }
	public String getHostConversationAlias() { return hostConversationAlias; }
	public int getMessageType() { return messageType; }
	public String getMessageUserAlias() { return messageUserAlias; }
	public long getCreatedMillis() { return createdMillis; }
	public String getText() { return text; }
	public int getUploadState() { return uploadState; }
	public long getMarketingId() { return marketingId; }
	public boolean isRead() { return read; }
	public String getBinaryUrl() { return binaryUrl; }
	public int getDurationInSecs() { return durationInSecs; }
	public String getPicUrl() { return picUrl; }
	public String getPicThumbUrl() { return picThumbUrl; }
	public int getPicHeight() { return picHeight; }
	public int getPicWidth() { return picWidth; }

	public static class Builder {
		private String alias;
		private String hostConversationAlias;
		private int messageType = 1;
		private String messageUserAlias;
		private long createdMillis;
		private String text;
		private int uploadState;
		private long marketingId = -1;
		private boolean read;
		private String binaryUrl;
		private int durationInSecs;
		private String picUrl;
		private String picThumbUrl;
		private int picHeight;
		private int picWidth;

		public Builder alias(String alias) { this.alias = alias; return this; }
		public Builder hostConversationAlias(String alias) { this.hostConversationAlias = alias; return this; }
		public Builder messageType(int type) { this.messageType = type; return this; }
		public Builder messageUserAlias(String alias) { this.messageUserAlias = alias; return this; }
		public Builder createdMillis(long millis) { this.createdMillis = millis; return this; }
		public Builder text(String text) { this.text = text; return this; }
		public Builder uploadState(int state) { this.uploadState = state; return this; }
		public Builder marketingId(long id) { this.marketingId = id; return this; }
		public Builder read(boolean read) { this.read = read; return this; }
		public Builder binaryUrl(String url) { this.binaryUrl = url; return this; }
		public Builder durationInSecs(int secs) { this.durationInSecs = secs; return this; }
		public Builder picUrl(String url) { this.picUrl = url; return this; }
		public Builder picThumbUrl(String url) { this.picThumbUrl = url; return this; }
		public Builder picHeight(int height) { this.picHeight = height; return this; }
		public Builder picWidth(int width) { this.picWidth = width; return this; }

		public Message build() {
			return new Message(this);
		}
	}
}
