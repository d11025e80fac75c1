/*
 * Carries an air-conditioner control command as public strings: terminal id, node, command type
 * and the fiveB and sevenB values.
 */
package com.dalleren.zhihuichao.model;

/**
 * 控制命令载体（空调）
 */
public class ControlAirData {

    /**
     * Node :
     * cmdType : 0
     * fiveB:
     * sevenB:
     */

    public String tid;
    public String node;
    public String cmdType;//14 ---> 自定义
    public String fiveB;
    public String sevenB;

    @Override
    public String toString() {
        return "ControlAirData{" +
                "cmdType='" + cmdType + '\'' +
                "tid='" + tid + '\'' +
                "node='" + node + '\'' +
                ", fiveB='" + fiveB + '\'' +
                ", sevenB='" + sevenB + '\'' +
                '}';
    }
}
