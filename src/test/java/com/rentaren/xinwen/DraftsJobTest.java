/*
 * Tests the drafts screen, whose unfinished tab lists drafts kept in the DbHelper database and
 * whose finished tab lists uploads fetched from the server. Each test sets up accounts and scripts
 * on the server or writes draft rows straight into the database, signs in, opens the screen from
 * the main screen's drafts entry, and then checks rows, dialogs and the stored state. Drafts
 * written after the screen has loaded are brought in with a pull to refresh, and upload news
 * reaches rows as NotifyDraftStatusEvent posts on the default EventBus.
 */
package com.rentaren.xinwen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.eventbus.NotifyDraftStatusEvent;
import com.rentaren.xinwen.oss.ManuscriptUploadTaskManager;
import com.rentaren.xinwen.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C1-C4: the drafts screen of reporters and plain users, and what is done to a local draft from it. */
public class DraftsJobTest extends ManuscriptJobBase {

    /**
     * The tap only makes the app ask for the screen; waitForScreen picks that intent out of the
     * recorded ones and starts the activity itself.
     */
    private MyDraftsActivity_ openDrafts(MainActivity_ main) {
        click(main, R.id.rlMyDrafts);
        return waitForScreen(MyDraftsActivity_.class);
    }

    @Test
    public void reporterSeesLocalDraftsAndOwnUploads() throws Exception {
        // One script already on the server and one local draft written after sign-in give each tab
        // exactly one row.
        script(reporter(REPORTER, "李记者"), "已发的稿", 1);
        MainActivity_ main = signIn(REPORTER, PASS);
        draft("本地草稿", 1, 1000);
        MyDraftsActivity_ d = openDrafts(main);
        waitNames(d, R.id.rvUnfinish, "本地草稿");
        click(d, R.id.tvFinishTab);
        assertTrue(shown(d, R.id.flFinish));
        waitNames(d, R.id.rvFinish, "已发的稿");
        // A reporter's title bar carries a right-hand drawable, the search icon; the
        // unverified-user test expects none.
        assertNotNull("search icon", searchIcon(d));
    }

    @Test
    public void reopenDraftEditItAndComeBack() throws Exception {
        reporter(REPORTER, "李记者");
        MyDraftsActivity_ d = openDrafts(signIn(REPORTER, PASS));
        // Waiting for the empty view lets the first load finish, so the draft written next can
        // only appear through the pull below.
        waitFor("first load", () -> shown(d, R.id.tvUnfinishEmpty));
        LocalManuscriptBean m = draft("旧标题", 1, 1000);
        // Type code and type name are saved on the row, so the editor must show 热点 and saving from
        // it must keep code 10001.
        m.setManuscriptType(10001);
        m.setManuscriptTypeName("热点");
        DbHelper.getInstance(app).getLocalManuscriptDao().update(m);
        pull(d, list(d, R.id.rvUnfinish));
        waitNames(d, R.id.rvUnfinish, "旧标题");
        row(d, R.id.rvUnfinish, 0).performClick();
        CreateManuscriptActivity_ edit = waitForScreen(CreateManuscriptActivity_.class);
        assertEquals("旧标题", text(edit, R.id.edt_title));
        assertEquals("旧标题的正文", text(edit, R.id.edt_manuscript_body));
        waitFor("type shown", () -> text(edit, R.id.txt_type).equals("热点"));
        type(edit, R.id.edt_title, "新标题");
        // Going back from the editor saves the changed title into the same database row, which the
        // list then shows and the query by id confirms.
        edit.onBackPressed();
        waitNames(d, R.id.rvUnfinish, "新标题");
        LocalManuscriptBean saved = DbHelper.getInstance(app).getLocalManuscriptDao().queryForId(m.getId());
        assertEquals("新标题", saved.getTitle());
        assertEquals("type kept", 10001, saved.getManuscriptType());
    }

