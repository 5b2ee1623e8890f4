/*
 * Declares a field annotation kept at runtime, so JSON mapping code can read per-field settings by
 * reflection.
 */
package dalbetor.automation.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface WebJsonAttribute {
    public String name() default "";
    public boolean ignore() default false;
    public boolean noArrayType() default false;
    public String arrayTypeAlternativeName() default "";
    public boolean translateValue() default false;
}
