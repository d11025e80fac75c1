/*
 * Holds a brand name plus its pinyin. The IndexableEntity methods map the library's index field to
 * name and its pinyin to pinyin, which SearchFragment matches against.
 */
package com.dalleren.zhihuichao.infrared;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 红外设备品牌：品牌名及其拼音，按拼音排入品牌索引列表
 */
public class BrandEntity implements IndexableEntity {

    private String name;
    private String pinyin;

    public BrandEntity() {
    }

    public BrandEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Replaces name itself, so the index field and the displayed name stay one value.
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
