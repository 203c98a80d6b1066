/*
 * Covers the Mine tab and the screens reached from it: Settings, About, Feedback and the editor's
 * Search. Each test signs in as a reporter or as the shared editor account and walks the UI
 * against the test server. The card tests seed manuscripts and an adoption, then compare the shown
 * figures after count strips their labels. settings, feedback and search each build the path to
 * their screen and return it once it is in front, so each test starts there; the search path first
 * has the reporter file two manuscripts for the editor to find. Failure cases point
 * BaseDao.SERVER_DOMAIN at a local port with no listener.
 */
package com.rentaren.xinwen;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rentaren.xinwen.activity.AboutActivity_;
import com.rentaren.xinwen.activity.FeedbackActivity_;
import com.rentaren.xinwen.activity.LoginActivity_;
import com.rentaren.xinwen.activity.ModifyUserPassActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.activity.SearchActivity_;
import com.rentaren.xinwen.activity.SettingActivity_;
import com.rentaren.xinwen.activity.UseRulePrivacyClauseActivity_;
import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, Settings, About, Feedback and Search. */
public class MineJobTest extends HomeTestBase {
    /**
     * Reporter phone number for these tests, different from the one in MessageJobTest.
     */
    static final String REPORTER = "13900000021";

    /**
     * A count field shows the number, a newline and a space, then its label: "2\n " followed by
     * the label becomes "2|" plus the label, and removing the label leaves "2|", so tests compare
     * only the number.
     */
    static String count(MainActivity_ main, int id, int label) {
        return text(main, id).replace("\n ", "|").replace(main.getString(label), "");
    }

    @Test
    public void mineShowsTheCountsOfTheServer() throws Exception {
        // Two manuscripts from the reporter, one of them adopted by the editor.
        String se = user(REPORTER, "李记者", true);
        JsonObject s = script(se, "城市暴雨");
        script(se, "城市大风");
        adopt(login(EDITOR_TEL), s);
        MainActivity_ main = signIn(REPORTER, PASS);
        clickView(tab(main, 2));
        // The counts load asynchronously; once the manuscript count reads 2, the rest of the card
        // is checked.
        waitFor("counts", () -> text(main, R.id.tvManuscriptCount).startsWith("2"));
        // 2 manuscripts and 1 adopted, as seeded; experience and level are the server's figures
        // for this account.
        assertEquals("2|", count(main, R.id.tvManuscriptCount, R.string.text_mine_manuscript));
        assertEquals("1|", count(main, R.id.tvAdoptedCount, R.string.text_manuscript_used));
        assertEquals("40|", count(main, R.id.tvExperienceCount, R.string.text_mine_experience));
        assertEquals(main.getString(R.string.text_mine_level) + "1", text(main, R.id.tvUserLevel));
        assertEquals(main.getString(R.string.user_role_reporter), text(main, R.id.tvUserRole));
        assertEquals(INST_NAME, text(main, R.id.tvAuthInst));
        // A verified reporter's card hides the unverified flag.
        assertEquals(View.GONE, main.findViewById(R.id.tvUserAuthFlag).getVisibility());
        assertEquals("李记者", text(main, R.id.tvUserName));
    }

    @Test
    public void mineWordsAnEditorsAndAnUnverifiedUsersCard() throws Exception {
        String se = user(REPORTER, "李记者", true);
        adopt(login(EDITOR_TEL), script(se, "城市暴雨"));
        // Signs in as the editor who adopted, so the card counts the manuscripts that editor used.
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        waitFor("editor counts", () -> text(main, R.id.tvAdoptedCount).startsWith("1"));
        // The editor's count carries text_use_manuscript, not the reporter's text_manuscript_used,
        // so stripping the wrong label would leave text behind.
        assertEquals("1|", count(main, R.id.tvAdoptedCount, R.string.text_use_manuscript));
        assertEquals(main.getString(R.string.user_role_editor), text(main, R.id.tvUserRole));
    }

