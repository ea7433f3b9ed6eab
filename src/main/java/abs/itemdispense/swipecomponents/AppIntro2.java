/*
 * Sets up the slide screen. onCreate sets the layout and toolbar, attaches an adapter over the
 * fragments list, places the dot indicator in its container and moves the selected dot when the
 * pager changes page. addSlide appends to that same list, notifies the adapter and rebuilds the
 * dots; setIndicatorColor passes both colours to the indicator. Both methods use objects that
 * onCreate creates, so subclasses call them only after super.onCreate.
 */
package abs.itemdispense.swipecomponents;

import abs.itemdispense.R;
import abs.itemdispense.activity.BaseActivity;
import abs.itemdispense.util.ToolbarUtil;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of slides that the user swipes through, with an indicator of the slide shown.
 * Subclasses add their slides with addSlide.
 */
public abstract class AppIntro2 extends BaseActivity {

    /**
     * The adapter is given this list object, and addSlide changes it in place.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private IndicatorController indicatorController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout2);
        ToolbarUtil.initToolbar(this);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(pagerAdapter);
        // The indicator must exist before addSlide or setIndicatorColor runs, because both use it
        // without a null check.
        indicatorController = new DefaultIndicatorController();
        FrameLayout indicatorContainer = findViewById(R.id.indicator_container);
        // newInstance both makes the dot row and stores the context that the controller later
        // needs to create dots.
        indicatorContainer.addView(indicatorController.newInstance(this));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected fires for swipes and for page changes made in code alike, so the
                // dot follows both.
                indicatorController.selectPosition(position);
            }
        });
    }

    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        pagerAdapter.notifyDataSetChanged();
        // All dots are rebuilt from the new count; for example adding a third slide removes the
        // two old dots and adds three.
        indicatorController.initialize(fragments.size());
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        indicatorController.setSelectedIndicatorColor(selectedIndicatorColor);
        indicatorController.setUnselectedIndicatorColor(unselectedIndicatorColor);
    }

    /**
     * Called when the user tries to go on from a slide that may not be left yet.
     */
    public abstract void onIllegallyRequestedNextPage();
}
