package net.sollano.commons.test.testng;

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
        return null;
    }
}
