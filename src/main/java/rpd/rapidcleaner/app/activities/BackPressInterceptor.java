package rpd.rapidcleaner.app.activities;

public interface BackPressInterceptor {

    /**
     * Returns true while the activity is resumed.
     */
    boolean isInForeground();
}
