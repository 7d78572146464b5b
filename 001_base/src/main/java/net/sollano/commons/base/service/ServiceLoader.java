/*
 * Maps names to implementation classes of one service type. The constructor reads every resource
 * named after the service's fully qualified class name through the context class loader, one class
 * name per line. Each listed class is registered under its class name and, if annotated, under its
 * ServiceName value. lookup resolves a registered name, or else loads the name as a class, checks
 * it and caches it.
 */
package net.sollano.commons.base.service;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class ServiceLoader<T> {

    private Class<T> serviceType;
    private Map<String, Class<? extends T>> nameMap;

    public ServiceLoader(Class<T> serviceType) {
        this.serviceType = serviceType;
        this.nameMap = loadNameMap(serviceType);
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    private static <T> Map<String, Class<? extends T>> loadNameMap(final Class<T> serviceType) {

        // A concurrent map, because lookup adds entries after construction.
        final ConcurrentMap<String, Class<? extends T>> nameMap = Maps.newConcurrentMap();

        try {
            final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Finds every resource with this name across the class path, at the root rather than
            // under any services folder.
            final Enumeration<URL> serviceDescriptors = classLoader.getResources(serviceType.getName());
            //noinspection WhileLoopReplaceableByForEach
            while (serviceDescriptors.hasMoreElements()) {
                // Every line is passed to loadClass as-is; any line that fails to load aborts the
                // whole constructor.
                for (String line : Resources.readLines(serviceDescriptors.nextElement(), Charsets.UTF_8)) {
                    final Class<? extends T> implementationType = (Class<? extends T>) classLoader.loadClass(line);
                    if (!serviceType.isAssignableFrom(implementationType)) {
                        throw new ServiceLookupException(serviceType, implementationType);
                    }
                    if (implementationType.isAnnotationPresent(ServiceName.class)) {
                        final ServiceName annotation = implementationType.getAnnotation(ServiceName.class);
                        // A later class with the same ServiceName value or class name overwrites
                        // the earlier entry.
                        nameMap.put(annotation.value(), implementationType);
                    }
                    nameMap.put(implementationType.getName(), implementationType);
                }
            }
            return nameMap;
        } catch (IOException e) {
            // Checked exceptions are rethrown wrapped in RuntimeException.
            throw Throwables.propagate(e);
        } catch (ClassNotFoundException e) {
            throw Throwables.propagate(e);
        }
    }

    public ServiceImplementation<T> lookup(final String name) throws ServiceLookupException {
        // A registered name wins. Otherwise the name is tried as a class name, and an implementing
        // class is cached under it.
        if (nameMap.containsKey(name)) {
            return new ServiceImplementation<T>(serviceType, nameMap.get(name));
        }
        try {
            final Class<? extends T> fqcn = loadAsFQCN(name);
            if (!serviceType.isAssignableFrom(fqcn)) {
                throw new ServiceLookupException(serviceType, fqcn);
            }
            nameMap.put(name, fqcn);
            return new ServiceImplementation<T>(serviceType, fqcn);
        } catch (ClassNotFoundException e) {
            /* Service name did not match. Not a Fully Qualified Class Name either, so throw an exception */
            throw new ServiceLookupException(serviceType, name);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends T> loadAsFQCN(final String name) throws ClassNotFoundException {
        return (Class<? extends T>) Thread.currentThread().getContextClassLoader().loadClass(name);
    }

}
