/*
 * Meta-annotation carrying an empty @ConstructorSignature: every class under a type marked with it
 * needs a public no-argument constructor.
 */
package net.sollano.commons.base.constructor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ConstructorSignature
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Target(ElementType.TYPE)
public @interface NoArgConstructor {
}
