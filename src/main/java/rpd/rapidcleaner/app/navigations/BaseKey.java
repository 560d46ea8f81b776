/*
 * Base class for the navigation keys. A subclass supplies the fragment class and a Bundle of
 * arguments, and equals, hashCode and the fragment tag all come only from the class and that
 * Bundle. AppNavigator compares keys with equals and finds fragments by tag, so equal keys must
 * always give equal tags.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Objects;
import java.util.TreeSet;

/**
 * A screen in the back stack: it makes its fragment with its arguments. Two keys are equal when
 * they are of the same class and hold equal arguments.
 */
public abstract class BaseKey {
    private final Bundle arguments;

    protected BaseKey(Bundle arguments) {
        this.arguments = arguments;
    }

    protected abstract Fragment createFragment();

    public Fragment newFragment() {
        Fragment fragment = createFragment();
        // Each fragment gets its own copy of the mappings, so a fragment changing its arguments
        // does not change the key.
        fragment.setArguments(new Bundle(arguments));
        return fragment;
    }

    // The class name and the arguments in name order, so that each key has its own tag.
    public String getFragmentTag() {
        // For example, ResultKey.create(5) gives
        // "rpd.rapidcleaner.app.navigations.ResultKey;action=5". The TreeSet sorts the names, so
        // the order of the puts has no effect on the tag.
        StringBuilder tag = new StringBuilder(getClass().getName());
        for (String name : new TreeSet<>(arguments.keySet())) {
            tag.append(';').append(name).append('=').append(arguments.get(name));
        }
        return tag.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        Bundle other = ((BaseKey) o).arguments;
        // The key sets are compared first because Bundle.get returns null for a missing name;
        // without this check, a missing name would match a name holding null.
        if (!arguments.keySet().equals(other.keySet())) return false;
        for (String name : arguments.keySet()) {
            if (!Objects.equals(arguments.get(name), other.get(name))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is taken from the tag, so equal keys hash alike as long as equal values print
        // the same way.
        return getFragmentTag().hashCode();
    }
}
