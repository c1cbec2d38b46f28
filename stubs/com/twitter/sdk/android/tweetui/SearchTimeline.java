/*
 * Stand-in for Twitter Kit tweetui's SearchTimeline, which no registry serves here: holds the
 * search query; the search service can't be reached, so no tweets are ever fetched.
 */
package com.twitter.sdk.android.tweetui;

public class SearchTimeline {

	final String query;

	private SearchTimeline(String query) {
		this.query = query;
	}

	public static class Builder {
		private String query;

		public Builder query(String query) {
			this.query = query;
			return this;
		}

		/**
		 * Null query accepted; Twitter Kit throws.
		 */
		public SearchTimeline build() {
			return new SearchTimeline(query);
		}
	}
}
