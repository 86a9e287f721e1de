/* 替代 AndroidEventBus 的 @Subscriber 注解（Maven Central 未提供该库），只含应用用到的 tag。 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * Has no mode attribute, unlike AndroidEventBus; delivery is always on the main thread.
     */
    String tag() default "";
}
