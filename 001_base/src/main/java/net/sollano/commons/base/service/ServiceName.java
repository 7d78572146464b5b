/*
 * Gives an implementation class a short name under which ServiceLoader registers it, alongside its
 * fully qualified class name.
 */
package net.sollano.commons.base.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ServiceName {

    String value();
}
