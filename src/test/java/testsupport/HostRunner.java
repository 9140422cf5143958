package testsupport;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the host, with the org.apache.http classes taken from httpclient alone: the
 * android-all jar holds an older org.apache.http.conn.ssl that httpclient's https scheme can't use.
 * After each test the connection monitor's threads are let finish their work, as they share the
 * app's static state with the next test.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        settle();
        super.afterTest(method, bootstrappedMethod);
    }

    /** Waits, for at most ten seconds, until the connection monitor's threads and refresh task wait for their next wake-up. */
    private static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !Thread.getAllStackTraces().entrySet().stream().allMatch(thread ->
                thread.getKey().getState() == Thread.State.WAITING || Arrays.stream(thread.getValue()).noneMatch(frame ->
                        frame.getMethodName().equals("run") && frame.getClassName().matches("com\\.calmenia\\.menu\\.(ConnectionMonitor|SessionRefresher|RefreshTask)")))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
