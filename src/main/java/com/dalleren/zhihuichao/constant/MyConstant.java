package com.dalleren.zhihuichao.constant;

/**
 * Shared numeric constants. A device type code here must equal the value the device reports.
 */
public class MyConstant
{
	// mydevice useable type
	public static final int TYPE_SWITCH = 3;

}
