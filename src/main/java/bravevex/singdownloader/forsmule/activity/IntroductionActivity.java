/*
 * Shows a four-page introduction pager with a skip control. intentToIntroduction launches it with
 * a flag saying whether the splash screen started it. onCreate reads that flag first, then binds
 * the views, fills the pager and calls shouldAskPermission. The flag decides where skip leads:
 * from the splash it opens MainActivity, otherwise it just closes and returns to the caller.
 */
package bravevex.singdownloader.forsmule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.fragment.IntroductionFragment;

public class IntroductionActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private SmartTabLayout mViewPagerTab;

    private TextView mTvSkip;

    public static final String KEY_IS_FROM_SPLASH = "isFromSplash";
    public static final String KEY_IS_FIRST = "isFirst";
    /**
     * Set only from the launching intent; it stays false unless intentToIntroduction was called
     * with true.
     */
    private boolean isFromSplashScreen = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        initialIntent();
        initialView();
        setupAdapter();
        shouldAskPermission();
    }

    private void initialView() {
        mViewPager = findViewById(R.id.viewpager);
        mViewPagerTab = findViewById(R.id.viewpagertab);
        mTvSkip = findViewById(R.id.tv_skip);
        mTvSkip.setOnClickListener(this);
    }

    /**
     * Finishing the caller only on the splash path means back from the introduction can't return
     * to the splash screen, while a caller such as the main screen's drawer stays underneath.
     */
    public static void intentToIntroduction(AppCompatActivity activity, boolean isFromSplash) {
        Intent introIntent = new Intent(activity, IntroductionActivity.class);
        introIntent.putExtra(IntroductionActivity.KEY_IS_FROM_SPLASH, isFromSplash);
        activity.startActivity(introIntent);
        if (isFromSplash) {
            activity.finish();
        }
    }

    private void initialIntent() {
        // Requires the launching intent to carry extras, as intentToIntroduction always does; a
        // missing key yields false.
        isFromSplashScreen = getIntent().getExtras().getBoolean(IntroductionActivity.KEY_IS_FROM_SPLASH, false);
    }

    private void setupAdapter() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(IntroductionActivity.this);
        // Four pages of the same fragment class, each given its index 0 to 3 through the position
        // argument so the fragment can tell which page it is; titles are empty.
        for (int i = 0; i < 4; i++) {
            Bundle bundle = new Bundler().putInt("position", i).get();
            creator.add(FragmentPagerItem.of("", IntroductionFragment.class, bundle));
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        mViewPager.setAdapter(adapter);
        // The tab strip is linked after setAdapter so it sees the pager's filled adapter.
        mViewPagerTab.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_skip) {
            onSkip();
        }
    }

    private void onSkip() {
        // From the splash there is no screen underneath, so the main screen is started before
        // finishing; otherwise finishing alone returns to the caller.
        if (isFromSplashScreen) {
            Intent mainIntent = new Intent(IntroductionActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }
        finish();

    }
}
