/*
 * Stand-in for MoPub's native-ad ViewBinder, which no registry serves here: holds the layout and
 * view ids a native ad would be bound to.
 */
package com.mopub.nativeads;

public class ViewBinder {

	final int layoutId;
	final int iconImageId;
	final int titleId;

	private ViewBinder(Builder builder) {
		this.layoutId = builder.layoutId;
		this.iconImageId = builder.iconImageId;
		this.titleId = builder.titleId;
	}

	public static class Builder {
		private final int layoutId;
		private int iconImageId;
		private int titleId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder iconImageId(int iconImageId) {
			this.iconImageId = iconImageId;
			return this;
		}

		public Builder titleId(int titleId) {
			this.titleId = titleId;
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder(this);
		}
	}
}
