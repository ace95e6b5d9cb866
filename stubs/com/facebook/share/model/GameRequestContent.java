// Stand-in for the Facebook SDK's GameRequestContent: a game request (invite), as built.
package com.facebook.share.model;

/**
 * Unlike the SDK's class, this keeps the message, title and recipient but offers no getters to
 * read them back.
 */
public final class GameRequestContent {

	private final String message;
	private final String title;
	private final String to;

	private GameRequestContent(Builder builder) {
		message = builder.message;
		title = builder.title;
		to = builder.to;
	}

	public static final class Builder {

		private String message;
		private String title;
		private String to;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
