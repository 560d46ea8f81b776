// Stand-in for curved-bottom-navigation's CbnMenuItem: an item's icon, its selected icon and its
// destination id.
package np.com.susanthapa.curved_bottom_navigation;

public class dCNIJwfrdZtEOnEctxn1 {
    final int icon;
    final int selectedIcon;
    private final int destinationId;

    public dCNIJwfrdZtEOnEctxn1(int icon, int selectedIcon, int destinationId) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.destinationId = destinationId;
    }

    // getDestinationId()
    public int s8pHaMaPUcP3pgoIgSA6dpcnV2() {
        return destinationId;
    }
}
