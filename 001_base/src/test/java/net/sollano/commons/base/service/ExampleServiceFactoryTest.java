/*
 * Checks that ExampleServiceFactory finds EchoService both by the name "echo" and by its full
 * class name, passes the arguments through unchanged, and throws ServiceLookupException for an
 * unknown name or for a class that is not the service type.
 */
package net.sollano.commons.base.service;

import static org.junit.Assert.assertSame;

import java.util.Properties;

import org.junit.Test;

public class ExampleServiceFactoryTest {

    private final Properties properties = new Properties();

    @Test
    public void createsByAliasAndByClassName() {
        for (String name : new String[]{"echo", EchoService.class.getName()}) {
            final EchoService service = (EchoService) ExampleServiceFactory.create(name, "value", properties);
            assertSame("value", service.value);
            assertSame(properties, service.properties);
        }
    }

    @Test(expected = ServiceLookupException.class)
    public void unknownNameIsRefused() {
        ExampleServiceFactory.create("unknown", "value", properties);
    }

    @Test(expected = ServiceLookupException.class)
    public void classOfAnotherTypeIsRefused() {
        // String loads as a class but does not implement ExampleService.
        ExampleServiceFactory.create(String.class.getName(), "value", properties);
    }
}
