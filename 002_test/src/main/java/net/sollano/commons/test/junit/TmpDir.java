/*
 * JUnit method rule that prepares a per-test directory before the test body runs. The directory is
 * emptied if it already exists and created if not; the test reads its path through getDir.
 */
package net.sollano.commons.test.junit;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.rules.MethodRule;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;

public class TmpDir implements MethodRule {

    /**
     * Null until the first test is evaluated, and after that it holds the directory of the latest
     * test.
     */
    private File dir;

    @Override
    public Statement apply(final Statement base, final FrameworkMethod method, final Object target) {
        // The relative path is resolved against the current working directory when apply is
        // called.
        final File baseDir = new File("target/test-temp").getAbsoluteFile();
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // For example, class FooTest with method testBar gives
                // target/test-temp/FooTest/testBar.
                dir = new File(new File(baseDir, target.getClass().getSimpleName()), method.getName());
                if (dir.exists()) {
                    // Deletes the contents but keeps the directory, so files left by an earlier
                    // run do not reach this test.
                    FileUtils.cleanDirectory(dir);
                } else {
                    // mkdirs also creates missing parent directories; if it fails, the test body
                    // never runs.
                    if (!dir.mkdirs()) {
                        throw new IllegalStateException("Could not create temp dir - " + dir.getAbsolutePath());
                    }
                }

                base.evaluate();

                // The directory is left in place after the test.
            }
        };
    }

    public File getDir() {
        return dir;
    }
}