    @Test
    public void swipeRowAndDeleteDraftWithItsFolder() throws Exception {
        reporter(REPORTER, "李记者");
        MainActivity_ main = signIn(REPORTER, PASS);
        LocalManuscriptBean m = draft("要删的稿", 1, 1000);
        File dir = FileUtils.getManuscriptDirById(app, m.getId());
        // An empty file in the draft's folder means the folder has content when the delete runs.
        new FileOutputStream(new File(dir, "clip.png")).close();
        MyDraftsActivity_ d = openDrafts(main);
        waitNames(d, R.id.rvUnfinish, "要删的稿");
        View row = row(d, R.id.rvUnfinish, 0);
        // A drag from near the right edge to x = 10 at mid-height swipes the row left; an open
        // menu shows as a horizontal scroll equal to the delete button's width.
        drag(d, row, row.getWidth() - 10, row.getHeight() / 2f, 10, row.getHeight() / 2f);
        assertEquals("menu open", row.findViewById(R.id.btDelete).getWidth(), row.getScrollX());

        tap(d, row.findViewById(R.id.btDelete));
        // Answering no keeps both the listed row and the draft's folder.
        answerDialog(false);
        waitNames(d, R.id.rvUnfinish, "要删的稿");
        assertTrue(dir.exists());

        row.findViewById(R.id.btDelete).performClick();
        // Answering yes removes the database row and the folder with the file in it, and the empty
        // view shows.
        answerDialog(true);
        waitNames(d, R.id.rvUnfinish);
        assertTrue(shown(d, R.id.tvUnfinishEmpty));
        assertNull(DbHelper.getInstance(app).getLocalManuscriptDao().queryForId(m.getId()));
        assertFalse("draft folder", dir.exists());
    }

