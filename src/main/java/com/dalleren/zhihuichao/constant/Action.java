/*
 * Defines String constants that other code compares by value, most of them dotted names under
 * com.zhihuichao grouped by feature, with most features having a _TO_SERVICE value ending in
 * sendToService and a _TO_ACTIVITY value ending in sendToActivity. The class holds no state and no
 * methods, so changing a value changes what every sender and receiver matching on it expects.
 */
package com.dalleren.zhihuichao.constant;

public class Action
{

    public static final String LOCAL_ACTION_PUSH = "com.zhihuichao.action.local_push"; // 自定义本地接收推送，广播
    public static final String ACTION_PUSH_MSG_ARRIVED = "com.zhihuichao.action.PUSH_MSG_ARRIVED";
	/**
	 * 登录
	 */
	public static final String ACTION_LOGIN_TO_SERVICE = "com.zhihuichao.login.sendToService";
	/**
	 * Within a pair the two values share everything but the last segment, so any check must
	 * compare whole strings; a prefix match would accept both directions.
	 */
	public static final String ACTION_LOGIN_TO_ACTIVITY = "com.zhihuichao.login.sendToActivity";

    public static final String ACTION_SEARCH_EQUIPMENT_TO_SERVICE = "com.zhihuichao.searchEquipment.sendToService";
    public static final String ACTION_SEARCH_EQUIPMENT_TO_ACTIVITY= "com.zhihuichao.searchEquipment.sendToActivity";

	public static final String ACTION_REGISTFINISH_TO_SERVICE = "com.zhihuichao.registFinish.sendToService";
	public static final String ACTION_REGISTFINISH_TO_ACTIVITY = "com.zhihuichao.registFinish.sendToActivity";

    public static final String ACTION_QUERY_USER_GATEWAY_TO_SERVICE = "com.zhihuichao.queryUserGateway.sendToService";
    public static final String ACTION_QUERY_USER_GATEWAY_TO_ACTIVITY = "com.zhihuichao.queryUserGateway.sendToActivity";

    public static final String ACTION_QUERY_TERMINAL_NODE_TO_SERVICE = "com.zhihuichao.queryTerminalNode.sendToService";
    public static final String ACTION_QUERY_TERMINAL_NODE_TO_ACTIVITY = "com.zhihuichao.queryTerminalNode.sendToActivity";

	public static final String ACTION_FINDFINISH_TO_SERVICE = "com.zhihuichao.findFinish.sendToService";
	public static final String ACTION_FINDFINISH_TO_ACTIVITY = "com.zhihuichao.findFinish.sendToActivity";

	public static final String ACTION_GETVERITY_TO_SERVICE = "com.zhihuichao.getVerity.sendToService";
	public static final String ACTION_GETVERITY_TO_ACTIVITY = "com.zhihuichao.getVerity.sendToActivity";

	public static final String ACTION_RESET_NAME_TO_SERVICE = "com.zhihuichao.resetName.sendToService";
	public static final String ACTION_RESET_NAME_TO_ACTIVITY = "com.zhihuichao.resetName.sendToActivity";

	/**
	 * Both values use the userExist segment, so that is the text a receiver of these two constants
	 * sees.
	 */
	public static final String ACTION_REGIST_TO_SERVICE = "com.zhihuichao.userExist.sendToService";
	public static final String ACTION_REGIST_TO_ACTIVITY = "com.zhihuichao.userExist.sendToActivity";

    public static final String ACTION_CONNECT_SERVER = "com.zhihuichao.disconnect.server";

	/**
	 * These two login constants have no activity-side partner, unlike the pairs around them.
	 */
	public static final String ACTION_LOGIN_QQ_TO_SERVICE = "com.zhihuichao.login.qq.sendToService";
	public static final String ACTION_LOGIN_WEIXIN_TO_SERVICE = "com.zhihuichao.login.weixin.sendToService";
	public static final String ACTION_NEW_CREATE_ZONE_TO_SERVICE = "com.zhihuichao.newCreateZone.sendToService";
    public static final String ACTION_NEW_CREATE_ZONE_TO_ACTIVITY = "com.zhihuichao.newCreateZone.sendToActivity";

	public static final String ACTION_SMART_QUERY_SCAN_TO_SERVICE = "com.zhihuichao.smartScanQuery.sendToService";
	public static final String ACTION_SMART_QUERY_SCAN_TO_ACTIVITY = "com.zhihuichao.smartScanQuery.sendToActivity";
	public static final String ACTION_CHILD_TERMINAL_TO_SERVICE = "com.zhihuichao.addChildTerminal.sendToService";
	public static final String ACTION_CHILD_TERMINAL_TO_ACTIVITY = "com.zhihuichao.addChildTerminal.sendToActivity";

	public static final String ACTION_FIND_TO_SERVICE = "com.zhihuichao.find.sendToActivity";
	public static final String ACTION_FIND_TO_ACTIVITY = "com.zhihuichao.find.sendToService";

	public static final String ACTION_ADDGATEWAY_TO_SERVICE = "com.zhihuichao.addGateway.sendToService";
	public static final String ACTION_ADDGATEWAY_TO_ACTIVITY = "com.zhihuichao.addGateway.sendToActivity";

	/**
	 * Unlike the rest, these three values are Chinese labels for adding a gateway, an
	 * air-conditioner remote and a fan remote, not dotted names.
	 */
	public static final String ACTION_ADD_GATEWAY = "添加网关";
	public static final String ACTION_ADD_AIR_CONTROLLER = "添加空调遥控器";
	public static final String ACTION_ADD_FAN_CONTROLLER = "添加风扇遥控器";

	/**
	 * The camera connect and disconnect constants are single values, not pairs.
	 */
	public static final String ACTION_CONNECT_CAMARA = "com.zhihuichao.connect.camera";
	public static final String ACTION_DECONNECT_CAMARA = "com.zhihuichao.deconnect.camera";
	public static final String ACTION_CONNECT_RESULT = "com.zhihuichao.connect.result";
    /**
     * Shares its string with ACTION_CONNECT_RESULT, so code matching on either constant also
     * matches the other.
     */
    public static final String ACTION_CONNECT_CAMARA_RESULT = "com.zhihuichao.connect.result";

	/**
	 * Lamp switching follows the same service/activity pairing as the login constants.
	 */
	public static final String ACTION_OPEN_OR_CLOSE_LAMP_TO_SERVICE = "com.zhihuichao.openOrCloseLamp.sendToService";
	public static final String ACTION_OPEN_OR_CLOSE_LAMP_TO_ACTIVITY = "com.zhihuichao.openOrCloseLamp.sendToActivity";

}
