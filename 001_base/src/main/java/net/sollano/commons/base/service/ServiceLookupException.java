/*
 * Unchecked lookup failure. One message covers a name that is neither registered nor loadable, the
 * other a class that does not implement the service.
 */
package net.sollano.commons.base.service;

public class ServiceLookupException extends RuntimeException {

    public <T> ServiceLookupException(Class<T> serviceType, String name) {
        super(String.format("'%s' is not the name of an implementation of service %s nor is it a valid fully qualified class name.", name, serviceType.getName()));
    }

    public <T> ServiceLookupException(Class<T> serviceType, Class<? extends T> fqcn) {
        super(String.format("Class %s is not an implementation of service %s.", fqcn.getName(), serviceType.getName()));
    }
}
