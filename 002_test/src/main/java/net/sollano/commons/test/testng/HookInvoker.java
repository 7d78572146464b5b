package net.sollano.commons.test.testng;

import com.google.common.base.Throwables;

import java.util.concurrent.Callable;

import org.testng.IHookCallBack;
import org.testng.ITestResult;

/**
 * Adapts a TestNG hook callback to Callable so the managed mock classes can run it.
 */
public class HookInvoker implements Callable<Void> {

    private final IHookCallBack callBack;
    private final ITestResult testResult;

    public HookInvoker(IHookCallBack callBack, ITestResult testResult) {
        this.callBack = callBack;
        this.testResult = testResult;
    }

    @Override
    public Void call() throws Exception {

        // Runs the actual test method; TestNG records its outcome on testResult.
        callBack.runTestMethod(testResult);
        // TestNG records a thrown test method on testResult instead of throwing it on; an
        // unchecked one is thrown here, so invokeAndVerify skips verification and it is reported.
        if (testResult.getThrowable() != null) {
            Throwables.propagateIfPossible(testResult.getThrowable().getCause());
        }
        return null;
    }
}
