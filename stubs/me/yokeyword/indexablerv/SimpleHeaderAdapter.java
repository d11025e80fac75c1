/*
 * Stand-in for the indexable list library (not served): a group of entries shown above the
 * lettered ones under its own title and index (e.g. the hot brands), drawn and clicked like the
 * adapter's entries.
 */
package me.yokeyword.indexablerv;

import java.util.ArrayList;
import java.util.List;

public class SimpleHeaderAdapter<T extends IndexableEntity> {

    final IndexableAdapter<T> adapter;
    final String index;
    final String indexTitle;
    final List<T> datas;

    public SimpleHeaderAdapter(IndexableAdapter<T> adapter, String index, String indexTitle, List<T> datas) {
        this.adapter = adapter;
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas == null ? new ArrayList<>() : new ArrayList<>(datas);
    }
}
