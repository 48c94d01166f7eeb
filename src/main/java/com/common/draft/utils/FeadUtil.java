/*
 * Static helpers: a null-or-empty check, and reading and writing fields by name through Spring's
 * ReflectionUtils. Field lookup searches superclasses and opens private fields before use. A
 * missing field raises FeadException rather than returning null.
 */
package com.common.draft.utils;

import com.common.draft.FeadException;

import java.lang.reflect.Field;
import java.util.Collection;

import org.springframework.util.ReflectionUtils;

/**
 * 工具方法
 */
public final class FeadUtil {

    private FeadUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 读取对象的字段值，含父类字段
     */
    public static Object getFieldValueByName(String fieldName, Object object) {
        return ReflectionUtils.getField(getField(fieldName, object), object);
    }

    /**
     * 设置对象的字段值，含父类字段
     */
    public static void setFieldValueByName(String fieldName, Object value, Object object) {
        ReflectionUtils.setField(getField(fieldName, object), object, value);
    }

    private static Field getField(String fieldName, Object object) {
        // findField walks up the class hierarchy, so a field declared in FeadBase is found from
        // any subclass instance.
        Field field = ReflectionUtils.findField(object.getClass(), fieldName);
        if (field == null) {
            throw new FeadException("no field " + fieldName + " in " + object.getClass().getName());
        }
        // Makes private fields such as FeadBase.publishStatus readable and writable. Without this,
        // ReflectionUtils would fail on access.
        ReflectionUtils.makeAccessible(field);
        return field;
    }
}