    @Test
    public void unverifiedUserIsShownUnverified() throws Exception {
        // Created unverified, so the card shows the unverified status and flag in place of the
        // role.
        user(REPORTER, "赵用户", false);
        MainActivity_ main = signIn(REPORTER, PASS);
        waitFor("unverified", () -> text(main, R.id.tvUserAuthStatus).equals(main.getString(R.string.txt_user_unauth)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvUserAuthFlag).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvUserRole).getVisibility());
        assertEquals("0|", count(main, R.id.tvManuscriptCount, R.string.text_mine_manuscript));
    }

    /**
     * Editor path to Settings: the Mine tab, then the settings row; returns the screen once it is
     * shown.
     */
    SettingActivity_ settings() {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        clickView(tab(main, 2));
        click(main, R.id.rlSetting);
        return waitForScreen(SettingActivity_.class);
    }

    @Test
    public void settingsShowTheCacheOpenPasswordAndLogOut() {
        SettingActivity_ set = settings();
        // the saved preferences are the cache: cleared after a confirm, then there is none
        assertNotEquals("0KB", text(set, R.id.tvCacheValue));
        click(set, R.id.rlCleanCache);
        // button1 is the dialog's positive button, which confirms the clearing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
        idle();
        assertEquals("0KB", text(set, R.id.tvCacheValue));
        // shared_prefs under the app's data directory is where SharedPreferences keep their files,
        // and no file is left there.
        assertEquals(0, new File(set.getFilesDir().getParentFile(), "shared_prefs").list().length);
        // A second clear finds nothing and only shows a toast.
        click(set, R.id.rlCleanCache);
        assertEquals(set.getString(R.string.notice_no_cache), latestToast());
        click(set, R.id.rlModifyUserPass);
        assertEquals(ModifyUserPassActivity_.class.getName(), nextStarted().getComponent().getClassName());

        click(set, R.id.rlExit);
        // The exit confirmation is the widget library's dialog, read through that library's
        // tvContent and btnConfirm ids.
        Dialog d = latestDialog();
        assertEquals(set.getString(R.string.notice_setting_confirm_exit),
                ((TextView) d.findViewById(com.miriria.widget.R.id.tvContent)).getText().toString());
        clickView(d.findViewById(com.miriria.widget.R.id.btnConfirm));
        Intent i = nextStarted();
        assertEquals(LoginActivity_.class.getName(), i.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the existing task, so back from login cannot return to
        // the signed-in screens.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default passed is null, so reading an empty string shows logout wrote the password
        // as empty; login_mode is set to -1.
        assertEquals("", PrefUtils.getString(set, "tel_login_pass", null));
        assertEquals(-1, PrefUtils.getInt(set, "login_mode", 0));
    }

    @Test
    public void logoutCancelledKeepsTheUser() {
        SettingActivity_ set = settings();
        click(set, R.id.rlExit);
        clickView(latestDialog().findViewById(com.miriria.widget.R.id.btnCancel));
        assertNull(nextStarted());
        // The default here is empty, so a non-empty result means the password is still stored.
        assertFalse(PrefUtils.getString(set, "tel_login_pass", "").isEmpty());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsAndPrivacyPages() {
        SettingActivity_ set = settings();
        click(set, R.id.rlAbout);
        AboutActivity_ about = waitForScreen(AboutActivity_.class);
        // The version line is the version name 1.0 followed by the version suffix string.
        assertEquals("1.0" + about.getString(R.string.txt_activity_about_version), text(about, R.id.tvAppVersionName));

        // UseRulePrivacyClauseActivity_ serves both pages; its title and the URL it loads show
        // which one it was opened for.
        click(about, R.id.rlUseRule);
        UseRulePrivacyClauseActivity_ terms = waitForScreen(UseRulePrivacyClauseActivity_.class);
        assertEquals(terms.getString(R.string.title_activity_userule), text(terms, R.id.title_title));
        assertEquals("http://www.portal.example/userprotocol.html",
                shadowOf((WebView) terms.findViewById(R.id.wvContentView)).getLastLoadedUrl());

        click(about, R.id.rlPrimary);
        UseRulePrivacyClauseActivity_ privacy = waitForScreen(UseRulePrivacyClauseActivity_.class);
        assertEquals(privacy.getString(R.string.title_activity_privacy_clause), text(privacy, R.id.title_title));
        assertEquals("http://www.portal.example/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.wvContentView)).getLastLoadedUrl());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the rating tap takes its failure path and shows the toast.
        shadowOf(app).checkActivities(true); // no market app
        click(about, R.id.rlAboutScore);
        assertEquals("Couldn't launch the market !", latestToast());
    }

    /**
     * Editor path to Feedback through the Mine tab.
     */
    FeedbackActivity_ feedback() {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        clickView(tab(main, 2));
        click(main, R.id.rlFeedback);
        return waitForScreen(FeedbackActivity_.class);
    }

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        FeedbackActivity_ fb = feedback();
        // The typed text has an inner and a trailing space, and the server copy checked below is
        // "greatapp", so whitespace is removed before sending.
        type(fb, R.id.etUserFeedBack, "great app ");
        // The title bar's right button is the send action.
        assertEquals(fb.getString(R.string.text_send_feedback), text(fb, R.id.title_right));
        click(fb, R.id.title_right);
        // The screen finishes once the send succeeds.
        waitFor("sent", fb::isFinishing);
        assertEquals(fb.getString(R.string.notice_activity_feed_success), latestToast());
        assertTrue(serverState().contains("\"text\": \"greatapp\""));
    }

    @Test
    public void feedbackRefusesBlankTextAndReportsAFailedSend() throws Exception {
        FeedbackActivity_ fb = feedback();
        // Whitespace alone counts as empty: a toast asks for text and nothing reaches the server.
        type(fb, R.id.etUserFeedBack, "   ");
        click(fb, R.id.title_right);
        assertEquals(fb.getString(R.string.notice_activity_feed_input_text), latestToast());
        assertFalse(serverState().contains("\"text\":"));

        type(fb, R.id.etUserFeedBack, "hello");
        // Binding port 0 picks a free port, and closing the socket at the end of the block leaves
        // that port with no listener, so the send fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            BaseDao.SERVER_DOMAIN = "http://127.0.0.1:" + closed.getLocalPort(); // no server answers there
        }
        click(fb, R.id.title_right);
        // The failure toast appears only after the request errors, so the test waits for it.
        waitFor("failure", () -> fb.getString(R.string.notice_activity_feed_failed).equals(latestToast()));
        // After a failed send the screen stays open.
        assertFalse(fb.isFinishing());
    }

    /** The editor's search, reached from the drafts screen's title bar. */
    SearchActivity_ search() throws Exception {
        // Both titles start with 城市, so one query can match both and another only one.
        String se = user(REPORTER, "李记者", true);
        script(se, "城市暴雨");
        script(se, "城市大风");
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        // The drafts row is tapped on the home tab directly; the drafts screen's title-bar button
        // opens search.
        click(main, R.id.rlMyDrafts);
        MyDraftsActivity_ drafts = waitForScreen(MyDraftsActivity_.class);
        click(drafts, R.id.title_right);
        return waitForScreen(SearchActivity_.class);
    }

    /**
     * Types the text and fires IME_ACTION_SEARCH on the field, as the keyboard's search key does,
     * then lets the search run.
     */
    static void search(SearchActivity_ s, String text) {
        type(s, R.id.cetSearchContent, text);
        ((TextView) s.findViewById(R.id.cetSearchContent)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchFindsManuscriptsThatOpenTheirDetail() throws Exception {
        SearchActivity_ s = search();
        // The query has a space between its two characters yet matches the title written without
        // one, and only one of the two manuscripts matches.
        search(s, "暴 雨");
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.rvMatchedManuscript);
        waitFor("results", () -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("城市暴雨", ((TextView) row.findViewById(R.id.tvLocalManuscriptName)).getText().toString());
        // Tapping the result starts that manuscript's detail.
        clickView(row.findViewById(R.id.llRemoteManuItem));
        detailShows(nextStarted(), "城市暴雨");
    }

    @Test
    public void searchAsksForTextAndKeepsResultsWhenNothingMatches() throws Exception {
        SearchActivity_ s = search();
        // A blank query is refused with a toast.
        search(s, "  ");
        assertEquals(s.getString(R.string.notice_input_match_text), latestToast());
        // The shared prefix matches both manuscripts.
        search(s, "城市");
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.rvMatchedManuscript);
        waitFor("results", () -> rv.getAdapter().getItemCount() == 2);
        // A query with no match shows a toast and leaves the previous two results in place.
        search(s, "体育");
        waitFor("no result", () -> s.getString(R.string.notice_no_search_result).equals(latestToast()));
        assertEquals(2, rv.getAdapter().getItemCount());
        click(s, R.id.tvCancelSearch);
        assertTrue(s.isFinishing());
    }
}
