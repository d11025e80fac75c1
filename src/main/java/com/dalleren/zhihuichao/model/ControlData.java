/*
 * Carries one device control command as public fields: mode, gateway, node, command type and
 * command. Sequence, dimming percent, color, scene and place values are optional and follow the
 * field comments. Only mode is an int; the rest are strings, so a value never set stays null.
 */
package com.dalleren.zhihuichao.model;

/**
 * 控制命令载体
 */
public class ControlData {

    /**
     * mode : 1
     * gateway :
     * node :
     * cmdType : 39
     * cmd :
     * sn : 1
     * percent : 50
     * rgb :
     * sceneId :1
     * placeId : 1
     */

    public int mode;
    public String gateway;
    public String node;
    public String cmdType;
    public String cmd;
    public String sn;//场景设备循环执行时候的序号
    public String percent;//调光数值（lamp设备为50）
    public String rgb;//rgb颜色值,为空则不显示(lamp设备非必填)
    public String sceneId;//场景id
    public String placeId;//结构内场景id不填空

    @Override
    public String toString() {
        return "ControlData{" +
                "mode=" + mode +
                ", gateway='" + gateway + '\'' +
                ", node='" + node + '\'' +
                ", cmdType='" + cmdType + '\'' +
                ", cmd='" + cmd + '\'' +
                ", sn='" + sn + '\'' +
                ", percent='" + percent + '\'' +
                ", rgb='" + rgb + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", placeId='" + placeId + '\'' +
                '}';
    }
}
