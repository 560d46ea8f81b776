package rpd.rapidcleaner.app.locale;

import android.content.Context;

import java.util.ArrayList;

import rpd.rapidcleaner.app.R;

/**
 * Repository responsible for managing a list of {@link LanguageItem} objects,
 * loaded from resources and associated with language codes and display names.
 * Implements a singleton pattern to maintain one instance per app session.
 */
public class LanguageRepository {

    /**
     * Singleton instance of the LanguageRepository.
     */
    private static LanguageRepository instance;

    /**
     * List of all available language items loaded from resource arrays.
     */
    private ArrayList<LanguageItem> languages = null;

    /**
     * Private constructor to prevent direct instantiation.
     * Initializes language list from string resource arrays and flag drawables.
     *
     * @param context Application context used to load resources
     */
    private LanguageRepository(Context context) {
        // Built once, because getInstance caches the repository for the rest of the process.
        languages = new ArrayList<>();

        // Load localized display names
        String[] displayNames = context.getResources().getStringArray(R.array.languages_display);
        // Load language codes
        String[] codes = context.getResources().getStringArray(R.array.language_codes);
        // All three string arrays are read by position, so their entries must stay in the same
        // order as the flags below.
        String[] names = context.getResources().getStringArray(R.array.languages);

        // Mapping each language to a corresponding flag resource
        int[] flags = new int[]{
                R.drawable.ic_flag_tr,
                R.drawable.ic_flag_sa,
                R.drawable.ic_flag_de,
                R.drawable.ic_flag_es,
                R.drawable.ic_flag_ru,
                R.drawable.ic_flag_fa,
                R.drawable.ic_flag_fr,
                R.drawable.ic_flag_br,
                R.drawable.ic_flag_in,
                R.drawable.ic_flag_id,
                R.drawable.ic_flag_bd,
                R.drawable.ic_flag_jp,
                R.drawable.ic_flag_pk,
        };

        // Populate languages list using codes, names, display names, and flags
        for (int i = 0; i < codes.length; ++i) {
            // The loop is bounded by codes, so names, displayNames and flags must each have at
            // least codes.length entries, or this throws ArrayIndexOutOfBoundsException.
            languages.add(new LanguageItem(names[i], codes[i], displayNames[i], flags[i]));
        }
    }

    /**
     * Returns the singleton instance of the LanguageRepository.
     *
     * @param context Application context used for resource loading
     * @return LanguageRepository instance
     */
    public static LanguageRepository getInstance(Context context) {
        // Lazy and unsynchronized; the resources of the first caller's context decide the language
        // list.
        if (instance == null) instance = new LanguageRepository(context);
        return instance;
    }

    /**
     * Returns the list of all available {@link LanguageItem} objects.
     *
     * @return Array list of language options
     */
    public ArrayList<LanguageItem> getLanguages() {
        return languages;
    }
}
