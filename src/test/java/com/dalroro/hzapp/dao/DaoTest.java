/*
 * Runs the app's DAOs against Robolectric's SQLite database and pins their rules: history keeps
 * one row per user, source and type; notes written logged out pass to the next user; followed and
 * unfollowed trades stay pending until marked sent; users are stored once per id.
 */
package com.dalroro.hzapp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.bean.NotepadBean;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.dao.impl.TradeFavorDao;
import com.dalroro.hzapp.dao.impl.UserDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // DBHelper's connections are static: drop the ones an earlier test opened.
        new DBHelper(ctx).close();
    }

    @Test
    public void historyKeepsOneRowPerPageAndCountsByType() {
        HistoryDao dao = new HistoryDao(ctx);
        // The first save returns 1, and a repeat of the same user, source and type adds no row, so
        // u1's type 1 list has one entry; u2's row stays out.
        assertEquals(1, dao.save(history("u1", "e1", 1)));
        dao.save(history("u1", "e1", 1));
        dao.save(history("u1", "c1", 3));
        dao.save(history("u2", "e2", 1));
        List<HistoryBean> list = dao.queryAll("u1", 1);
        assertEquals(1, list.size());
        assertEquals("name e1", list.get(0).name);
        assertEquals(1, dao.querCount("u1", 3));
        // Type -1 counts all of u1's types: e1 and c1 make 2.
        assertEquals(2, dao.querCount("u1", -1));
    }

    @Test
    public void queriesReopenTheConnectionsAfterTheyAreClosed() {
        HistoryDao dao = new HistoryDao(ctx);
        dao.save(history("u1", "e1", 1));
        // Closing drops the static connections the dao already used, so this query must open them
        // again.
        new DBHelper(ctx).close();
        assertEquals(1, dao.querCount("u1", 1));
    }

    @Test
    public void notesWrittenLoggedOutMoveToTheUserWhoLogsIn() {
        NotepadDao dao = new NotepadDao(ctx);
        NotepadBean first = note("c1", "2013-01-01 10:00:00", "first");
        // An empty uid marks a note written while logged out; setUserForNoLogin gives all three
        // such notes to u1.
        assertTrue(dao.addNote(first, ""));
        first.note = "edited";
        assertTrue(dao.updateNote(first, ""));
        dao.addNote(note("c1", "2013-01-02 10:00:00", "second"), "");
        dao.addNote(note("c2", "2013-01-01 09:00:00", "third"), "");
        assertTrue(dao.setUserForNoLogin("u1"));

        // Notes on one exhibitor come newest crdate first: second, then the edited first note.
        List<NotepadBean> notes = dao.queryNote("u1", "c1", 3);
        assertEquals("second", notes.get(0).note);
        assertEquals("edited", notes.get(1).note);
        assertEquals(2, notes.size());
        // Three notes on two exhibitors, c1 and c2, count as 2.
        assertEquals(2, dao.countExhibitorByUid("u1", 3));
        List<String> names = new ArrayList<String>();
        // Each exhibitor is built from a note: title as name, sid as ID, booth as Booth.
        for (ExhibitorsInforBean e : dao.queryNoteExhibitors("u1", 3)) {
            names.add(e.getName() + "/" + e.ID + "/" + e.Booth);
        }
        assertTrue(names.containsAll(Arrays.asList("co c1/c1/A1", "co c2/c2/A1")));
        // No note is left with an empty uid after the move.
        assertEquals(0, dao.countExhibitorByUid("", 3));
    }

    @Test
    public void followedTradesStayPendingUntilSentAndSentUnfollowsAreDropped() {
        TradeFavorDao dao = new TradeFavorDao(ctx);
        TypesBean shoes = trade("t1", "鞋业"), food = trade("t2", "食品");
        assertTrue(dao.addTradeType(shoes, "u1"));
        dao.addTradeType(food, "u1");
        // t1 is marked sent, so only t2 is still pending.
        dao.updateAsyncState("u1", "t1");
        assertEquals(Arrays.asList("t2"), ids(dao.queryNoAsyncTrades("u1")));

        // Adding the bean again with hasFollow 0 turns t2 into a pending unfollow, and the
        // favourite list shows only followed trades.
        food.hasFollow = 0;
        dao.addTradeType(food, "u1");
        assertEquals(Arrays.asList("t1"), ids(dao.queryFavorTrades("u1")));
        assertEquals("鞋业", dao.queryFavorTrades("u1").get(0).getName());
        dao.updateAsyncState("u1", "t2");
        // Once the unfollow of t2 is marked sent, deleteNoFavor removes it, leaving nothing
        // pending.
        assertTrue(dao.deleteNoFavor("u1"));
        assertTrue(dao.queryNoAsyncTrades("u1").isEmpty());

        // The server's list replaces what was already sent.
        dao.asyncTradeTypes(new ArrayList<TypesBean>(Arrays.asList(trade("t3", "机械"))), "u1");
        assertEquals(Arrays.asList("t3"), ids(dao.queryFavorTrades("u1")));
        // Rows are kept per user, so u2 sees none of u1's trades.
        assertTrue(dao.queryFavorTrades("u2").isEmpty());

        // An unfollow not yet sent outlasts a server list that still has the trade.
        dao.updateAsyncState("u1", "t3");
        // t3 is marked sent before the cancel, so the cancel itself is the pending change the next
        // lines check.
        dao.cancelTradeFavor("t3", "u1");
        dao.asyncTradeTypes(new ArrayList<TypesBean>(Arrays.asList(trade("t3", "机械"))), "u1");
        assertTrue(dao.queryFavorTrades("u1").isEmpty());
        assertEquals(Arrays.asList("t3"), ids(dao.queryNoAsyncTrades("u1")));
    }

    @Test
    public void clearingATableEmptiesIt() throws Exception {
        TradeFavorDao dao = new TradeFavorDao(ctx);
        dao.addTradeType(trade("t1", "鞋业"), "u1");
        // delectAll takes a table name and returns the rows removed: the one trade added.
        assertEquals(1, dao.delectAll("TB_TRADE_FAVOR"));
        assertTrue(dao.queryFavorTrades("u1").isEmpty());
    }

    @Test
    public void aUserIsSavedOncePerIdAndReadBack() {
        UserDao dao = new UserDao(ctx);
        UserBean u = new UserBean();
        u.ID = "42";
        u.Email = "a@example.com";
        u.Name = "张三";
        u.MP = "13800000000";
        u.qr = "http://app.example/qr/42.png";
        // Both saves return 1: the second replaces the row for id 42 instead of adding one, and
        // the read gives the later name; an unknown id gives null.
        assertEquals(1, dao.saveUser(u));
        u.Name = "李四";
        assertEquals(1, dao.saveUser(u));
        UserBean r = dao.queryAll("42");
        assertEquals("李四", r.Name);
        assertEquals("13800000000", r.MP);
        assertEquals("http://app.example/qr/42.png", r.qr);
        assertNull(dao.queryAll("7"));
    }

    private static HistoryBean history(String uid, String srcId, int type) {
        HistoryBean h = new HistoryBean();
        h.uid = uid;
        h.srcId = srcId;
        // The same id serves as source and exhibition, and the name is derived from it for the
        // list check.
        h.exhId = srcId;
        h.name = "name " + srcId;
        h.type = type;
        return h;
    }

    private static NotepadBean note(String sid, String crdate, String text) {
        NotepadBean n = new NotepadBean();
        n.sid = sid;
        n.title = "co " + sid;
        n.booth = "A1";
        // Type 3 matches the type the note queries ask for.
        n.type = 3;
        n.crdate = crdate;
        n.note = text;
        return n;
    }

    private static TypesBean trade(String id, String name) {
        TypesBean t = new TypesBean();
        t.ID = id;
        t.setName(name);
        // Trades start followed; a test sets hasFollow 0 to unfollow one.
        t.hasFollow = 1;
        return t;
    }

    private static List<String> ids(List<TypesBean> list) {
        List<String> ids = new ArrayList<String>();
        for (TypesBean t : list) {
            ids.add(t.ID);
        }
        return ids;
    }
}
