/*
 * Tags a public store method to handle actions whose type equals actionName; FluxStore finds it at
 * runtime.
 */
package android.jalsavel.y2k17.flux;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindFlxAction {
    String actionName() default "";
}
