/*
 * Stand-in for the indexable list library (not served): an entry of an IndexableLayout; it names
 * the text it is indexed by and is handed that text's pinyin.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
