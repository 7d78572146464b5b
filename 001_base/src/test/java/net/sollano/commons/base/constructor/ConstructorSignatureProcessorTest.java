/*
 * Compiles small in-memory sources with the system Java compiler and checks only the error
 * messages it reports. Each test passes pairs of class name and source to compile, which wraps
 * each source as a file object, builds the class path, writes classes into the rule's temporary
 * folder and keeps only ERROR diagnostics. An empty list means the source was accepted. Otherwise
 * each message names the class and the exact parameter types its public constructor must have.
 */
package net.sollano.commons.base.constructor;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles small sources as a caller would, with this module's classes and Guava on the class
 * path, so javac finds the processor through its registration.
 */
public class ConstructorSignatureProcessorTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so class files from
     * one compile never reach another.
     */
    @Rule
    public TemporaryFolder output = new TemporaryFolder();

    @Test
    public void requiredConstructorCompilesClean() throws Exception {
        // Warnings are dropped by compile, so only an ERROR diagnostic would break this equality.
        assertEquals(new ArrayList<String>(), compile("demo.Good",
                "package demo; import java.util.Properties; import net.sollano.commons.base.service.ExampleService;"
                        + " public class Good implements ExampleService { public Good(String value, Properties properties) {} }"));
    }

    @Test
    public void parametersInAnotherOrderAreRefused() throws Exception {
        // The same two types in the reverse order do not match, because the required parameters
        // are String then Properties, in that order.
        assertEquals(Arrays.asList("Class demo.Swapped needs a public Constructor with parameters [java.lang.String, java.util.Properties]"), compile("demo.Swapped",
                "package demo; import java.util.Properties; import net.sollano.commons.base.service.ExampleService;"
                        + " public class Swapped implements ExampleService { public Swapped(Properties properties, String value) {} }"));
    }

    @Test
    public void privateNoArgConstructorIsRefused() throws Exception {
        // A no-arg constructor that exists but is private does not satisfy the requirement, and
        // the message shows an empty parameter list.
        assertEquals(Arrays.asList("Class demo.Hidden needs a public Constructor with parameters []"), compile("demo.Hidden",
                "package demo; @net.sollano.commons.base.constructor.NoArgConstructor public class Hidden { private Hidden() {} }"));
    }

    @Test
    public void subclassInheritsTheRequirement() throws Exception {
        // Base compiles with its implicit public constructor; the error names Sub, which declares
        // only an int constructor.
        assertEquals(Arrays.asList("Class demo.Sub needs a public Constructor with parameters []"), compile("demo.Sub",
                "package demo; public class Sub extends Base { public Sub(int size) {} }",
                "demo.Base", "package demo; @net.sollano.commons.base.constructor.NoArgConstructor public class Base {}"));
    }

    /**
     * Takes pairs of class name and source; answers the error messages.
     */
    private List<String> compile(String... namesAndSources) throws Exception {
        final List<JavaFileObject> sources = Lists.newArrayList();
        // Steps by two over name and source pairs, so an odd count would fail at i + 1.
        for (int i = 0; i < namesAndSources.length; i += 2) {
            final String source = namesAndSources[i + 1];
            // The URI path is built from the class name because javac requires a public class to
            // sit in a file named after it.
            sources.add(new SimpleJavaFileObject(URI.create("string:///" + namesAndSources[i].replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return source;
                }
            });
        }
        // Each location is the directory or jar a class was loaded from.
        final String classPath = Joiner.on(File.pathSeparator).join(locationOf(ConstructorSignatureProcessor.class), locationOf(Preconditions.class));
        final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // The result of call is not used; success is judged only from the collected diagnostics.
        compiler.getTask(null, null, diagnostics, Arrays.asList("-classpath", classPath, "-d", output.getRoot().getPath()), null, sources).call();
        final List<String> errors = Lists.newArrayList();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                // A null locale gives the default locale's message, which the tests compare as
                // exact text.
                errors.add(diagnostic.getMessage(null));
            }
        }
        return errors;
    }

    private static String locationOf(Class<?> type) throws Exception {
        // Converting through a URI decodes escaped characters such as spaces before the path is
        // used.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
