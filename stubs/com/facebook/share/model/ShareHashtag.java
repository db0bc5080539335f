// Stand-in for the sign-in/social service's share hashtag: keeps what is set on its builder.
package com.facebook.share.model;

public class ShareHashtag {
	private final String hashtag;

	private ShareHashtag(Builder b) {
		hashtag = b.hashtag;
	}

	public String getHashtag() {
		return hashtag;
	}

	public static class Builder {
		private String hashtag;

		public Builder setHashtag(String hashtag) {
			this.hashtag = hashtag;
			return this;
		}

		public ShareHashtag build() {
			return new ShareHashtag(this);
		}
	}
}
