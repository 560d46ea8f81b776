// Stand-in for curved-bottom-navigation's CurvedBottomNavigationView: a row of icons, the active
// one showing its selected icon; a tap (or a call of onMenuItemClick) activates an item and tells
// the listener.
package np.com.susanthapa.curved_bottom_navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The library's view draws a curved bar whose bump and circle move to the active item; this stub
 * is only a row of plain icons.
 */
public class CurvedBottomNavigationView extends LinearLayout {
    private CbnMenuItem[] items = new CbnMenuItem[0];
    private int selectedIndex = -1;
    private Function2<CbnMenuItem, Integer, Unit> listener;

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setMenuItems(CbnMenuItem[] menuItems, int activeIndex) {
        items = menuItems;
        selectedIndex = activeIndex;
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER);
            int index = i;
            icon.setOnClickListener(v -> onMenuItemClick(index));
            addView(icon, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showSelection();
    }

    // Activates the item; the active one again does nothing.
    public void onMenuItemClick(int index) {
        if (index == selectedIndex) return;
        selectedIndex = index;
        showSelection();
        if (listener != null) listener.invoke(items[index], index);
    }

    public void setOnMenuItemClickListener(Function2<CbnMenuItem, Integer, Unit> menuItemClickListener) {
        listener = menuItemClickListener;
    }

    private void showSelection() {
        for (int i = 0; i < items.length; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == selectedIndex ? items[i].selectedIcon : items[i].icon);
        }
    }
}
