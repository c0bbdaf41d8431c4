/*
 * Runtime annotation for classes rather than fields; its name element has no default, so each use
 * must state it.
 */
package x.y.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @类说明： 注解标识此javabean为表，值为表名
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	    String name();
}
