package com.pelnenix.bearing.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the database a model's rows live in: the app's own database or the selected event's.
 * Subclasses inherit it, so most models take the one on {@code SyncObject}.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBContext {

    DBContextType value();

    enum DBContextType {
        APP,
        EVENT
    }
}
