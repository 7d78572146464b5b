/*
 * A TestNG test class extending this class has each test method run through invokeAndVerify, with
 * a fresh Mockery whose expectations are asserted afterward.
 */
package net.sollano.commons.test.jmock;

import net.sollano.commons.test.testng.HookInvoker;

import org.testng.IHookCallBack;
import org.testng.IHookable;
import org.testng.ITestResult;

public class TestNGMockery extends AbstractManagedMockery implements IHookable {

    @Override
    public void run(IHookCallBack callBack, ITestResult testResult) {
        invokeAndVerify(new HookInvoker(callBack, testResult));
    }
}
