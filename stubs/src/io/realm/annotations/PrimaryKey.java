/*
 * Stand-in for Realm's @PrimaryKey (io.realm), which needs Realm's Android native library: marks
 * the field that the stand-in Realm keys its objects by.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
