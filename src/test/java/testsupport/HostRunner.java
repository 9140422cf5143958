package testsupport;

import java.lang.reflect.Method;
import java.util.Map;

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

    /** Waits, for at most ten seconds, until no thread of the connection monitor is busy. */
    private static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (monitorBusy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a ConnectionMonitor, SessionRefresher or RefreshTask thread runs rather than waits for its next wake-up. */
    private static boolean monitorBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.WAITING) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals("run")
                        && frame.getClassName().matches("com\\.calmenia\\.menu\\.(ConnectionMonitor|SessionRefresher|RefreshTask)")) return true;
            }
        }
        return false;
    }
}
