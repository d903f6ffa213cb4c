/*
 * Pins down how JSONOpUtils maps server JSON onto beans, the rules HttpClient relies on. A field
 * is filled only from a key that matches its name exactly, with numbers and strings converted
 * either way. A JSON array fills a List field only when its elements are objects. Otherwise the
 * field keeps its default, and a String field holding an array receives the array's text.
 */
package com.dalroro.hzapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.bean.TypesBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules HttpClient relies on when it turns the server's JSON into beans. */
public class JsonToBeanTest {

    @Test
    public void fieldsComeFromKeysOfExactlyTheirName() throws Exception {
        ExhibitionBean e = JSONOpUtils.jsonToBean(new JSONObject("{\"ID\":1001,\"Name\":\"广交会\","
                + "\"VenuesName\":\"琶洲\",\"CompanyNum\":\"12\",\"ExhibitonSetID\":\"5\",\"hasApply\":true,"
                + "\"name\":\"x\",\"HotRecommend\":[{\"src\":\"h.jpg\"}],\"serialVersionUID\":1}"),
                ExhibitionBean.class);
        // A numeric ID lands in a String field and the string "12" in an int field, so types are
        // converted both ways.
        assertEquals("1001", e.ID);
        assertEquals("广交会", e.getName());
        assertEquals("琶洲", e.getVenueName());
        assertEquals(12, e.CompanyNum);
        assertEquals(5, e.ExhibitonSetID);
        assertTrue(e.hasApply);
        // The key "HotRecommend" differs in case from the field hotRecommend, so the field stays
        // null.
        assertNull(e.hotRecommend);

        // Order is absent and keeps its -1, so the order comes from typeOrder.
        TypesBean t = JSONOpUtils.jsonToBean(new JSONObject("{\"TradeName\":\"鞋业\",\"typeOrder\":3}"),
                TypesBean.class);
        assertEquals(3, t.getOrder());
        assertEquals("鞋业", t.getName());

        // An images message carries an array where the bean has a String.
        MessageBean m = JSONOpUtils.jsonToBean(new JSONObject("{\"Type\":\"images\",\"Content\":[{\"src\":\"a\"}]}"),
                MessageBean.class);
        // The array is stored as its JSON text, which begins with "[".
        assertTrue(m.Content.startsWith("["));
    }

    @Test
    public void listFieldsTakeArraysOfObjectsAsBeans() throws Exception {
        ArrayList<EventBean> list = JSONOpUtils.jsonToList(new JSONArray("[{\"ID\":\"a1\","
                + "\"pictures\":[{\"src\":\"p_thumb.jpg\"}],\"files\":[\"f\"]},{\"ID\":\"a2\"}]"), EventBean.class);
        assertEquals(2, list.size());
        // The picture bean built from the object derives its big-image name by dropping "_thumb".
        assertEquals("p.jpg", list.get(0).pictures.get(0).getBigImage());
        // files holds plain strings rather than objects, so the list field stays null, as it does
        // for an element that has no pictures key.
        assertNull(list.get(0).files);
        assertNull(list.get(1).pictures);
    }
}
