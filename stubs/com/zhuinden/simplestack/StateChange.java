// Stand-in for simple-stack's StateChange: the history before and after one change.
package com.zhuinden.simplestack;

import java.util.List;

/**
 * Has no direction or context getters, unlike the real StateChange.
 */
public class StateChange {
    private final List<Object> previousKeys;
    private final List<Object> newKeys;

    StateChange(List<Object> previousKeys, List<Object> newKeys) {
        this.previousKeys = previousKeys;
        this.newKeys = newKeys;
    }

    // True when the top new key equals the top previous key (nothing to show).
    public boolean isTopNewKeyEqualToPrevious() {
        return !previousKeys.isEmpty() && !newKeys.isEmpty()
                && previousKeys.get(previousKeys.size() - 1).equals(newKeys.get(newKeys.size() - 1));
    }

    public List<Object> getPreviousKeys() {
        return previousKeys;
    }

    public List<Object> getNewKeys() {
        return newKeys;
    }

    @SuppressWarnings("unchecked")
    public <T> T topNewKey() {
        return (T) newKeys.get(newKeys.size() - 1);
    }
}
