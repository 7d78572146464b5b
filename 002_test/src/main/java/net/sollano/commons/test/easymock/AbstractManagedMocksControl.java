/*
 * Gives each test run its own EasyMock control. invokeAndVerify creates a fresh MocksControl of
 * the configured mock type, runs the test through the Callable, verifies every expectation and
 * then clears the control. Each IMocksControl method here forwards to that control, so mocks can
 * only be created and used while invokeAndVerify is running; at any other time the delegate is
 * null and each call throws NullPointerException. Subclasses connect invokeAndVerify to a test
 * framework.
 */
package net.sollano.commons.test.easymock;

import com.google.common.base.Throwables;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.easymock.ConstructorArgs;
import org.easymock.IMocksControl;
import org.easymock.internal.MocksControl;

public class AbstractManagedMocksControl implements IMocksControl {

    /**
     * Fixed when the object is built and given to each control that invokeAndVerify creates.
     */
    private final MocksControl.MockType mockType;

    public AbstractManagedMocksControl() {
        this(MocksControl.MockType.DEFAULT);
    }

    public AbstractManagedMocksControl(MocksControl.MockType mockType) {
        this.mockType = mockType;
    }

    /**
     * Holds a value only while invokeAndVerify runs, so one instance can serve only one test at a
     * time.
     */
    private IMocksControl delegate;

    /**
     * verify is reached only when the test returns normally, so a failing test reports its own
     * failure rather than unmet expectations. Checked exceptions come out wrapped in
     * RuntimeException.
     */
    protected void invokeAndVerify(Callable<Void> invoker) {
        delegate = new MocksControl(mockType);
        try {
            invoker.call();
            delegate.verify();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            // Runs in finally so that the control from one test is cleared even when verification
            // or the test fails.
            delegate = null;
        }
    }

    @Override
    public <T> T createMock(Class<T> toMock) {
        return delegate.createMock(toMock);
    }

    @Override
    public <T> T createMock(String name, Class<T> toMock) {
        return delegate.createMock(name, toMock);
    }

    @Deprecated
    @Override
    public <T> T createMock(Class<T> toMock, Method... methods) {
        return delegate.createMock(toMock, methods);
    }

    @Deprecated
    @Override
    public <T> T createMock(Class<T> toMock, ConstructorArgs constructorArgs, Method... methods) {
        return delegate.createMock(toMock, constructorArgs, methods);
    }

    @Deprecated
    @Override
    public <T> T createMock(String name, Class<T> toMock, Method... methods) {
        return delegate.createMock(name, toMock, methods);
    }

    @Deprecated
    @Override
    public <T> T createMock(String name, Class<T> toMock, ConstructorArgs constructorArgs, Method... methods) {
        return delegate.createMock(name, toMock, constructorArgs, methods);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void resetToNice() {
        delegate.resetToNice();
    }

    @Override
    public void resetToDefault() {
        delegate.resetToDefault();
    }

    @Override
    public void resetToStrict() {
        delegate.resetToStrict();
    }

    @Override
    public void replay() {
        delegate.replay();
    }

    @Override
    public void verify() {
        delegate.verify();
    }

    @Override
    public void checkOrder(boolean state) {
        delegate.checkOrder(state);
    }

    @Override
    public void makeThreadSafe(boolean threadSafe) {
        delegate.makeThreadSafe(threadSafe);
    }

    @Override
    public void checkIsUsedInOneThread(boolean shouldBeUsedInOneThread) {
        delegate.checkIsUsedInOneThread(shouldBeUsedInOneThread);
    }
}
