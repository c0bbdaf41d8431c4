/*
 * Field-only annotation kept at runtime so reflection can read it; its single column element is
 * optional.
 */
package x.y.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @类说明：注解标识此字段为主键
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	    String column() default "";
}