    /** A row's holder that a scroll binds to another draft takes no more upload news of the first. */
    @Test
    public void uploadNewsSkipsARowReusedForAnotherDraft() throws Exception {
        reporter(REPORTER, "李记者");
        MainActivity_ main = signIn(REPORTER, PASS);
        // The third argument orders the list: with 2000 against 1000, 第一稿 comes first, as
        // newest-first paging below shows.
        LocalManuscriptBean first = draft("第一稿", 1, 2000);
        draft("第二稿", 1, 1000);
        MyDraftsActivity_ d = openDrafts(main);
        waitNames(d, R.id.rvUnfinish, "第一稿", "第二稿");
        RecyclerView rv = list(d, R.id.rvUnfinish);
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(d, R.id.rvUnfinish, 0));
        // Rebinding the first row's holder to position 1 imitates a scroll reusing it for the
        // second draft; busy news for the first draft's id must then leave the holder's upload
        // overlay hidden.
        rv.getAdapter().onBindViewHolder(holder, 1);
        NotifyDraftStatusEvent news = new NotifyDraftStatusEvent();
        news.setManuId(first.getId());
        news.setEventType(NotifyDraftStatusEvent.TYPE_DRAFT_IN_HANDLING);
        EventBus.getDefault().post(news);
        idle();
        assertFalse("second draft's row", holder.itemView.findViewById(R.id.llManuUploadInfo).isShown());
    }

    /** A draft queued for upload while the queue waits (stopped, as on a network loss) is cancelled. */
    @Test
    public void cancelQueuedUploadMakesDraftEditableAgain() throws Exception {
        reporter(REPORTER, "李记者");
        MainActivity_ main = signIn(REPORTER, PASS);
        // The draft is saved flagged ready to upload, and the manager is stopped before sync, so
        // the row shows the upload overlay instead of being uploaded.
        LocalManuscriptBean m = draft("排队的稿", LocalManuscriptBean.FLAG_READY_TO_UPLOAD, 1000);
        ManuscriptUploadTaskManager uploads = ManuscriptUploadTaskManager.getInstance(app);
        uploads.stop();
        uploads.sync();
        MyDraftsActivity_ d = openDrafts(main);
        waitNames(d, R.id.rvUnfinish, "排队的稿");
        View row = row(d, R.id.rvUnfinish, 0);
        assertTrue("upload overlay", row.findViewById(R.id.llManuUploadInfo).isShown());
        row.performClick();
        idle();
        // A tap on a row under upload must ask for no activity.
        assertNull("an uploading draft does not open", nextStarted());

        // Cancel, confirmed, then restarting the manager: the overlay must go, the flag must be
        // back to 1, the value the other tests give an editable draft, and a tap must now ask for
        // the editor.
        row.findViewById(R.id.ivCancelUpload).performClick();
        answerDialog(true);
        uploads.start();
        waitFor("overlay gone", () -> !row.findViewById(R.id.llManuUploadInfo).isShown());
        assertEquals(1, DbHelper.getInstance(app).getLocalManuscriptDao().queryForId(m.getId()).getFlag());
        row.performClick();
        Intent i = nextStarted();
        assertEquals(CreateManuscriptActivity_.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void localDraftsPageByTenAndRefreshFromTheTop() throws Exception {
        reporter(REPORTER, "李记者");
        MainActivity_ main = signIn(REPORTER, PASS);
        // Twelve drafts with times 1000 to 12000: the first page holds ten, newest first with
        // 草稿12, and scrolling to the end loads the last two.
        for (int i = 1; i <= 12; i++) draft("草稿" + i, 1, 1000L * i);
        MyDraftsActivity_ d = openDrafts(main);
        waitCount(d, R.id.rvUnfinish, 10);
        assertEquals("newest first", "草稿12", names(d, R.id.rvUnfinish).get(0));
        scrollToEnd(d, list(d, R.id.rvUnfinish));
        waitCount(d, R.id.rvUnfinish, 12);

        // A thirteenth, newest draft; a pull from the top reloads just the first page, so the
        // count drops back to ten with 草稿13 on top.
        draft("草稿13", 1, 13000);
        list(d, R.id.rvUnfinish).scrollToPosition(0);
        pull(d, list(d, R.id.rvUnfinish));
        waitCount(d, R.id.rvUnfinish, 10);
        assertEquals("草稿13", names(d, R.id.rvUnfinish).get(0));
    }

    /** Own uploads (role 1) page by ten after the last scriptid; an adopted one carries the "used" tag. */
    @Test
    public void ownUploadsPageAndShowTheUsedTag() throws Exception {
        // Eleven scripts 稿0 to 稿10, of which only the first is adopted; page one shows 稿10 first
        // without a tag, and the next page adds 稿0 last with the tag.
        String se = reporter(REPORTER, "李记者");
        JsonObject first = script(se, "稿0", 1);
        for (int i = 1; i <= 10; i++) script(se, "稿" + i, 1);
        adopt(first);
        MyDraftsActivity_ d = openDrafts(signIn(REPORTER, PASS));
        click(d, R.id.tvFinishTab);
        waitCount(d, R.id.rvFinish, 10);
        assertEquals("稿10", names(d, R.id.rvFinish).get(0));
        assertFalse(row(d, R.id.rvFinish, 0).findViewById(R.id.tvManuscriptState).isShown());
        scrollToEnd(d, list(d, R.id.rvFinish));
        waitCount(d, R.id.rvFinish, 11);
        // Scrolling to position 10 brings the eleventh row into view before its views are read.
        list(d, R.id.rvFinish).scrollToPosition(10);
        List<String> shown = names(d, R.id.rvFinish);
        assertEquals("稿0", shown.get(shown.size() - 1));
        TextView tag = (TextView) row(d, R.id.rvFinish, shown.size() - 1).findViewById(R.id.tvManuscriptState);
        assertTrue(tag.isShown());
        assertEquals("已采用", tag.getText().toString());
    }

    /** Role 0 (not verified): another account's draft is not listed; both lists empty, no search. */
    @Test
    public void unverifiedUserSeesOnlyOwnDraftsAndEmptyViews() throws Exception {
        // Registering without verifying leaves the account at role 0, unlike the reporter accounts
        // of the other tests.
        register(REPORTER, PASS);
        MainActivity_ main = signIn(REPORTER, PASS);
        // Moving this draft to user id 999999 makes it another account's, so the unfinished list
        // must stay empty.
        LocalManuscriptBean other = draft("别人的稿", 1, 1000);
        other.setUserId("999999");
        DbHelper.getInstance(app).getLocalManuscriptDao().update(other);
        MyDraftsActivity_ d = openDrafts(main);
        waitFor("empty drafts", () -> shown(d, R.id.tvUnfinishEmpty));
        assertEquals(0, list(d, R.id.rvUnfinish).getAdapter().getItemCount());
        click(d, R.id.tvFinishTab);
        waitFor("empty uploads", () -> shown(d, R.id.tvFinishEmpty));
        assertNull("search icon", searchIcon(d));
        // The title must be the plain my-draft string.
        assertEquals(app.getString(R.string.title_my_draft), text(d, R.id.title_title));
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable; null means the bar has no search
     * icon.
     */
    private static Object searchIcon(MyDraftsActivity_ d) {
        return ((TextView) d.findViewById(R.id.title_right)).getCompoundDrawables()[2];
    }
}
