// Stand-in for simple-stack's StateChanger: receives each change of the history.
package com.zhuinden.simplestack;

public interface StateChanger {

    // The callback is called once the change is shown.
    void handleStateChange(StateChange stateChange, Callback callback);

    interface Callback {
        void stateChangeComplete();
    }
}
