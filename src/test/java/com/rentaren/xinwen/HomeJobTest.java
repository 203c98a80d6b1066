/*
 * Tests the main screen that sign-in lands on: its three bottom tabs and their badges, the index
 * actions of editors and reporters, the floating add menu, the server selector dialog and the live
 * record screen. Accounts are the seeded editor or ones made by user(), which registers, names
 * and, when asked, verifies them with the institution; each test then signs in through the
 * launcher screen. Clicks that start screens are checked through nextStarted, which hands back the
 * intents the app asked for without running them, so the live screen is started by hand from its
 * recorded intent.
 */
package com.rentaren.xinwen;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.LiveRecordActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.fragment.IndexFragment;
import com.rentaren.xinwen.fragment.MessageFragment;
import com.rentaren.xinwen.fragment.MineFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen (tabs, badges, floating menu, index actions), the server selector and the live screen. */
public class HomeJobTest extends HomeTestBase {

    /** The badge of a tab, or null. */
    static View badge(MainActivity_ main, int position) {
        // A tab is a ViewGroup whose second child, when present, is its badge; with a single child
        // null comes back, as the reporter's mine tab expects.
        ViewGroup t = tab(main, position);
        return t.getChildCount() > 1 ? t.getChildAt(1) : null;
    }

    @Test
    public void mainScreenSwitchesTabsAndOpensTheFloatingMenu() {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.bottomNavigationBar)).getChildCount());
        assertEquals(IndexFragment.class, shown(main));
        // the editor's index actions
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEditerActions).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llReporterActions).getVisibility());
        assertEquals(INST_NAME, text(main, R.id.tvInstName));
        click(main, R.id.rlAuditedDrafts);
        // click() idles the looper, so the request is recorded by now; each recorded intent is
        // handed back once, so every check reads the newest request.
        Intent audited = nextStarted();
        assertEquals(MyDraftsActivity_.class.getName(), audited.getComponent().getClassName());
        // The audited-drafts entry passes flag Audited, while the pending-approval entry below
        // passes none.
        assertEquals("Audited", audited.getStringExtra("flag"));
        click(main, R.id.llPendingApprovalDraft);
        assertNull(nextStarted().getStringExtra("flag"));

        clickView(tab(main, 1));
        assertEquals(MessageFragment.class, shown(main));
        clickView(tab(main, 2));
        assertEquals(MineFragment.class, shown(main));
        clickView(tab(main, 0));
        assertEquals(IndexFragment.class, shown(main));

        View add = main.findViewById(R.id.fabAddManuscript);
        assertEquals(View.GONE, add.getVisibility());
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.fabAddNews);
        // The add-manuscript button starts gone; the toggle shows it, and tapping it hides it
        // again and asks for the editor.
        clickView(menu.getChildAt(menu.getChildCount() - 1)); // the "+" toggle
        assertEquals(View.VISIBLE, add.getVisibility());
        click(main, R.id.fabAddManuscript);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(CreateManuscriptActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reporterSeesTheReporterActionsAndNoMineDot() throws Exception {
        // Verifying with INST makes the account a reporter, so the index shows the reporter
        // actions and the institution's name.
        user("13900000001", "李记者", true);
        MainActivity_ main = signIn("13900000001", PASS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llReporterActions).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llEditerActions).getVisibility());
        assertEquals(INST_NAME, text(main, R.id.tvInstName));
        click(main, R.id.llCreateDraft);
        assertEquals(CreateManuscriptActivity_.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.llStartRecord);
        // The record entry asks for the system still-image camera by action rather than by a
        // screen class.
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", nextStarted().getAction());
        // Once the mine info shows the verified text, the mine tab must have no badge view at all,
        // and the message tab's badge stays gone.
        waitFor("mine info", () -> text(main, R.id.tvUserAuthStatus).equals(app.getString(R.string.txt_user_authed)));
        assertNull(badge(main, 2));
        assertEquals(View.GONE, badge(main, 1).getVisibility());
    }

    @Test
    public void unverifiedUserGetsTheMineDotUntilTheTabOpens() throws Exception {
        user("13900000003", "赵用户", false);
        MainActivity_ main = signIn("13900000003", PASS);
        // Unverified accounts still get the reporter actions, but the institution label falls back
        // to the app's own string.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llReporterActions).getVisibility());
        assertEquals(app.getString(R.string.inst_baoxinwen), text(main, R.id.tvInstName));
        // The dot comes later than the first layout, so it is polled for; opening the mine tab
        // then hides it.
        waitFor("mine dot", () -> badge(main, 2) != null && badge(main, 2).getVisibility() == View.VISIBLE);
        assertEquals(IndexFragment.class, shown(main));
        clickView(tab(main, 2));
        assertEquals(View.GONE, badge(main, 2).getVisibility());
    }

    /** Opens the selector from the main title; returns its dialog. */
    static Dialog selector(MainActivity_ main) {
        // Tapping the main title opens the selector; latestDialog fails the test when no dialog
        // was shown.
        click(main, R.id.title_title);
        return latestDialog();
    }

    @Test
    public void serverSelectorSwitchesTheServer() {
        Dialog d = selector(signIn(EDITOR_TEL, PASS));
        RecyclerView rv = d.findViewById(com.miriria.widget.R.id.rvServerSelecter);
        // row() lays the dialog's window out at screen size so the second row has a holder; its
        // text must equal the second entry of BaseDao.serverIps, out of four rows.
        View r2 = row(rv, 1);
        assertEquals(BaseDao.serverIps[1], ((TextView) r2.findViewById(com.miriria.widget.R.id.tvServerIp)).getText().toString());
        assertEquals(4, rv.getAdapter().getItemCount());
        // Selecting row two and confirming closes the dialog and writes that address into
        // SERVER_DOMAIN.
        clickView(r2.findViewById(com.miriria.widget.R.id.rlSelector));
        clickView(d.findViewById(com.miriria.widget.R.id.tvConfirm));
        assertFalse(d.isShowing());
        assertEquals(BaseDao.serverIps[1], BaseDao.SERVER_DOMAIN);
        BaseDao.SERVER_DOMAIN = server.url(); // nothing may go to that address
    }

    @Test
    public void serverSelectorKeepsTheServerOnCancelOrWithoutAChoice() {
        // Picking a row then cancelling leaves the domain as the stub server set it, and
        // confirming a fresh selector with no pick leaves it too.
        String here = BaseDao.SERVER_DOMAIN;
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        Dialog d = selector(main);
        clickView(row((RecyclerView) d.findViewById(com.miriria.widget.R.id.rvServerSelecter), 1)
                .findViewById(com.miriria.widget.R.id.rlSelector));
        clickView(d.findViewById(com.miriria.widget.R.id.tvCancel));
        assertFalse(d.isShowing());
        assertEquals(here, BaseDao.SERVER_DOMAIN);
        clickView(selector(main).findViewById(com.miriria.widget.R.id.tvConfirm));
        assertEquals(here, BaseDao.SERVER_DOMAIN);
    }

    @Test
    public void liveRecordOpensFromTheMenuAndTheIndexAndGoesBack() throws Exception {
        user("13900000002", "钱记者", true);
        MainActivity_ main = signIn("13900000002", PASS);
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.fabAddNews);
        clickView(menu.getChildAt(menu.getChildCount() - 1));
        click(main, R.id.fabLiveRecord);
        // The recorded intent is kept to start the live screen later; the index's live entry must
        // ask for the same screen class.
        Intent i = nextStarted();
        assertEquals(LiveRecordActivity_.class.getName(), i.getComponent().getClassName());
        click(main, R.id.llStartLive);
        assertEquals(LiveRecordActivity_.class.getName(), nextStarted().getComponent().getClassName());

        LiveRecordActivity_ live = start(LiveRecordActivity_.class, i);
        assertEquals(app.getString(R.string.title_live_record), text(live, R.id.title_title));
        // The title's left button must finish the live screen.
        click(live, R.id.title_left);
        assertTrue(live.isFinishing());
    }
}
