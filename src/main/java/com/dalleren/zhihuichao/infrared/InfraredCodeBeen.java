/*
 * Holds a key name together with its list of RFbeen entries.
 */
package com.dalleren.zhihuichao.infrared;

import java.util.ArrayList;

/**
 * 红外对象
 */
public class InfraredCodeBeen
{
	public String name; //按键名称
	public ArrayList<RFbeen> mFbeens; //子类集合
}
