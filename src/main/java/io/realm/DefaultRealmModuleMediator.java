/*
 * Routes Realm model operations to the static helpers of the matching proxy class for four model
 * types: Person, WiFiModel, Score and Dot. Most methods first work out a model class, either from
 * a Class argument checked by checkClass or from the object itself. They then walk an if/else
 * chain comparing that class with the four types and call the method of the same name on
 * PersonRealmProxy, WiFiModelRealmProxy, ScoreRealmProxy or DotRealmProxy. Any class outside the
 * chain ends in the exception from getMissingProxyClassException. The only shared state is the
 * fixed MODEL_CLASSES set, so a new model type needs a branch in every chain and an entry in that
 * set.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked as a Realm module, and getModelClasses reports the model classes this mediator serves;
 * that set and the branches below must list the same four types.
 */
@io.realm.annotations.RealmModule
class DefaultRealmModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Holds exactly the four model classes handled by the branches below, built once in the static
     * block when the class loads.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        java.util.Set<Class<? extends RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>();
        modelClasses.add(com.dalleren.zhihuichao.bean.Person.class);
        modelClasses.add(com.dalleren.zhihuichao.model.WiFiModel.class);
        modelClasses.add(com.dalleren.zhihuichao.bean.Score.class);
        modelClasses.add(com.dalleren.zhihuichao.bean.Dot.class);
        // Wrapped as unmodifiable so the set handed out by getModelClasses cannot be changed by
        // callers; an attempt to add or remove throws UnsupportedOperationException.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, java.util.Map<RealmModel,RealmObjectProxy> cache) {
        // A managed object is an instance of a proxy subclass of its model, so its superclass
        // gives the model type, while an unmanaged object already is the model type. For example,
        // a PersonRealmProxy resolves to Person, and a plain Person resolves to Person itself. The
        // proxy's result is cast back to that class so the caller gets E.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return (E) clazz.cast(PersonRealmProxy.copyOrUpdate(realm, (com.dalleren.zhihuichao.bean.Person) obj, update, cache));
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return (E) clazz.cast(WiFiModelRealmProxy.copyOrUpdate(realm, (com.dalleren.zhihuichao.model.WiFiModel) obj, update, cache));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return (E) clazz.cast(ScoreRealmProxy.copyOrUpdate(realm, (com.dalleren.zhihuichao.bean.Score) obj, update, cache));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return (E) clazz.cast(DotRealmProxy.copyOrUpdate(realm, (com.dalleren.zhihuichao.bean.Dot) obj, update, cache));
        } else {
            // Reached for any resolved class that is not one of the four types, so no proxy method
            // is called and nothing is copied.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken without the RealmObjectProxy check used in copyOrUpdate, so this
        // expects a managed proxy instance; for example, a DotRealmProxy resolves to Dot.
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            // The current depth starts at 0, and maxDepth and the cache map are passed to the
            // proxy unchanged.
            return (E) clazz.cast(PersonRealmProxy.createDetachedCopy((com.dalleren.zhihuichao.bean.Person) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return (E) clazz.cast(WiFiModelRealmProxy.createDetachedCopy((com.dalleren.zhihuichao.model.WiFiModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return (E) clazz.cast(ScoreRealmProxy.createDetachedCopy((com.dalleren.zhihuichao.bean.Score) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return (E) clazz.cast(DotRealmProxy.createDetachedCopy((com.dalleren.zhihuichao.bean.Dot) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // checkClass runs first, before any proxy reads the JSON object, so a class it rejects
        // never reaches parsing.
        checkClass(clazz);

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return (E) clazz.cast(PersonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return (E) clazz.cast(WiFiModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return (E) clazz.cast(ScoreRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return (E) clazz.cast(DotRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // The schema for the requested type is built by its proxy against the realmSchema passed
        // in.
        checkClass(clazz);

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return PersonRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return WiFiModelRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return ScoreRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return DotRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The reader is handed to the proxy as is, and an IOException raised while reading is
        // declared here and propagates to the caller.
        checkClass(clazz);

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return (E) clazz.cast(PersonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return (E) clazz.cast(WiFiModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return (E) clazz.cast(ScoreRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return (E) clazz.cast(DotRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // Field names come straight from the proxy's static method for the type; this method does
        // not filter them.
        checkClass(clazz);

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return PersonRealmProxy.getFieldNames();
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return WiFiModelRealmProxy.getFieldNames();
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return ScoreRealmProxy.getFieldNames();
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return DotRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public java.util.Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the same unmodifiable set on every call rather than building a new one.
        return MODEL_CLASSES;
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return PersonRealmProxy.getTableName();
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return WiFiModelRealmProxy.getTableName();
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return ScoreRealmProxy.getTableName();
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return DotRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, java.util.Map<RealmModel,Long> cache) {
        // Uses the same proxy-or-model resolution as copyOrUpdate, and the caller's cache map is
        // forwarded to the proxy.
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            PersonRealmProxy.insert(realm, (com.dalleren.zhihuichao.bean.Person) object, cache);
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            WiFiModelRealmProxy.insert(realm, (com.dalleren.zhihuichao.model.WiFiModel) object, cache);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            ScoreRealmProxy.insert(realm, (com.dalleren.zhihuichao.bean.Score) object, cache);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            DotRealmProxy.insert(realm, (com.dalleren.zhihuichao.bean.Dot) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One map is shared by the first-element call and the rest-of-collection call below, with
        // the collection size as its initial capacity. An empty collection skips the whole block,
        // so nothing is inserted and no exception is thrown.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // a generated proxy or the original model class
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
                PersonRealmProxy.insert(realm, (com.dalleren.zhihuichao.bean.Person) object, cache);
            } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
                WiFiModelRealmProxy.insert(realm, (com.dalleren.zhihuichao.model.WiFiModel) object, cache);
            } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
                ScoreRealmProxy.insert(realm, (com.dalleren.zhihuichao.bean.Score) object, cache);
            } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
                DotRealmProxy.insert(realm, (com.dalleren.zhihuichao.bean.Dot) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The class of the first element alone picks the proxy for the whole collection, and
            // the same iterator, already past that first element, is handed over for the rest. For
            // example, with three Score objects the first goes through ScoreRealmProxy.insert with
            // the single object and the other two go through the iterator overload. With one
            // object this branch is skipped.
            if (iterator.hasNext()) {
                if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
                    PersonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
                    WiFiModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
                    ScoreRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
                    DotRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }

            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, java.util.Map<RealmModel,Long> cache) {
        // Resolves the class the same way as the single-object insert, but calls each proxy's
        // insertOrUpdate instead of insert.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            PersonRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.bean.Person) obj, cache);
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            WiFiModelRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.model.WiFiModel) obj, cache);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            ScoreRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.bean.Score) obj, cache);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            DotRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.bean.Dot) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Follows the same steps as the collection insert: empty input does nothing, and the first
        // element's type picks the proxy for every element.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // a generated proxy or the original model class
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
                PersonRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.bean.Person) object, cache);
            } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
                WiFiModelRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.model.WiFiModel) object, cache);
            } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
                ScoreRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.bean.Score) object, cache);
            } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
                DotRealmProxy.insertOrUpdate(realm, (com.dalleren.zhihuichao.bean.Dot) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The remaining elements go through the iterator overload of the first element's
            // proxy, which shares the same map as the first call.
            if (iterator.hasNext()) {
                if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
                    PersonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
                    WiFiModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
                    ScoreRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
                    DotRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }

            }
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object held by BaseRealm is filled with the realm, row, column info,
        // default-value flag and excluded fields before the proxy is constructed, so that data is
        // in place while the new proxy is created.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm is typed as Object in the signature and cast to BaseRealm here; any other
            // type throws ClassCastException before any proxy is built.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
                return clazz.cast(new PersonRealmProxy());
            } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
                return clazz.cast(new WiFiModelRealmProxy());
            } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
                return clazz.cast(new ScoreRealmProxy());
            } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
                return clazz.cast(new DotRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs whether a proxy is returned or checkClass or the missing-proxy branch throws,
            // so clear is called on every exit path and the values set above do not outlast this
            // call.
            objectContext.clear();
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        // Returns the proxy's ColumnInfo for the type, with sharedRealm and allowExtraColumns
        // passed through to the proxy's check of its table.
        checkClass(clazz);

        if (clazz.equals(com.dalleren.zhihuichao.bean.Person.class)) {
            return PersonRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.dalleren.zhihuichao.model.WiFiModel.class)) {
            return WiFiModelRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Score.class)) {
            return ScoreRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.dalleren.zhihuichao.bean.Dot.class)) {
            return DotRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // Constant true; the method reads no state and takes no arguments.
        return true;
    }
}
