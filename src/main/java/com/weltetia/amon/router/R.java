package com.weltetia.amon.router;

/**
 * A class which gives you access to resources.
 */
public final class R {
	private R() {}
	public static final class string {
		public static final int jdsdk_name = 0x7f0e0063;
		private string() {}
	}
}
