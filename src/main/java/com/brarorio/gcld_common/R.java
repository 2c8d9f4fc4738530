package com.brarorio.gcld_common;

/**
 * R类是自动生成的资源id工具类
 **/

public final class R {
	/**
	 * R.java的内部类，/res/drawable下的资源id在此类之下
	 *
	 */
	public static final class drawable {
		public static final int ic_launcher = 0x7f02000a;
	}

	public static final class string {
		public static final int app_name = 0x7f05004c;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080041;

		public static final int AppTheme = 0x7f080042;

	}
}
