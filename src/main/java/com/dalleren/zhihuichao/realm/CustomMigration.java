/*
 * Realm calls migrate when the stored schema version is older than the configured one; here it
 * only logs both versions and changes no data.
 */
package com.dalleren.zhihuichao.realm;

import com.dalleren.zhihuichao.util.LogUtil;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * realm数据库升级规则：schemaVersion 1 (WiFiModel: uid, ssid, password) 是第一个版本，没有旧数据需要迁移
 */
public class CustomMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        LogUtil.i("CustomMigration/migrate-->" + oldVersion + "->" + newVersion);
    }
}
