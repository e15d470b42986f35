package com.weltetia.app.mall.bundle.libjma;

/**
 * A class which gives you access to resources.
 */
public final class R {
	private R() {}
	public static final class string {
		public static final int libjma_jdsdk_name = 0x7f0e0065;
		private string() {}
	}
}
