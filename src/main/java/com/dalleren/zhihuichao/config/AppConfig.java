package com.dalleren.zhihuichao.config;

import com.dalleren.zhihuichao.R;

/**
 * 图标表：服务器保存的图片编号（Picture、OnPicture、OffPicture、PicNameOne、BackPicture）就是这些数组的下标。
 * 不带 1 的是开启/未选中的图标，带 1 的是关闭/另一状态的图标，两表同一下标是同一种设备或区域。
 */
public class AppConfig {

    /** 场景图标 */
    public static int[] sceneIcons = {
            R.drawable.app_scene_icon_0, R.drawable.app_scene_icon_1, R.drawable.app_scene_icon_2, R.drawable.app_scene_icon_3,
            R.drawable.app_scene_icon_4, R.drawable.app_scene_icon_5, R.drawable.app_scene_icon_6, R.drawable.app_scene_icon_7,
            R.drawable.app_scene_icon_8, R.drawable.app_scene_icon_9
    };
    /** 设备图标（开） */
    public static int[] deviceIcons = {
            R.drawable.app_device_on_0, R.drawable.app_device_on_1, R.drawable.app_device_on_2, R.drawable.app_device_on_3,
            R.drawable.app_device_on_4, R.drawable.app_device_on_5, R.drawable.app_device_on_6, R.drawable.app_device_on_7,
            R.drawable.app_device_on_8, R.drawable.app_device_on_9, R.drawable.app_device_on_10, R.drawable.app_device_on_11,
            R.drawable.app_device_on_12, R.drawable.app_device_on_13, R.drawable.app_device_on_14, R.drawable.app_device_on_15,
            R.drawable.app_device_on_16, R.drawable.app_device_on_17, R.drawable.app_device_on_18, R.drawable.app_device_on_19,
            R.drawable.app_device_on_20, R.drawable.app_device_on_21, R.drawable.app_device_on_22, R.drawable.app_device_on_23,
            R.drawable.app_device_on_24, R.drawable.app_device_on_25, R.drawable.app_device_on_26, R.drawable.app_device_on_27,
            R.drawable.app_device_on_28, R.drawable.app_device_on_29, R.drawable.app_device_on_30, R.drawable.app_device_on_31,
            R.drawable.app_device_on_32, R.drawable.app_device_on_33, R.drawable.app_device_on_34, R.drawable.app_device_on_35,
            R.drawable.app_device_on_36, R.drawable.app_device_on_37, R.drawable.app_device_on_38, R.drawable.app_device_on_39,
            R.drawable.app_device_on_40, R.drawable.app_device_on_41, R.drawable.app_device_on_42
    };
    /** 设备图标（关），也是选择设备图标时列出的一组 */
    public static int[] deviceIcons1 = {
            R.drawable.app_device_off_0, R.drawable.app_device_off_1, R.drawable.app_device_off_2, R.drawable.app_device_off_3,
            R.drawable.app_device_off_4, R.drawable.app_device_off_5, R.drawable.app_device_off_6, R.drawable.app_device_off_7,
            R.drawable.app_device_off_8, R.drawable.app_device_off_9, R.drawable.app_device_off_10, R.drawable.app_device_off_11,
            R.drawable.app_device_off_12, R.drawable.app_device_off_13, R.drawable.app_device_off_14, R.drawable.app_device_off_15,
            R.drawable.app_device_off_16, R.drawable.app_device_off_17, R.drawable.app_device_off_18, R.drawable.app_device_off_19,
            R.drawable.app_device_off_20, R.drawable.app_device_off_21, R.drawable.app_device_off_22, R.drawable.app_device_off_23,
            R.drawable.app_device_off_24, R.drawable.app_device_off_25, R.drawable.app_device_off_26, R.drawable.app_device_off_27,
            R.drawable.app_device_off_28, R.drawable.app_device_off_29, R.drawable.app_device_off_30, R.drawable.app_device_off_31,
            R.drawable.app_device_off_32, R.drawable.app_device_off_33, R.drawable.app_device_off_34, R.drawable.app_device_off_35,
            R.drawable.app_device_off_36, R.drawable.app_device_off_37, R.drawable.app_device_off_38, R.drawable.app_device_off_39,
            R.drawable.app_device_off_40, R.drawable.app_device_off_41, R.drawable.app_device_off_42
    };
    /** 红外遥控设备图标（开） */
    public static int[] infraredIcons = {
            R.drawable.app_infrared_on_0, R.drawable.app_infrared_on_1, R.drawable.app_infrared_on_2, R.drawable.app_infrared_on_3,
            R.drawable.app_infrared_on_4, R.drawable.app_infrared_on_5, R.drawable.app_infrared_on_6, R.drawable.app_infrared_on_7,
            R.drawable.app_infrared_on_8, R.drawable.app_infrared_on_9, R.drawable.app_infrared_on_10
    };
    /** 红外遥控设备图标（关），也是选择红外图标时列出的一组 */
    public static int[] infraredIcons1 = {
            R.drawable.app_infrared_off_0, R.drawable.app_infrared_off_1, R.drawable.app_infrared_off_2, R.drawable.app_infrared_off_3,
            R.drawable.app_infrared_off_4, R.drawable.app_infrared_off_5, R.drawable.app_infrared_off_6, R.drawable.app_infrared_off_7,
            R.drawable.app_infrared_off_8, R.drawable.app_infrared_off_9, R.drawable.app_infrared_off_10
    };
    /** 区域图标（列表与选择用） */
    public static int[] areaIcons = {
            R.drawable.app_area_icon_0, R.drawable.app_area_icon_1, R.drawable.app_area_icon_2, R.drawable.app_area_icon_3,
            R.drawable.app_area_icon_4, R.drawable.app_area_icon_5, R.drawable.app_area_icon_6, R.drawable.app_area_icon_7,
            R.drawable.app_area_icon_8, R.drawable.app_area_icon_9, R.drawable.app_area_icon_10, R.drawable.app_area_icon_11
    };
    /** 区域图标（区域卡片与编辑页用） */
    public static int[] areaIcons1 = {
            R.drawable.app_area_icon1_0, R.drawable.app_area_icon1_1, R.drawable.app_area_icon1_2, R.drawable.app_area_icon1_3,
            R.drawable.app_area_icon1_4, R.drawable.app_area_icon1_5, R.drawable.app_area_icon1_6, R.drawable.app_area_icon1_7,
            R.drawable.app_area_icon1_8, R.drawable.app_area_icon1_9, R.drawable.app_area_icon1_10, R.drawable.app_area_icon1_11
    };
    /** 区域卡片背景 */
    public static int[] areaBGIcons = {
            R.drawable.app_area_bg_0, R.drawable.app_area_bg_1, R.drawable.app_area_bg_2, R.drawable.app_area_bg_3,
            R.drawable.app_area_bg_4, R.drawable.app_area_bg_5
    };
}
