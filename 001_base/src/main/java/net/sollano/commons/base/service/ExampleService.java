/*
 * Service contract whose concrete implementations must each declare a public (String, Properties)
 * constructor.
 */
package net.sollano.commons.base.service;

import java.util.Properties;

import net.sollano.commons.base.constructor.ConstructorSignature;

@ConstructorSignature({String.class, Properties.class})
public interface ExampleService {

}
