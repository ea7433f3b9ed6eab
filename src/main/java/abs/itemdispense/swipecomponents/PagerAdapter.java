/*
 * Serves a list of fragments to a view pager and tracks the fragment instance actually attached at
 * each position. instantiateItem records that instance in a position-keyed map, destroyItem drops
 * it, and getItem prefers the recorded one over the list entry, so callers get the live fragment.
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page is resumed.
 */
package abs.itemdispense.swipecomponents;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a class implement the adapter of the pager<br>
 * <p>
 * Relations: {@link androidx.fragment.app.FragmentPagerAdapter}
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    //Holds the reference of the fragments for retain the state of fragment;
    private Map<Integer, Fragment> retainedFragments;

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        retainedFragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        return retainedFragments.containsKey(position) ? retainedFragments.get(position) : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public Collection<Fragment> getRetainedFragments() {
        // Live view of the map's values, so it changes as pages are instantiated and destroyed.
        return retainedFragments.values();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment found in the FragmentManager rather than
        // calling getItem, so that returned instance is the one recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        retainedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (retainedFragments.containsKey(position)) {
            retainedFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }
}
