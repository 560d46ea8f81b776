// Stand-in for simple-stack's Backstack: holds the history of keys and hands each change to the
// StateChanger, one at a time; a change waits while no StateChanger is attached.
package com.zhuinden.simplestack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class Backstack {
    private List<Object> history;
    private final ArrayDeque<StateChange> pending = new ArrayDeque<>();
    private StateChange current;
    private StateChanger stateChanger;
    private StateChanger detachedStateChanger;

    public Backstack(List<Object> initialKeys) {
        // An empty list is accepted here, where the real Backstack rejects it.
        history = new ArrayList<>(initialKeys);
    }

    // A copy, root first.
    public History getHistory() {
        return History.of(history.toArray());
    }

    // Forward to a new key, or back to it when it is already in the history.
    public void goTo(Object key) {
        setHistory(withTop(history, key));
    }

    /**
     * direction is ignored here; the real Backstack passes it on in the StateChange.
     */
    public void replaceTop(Object key, int direction) {
        List<Object> keys = new ArrayList<>(history);
        if (!keys.isEmpty()) keys.remove(keys.size() - 1);
        setHistory(withTop(keys, key));
    }

    public void jumpToRoot() {
        setHistory(new ArrayList<>(history.subList(0, Math.min(1, history.size()))));
    }

    public boolean hasStateChanger() {
        return stateChanger != null;
    }

    // Goes back one key; false when only the root is left.
    public boolean goBack() {
        if (history.size() <= 1) return false;
        setHistory(new ArrayList<>(history.subList(0, history.size() - 1)));
        return true;
    }

    // Attaches a StateChanger and hands it the whole history as the first change.
    public void setStateChanger(StateChanger changer) {
        pending.clear();
        pending.add(new StateChange(new ArrayList<>(), new ArrayList<>(history)));
        current = null;
        detachedStateChanger = null;
        stateChanger = changer;
        deliver();
    }

    // While detached (the activity paused) changes wait; reattaching delivers them.
    public void detachStateChanger() {
        if (stateChanger != null) detachedStateChanger = stateChanger;
        stateChanger = null;
    }

    public void reattachStateChanger() {
        if (stateChanger == null && detachedStateChanger != null) {
            stateChanger = detachedStateChanger;
            deliver();
        }
    }

    // The keys up to an equal key already in the list, else the list with the key on top.
    private static List<Object> withTop(List<Object> keys, Object key) {
        List<Object> result = new ArrayList<>(keys);
        int index = result.indexOf(key);
        if (index >= 0) {
            result.subList(index + 1, result.size()).clear();
        } else {
            result.add(key);
        }
        return result;
    }

    private void setHistory(List<Object> newHistory) {
        // No direction is recorded, where the real StateChange carries forward, backward or
        // replace.
        pending.add(new StateChange(history, newHistory));
        history = newHistory;
        deliver();
    }

    private void deliver() {
        if (stateChanger == null || current != null || pending.isEmpty()) return;
        StateChange change = pending.poll();
        current = change;
        stateChanger.handleStateChange(change, () -> {
            if (current == change) {
                current = null;
                deliver();
            }
        });
    }
}
