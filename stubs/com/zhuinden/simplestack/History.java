// Stand-in for simple-stack's History: the list of navigation keys, root first.
package com.zhuinden.simplestack;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mutable here, where the real History is an immutable list.
 */
public class History extends ArrayList<Object> {

    public static History of(Object... keys) {
        History history = new History();
        history.addAll(Arrays.asList(keys));
        return history;
    }

    // The root key, null when the history is empty.
    @SuppressWarnings("unchecked")
    public <T> T root() {
        return isEmpty() ? null : (T) get(0);
    }
}
