/*
 * Keeps per-product purchase flags in memory and mirrors them to SecureStore as a JSON list. The
 * constructor reads the stored state once and indexes it by product id. setVerified and
 * setSubscribed create or update an entry and then rewrite the whole list. Pending ids live only
 * in memory and are lost when the object is recreated. The store must be usable before
 * construction, because loading happens there.
 */
package rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseRegistry {
    /**
     * Keyed by productId; if the loaded list holds two entries with the same id, the later one
     * replaces the earlier.
     */
    private final Map<String, PurchaseEntry> entries = new HashMap<>();

    private final Set<String> pendingIds = new HashSet<>();

    static class PurchaseEntry {
        public PurchaseEntry(String productId) {
            this.productId = productId;
        }

        /**
         * These short JSON names are the stored format, so renaming them would make saved state
         * load with Gson defaults (null and false).
         */
        @SerializedName("pt")
        String productId;

        @SerializedName("sts")
        boolean subscribed;

        @SerializedName("vf")
        boolean verified;
    }

    private final Gson gson = new Gson();
    private final SecureStore store;

    public PurchaseRegistry(SecureStore store) {
        this.store = store;
        String state = this.store.loadPurchaseState();

        if (!TextUtils.isEmpty(state)) {
            loadEntries(state);
        }
    }

    private void loadEntries(String state) {
        Type listType = new TypeToken<List<PurchaseEntry>>() {}.getType();

        for (PurchaseEntry entry : (List<PurchaseEntry>) gson.fromJson(state, listType)) {
            entries.put(entry.productId, entry);
        }
    }

    private void saveEntries() {
        // Only the values are written, because loadEntries rebuilds the keys from each entry's
        // productId.
        store.savePurchaseState(gson.toJson(entries.values()));
    }

    public void addPendingId(String id) {
        pendingIds.add(id);
    }

    public void setVerified(String id) {
        // A missing id gets a fresh entry with both flags false, so setting one flag never sets
        // the other.
        PurchaseEntry pe = entries.get(id);
        if (pe == null) {
            pe = new PurchaseEntry(id);
        }

        pe.verified = true;
        entries.put(id, pe);

        saveEntries();
    }

    public boolean isPending(String id) {
        return pendingIds.contains(id);
    }

    public void setSubscribed(String id) {
        PurchaseEntry pe = entries.get(id);
        if (pe == null) {
            pe = new PurchaseEntry(id);
        }

        pe.subscribed = true;
        entries.put(id, pe);

        saveEntries();
    }

    /**
     * Unknown ids report false rather than throwing, since the lookup is guarded by containsKey.
     */
    public boolean isSubscribed(String id) {
        if (entries.containsKey(id)) {
            return entries.get(id).subscribed;
        }

        return false;
    }

    /**
     * Returns a new set on each call, so callers can change it without touching the registry.
     */
    public Set<String> getVerifiedIds() {
        Set<String> ids = new HashSet<>();

        for (PurchaseEntry entry : entries.values()) {
            if (entry.verified) {
                ids.add(entry.productId);
            }
        }

        return ids;
    }
}
