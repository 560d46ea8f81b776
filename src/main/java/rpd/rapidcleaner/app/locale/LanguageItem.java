package rpd.rapidcleaner.app.locale;

/**
 * Represents a language that can be displayed in the app's UI.
 * Each object provides a display name, language code, and a flag icon.
 */

public class LanguageItem {

    /**
     * Language name.
     */
    private String name;

    /**
     * Language code.
     */
    private String languageCode;

    /**
     * Human-readable name displayed to the user.
     */
    private String displayName;

    /**
     * Resource ID of the language flag drawable.
     */
    private int flagResId;

    /**
     * Constructor for a language item.
     *
     * @param name         Language's internal name
     * @param languageCode Language code
     * @param displayName  Label to show in UI
     * @param flagResId    Drawable resource for the flag icon
     */
    public LanguageItem(String name, String languageCode, String displayName, int flagResId) {
        // Values are stored as given, with no null checks; with no setters they stay fixed after
        // construction.
        this.name = name;
        this.languageCode = languageCode;
        this.displayName = displayName;
        this.flagResId = flagResId;
    }

    /**
     * Returns the display name.
     */
    public String getDisplayName() {
        // Returned as stored; callers use it as the label in the language list.
        return this.displayName;

    }

    /**
     * Returns the resource ID of the language's flag icon.
     */
    public int getFlagResId() {
        return this.flagResId;
    }

    /**
     * Returns the language code.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Returns the internal language name.
     */
    public String getName() {
        return name;
    }
}
