/*
 * Holds one role row with an int id and level plus code, name and remark strings;
 * ApplicationUser.Level nests the same five fields.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 角色表
 */
public class GradeModel implements Serializable {

    /**
     * Id : 1
     * Gcode :
     * Gname :
     * Level : 2
     * Remark : 注释
     */

    public int Id;
    public String Gcode;
    public String Gname;
    public int Level;
    public String Remark;

    @Override
    public String toString() {
        return "GradeModel{" +
                "Id=" + Id +
                ", Gcode='" + Gcode + '\'' +
                ", Gname='" + Gname + '\'' +
                ", Level=" + Level +
                ", Remark='" + Remark + '\'' +
                '}';
    }
}
