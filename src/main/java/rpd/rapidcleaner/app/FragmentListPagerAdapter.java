/*
 * Feeds a ViewPager from a list of fragments that can be added and removed by index. Returning
 * POSITION_NONE makes every notifyDataSetChanged discard all existing pages and fetch them again
 * through getItem, so the pager matches the list after a removal.
 */
package rpd.rapidcleaner.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that if the pager is already
     * attached.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void removeFragment(int position) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        fragments.remove(position);
        notifyDataSetChanged();
    }
}
