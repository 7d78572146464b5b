/*
 * Creates ExampleService instances through one shared ServiceLoader. A name resolves to a
 * ServiceImplementation, and that implementation's instantiate receives the string and properties.
 * The static loader reads its descriptors during class initialisation, so a descriptor failure
 * surfaces when this class is first used.
 */
package net.sollano.commons.base.service;

import java.util.Properties;

public class ExampleServiceFactory {

    public static final Class<ExampleService> SERVICE_TYPE = ExampleService.class;

    private final static ServiceLoader<ExampleService> SERVICE_LOADER = new ServiceLoader<>(SERVICE_TYPE);

    private final ServiceImplementation<? extends ExampleService> implementation;

    public ExampleServiceFactory(ServiceImplementation<? extends ExampleService> implementation) {
        this.implementation = implementation;
    }

    public ExampleService create(final String value, final Properties properties) {
        return implementation.instantiate(value, properties);
    }

    /**
     * Throws ServiceLookupException when the name is neither registered nor a loadable
     * implementation class.
     */
    public static ExampleServiceFactory create(final String name) {
        return new ExampleServiceFactory(SERVICE_LOADER.lookup(name));
    }

    public static ExampleService create(final String name, final String value, final Properties properties) {
        return create(name).create(value, properties);
    }
}
