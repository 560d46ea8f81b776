// Stand-in for simple-stack's StateChanger: receives each change of the history.
package com.zhuinden.simplestack;

public interface orsGedKGYn30WPgmzXEZf0 {

    // handleStateChange(stateChange, callback): the callback is called once the change is shown.
    void LP7yT0PGGhaHbGN8b9b(WbJdpRVJZa4l71xI stateChange, snTMYEilQXaFulm callback);

    // StateChanger.Callback
    interface snTMYEilQXaFulm {
        // stateChangeComplete()
        void sy9j0WXJY8gxKOBTZxIU1gIzCr();
    }
}
