/*
 * Adapts a JUnit Statement to a Callable so that invokeAndVerify can run it.
 */
package net.sollano.commons.test.junit;

import com.google.common.base.Throwables;

import java.util.concurrent.Callable;

import org.junit.runners.model.Statement;

public class RuleInvoker implements Callable<Void> {

    private final Statement base;

    public RuleInvoker(Statement base) {
        this.base = base;
    }

    @Override
    public Void call() throws Exception {
        try {
            base.evaluate();
            return null;
        } catch (Throwable throwable) {
            // Rethrows any Exception or Error unchanged, so an AssertionError from the test passes
            // through as it is.
            Throwables.propagateIfPossible(throwable, Exception.class);
            // Reached only for a Throwable that is neither an Exception nor an Error; it is
            // wrapped in RuntimeException.
            throw Throwables.propagate(throwable);
        }
    }
}
