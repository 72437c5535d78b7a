/*
 * Used through @RunWith by tests that need StubServer. Its only change from RobolectricTestRunner
 * is the class-loader setting, which is built for each test method.
 */
package net.dalnebex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner for tests that talk to the API server stand-in (stubs/server): the
 * net.dalnebex.stubserver classes are left to the JVM's own class loader instead of each
 * sandbox's, so all test classes share one StubServer (one set of ports, one state).
 */
public class ServerTestRunner extends RobolectricTestRunner {

    /**
     * JUnit creates runners through a constructor that takes the test class, so this one must
     * exist and pass that class on.
     */
    public ServerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration and only adds the excluded package, so all other
        // instrumentation stays as it is.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("net.dalnebex.stubserver")
                .build();
    }
}
