// Stand-in for curved-bottom-navigation's CbnMenuItem: an item's icon, its selected icon and its
// destination id.
package np.com.susanthapa.curved_bottom_navigation;

public class CbnMenuItem {
    final int icon;
    final int selectedIcon;
    private final int destinationId;

    public CbnMenuItem(int icon, int selectedIcon, int destinationId) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.destinationId = destinationId;
    }

    public int getDestinationId() {
        return destinationId;
    }
}
