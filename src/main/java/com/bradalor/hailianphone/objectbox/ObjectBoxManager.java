package com.bradalor.hailianphone.objectbox;

import com.bradalor.hailianphone.MyObjectBox;
import com.bradalor.hailianphone.cache.ContextUtil;

import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.Property;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

/**
 * Holds the one BoxStore of the app (opened through MyObjectBox on first use) and the box
 * operations the screens share.
 */
public class ObjectBoxManager {

    private static volatile ObjectBoxManager mInstance;

    private BoxStore boxStore;

    private ObjectBoxManager() {
        boxStore = MyObjectBox.builder().androidContext(ContextUtil.get()).build();
    }

    public static ObjectBoxManager getInstance() {
        if (mInstance == null) {
            synchronized (ObjectBoxManager.class) {
                if (mInstance == null) {
                    mInstance = new ObjectBoxManager();
                }
            }
        }
        return mInstance;
    }

    public BoxStore getBoxStore() {
        return boxStore;
    }

    public <T> long addData(T data, Class<T> cls) {
        return boxStore.boxFor(cls).put(data);
    }

    public <T> void addDatas(List<T> datas, Class<T> cls) {
        boxStore.boxFor(cls).put(datas);
    }

    public <T> void deleteData(T data, Class<T> cls) {
        boxStore.boxFor(cls).remove(data);
    }

    public <T> void removeAllData(Class<T> cls) {
        boxStore.boxFor(cls).removeAll();
    }

    public <T> List<T> getAllData(Class<T> cls) {
        return boxStore.boxFor(cls).getAll();
    }

    public <T> long getStoreCount(Class<T> cls) {
        return boxStore.boxFor(cls).count();
    }

    /**
     * One page of the box, ordered by orderProperty; descending puts the highest (newest ids) first.
     */
    public <T> List<T> getPageListData(Class<T> cls, Property<T> orderProperty, boolean descending,
                                       long offset, long limit) {
        QueryBuilder<T> builder = boxStore.boxFor(cls).query();
        builder.order(orderProperty, descending ? QueryBuilder.DESCENDING : 0);
        return find(builder, offset, limit);
    }

    /**
     * Every row whose properties equal every value of conditions, in the order they were stored.
     */
    public <T> List<T> getListEqualCacheData(Class<T> cls, Map<Property, Object> conditions) {
        Query<T> query = equalTo(cls, conditions).build();
        try {
            return query.find();
        } finally {
            query.close();
        }
    }

    /**
     * One page of the rows whose properties equal every value of conditions, newest first.
     */
    public <T> List<T> getListEqualCacheData(Class<T> cls, Map<Property, Object> conditions,
                                             Property<T> orderProperty, long offset, long limit) {
        QueryBuilder<T> builder = equalTo(cls, conditions);
        builder.order(orderProperty, QueryBuilder.DESCENDING);
        return find(builder, offset, limit);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> QueryBuilder<T> equalTo(Class<T> cls, Map<Property, Object> conditions) {
        QueryBuilder<T> builder = boxStore.boxFor(cls).query();
        for (Map.Entry<Property, Object> condition : conditions.entrySet()) {
            Object value = condition.getValue();
            if (value instanceof Number) {
                builder.equal(condition.getKey(), ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                builder.equal(condition.getKey(), (Boolean) value);
            } else {
                builder.equal(condition.getKey(), String.valueOf(value));
            }
        }
        return builder;
    }

    private static <T> List<T> find(QueryBuilder<T> builder, long offset, long limit) {
        Query<T> query = builder.build();
        try {
            return query.find(offset, limit);
        } finally {
            query.close();
        }
    }
}
