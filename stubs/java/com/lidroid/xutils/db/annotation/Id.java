/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: its id annotation. A field carrying it is the entity's primary key; an int or long one is
 * filled by the database. Own code.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
