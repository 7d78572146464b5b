/*
 * Keeps both constructor arguments in package-visible fields so the factory test can check them.
 */
package net.sollano.commons.base.service;

import java.util.Properties;

@ServiceName("echo")
public class EchoService implements ExampleService {

    final String value;
    final Properties properties;

    public EchoService(String value, Properties properties) {
        this.value = value;
        this.properties = properties;
    }
}
