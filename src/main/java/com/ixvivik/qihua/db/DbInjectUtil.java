package com.ixvivik.qihua.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the column list of an entity: its public instance fields in declaration order (fields of
 * superclasses first), without those marked {@code @DBInject(false)}. The names are the column
 * names, and BaseDbInterface maps each selected column back onto the field of the same name.
 */
public class DbInjectUtil {

    public static List<String> getFiledNames(Class<?> cls) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<String> names = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || field.isSynthetic()) {
                    continue;
                }
                DBInject inject = field.getAnnotation(DBInject.class);
                if (inject != null && !inject.value()) {
                    continue;
                }
                if (!names.contains(field.getName())) {
                    names.add(field.getName());
                }
            }
        }
        return names;
    }
}
