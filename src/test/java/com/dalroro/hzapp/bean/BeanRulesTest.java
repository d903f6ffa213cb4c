/*
 * Pins the bean rules screens rely on: the two sort modes of the area and trade comparators, the
 * resolution text, trade naming, count text and order, an exhibition's running window and an
 * event's date text.
 */
package com.dalroro.hzapp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    @Test
    public void areasSortSelectedFirstOrByExhibitionCount() {
        AreasBean a = area("A", 0, 3), b = area("B", 1, 1), c = area("C", 0, 7);
        List<AreasBean> list = new ArrayList<AreasBean>(Arrays.asList(a, b, c));
        // Mode 1 puts the selected area first: B, the only one with isSel 1.
        Collections.sort(list, new AreasComparator(1));
        assertEquals("B", list.get(0).CityName);
        // Mode 2 sorts by exhibition count, highest first: C (7), A (3), B (1).
        Collections.sort(list, new AreasComparator(2));
        assertEquals(Arrays.asList(c, a, b), list);
    }

    @Test
    public void anActivityReportsItsScreenSize() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // The text is height, a star, then width, read from the same DisplayMetrics the activity's
        // resources hold.
        assertEquals(dm.heightPixels + "*" + dm.widthPixels, new AppInfoBean(a).getMobileResolution());
    }

    @Test
    public void typesSortSelectedFirstOrByCount() {
        TypesBean a = type("a", 0, 2), b = type("b", 1, 5), c = type("c", 0, 9);
        List<TypesBean> list = new ArrayList<TypesBean>(Arrays.asList(a, b, c));
        // Mode 1 puts the selected b first; mode 2 orders by Num, highest first: c (9), b (5), a
        // (2).
        Collections.sort(list, new TypesComparator(1));
        assertEquals(b, list.get(0));
        Collections.sort(list, new TypesComparator(2));
        assertEquals(Arrays.asList(c, b, a), list);
    }

    @Test
    public void typeNameFallsBackToTradeNameAndShowsCount() {
        TypesBean hot = TypesBean.getHotTypeBean();
        assertEquals("热门展会推荐", hot.getName());
        assertEquals(1, hot.getOrder());
        TypesBean t = type("消费品", 0, 4);
        // toString adds the count in brackets while Num is above 0 and shows the bare name at 0.
        assertEquals("消费品 (4)", t.toString());
        assertEquals("trade_item_xf_sel", t.getSelectDefaultTradeIcon());
        t.Num = 0;
        assertEquals("消费品", t.toString());
        t.typeOrder = 3;
        assertEquals(3, t.getOrder());
        // getOrder still gives 3 after typeOrder becomes 5, so a later change to typeOrder does
        // not show through it.
        t.typeOrder = 5;
        assertEquals(3, t.getOrder());
    }

    @Test
    public void anExhibitionIsOnFromItsFirstDayThroughItsLastDay() {
        long h = 3600 * 1000L, now = System.currentTimeMillis();
        // With h one hour: a show starting in 30 hours is not on, one spanning now is, one that
        // ended 10 hours ago still is, and one that ended 30 hours ago is not.
        assertFalse(exhibition(now + 30 * h, now + 80 * h).isConduct());
        assertTrue(exhibition(now - 30 * h, now + 30 * h).isConduct());
        assertTrue(exhibition(now - 80 * h, now - 10 * h).isConduct());
        assertFalse(exhibition(now - 80 * h, now - 30 * h).isConduct());
        ExhibitionBean today = new ExhibitionBean();
        // Date-only start and end of today also count as on, so isConduct accepts both string
        // forms.
        today.DateStart = today.DateEnd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        assertTrue(today.isConduct());
    }

    @Test
    public void eventTimeShowsTheStartDateAndTheEndDay() {
        EventBean e = new EventBean();
        e.DateStart = "2013-03-12 09:00:00";
        e.DateEnd = "2013-03-20 17:00:00";
        // The start's full date is followed by only the end's day of month; with no end, only the
        // start date shows.
        assertEquals("2013年03月12日 - 20日", e.getTime());
        e.DateEnd = null;
        assertEquals("2013年03月12日", e.getTime());
    }

    private static ExhibitionBean exhibition(long start, long end) {
        // Writes the times in the default time zone in the string form the beans hold.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ExhibitionBean e = new ExhibitionBean();
        e.DateStart = f.format(new Date(start));
        e.DateEnd = f.format(new Date(end));
        return e;
    }

    private static AreasBean area(String name, int sel, int num) {
        AreasBean a = new AreasBean();
        a.CityName = name;
        a.isSel = sel;
        a.ExbitionNum = num;
        return a;
    }

    /**
     * ID and name get the same string, so a sort result can be checked by bean.
     */
    private static TypesBean type(String name, int sel, int num) {
        TypesBean t = new TypesBean();
        t.ID = name;
        t.setName(name);
        t.isSel = sel;
        t.Num = num;
        return t;
    }
}
