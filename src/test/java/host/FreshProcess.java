package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as a new process on a phone: the app's classes are
 * loaded afresh, so no static state of one test's app reaches the next one's. (Robolectric shares
 * one sandbox between the tests of a configuration; a configuration that differs per test gets a
 * new one.)
 */
public class FreshProcess extends RobolectricTestRunner {
    /**
     * Counts the tests run so far, so every configuration gets a class name that no earlier one
     * had.
     */
    private static int process;

    public FreshProcess(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // No two configurations are equal because of the different name, so Robolectric builds a
        // new sandbox for every test method.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("host.FreshProcess$Process" + (++process)).build();
    }
}
