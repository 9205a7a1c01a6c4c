/*
 * Shows a swipeable pager of images whose URLs arrive in the launching intent's "imageurls" array,
 * one fragment per URL through ImageFragAdapter. The pager starts at the index given by
 * "intstartpos". getImages reads both extras and must run before setCurrentItem, because it is
 * what sets _intstartpos.
 */
package cn.weltario.xyys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.weltario.xyys.Adapter.ImageFragAdapter;

import java.util.ArrayList;
import java.util.List;

import lornezo.utils.BaseFragmentActivity;

public class ViewImageActivity extends BaseFragmentActivity {

    private ViewPager vp;
    private ImageFragAdapter adapter;
    private List<String> imageurls;
    /**
     * Start page index, default 0, filled in by getImages as a side effect.
     */
    private int _intstartpos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        try {
            vp = (ViewPager) findViewById(R.id.viewpager);
            // Keeps one page on each side of the current one alive.
            vp.setOffscreenPageLimit(1);
            imageurls = getImages();
            adapter = new ImageFragAdapter(getSupportFragmentManager(), imageurls);
            vp.setAdapter(adapter);
            // For example, urls {a,b,c} with intstartpos 2 open on c.
            vp.setCurrentItem(_intstartpos);

            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        default:
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (Exception e) {
            // Any failure while building the pager, including reading the extras, is shown as an
            // error instead of crashing the activity.
            ShowErrInfo("ShowImageActivity.onCreate.error3:" + e.getMessage());
        }

    }

    private List<String> getImages() {
        List<String> lt = new ArrayList<String>();
        Intent intent1 = getIntent();
        String[] st = intent1.getStringArrayExtra("imageurls");
        _intstartpos=intent1.getIntExtra("intstartpos",0);
        // Copies the array into a list in the same order, so page i shows url i.
        for (int i = 0; i < st.length; i++) {
            lt.add(st[i]);
        }

        return lt;
    }

}
