/*
 * Holds a key's name, its image value and an area name.
 */
package com.dalleren.zhihuichao.infrared;

public class RFbeen
{
	//按键名称
	public String name;

	//按键对应的图片
	public int pic;

	public String area_name;
}
