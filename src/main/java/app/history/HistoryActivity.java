package app.history;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.shreeshreeapp.share2ufilesender.R;

/** The launcher: one HistoryFragment a type, with a tab strip to switch between them. */
public class HistoryActivity extends FragmentActivity {

    // Literals, as HistoryFragment compares the type with ==.
    public static final String[] TYPES = {"Photo", "Video", "App", "File", "Music"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ViewPager pager = findViewById(R.id.pager);
        // Only the page in view is resumed, so a page reads the storage folder again when it is
        // switched to.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // A page is built only for a position the pager's FragmentManager does not already
                // hold; after recreation the saved pages come back without a call here.
                return new HistoryFragment(TYPES[position]);
            }

            @Override
            public int getCount() {
                // Positions index TYPES directly, so the order of TYPES is the tab order.
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TYPES[position];
            }
        });
    }
}
