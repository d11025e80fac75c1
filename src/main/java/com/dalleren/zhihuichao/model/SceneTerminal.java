/*
 * Holds the state a scene sets on one device as public fields, grouped by kind of device in the
 * comments; all groups sit on one class, so every instance carries every field whether its group
 * applies or not. It is Serializable, and toString prints each field on one line.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 场景对应设备的状态
 */
public class SceneTerminal implements Serializable{
    @Override
    public String toString() {
        return "SceneTerminal{" +
                "Id='" + Id + '\'' +
                ", Source=" + Source +
                ", IsWifi=" + IsWifi +
                ", IsCamera=" + IsCamera +
                ", TerminalId=" + TerminalId +
                ", Percent=" + Percent +
                ", Rgb='" + Rgb + '\'' +
                ", Data1='" + Data1 + '\'' +
                ", SceneArcCode=" + SceneArcCode +
                ", IrData='" + IrData + '\'' +
                ", CmdType=" + CmdType +
                ", ComType=" + ComType +
                ", Cmd='" + Cmd + '\'' +
                ", Command='" + Command + '\'' +
                ", Action=" + Action +
                ", OnOff=" + OnOff +
                ", State=" + State +
                ", Delayed=" + Delayed +
                ", EndTime='" + EndTime + '\'' +
                '}';
    }

    public String Id;
    public int Source;//排序
    public int IsWifi;

    public int IsCamera;
    /**
     * Holds a whole TerminalModel object rather than an id string, so toString prints that
     * object's own text here.
     */
    public TerminalModel TerminalId;

    //GBW和TGAN  rgb颜色
    public int Percent;
    public String Rgb;

    public String Data1;

    //DAC;
    public Object SceneArcCode;

    //红外设备

    public String IrData;

    public int CmdType;

    //Arduino
    public int ComType;
    public String Cmd;
    public String Command;
    /**
     * Action, like OnOff, State and Delayed, is a plain int that reads 0 until set.
     */
    public int Action;



    public int OnOff;
    //其他

    public int State;//状态
    public int Delayed;//延时
    /**
     * Kept as a String rather than a parsed time, so no format is checked when it is assigned.
     */
    public String EndTime;





}
