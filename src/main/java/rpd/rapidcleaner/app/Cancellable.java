/*
 * Marks work that can be polled for whether it was cancelled.
 */
package rpd.rapidcleaner.app;

public interface Cancellable {
    boolean isCancelled();
}
