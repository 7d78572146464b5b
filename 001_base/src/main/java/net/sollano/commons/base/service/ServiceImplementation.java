package net.sollano.commons.base.service;

import com.google.common.base.Throwables;

import net.sollano.commons.base.constructor.ConstructorSignature;

/**
 * An implementation class of service T, instantiated through the constructor that the service
 * type's {@link ConstructorSignature} requires.
 */
public class ServiceImplementation<T> {

    private final Class<T> serviceType;
    private final Class<? extends T> implementationType;

    public ServiceImplementation(Class<T> serviceType, Class<? extends T> implementationType) {
        this.serviceType = serviceType;
        this.implementationType = implementationType;
    }

    public T instantiate(Object... args) {
        // Without a signature the public no-arg constructor is required, as with @NoArgConstructor.
        final ConstructorSignature signature = serviceType.getAnnotation(ConstructorSignature.class);
        final Class[] parameterTypes = signature == null ? new Class[0] : signature.value();
        try {
            // Only public constructors are found, and args must match the signature's parameter
            // types in count and order.
            return implementationType.getConstructor(parameterTypes).newInstance(args);
        } catch (ReflectiveOperationException e) {
            // Checked reflective failures are rethrown unchecked, including an exception thrown
            // inside the constructor itself.
            throw Throwables.propagate(e);
        }
    }
}
