/*
 * Supplies the three settings tabs (general, device and admin) to a ViewPager2. Each fragment is
 * kept in a map by position, so a second createFragment call for a tab returns the instance made
 * the first time. Positions outside 0 to 2 get the general fragment.
 */
package abs.itemdispense.activity.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;

public class SettingsActivityTabsAdapter extends FragmentStateAdapter {
    private static final int ACTIVITY_SCREEN_GENERAL = 0;
    private static final int ACTIVITY_SCREEN_DEVICE = 1;
    private static final int ACTIVITY_SCREEN_ADMIN = 2;

    /**
     * Filled lazily by getActivityScreenFragment; the shown code only adds entries.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public SettingsActivityTabsAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case ACTIVITY_SCREEN_GENERAL:
                return getActivityScreenFragment(ACTIVITY_SCREEN_GENERAL);
            case ACTIVITY_SCREEN_DEVICE:
                return getActivityScreenFragment(ACTIVITY_SCREEN_DEVICE);
            case ACTIVITY_SCREEN_ADMIN:
                return getActivityScreenFragment(ACTIVITY_SCREEN_ADMIN);
            default:
                return getActivityScreenFragment(ACTIVITY_SCREEN_GENERAL);
        }
    }

    private Fragment getActivityScreenFragment(int position) {
        // The fragment is built only on the first request for its position.
        if (fragments.get(position) == null) {
            fragments.put(position, getActivityScreenFragmentType(position));
        }
        return fragments.get(position);
    }

    private static Fragment getActivityScreenFragmentType(int position) {
        switch (position) {
            case ACTIVITY_SCREEN_DEVICE:
                return new ActivityScreenDeviceFragment();
            case ACTIVITY_SCREEN_ADMIN:
                return new ActivityScreenAdminFragment();
            default:
                return new ActivityScreenGeneralFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the three positions handled in createFragment.
        return 3;
    }
}
