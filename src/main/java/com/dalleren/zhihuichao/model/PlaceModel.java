/*
 * Holds one place record as public fields, including a list of TerminalModel entries, and is
 * Serializable so it can be passed whole; toString dumps every field on one line.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

public class PlaceModel implements Serializable {
    @Override
    public String toString() {
        return "PlaceModel{" +
                "Id='" + Id + '\'' +
                ", ApplicationId='" + ApplicationId + '\'' +
                ", FatherId='" + FatherId + '\'' +
                ", First=" + First +
                ", PlaceName='" + PlaceName + '\'' +
                ", BackPicture='" + BackPicture + '\'' +
                ", Picture='" + Picture + '\'' +
                ", Grade=" + Grade +
                ", Order=" + Order +
                ", Terminal=" + Terminal +
                '}';
    }

    public String Id;
    public String ApplicationId;
    public String FatherId;
    /**
     * First, Grade and Order are plain ints that read 0 when never set, so 0 cannot be told apart
     * from a missing value.
     */
    public int First;
    public String PlaceName;
    public String BackPicture;
    public String Picture;
    public int Grade;
    public int Order;
    /**
     * Null until assigned; toString prints the list through each element's own toString.
     */
    public List<TerminalModel> Terminal;
}
