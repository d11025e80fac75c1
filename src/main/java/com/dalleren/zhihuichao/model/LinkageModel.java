/*
 * Holds one linkage: id, name, picture, an int sequence and a list of SceneTerminal children; the
 * list stays null unless assigned.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 联动
 */
public class LinkageModel implements Serializable{

    public String Id;
    public String LinkageName;
    public String LinkagePicture;
    public int Sequence;
    public List<SceneTerminal> ChildTerminal;

    @Override
    public String toString() {
        return "LinkageModel{" +
                "Id='" + Id + '\'' +
                ", LinkageName='" + LinkageName + '\'' +
                ", LinkagePicture='" + LinkagePicture + '\'' +
                ", Sequence=" + Sequence +
                ", ChildTerminal=" + ChildTerminal +
                '}';
    }
}
