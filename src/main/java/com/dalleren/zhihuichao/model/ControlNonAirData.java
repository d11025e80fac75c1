/*
 * Carries a control command for a device other than an air conditioner: terminal id, node, command
 * type, key and flag, all public strings with no constructor or checks.
 */
package com.dalleren.zhihuichao.model;

/**
 * 控制命令载体（非空调）
 */
public class ControlNonAirData {

    /**
     * Node :
     * cmdType : 0
     * tid:
     * key：
     */

    public String tid;
    public String node;
    public String cmdType;//14 ---> 自定义
    public String key;
    public String flag;

    @Override
    public String toString() {
        return "ControlAirData{" +
                "cmdType='" + cmdType + '\'' +
                "tid='" + tid + '\'' +
                "node='" + node + '\'' +
                ", key='" + key + '\'' +
                ", flag='" + flag +
                '\'' +
                '}';
    }
}
