/*
 * Holds a name with two int values and two boolean flags, isOpen and isShowDelete, which both
 * start false on each new instance; toString prints all five fields.
 */
package com.dalleren.zhihuichao.model;

public class SceceBeen  {

    @Override
    public String toString() {
        return "SceceBeen{" +
                "scece_open=" + scece_open +
                ", scece_close=" + scece_close +
                ", scece_name='" + scece_name + '\'' +
                ", isOpen=" + isOpen +
                ", isShowDelete=" + isShowDelete +
                '}';
    }

    public int scece_open;
    public int scece_close;
    public String  scece_name;
    public  boolean isOpen = false;
    public boolean isShowDelete = false;
}
