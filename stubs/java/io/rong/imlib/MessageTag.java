/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.MessageTag (no registry serves the SDK).
 * Written from the project's callers: the tag is read at run time with getAnnotation(...).value().
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    /** Object name of the message type, e.g. "RC:TxtMsg". */
    String value();

    /** Whether the message is stored and counted as unread. */
    int flag() default ISCOUNTED;
}
