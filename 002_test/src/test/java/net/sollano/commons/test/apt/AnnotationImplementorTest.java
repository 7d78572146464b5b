/*
 * Builds Tag instances with AnnotationImplementor and compares them with the instance the JVM
 * reads from Tagged, covering equals in both directions, hashCode, the toString form from
 * commons-lang AnnotationUtils, defaults for members left unset, and refusal of an unknown member
 * or of extra values.
 */
package net.sollano.commons.test.apt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.AnnotationUtils;
import org.junit.Test;

public class AnnotationImplementorTest {

    /**
     * Runtime retention lets getAnnotation return a real instance; the members cover a string,
     * primitives, their arrays and an enum.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Tag {
        String name();

        String[] aliases() default {};

        int count() default 1;

        int[] sizes() default {};

        boolean on() default false;

        ElementType kind() default ElementType.TYPE;
    }

    @Tag(name = "x", aliases = {"a", "b"}, count = 5, sizes = {1, 2}, on = true, kind = ElementType.FIELD)
    private static class Tagged {
    }

    @Test
    public void builtInstanceEqualsRealAnnotation() {
        final Tag real = Tagged.class.getAnnotation(Tag.class);
        // Because with takes varargs, one value fills a scalar member and several values fill an
        // array member.
        final Tag built = AnnotationImplementor.instanceOf(Tag.class).with("name", "x").with("aliases", "a", "b")
                .with("count", 5).with("sizes", 1, 2).with("on", true).with("kind", ElementType.FIELD).build();
        assertTrue(built.equals(real));
        // The check runs both ways, so the JVM's own annotation equals must also accept the built
        // instance.
        assertTrue(real.equals(built));
        assertEquals(real.hashCode(), built.hashCode());
        assertEquals(AnnotationUtils.toString(real), built.toString());
    }

    @Test
    public void primitiveMembersReadBackAndUnsetMembersGiveDefaults() {
        final Tag built = AnnotationImplementor.instanceOf(Tag.class).with("name", "x")
                .with("count", 5).with("sizes", 1, 2).with("on", true).build();
        assertEquals(5, built.count());
        assertTrue(built.on());
        assertArrayEquals(new int[]{1, 2}, built.sizes());
        // kind was never set, so its declared default TYPE comes back.
        assertEquals(ElementType.TYPE, built.kind());
    }

    @Test(expected = IllegalArgumentException.class)
    public void twoValuesForScalarMemberAreRefused() {
        AnnotationImplementor.instanceOf(Tag.class).with("count", 1, 2);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownMemberIsRefused() {
        AnnotationImplementor.instanceOf(Tag.class).with("missing", "x");
    }
}
