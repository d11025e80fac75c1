/*
 * Stand-in for the indexable list library (not served): one row of an IndexableLayout, a section
 * title or an entry, with the index it is listed under.
 */
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {

    static final int TYPE_TITLE = 0;
    static final int TYPE_CONTENT = 1;

    private final T data;
    private final String index;
    private final String indexTitle;
    private final String pinyin;
    private final int originalIndex;
    private final int itemType;

    EntityWrapper(T data, String index, String indexTitle, String pinyin, int originalIndex, int itemType) {
        this.data = data;
        this.index = index;
        this.indexTitle = indexTitle;
        this.pinyin = pinyin;
        this.originalIndex = originalIndex;
        this.itemType = itemType;
    }

    /** The entry, null for a title row. */
    public T getData() {
        return data;
    }

    /** The index the row is listed under: a letter, "#", or a header's index. */
    public String getIndex() {
        return index;
    }

    public String getIndexTitle() {
        return indexTitle;
    }

    public String getPinyin() {
        return pinyin;
    }

    /** The entry's position in the list given to setDatas, -1 for a header's entry or a title. */
    public int getOriginalIndex() {
        return originalIndex;
    }

    public boolean isTitle() {
        return itemType == TYPE_TITLE;
    }
}
