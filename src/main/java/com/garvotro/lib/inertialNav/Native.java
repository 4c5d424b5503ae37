/*
 * Loads the InertialNavigation native library when the class is first used and exposes its single
 * update call.
 */
package com.garvotro.lib.inertialNav;

public class Native {
	private static final String KLibName = "InertialNavigation";
	static {
		System.loadLibrary(KLibName);
	}

	/**
	 * 
	 * @param inputData
	 *            传感器与网络定位输入数据
	 * @return 输出对象
	 */
	public static native INSOutputData INSUpdate(INSInputData inputData);
}
