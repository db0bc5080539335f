// Stand-in for the sign-in/social service's game request content: keeps what is set on its builder.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
	private final List<String> recipients;
	private final String message;
	private final String data;

	private GameRequestContent(Builder b) {
		recipients = b.recipients;
		message = b.message;
		data = b.data;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	public static class Builder {
		private List<String> recipients = new ArrayList<String>();
		private String message;
		private String data;

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
