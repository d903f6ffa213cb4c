/*
 * Pins PageResult's page sums for a page size and a current page, and its window of page numbers.
 */
package com.dalroro.android.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PageResultTest {

    @Test
    public void pageCountRoundsUpAndNeverFallsBelowOne() {
        // Page size 12, page 3: 25 records make 3 pages, first index (3 - 1) * 12 = 24; 24 records
        // make 2, 0 records still 1; size 0 falls back to 12.
        PageResult<String> r = new PageResult<String>(12, 3);
        r.setTotalrecord(25);
        assertEquals(3, r.getTotalpage());
        assertEquals(24, r.getFirstindex());
        r.setTotalrecord(24);
        assertEquals(2, r.getTotalpage());
        r.setTotalrecord(0);
        assertEquals(1, r.getTotalpage());
        assertEquals(12, new PageResult<String>(0, 1).getMaxresult());
    }

    @Test
    public void pageWindowCentresOnTheCurrentPageAndClampsToTheEnds() {
        // Ten per page, 200 records, 20 pages: page 7 shows 3 to 12, page 19 is held to 11 to 20,
        // page 2 to 1 to 10; 5 pages show 1 to 5.
        assertWindow(7, 200, 3, 12);
        assertWindow(19, 200, 11, 20);
        assertWindow(2, 200, 1, 10);
        assertWindow(2, 50, 1, 5);
    }

    private static void assertWindow(int page, long records, long start, long end) {
        PageResult<String> r = new PageResult<String>(10, page);
        r.setTotalrecord(records);
        assertEquals(start, r.getPageindex().getStartindex());
        assertEquals(end, r.getPageindex().getEndindex());
    }
}
