package com.ixvivik.qihua.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity field's mapping to a table column. {@code @DBInject(false)} keeps the field out
 * of the column list that {@link DbInjectUtil#getFiledNames(Class)} builds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBInject {
    boolean value() default true;
}
