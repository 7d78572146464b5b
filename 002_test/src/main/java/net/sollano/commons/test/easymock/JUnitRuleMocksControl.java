/*
 * Makes the managed EasyMock control a JUnit rule, so each test statement runs inside
 * invokeAndVerify and its mocks are verified when it returns.
 */
package net.sollano.commons.test.easymock;

import net.sollano.commons.test.junit.RuleInvoker;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class JUnitRuleMocksControl extends AbstractManagedMocksControl implements TestRule {

    @Override
    public Statement apply(Statement base, Description description) {
        final RuleInvoker invoker = new RuleInvoker(base);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                JUnitRuleMocksControl.this.invokeAndVerify(invoker);
            }
        };
    }
}
