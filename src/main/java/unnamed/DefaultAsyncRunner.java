/*
 * Runs each handler on a new daemon thread, so open connections never keep the JVM alive.
 */
package unnamed;

/**
 * Default threading strategy for NanoHttpd.
 * 
 * <p>
 * By default, the server spawns a new Thread for every incoming request. These
 * are set to <i>daemon</i> status, and named according to the request number.
 * The name is useful when profiling the application.
 * </p>
 */
public class DefaultAsyncRunner implements AsyncRunner {

    /**
     * Used only to number thread names; the third call to exec names its thread "(#3)".
     */
    private long requestCount;

    @Override
    public void exec(Runnable code) {
        ++requestCount;
        Thread t = new Thread(code);
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + requestCount + ")");
        t.start();
    }
}
