/*
 * Collects feed-post fields into a Bundle through a chained builder, one key per setter; fields
 * never set are simply absent from the Bundle. build() hands the builder's own Bundle to the Feed,
 * so setters called on the same builder afterwards still change that Feed.
 */
package in.ralnedex.ipunch.facebookhelper;

import android.os.Bundle;

/**
 * The parameters of a post to the user's feed, as the me/feed request takes them.
 */
public class Feed {

	private Bundle bundle;

	/**
	 * Private, so a Feed can only be made through Builder.build().
	 */
	private Feed(Builder builder) {
		bundle = builder.bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public static class Builder {

		private Bundle bundle = new Bundle();

		public Builder setMessage(String message) {
			bundle.putString("message", message);
			return this;
		}

		public Builder setName(String name) {
			bundle.putString("name", name);
			return this;
		}

		public Builder setCaption(String caption) {
			bundle.putString("caption", caption);
			return this;
		}

		public Builder setDescription(String description) {
			bundle.putString("description", description);
			return this;
		}

		public Builder setPicture(String picture) {
			bundle.putString("picture", picture);
			return this;
		}

		public Builder setLink(String link) {
			bundle.putString("link", link);
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
