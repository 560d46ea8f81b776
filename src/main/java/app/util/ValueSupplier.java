/*
 * Declares a generic, argument-free callback that yields a value of type T.
 */
package app.util;

public interface ValueSupplier<T> {
    T get();
}
