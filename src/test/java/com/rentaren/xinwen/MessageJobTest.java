/*
 * Drives the messages tab against the test server. Each test seeds messages through a verified
 * reporter, a manuscript and an editor's adoption, signs the reporter in, and checks the list, its
 * paging, pull-to-refresh, the read status kept on the server, and which rows open the manuscript
 * detail. serverMessages fetches the server's own list with the reporter's session; it is the
 * reference the tests compare against, with the verification message at index 0 and the adoption
 * at index 1. The last test builds a JPush broadcast from that server content and follows it
 * through the badge, the local message table and the notification tap.
 */
package com.rentaren.xinwen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rentaren.xinwen.bean.entity.LocalMessageInfo;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.fragment.MessageFragment;

import org.junit.Test;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The messages tab (list, paging, read marks, opening the manuscript) and pushed messages. */
public class MessageJobTest extends HomeTestBase {
    /**
     * Phone number the reporter account is created and signed in with; the password is the shared
     * PASS.
     */
    static final String REPORTER = "13900000011";

    /**
     * Looks the list up on each call rather than keeping it, so it reads the view attached to the
     * activity at that moment.
     */
    static RecyclerView list(MainActivity_ main) {
        return (RecyclerView) main.findViewById(R.id.rvMessage);
    }

    /**
     * Counts the adapter's items, which exist before any row is laid out; shown rows are counted
     * separately with getChildCount.
     */
    static int rows(MainActivity_ main) {
        return list(main).getAdapter().getItemCount();
    }

    /** The reporter's messages on the server. */
    JsonArray serverMessages(String se) throws Exception {
        // Posts the request body with the given session, unwraps the reply through ok and returns
        // its messages array, in the order the messages were created.
        return ok(api("/json/message/getMessageByUserid.json", "{\"fromMsgid\":-1,\"needCount\":-1}", se)).getAsJsonArray("messages");
    }

