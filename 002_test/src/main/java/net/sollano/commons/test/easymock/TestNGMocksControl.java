/*
 * A TestNG test class extending this class has each test method run through invokeAndVerify, with
 * a fresh EasyMock control that is verified afterward.
 */
package net.sollano.commons.test.easymock;

import net.sollano.commons.test.testng.HookInvoker;

import org.testng.IHookCallBack;
import org.testng.IHookable;
import org.testng.ITestResult;

public class TestNGMocksControl extends AbstractManagedMocksControl implements IHookable {

    @Override
    public void run(IHookCallBack callBack, ITestResult testResult) {
        invokeAndVerify(new HookInvoker(callBack, testResult));
    }
}
