/*
 * Checks Activity01, a city picker, under Robolectric: a list with three header rows followed by
 * cities sorted by the first letter of their pinyin, a letter bar that scrolls the list, a search
 * box, a located-city row and a hot-city grid. Each choice finishes the activity with RESULT_OK
 * and the city name in the result extra, which resultOf reads after asserting both.
 */
package com.dorvivia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.weltario.xyys.R;

@RunWith(RobolectricTestRunner.class)
public class Activity01Test {

    private static Activity01 open() {
        return Robolectric.buildActivity(Activity01.class).setup().get();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    /** The names a list shows, row by row. */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<String>();
        // Rows are built with a null convertView, so each call inflates a fresh row and reads its
        // name field.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static String resultOf(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("result");
    }

    @Test
    public void listHasTheHeadersThenTheCitiesByLetterAndTheLetterBarJumps() {
        Activity01 activity = open();
        ListAdapter adapter = list(activity).getAdapter();
        assertEquals(Arrays.asList("定位", "热门", "全部"), Arrays.asList(((City) adapter.getItem(0)).getName(), ((City) adapter.getItem(1)).getName(), ((City) adapter.getItem(2)).getName()));
        String previous = "A";
        int firstH = 0;
        // From row 3 on, first letters must never go down; firstH records the first row whose
        // letter is H.
        for (int i = 3; i < adapter.getCount(); i++) {
            String letter = ((City) adapter.getItem(i)).getPinyi().substring(0, 1);
            assertTrue(letter.compareTo(previous) >= 0);
            if (letter.equals("H") && !previous.equals("H"))
                firstH = i;
            previous = letter;
        }

        // The bar is taken as 29 equal slots, three for the headers and one per letter. H is slot
        // 10 (3 plus A to G), so its middle lies at 10.5/29 of the height.
        View letters = activity.findViewById(R.id.MyLetterListView01);
        float y = letters.getHeight() * 10.5f / 29; // 定位, 热门, 全部, A to G, then H
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The looper idles so the scroll takes effect before checking that H's first row is at the
        // top.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(firstH, list(activity).getFirstVisiblePosition());
    }

    @Test
    public void searchByPinyinOrNameShowsMatchesOrNoResult() {
        Activity01 activity = open();
        EditText sh = (EditText) activity.findViewById(R.id.sh);
        ListView result = (ListView) activity.findViewById(R.id.search_result);
        // Both pinyin and Chinese input find names. A match shows search_result and hides the full
        // list, no match shows tv_noresult instead, and clearing the box brings the full list
        // back.
        sh.setText("bei");
        assertEquals(View.VISIBLE, result.getVisibility());
        assertTrue(shown(result).containsAll(Arrays.asList("北京", "北海")));
        sh.setText("北");
        assertTrue(shown(result).containsAll(Arrays.asList("北京", "北海")));
        assertEquals(View.GONE, list(activity).getVisibility());
        sh.setText("zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_noresult).getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        sh.setText("");
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_noresult).getVisibility());
        sh.setText("bei");
        // Tapping the first result returns its name.
        result.performItemClick(null, 0, 0);
        assertEquals(shown(result).get(0), resultOf(activity));
    }

    @Test
    public void locatedCityIsOfferedAndRetriedWhenNone() {
        Activity01 activity = open();
        ListView list = list(activity);
        // Row 0 holds the located-city text, which reads 重新选择 while no place is known.
        TextView city = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lng_city);
        assertEquals("重新选择", city.getText().toString());

        Context app = RuntimeEnvironment.getApplication();
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(30.59);
        place.setLongitude(114.31);
        // The GPS fix and the geocoder's answer are set before the tap. The geocoder is taken from
        // the activity's own mLocationClient so that this same instance answers.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
        Address address = new Address(Locale.CHINA);
        address.setLocality("武汉市");
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mLocationClient"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        city.performClick();
        // The tap starts a new locate, and one second of looper time lets it finish. The rebuilt
        // row shows the locality without its trailing 市, so 武汉市 becomes 武汉.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        city = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lng_city);
        assertEquals("武汉", city.getText().toString());
        city.performClick();
        assertEquals("武汉", resultOf(activity));
    }

    @Test
    public void hotCityAndListCityReturnTheirNames() {
        Activity01 activity = open();
        ListView list = list(activity);
        // Row 1 holds the hot-city grid, and its first cell returns 上海.
        GridView hot = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.recent_city);
        hot.performItemClick(null, 0, 0);
        assertEquals("上海", resultOf(activity));

        ActivityController<Activity01> controller = Robolectric.buildActivity(Activity01.class).setup();
        activity = controller.get();
        // Position 3 is the first city after the three header rows.
        list(activity).performItemClick(null, 3, 3);
        assertEquals(((City) list(activity).getAdapter().getItem(3)).getName(), resultOf(activity));
        View overlay = ReflectionHelpers.getField(activity, "overlay");
        // Tearing the activity down must detach the overlay view from the window and leave the
        // location client's started field false.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isAttachedToWindow());
        assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(activity, "mLocationClient"), "started"));
    }
}
