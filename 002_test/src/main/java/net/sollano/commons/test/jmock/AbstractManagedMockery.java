/*
 * Gives each test run its own jMock Mockery. invokeAndVerify builds an inner Mockery, sets its
 * error translator, runs the test through the Callable, asserts that all expectations were met,
 * then clears the inner Mockery. Each overridden method forwards to that inner Mockery, so these
 * calls only work while invokeAndVerify is running; at other times they hit a null delegate.
 */
package net.sollano.commons.test.jmock;

import com.google.common.base.Throwables;

import java.util.concurrent.Callable;

import org.hamcrest.Description;
import org.jmock.Mockery;
import org.jmock.Sequence;
import org.jmock.States;
import org.jmock.api.Expectation;
import org.jmock.api.ExpectationErrorTranslator;
import org.jmock.api.Imposteriser;
import org.jmock.api.MockObjectNamingScheme;
import org.jmock.internal.ExpectationBuilder;
import org.jmock.lib.AssertionErrorTranslator;

public class AbstractManagedMockery extends Mockery {

    private Mockery delegate;

    /**
     * assertIsSatisfied is reached only when the test returns normally, so the test's own failure
     * takes precedence over unmet expectations.
     */
    protected void invokeAndVerify(Callable<Void> invoker) {
        delegate = new Mockery();
        // Set before the test runs, so expectation failures from every mock surface as
        // AssertionError, which test frameworks report as ordinary failures.
        delegate.setExpectationErrorTranslator(AssertionErrorTranslator.INSTANCE);
        try {
            invoker.call();
            delegate.assertIsSatisfied();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            // Runs in finally, so the next test never inherits this run's expectations, even after
            // a failure.
            delegate = null;
        }
    }


    @Override
    public void setDefaultResultForType(Class<?> type, Object result) {
        delegate.setDefaultResultForType(type, result);
    }

    @Override
    public void setImposteriser(Imposteriser imposteriser) {
        delegate.setImposteriser(imposteriser);
    }

    @Override
    public void setNamingScheme(MockObjectNamingScheme namingScheme) {
        delegate.setNamingScheme(namingScheme);
    }

    /**
     * Forwards to the inner Mockery, so a test can replace the translator set in invokeAndVerify,
     * but only for the current run.
     */
    @Override
    public void setExpectationErrorTranslator(ExpectationErrorTranslator expectationErrorTranslator) {
        delegate.setExpectationErrorTranslator(expectationErrorTranslator);
    }

    @Override
    public <T> T mock(Class<T> typeToMock) {
        return delegate.mock(typeToMock);
    }

    @Override
    public <T> T mock(Class<T> typeToMock, String name) {
        return delegate.mock(typeToMock, name);
    }

    @Override
    public Sequence sequence(String name) {
        return delegate.sequence(name);
    }

    @Override
    public States states(String name) {
        return delegate.states(name);
    }

    @Override
    public void checking(ExpectationBuilder expectationBuilder) {
        delegate.checking(expectationBuilder);
    }

    @Override
    public void addExpectation(Expectation expectation) {
        delegate.addExpectation(expectation);
    }

    @Override
    public void assertIsSatisfied() {
        delegate.assertIsSatisfied();
    }

    @Override
    public void describeTo(Description description) {
        delegate.describeTo(description);
    }
}
