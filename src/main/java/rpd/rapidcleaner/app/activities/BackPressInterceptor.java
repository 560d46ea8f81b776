package rpd.rapidcleaner.app.activities;

public interface BackPressInterceptor {

    /**
     * Returns true when the implementer has handled the back press itself.
     */
    boolean consumesBackPress();
}
