// Stand-in for simple-stack's History: the list of navigation keys, root first.
package com.zhuinden.simplestack;

import java.util.ArrayList;
import java.util.Arrays;

public class Ux50GwNMZ2sxPcF54DmB6Q42yUSm extends ArrayList<Object> {

    // History.of(keys)
    public static Ux50GwNMZ2sxPcF54DmB6Q42yUSm C8oTEJe4WyEg2HCbDTJ3L7EHSz(Object... keys) {
        Ux50GwNMZ2sxPcF54DmB6Q42yUSm history = new Ux50GwNMZ2sxPcF54DmB6Q42yUSm();
        history.addAll(Arrays.asList(keys));
        return history;
    }

    // The root key, null when the history is empty.
    @SuppressWarnings("unchecked")
    public <T> T LP7yT0PGGhaHbGN8b9b() {
        return isEmpty() ? null : (T) get(0);
    }
}
