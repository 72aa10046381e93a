/*
 * How each accepted connection's handler gets run, for example on its own thread.
 */
package unnamed;

/**
 * Pluggable strategy for asynchronously executing requests.
 */
public interface AsyncRunner {
    void exec(Runnable code);
}
