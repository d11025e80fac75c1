/*
 * Holds one air-conditioner Arc template as public fields named after JSON keys, linked to its
 * terminal through a nested TerminalModel.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 空调Arc模版
 */
public class ArcCodeModel implements Serializable {

    /**
     * Id : ID
     * AppTerminal : {"Id":"ID"}
     * Temper : 31
     * Wind : 1
     * HandWind : 1
     * AutoWind : 255
     * OnOff : 0
     * Type : 0
     * Mode : 1
     */

    public String Id;
    public TerminalModel AppTerminal;
    /**
     * All settings are strings although the sample values, such as temperature 31 and wind 1, are
     * numbers, so any arithmetic needs an explicit parse first.
     */
    public String Temper;
    public String Wind;
    public String HandWind;
    public String AutoWind;
    public String OnOff;
    public String Type;
    public String Mode;

    @Override
    public String toString() {
        return "ArcCodeModel{" +
                "Id='" + Id + '\'' +
                "AppTerminal='" + AppTerminal + '\'' +
                ", Temper='" + Temper + '\'' +
                ", Wind='" + Wind + '\'' +
                ", HandWind='" + HandWind + '\'' +
                ", AutoWind='" + AutoWind + '\'' +
                ", OnOff='" + OnOff + '\'' +
                ", Type='" + Type + '\'' +
                ", Mode='" + Mode + '\'' +
                '}';
    }
}
