package com.renrito.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.user.LoginActivity;
import com.renrito.utils.MySharedPreferences;

/**
 * The launcher. On first use it shows the intro pages, and their start button goes on to
 * LoginActivity. Later starts go straight on: a signed-in user (online, or offline with
 * Loginstatus "Nonetlogin") to MainActivity, anyone else to LoginActivity. Opened from
 * AboutActivity with isFromBannerHome=true it shows the pages and the button just closes it.
 */
public class GuideActivity extends CCBaseActivity {

    private static final int[] PAGE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};
    private static final int[] PAGE_COLORS = {R.color.blue, R.color.text_gray, R.color.text_dark};

    // The pages turn by themselves; after the last one the guide goes on.
    private static final int PAGE_MILLIS = 3000;

    MySharedPreferences mySharedPreferences;
    boolean isFromBannerHome;
    boolean showPages;
    Button btn_start;
    ViewPager viewPager;
    private final Handler handler = new Handler();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getCurrentItem() < PAGE_TEXTS.length - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                handler.postDelayed(this, PAGE_MILLIS);
            } else {
                startAction(btn_start);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        isFromBannerHome = getIntent().getBooleanExtra("isFromBannerHome", false);
        showPages = isFromBannerHome || mySharedPreferences.getIsFirstUse();
        if (showPages) {
            setContentView(R.layout.activity_guide);
            setupViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Going on from onResume rather than onCreate lets this activity count as started, so
        // the app is marked in the foreground (CCApplication) before MainActivity is created.
        if (!showPages) {
            goOn();
        } else {
            handler.removeCallbacks(nextPage);
            handler.postDelayed(nextPage, PAGE_MILLIS);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(nextPage);
        super.onPause();
    }

    private void setupViews() {
        btn_start = (Button) findViewById(R.id.btn_start);
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setPadding(48, 48, 48, 48);
                page.setTextSize(22);
                page.setTextColor(getResources().getColor(R.color.white));
                page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
                page.setText(PAGE_TEXTS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                btn_start.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        handler.postDelayed(nextPage, PAGE_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(nextPage);
        super.onDestroy();
    }

    /**
     * The start button of the last page.
     */
    public void startAction(View v) {
        handler.removeCallbacks(nextPage);
        if (isFromBannerHome) {
            finish();
            return;
        }
        mySharedPreferences.saveIsFirstUse(false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void goOn() {
        Intent intent;
        if (mySharedPreferences.getIsLogined() || "Nonetlogin".equals(mySharedPreferences.getLoginstatus())) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
