/*
 * Checks that two different bracketed face codes each map to their own GIF among the app's assets.
 */
package com.dalroro.android.common.weibo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EmotionsUtilsTest {

    @Test
    public void eachFaceGetsItsOwnImage() {
        assertEquals("assets://weibo/face/yw_thumb.gif", EmotionsUtils.getEmotion("[疑问]"));
        assertEquals("assets://weibo/face/clock_thumb.gif", EmotionsUtils.getEmotion("[钟]"));
    }
}