    @Test
    public void messagesListMarkReadAndOpenTheManuscript() throws Exception {
        String se = user(REPORTER, "李记者", true); // message 1: verified
        JsonObject s = script(se, "城市暴雨");
        adopt(login(EDITOR_TEL), s); // message 2: adopted
        MainActivity_ main = signIn(REPORTER, PASS);
        // Both messages arrive while the home tab is still in front, so the list fills before the
        // messages tab is ever opened.
        waitFor("messages", () -> rows(main) == 2);
        // Loading the list in the background leaves the first message at status 0.
        assertEquals(0, serverMessages(se).get(0).getAsJsonObject().get("status").getAsInt());

        // Opening the messages tab is what moves both messages to status 1 on the server, which
        // the next wait polls for.
        clickView(tab(main, 1));
        waitFor("read marks", () -> {
            // serverMessages declares a checked Exception, so a failure inside the condition is
            // rethrown unchecked.
            try {
                JsonArray m = serverMessages(se);
                return m.get(0).getAsJsonObject().get("status").getAsInt() == 1 && m.get(1).getAsJsonObject().get("status").getAsInt() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Row 1 is the adoption, carrying the manuscript title and the adopting editor's name.
        View adopted = row(list(main), 1);
        assertEquals("城市暴雨", ((TextView) adopted.findViewById(R.id.tvMsgManuTitle)).getText().toString());
        assertEquals("王编辑", ((TextView) adopted.findViewById(R.id.tvMsgSenderName)).getText().toString());
        clickView(adopted.findViewById(R.id.llMsg));
        // The intent is taken before the second click so the null after it proves the verification
        // row started nothing; the captured intent is checked only afterwards.
        Intent i = nextStarted();
        // a verification message opens nothing
        clickView(row(list(main), 0).findViewById(R.id.llMsg));
        assertNull(nextStarted());
        detailShows(i, "城市暴雨");
    }

    /** The adopted message's row, bound by a scroll to the verification message, opens nothing. */
    @Test
    public void aRowReusedForAVerificationMessageOpensNothing() throws Exception {
        String se = user(REPORTER, "李记者", true);
        adopt(login(EDITOR_TEL), script(se, "城市暴雨"));
        MainActivity_ main = signIn(REPORTER, PASS);
        waitFor("messages", () -> rows(main) == 2);
        clickView(tab(main, 1));
        // Takes the holder showing the adoption at position 1 and rebinds it with position 0's
        // data, as a recycled row would be; the click must follow the verification message now
        // bound, not the adoption it first showed.
        RecyclerView.ViewHolder holder = list(main).getChildViewHolder(row(list(main), 1));
        list(main).getAdapter().onBindViewHolder(holder, 0);
        clickView(holder.itemView.findViewById(R.id.llMsg));
        assertNull(nextStarted());
    }

    @Test
    public void messagesLoadTenAtATimeAndMoreAtTheEnd() throws Exception {
        String se = user(REPORTER, "李记者", true);
        // Eleven more requests on top of the one from user(...) make twelve messages: the first
        // page shows 10, and scrolling to position 9, the last loaded row, must fetch the other 2
        // for 12.
        for (int i = 0; i < 11; i++) {
            ok(api("/json/instUserVerify/addVerify.json", "{\"instCode\":\"" + INST + "\",\"trueName\":\"李\"}", se));
        }
        MainActivity_ main = signIn(REPORTER, PASS);
        waitFor("first page", () -> rows(main) == 10);
        clickView(tab(main, 1));
        RecyclerView rv = list(main);
        // The list needs a size and laid-out rows before smoothScrollToPosition can move toward
        // position 9.
        layout(rv);
        rv.smoothScrollToPosition(9);
        framesUntil("second page", () -> rows(main) == 12);
    }

    /** A finger drags the list down from its top, slowly enough not to fling. */
    static void pullDown(View v) {
        layout(v);
        float x = v.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The gesture starts 10 px below the view's top edge, at its horizontal middle.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 px, one second apart, take the finger from y=10 to y=410; at 40 px
            // per second the release velocity stays far below a fling.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        // Lifts at y=410, the last move's position, two seconds later, so the up event adds no
        // distance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, x, 410, 0));
        // Runs what the gesture posted to the main looper before the caller checks the outcome.
        idle();
    }

    @Test
    public void pullingTheListRefreshesIt() throws Exception {
        String se = user(REPORTER, "李记者", true);
        JsonObject s = script(se, "城市暴雨");
        MainActivity_ main = signIn(REPORTER, PASS);
        clickView(tab(main, 1));
        // Only the verification message exists when the tab first loads.
        waitFor("messages", () -> rows(main) == 1);
        // The adoption is made after the list loaded, so the second row has to come from the
        // refresh the pull starts.
        adopt(login(EDITOR_TEL), s);
        pullDown(main.findViewById(R.id.srlMessage));
        framesUntil("refreshed", () -> rows(main) == 2);
    }

    @Test
    public void failedRefreshLeavesNoStaleRows() throws Exception {
        user(REPORTER, "李记者", true);
        MainActivity_ main = signIn(REPORTER, PASS);
        clickView(tab(main, 1));
        // The verification message provides the one row that could go stale.
        waitFor("messages", () -> rows(main) == 1);
        // Laying out first makes that row a real child view, so the later count of zero children
        // shows it was removed rather than never drawn.
        layout(list(main));
        assertEquals(1, list(main).getChildCount());
        // nothing answers there: the refresh ends in a network error
        com.rentaren.xinwen.base.BaseDao.SERVER_DOMAIN = "http://127.0.0.1:1";
        android.support.v4.widget.SwipeRefreshLayout srl = (android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.srlMessage);
        ManuscriptJobBase.pull(main, list(main));
        // Waits on the spinner, not on the rows, so the checks below see the state after the
        // failure was handled.
        framesUntil("refresh ended", () -> !srl.isRefreshing());
        // The failed refresh empties both the adapter and the shown rows instead of keeping the
        // earlier message.
        assertEquals(0, rows(main));
        assertEquals("rows shown", 0, list(main).getChildCount());
    }

    @Test
    public void emptyListShowsTheEmptyView() throws Exception {
        // An unverified user has no verification message, so the list has nothing to show.
        user(REPORTER, "李记者", false);
        MainActivity_ main = signIn(REPORTER, PASS);
        waitFor("empty view", () -> main.findViewById(R.id.tvMessageEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(main));
    }

    @Test
    public void pushedMessageIsStoredCountedListedAndOpensTheTab() throws Exception {
        String se = user(REPORTER, "李记者", true);
        JsonObject s = script(se, "城市暴雨");
        MainActivity_ main = signIn(REPORTER, PASS);
        waitFor("messages", () -> rows(main) == 1);
        // The badge is the second child of the messages tab's view.
        View badge = tab(main, 1).getChildAt(1);
        // Messages loaded from the server do not count toward the badge: one is listed, yet it
        // stays hidden.
        assertEquals(View.GONE, badge.getVisibility());

        adopt(login(EDITOR_TEL), s);
        JsonArray m = serverMessages(se);
        // The adoption's content, entry 1, becomes the push payload.
        String content = m.get(1).getAsJsonObject().get("content").getAsString();
        // Built like a JPush custom message: JPush's action and extra key, the app's package as
        // category, and the server content wrapped under "json".
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"json\":" + content + "}");
        app.sendBroadcast(push);
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());
        waitFor("list refresh", () -> rows(main) == 2);
        // The local table holds one row for the push, with the sender name, the manuscript's
        // uniqueid as event id and message type 8, all taken from that content.
        List<LocalMessageInfo> stored = DbHelper.getInstance(app).getLocalMessageDao().queryForAll();
        assertEquals(1, stored.size());
        assertEquals("王编辑", stored.get(0).getUserName());
        assertEquals(s.get("uniqueid").getAsString(), stored.get(0).getEventId());
        assertEquals(8, stored.get(0).getMsgType());
        // The same push sent again raises the badge to 2, so repeats are counted rather than
        // merged.
        app.sendBroadcast(push);
        idle();
        assertEquals("2", ((TextView) badge).getText().toString());

        // Tapping the notification restarts MainActivity_, switches it to the messages fragment
        // and hides the badge.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
        idle();
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(MessageFragment.class, shown(main));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
