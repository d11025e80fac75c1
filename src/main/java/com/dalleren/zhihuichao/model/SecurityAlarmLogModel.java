/*
 * Holds one security log entry as public fields with a selected flag, is Serializable, and prints
 * on one line through toString.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 安防日志模型
 */
public class SecurityAlarmLogModel implements Serializable{
    /**
     * The boolean selected is printed inside quotes like the strings, giving for example
     * selected='false'.
     */
    @Override
    public String toString() {
        return "SecurityAlarmLogModel{" +
                "Id='" + Id + '\'' +
                ", OccurDate='" + OccurDate + '\'' +
                ", Remark='" + Remark + '\'' +
                ", selected='" + selected + '\'' +
                '}';
    }

    public String Id;
    public String OccurDate;
    public String Remark;
    public boolean selected;//是否选中
}
