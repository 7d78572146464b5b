/*
 * Runs the nested test classes through JUnitCore or a TestNG instance and checks which of their
 * methods passed and which failed. In each nested class a "met" method uses its mock exactly as
 * recorded, and the other methods leave an expectation unmet, call a mock unexpectedly, or fail on
 * their own. The temporary-directory classes are run twice, so a file left by the first run would
 * fail the second.
 */
package net.sollano.commons.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.sollano.commons.test.easymock.JUnitRuleMocksControl;
import net.sollano.commons.test.easymock.TestNGMocksControl;
import net.sollano.commons.test.jmock.TestNGMockery;
import net.sollano.commons.test.junit.TmpDir;

import org.jmock.Expectations;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;

/**
 * Runs small test classes through JUnit and TestNG, as a caller's build would, and reads the
 * outcome of each of their methods.
 */
public class TestSupportTest {

    @Test
    public void junitRuleMocksControlVerifiesEachTest() {
        final Result result = JUnitCore.runClasses(JUnitMocksTests.class);
        // Both nested tests run, but only unmet fails, because its recorded call is never made
        // after replay.
        assertEquals(2, result.getRunCount());
        assertEquals(1, result.getFailureCount());
        assertEquals("unmet", result.getFailures().get(0).getDescription().getMethodName());
    }

    @Test
    public void testNGMocksControlVerifiesEachTest() {
        // Each run gets its own listener, so the passed and failed lists hold only this class's
        // methods.
        final TestListenerAdapter outcome = runTestNG(TestNGMocksTests.class);
        assertEquals(ImmutableSet.of("met"), names(outcome.getPassedTests()));
        assertEquals(ImmutableSet.of("unmet"), names(outcome.getFailedTests()));
    }

    @Test
    public void testNGMockeryVerifiesEachTest() {
        final TestListenerAdapter outcome = runTestNG(TestNGMockeryTests.class);
        assertEquals(ImmutableSet.of("met"), names(outcome.getPassedTests()));
        // All three fail: an expectation that is never met, a call with no expectation, and a test
        // that throws before its expectation is met.
        assertEquals(ImmutableSet.of("unmet", "unexpected", "failsFirst"),
                names(outcome.getFailedTests()));
        for (ITestResult failed : outcome.getFailedTests()) {
            if (failed.getName().equals("failsFirst")) {
                // The test's own AssertionError is the failure reported, not the unmet
                // expectation.
                assertEquals("own failure", failed.getThrowable().getMessage());
            }
        }
    }

    @Test
    public void junitTmpDirIsEmptiedForEachRun() {
        // The second run passes only if the file that useTmpDir left during the first run is gone.
        for (int run = 0; run < 2; run++) {
            assertTrue(JUnitCore.runClasses(JUnitTmpDirTests.class).wasSuccessful());
        }
    }

    @Test
    public void testNGTmpDirIsEmptiedForEachRun() {
        for (int run = 0; run < 2; run++) {
            final TestListenerAdapter outcome = runTestNG(TestNGTmpDirTests.class);
            assertEquals(ImmutableSet.of("useTmpDir"), names(outcome.getPassedTests()));
            assertEquals(ImmutableSet.of(), names(outcome.getFailedTests()));
        }
    }

    private static TestListenerAdapter runTestNG(Class<?> testClass) {
        // Passing false turns off TestNG's default listeners, so only the listener added below
        // observes the run.
        final TestNG testNG = new TestNG(false);
        testNG.setVerbose(0);
        // Keeps any TestNG output inside the build's target directory.
        testNG.setOutputDirectory("target/testng-output");
        testNG.setTestClasses(new Class[]{testClass});
        final TestListenerAdapter outcome = new TestListenerAdapter();
        testNG.addListener(outcome);
        testNG.run();
        return outcome;
    }

    /**
     * Collects names into a set, so order is ignored and repeated names count once when compared
     * with ImmutableSet.
     */
    private static Set<String> names(List<ITestResult> results) {
        final Set<String> names = Sets.newHashSet();
        for (ITestResult result : results) {
            names.add(result.getName());
        }
        return names;
    }

    /**
     * Passes only in an existing directory under target/test-temp that holds no file left by an
     * earlier run; leaves one there for the next.
     */
    static void useTmpDir(File dir) throws Exception {
        assertTrue(dir.isDirectory());
        // The path must already be absolute to start with the absolute form of target/test-temp.
        assertTrue(dir.getPath().startsWith(new File("target/test-temp").getAbsolutePath()));
        final File left = new File(dir, "left");
        assertFalse(left.exists());
        // createNewFile returns false if the file exists, so this also fails if the file appeared
        // after the check above.
        assertTrue(left.createNewFile());
    }

    public static class JUnitMocksTests {
        @Rule
        public JUnitRuleMocksControl control = new JUnitRuleMocksControl();

        @Test
        public void met() {
            final Runnable runnable = control.createMock(Runnable.class);
            runnable.run();
            control.replay();
            runnable.run();
        }

        @Test
        public void unmet() {
            control.createMock(Runnable.class).run();
            control.replay();
        }
    }

    public static class TestNGMocksTests extends TestNGMocksControl {
        @org.testng.annotations.Test
        public void met() {
            final Runnable runnable = createMock(Runnable.class);
            runnable.run();
            replay();
            runnable.run();
        }

        @org.testng.annotations.Test
        public void unmet() {
            createMock(Runnable.class).run();
            replay();
        }
    }

    /**
     * Inherits mock and checking, and the base class checks the expectations of each test method.
     */
    public static class TestNGMockeryTests extends TestNGMockery {
        @org.testng.annotations.Test
        public void met() {
            final Runnable runnable = mock(Runnable.class);
            checking(new Expectations() {{
                oneOf(runnable).run();
            }});
            runnable.run();
        }

        @org.testng.annotations.Test
        public void unmet() {
            final Runnable runnable = mock(Runnable.class);
            checking(new Expectations() {{
                oneOf(runnable).run();
            }});
        }

        @org.testng.annotations.Test
        public void unexpected() {
            mock(Runnable.class).run();
        }

        @org.testng.annotations.Test
        public void failsFirst() {
            final Runnable runnable = mock(Runnable.class);
            checking(new Expectations() {{
                oneOf(runnable).run();
            }});
            // Throws while an expectation is still unmet.
            throw new AssertionError("own failure");
        }
    }

    public static class JUnitTmpDirTests {
        @Rule
        public TmpDir tmpDir = new TmpDir();

        @Test
        public void useTmpDir() throws Exception {
            TestSupportTest.useTmpDir(tmpDir.getDir());
        }
    }

    /**
     * Gets the directory through the inherited getDir instead of a JUnit rule.
     */
    public static class TestNGTmpDirTests extends net.sollano.commons.test.testng.TmpDir {
        @org.testng.annotations.Test
        public void useTmpDir() throws Exception {
            TestSupportTest.useTmpDir(getDir());
        }
    }
}
