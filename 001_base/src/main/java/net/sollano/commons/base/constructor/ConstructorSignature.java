package net.sollano.commons.base.constructor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a required constructor signature that an implementation class must have in order to successfully instantiate an implementation of a type that has this annotation.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
public @interface ConstructorSignature {
    // Parameter types the required public constructor must declare, in this order; the empty
    // default means a public no-arg constructor is required.
    Class[] value() default {};
}
