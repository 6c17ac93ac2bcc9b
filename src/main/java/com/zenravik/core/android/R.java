package com.zenravik.core.android;

public final class R {

	private R() { }

	public static final class string {
		public static final int app_name = 2131623998;

		private string() { }
	}

}
