/*
 * TestNG hook that gives each test method the directory target/test-temp/<test name> under the
 * working directory. The directory is emptied or created before the method runs, and the test
 * reads it through getDir.
 */
package net.sollano.commons.test.testng;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.testng.IHookCallBack;
import org.testng.IHookable;
import org.testng.ITestResult;

public class TmpDir implements IHookable {

    private File dir;

    @Override
    public void run(IHookCallBack hookCallBack, ITestResult testResult) {
        File baseDir = new File("target/test-temp").getAbsoluteFile();
        // Unlike the JUnit rule, there is no class-name level, so methods with the same name share
        // one directory.
        dir = new File(baseDir, testResult.getName());
        if (dir.exists()) {
            try {
                FileUtils.cleanDirectory(dir);
            } catch (IOException e) {
                // A failure to clean the directory is recorded on the result, and the test method
                // is not run.
                testResult.setThrowable(e);
                return;
            }
        } else {
            if (!dir.mkdirs()) {
                // A failure to create the directory is thrown instead, and the test method is not
                // run either.
                throw new IllegalStateException("Could not create temp dir - " + dir.getAbsolutePath());
            }
        }

        hookCallBack.runTestMethod(testResult);

        // The directory is left in place after the test.
    }

    public File getDir() {
        return dir;
    }


}
