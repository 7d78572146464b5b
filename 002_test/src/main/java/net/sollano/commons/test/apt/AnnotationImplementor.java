/*
 * Creates runtime instances of an annotation interface by collecting member values through the
 * with overloads and handing them to a dynamic proxy in build. Each with call checks the member
 * name and value type against the annotation's declared member by reflection, then stores the
 * values array under the member name. The proxy answers equals, hashCode and toString through
 * commons-lang AnnotationUtils, annotationType with the class given at construction, and any other
 * member from the stored map or else from its declared default. The map is read at call time and
 * shared by every proxy built from one instance, so later with calls change what earlier proxies
 * return.
 */
package net.sollano.commons.test.apt;

import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.apache.commons.lang3.AnnotationUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;

public class AnnotationImplementor<A extends Annotation> {

    private final Class<A> annotationType;

    /**
     * Keys are member names. Each value is the varargs array exactly as passed in, so later writes
     * to a caller's array show through the proxy. Scalar members always hold a one-element array.
     */
    private Map<String, Object[]> values = Maps.newHashMap();

    public AnnotationImplementor(Class<A> annotationType) {
        this.annotationType = annotationType;
    }

    /**
     * Same as the constructor, but lets the type argument be inferred from the class.
     */
    public static <A extends Annotation> AnnotationImplementor<A> instanceOf(Class<A> annotationType) {
        return new AnnotationImplementor<A>(annotationType);
    }

    public A build() {
        try {
            // The proxy is defined in the annotation's own class loader and implements only that
            // interface, so the cast cannot fail.
            return annotationType.cast(Proxy.newProxyInstance(annotationType.getClassLoader(),
                    new Class[]{annotationType},
                    new InvocationHandler() {
                        // Proxy hands equals, hashCode and toString over as the methods of Object,
                        // so they are looked up there; every annotation interface inherits
                        // annotationType from Annotation, so these lookups always succeed.
                        private final Method equalsMethod = Object.class.getMethod("equals", Object.class);
                        private final Method hashCodeMethod = Object.class.getMethod("hashCode");
                        private final Method toStringMethod = Object.class.getMethod("toString");
                        private final Method annotationTypeMethod = annotationType.getMethod("annotationType");

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // AnnotationUtils.equals reads each member through the proxy, so those
                            // reads come back into this handler. A null or non-annotation argument
                            // gives false without calling it.
                            if (method.equals(equalsMethod)) {
                                return args[0] instanceof Annotation
                                        && AnnotationUtils.equals((A) proxy, (Annotation) args[0]);
                            }
                            if (method.equals(hashCodeMethod)) {
                                // Recomputed from the member values on every call, so it follows
                                // any with call made after build.
                                return AnnotationUtils.hashCode((A) proxy);
                            }
                            if (method.equals(toStringMethod)) {
                                return AnnotationUtils.toString((A) proxy);
                            }
                            if (method.equals(annotationTypeMethod)) {
                                return annotationType;
                            }
                            // A lookup by name alone is enough, because annotation members take no
                            // parameters and so cannot be overloaded.
                            if (values.containsKey(method.getName())) {
                                // Array members get the whole stored array; scalar members get
                                // element 0, which assertValidCall guarantees is the only element.
                                // Wrapper arrays become the primitive arrays that members declare.
                                if (method.getReturnType().isArray()) {
                                    return ArrayUtils.toPrimitive(values.get(method.getName()));
                                }
                                return values.get(method.getName())[0];
                            }
                            // Method.getDefaultValue returns null when the member declares no
                            // default, so an unset member without a default yields null.
                            return method.getDefaultValue();
                        }
                    }));
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot proxy " + annotationType, e);
        }
    }

    /**
     * A scalar member accepts exactly one value of a type assignable from the member's return
     * type. An array member accepts any count, including zero, when the type fits its component
     * type. For example, with(name, "a", "b") on a String member fails, while it passes on a
     * String[] member. A wrapper type stands for its primitive.
     */
    private void assertValidCall(String name, Class<?> type, int valuesLength) {
        try {
            Class<?> returnType = annotationType.getMethod(name).getReturnType();
            // Example: for a member int count(), with(name, 5) passes Integer.class with length 1,
            // and int is assignable to Integer by autoboxing, so the call is valid. For int[]
            // counts(), with(name, 1, 2) fails the first test because the length is 2, but passes
            // the second because the component type int fits Integer.
            boolean validType = (ClassUtils.isAssignable(returnType, type) && valuesLength == 1) ||
                    (returnType.isArray() && ClassUtils.isAssignable(returnType.getComponentType(), type));
            if (!validType) {
                throw new IllegalArgumentException("Field " + name + " is of type " + returnType);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No field named " + name + " on annotation " + annotationType);
        }
    }

    public AnnotationImplementor<A> with(String name, String... values) {
        assertValidCall(name, String.class, values.length);
        // Map.put replaces any values stored earlier under the same name, so the last with call
        // for a member wins.
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Class... values) {
        assertValidCall(name, Class.class, values.length);
        this.values.put(name, values);
        return this;
    }

    /**
     * A member declared as a specific annotation type passes this check, because its return type
     * or component type is assignable to Annotation.
     */
    public <AT extends Annotation> AnnotationImplementor<A> with(String name, AT... values) {
        assertValidCall(name, Annotation.class, values.length);
        this.values.put(name, values);
        return this;
    }

    /**
     * The same applies to enums. A member of some enum type E accepts with(name, E.X) because E is
     * assignable to Enum.
     */
    public <ET extends Enum> AnnotationImplementor<A> with(String name, ET... values) {
        assertValidCall(name, Enum.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Boolean... values) {
        assertValidCall(name, Boolean.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Character... values) {
        assertValidCall(name, Character.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Byte... values) {
        assertValidCall(name, Byte.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Short... values) {
        assertValidCall(name, Short.class, values.length);
        this.values.put(name, values);
        return this;
    }

    /**
     * Example: an int member given with(name, 3) stores Integer[]{3}, and the proxy returns
     * element 0, which unboxes to the declared int.
     */
    public AnnotationImplementor<A> with(String name, Integer... values) {
        assertValidCall(name, Integer.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Long... values) {
        assertValidCall(name, Long.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Float... values) {
        assertValidCall(name, Float.class, values.length);
        this.values.put(name, values);
        return this;
    }

    public AnnotationImplementor<A> with(String name, Double... values) {
        assertValidCall(name, Double.class, values.length);
        this.values.put(name, values);
        return this;
    }

    /**
     * Like every overload, a repeated name here overwrites whatever an earlier call stored for
     * that member, even through an overload of another type.
     */
    public AnnotationImplementor<A> with(String name, Void... values) {
        assertValidCall(name, Void.class, values.length);
        this.values.put(name, values);
        return this;
    }

}
