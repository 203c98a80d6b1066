/*
 * These tests drive the manuscript upload from the editor to the stub server. A reporter signs in,
 * fills the editor and saves; the drafts list shows one unfinished row. Calling runStartedServices
 * then lets the upload task send the clips and register the manuscript. Hooks run on each upload
 * to cut the network, stop the server, delete stored objects or block the transfer. Each test then
 * checks the draft and clip flags in the local database, the text on the drafts row, and the
 * scripts and bytes the server holds.
 */
package com.rentaren.xinwen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.oss.ManuscriptUploadTask;
import com.rentaren.xinwen.oss.ManuscriptUploadTaskManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.XinwenServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F1-F4, C4: the checks before an upload, the two kinds of transfer, and what stops or resumes it. */
public class ManuscriptUploadTest extends ManuscriptTestSupport {

    /** Writes a manuscript of type 本地 with these clips, uploads it and returns the drafts screen with its row bound. */
    private MyDraftsActivity_ upload(MainActivity_ main, LocalClipBean... clips) {
        // Needs a signed-in main screen; the title, type and clips are set before the right title
        // button saves and starts the upload.
        CreateManuscriptActivity_ create = openEditor(main);
        type(create, R.id.edt_title, "河边新闻");
        chooseType(create, "本地");
        addClips(create, clips);
        click(create, R.id.title_right);
        MyDraftsActivity_ drafts = waitForScreen(MyDraftsActivity_.class);
        // The unfinished list must hold exactly one row before it is bound, so each test here
        // works with a single draft.
        waitFor("draft row", () -> rows(drafts, R.id.rvUnfinish).getAdapter().getItemCount() == 1);
        // Binds row 0, so that draftRow can later get a view holder for adapter position 0.
        item(rows(drafts, R.id.rvUnfinish), 0);
        return drafts;
    }

    private static RecyclerView rows(MyDraftsActivity_ drafts, int id) {
        return (RecyclerView) drafts.findViewById(id);
    }

    private static View draftRow(MyDraftsActivity_ drafts) {
        // findViewHolderForAdapterPosition gives a holder only for a row that is laid out, which
        // is why upload binds row 0 first.
        return rows(drafts, R.id.rvUnfinish).findViewHolderForAdapterPosition(0).itemView;
    }

    private static String rowText(MyDraftsActivity_ drafts, int id) {
        return ((TextView) draftRow(drafts).findViewById(id)).getText().toString();
    }

    /**
     * Waits for exactly one script on the server and reads only that first script. It finds the
     * clip whose aliKey matches the local OSS key, downloads its url and compares the bytes with
     * the file. If no clip matches, it fails and lists the clips.
     */
    private void assertPublished(File file, String key) throws Exception {
        waitFor("published", () -> serverScripts().size() == 1);
        JsonArray clips = serverScripts().get(0).getAsJsonObject().getAsJsonArray("clips");
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).getAsJsonObject().get("aliKey").getAsString().equals(key)) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), download(clips.get(i).getAsJsonObject().get("url").getAsString()));
                return;
            }
        }
        throw new AssertionError(key + " not in " + clips);
    }

    @Test
    public void uploadIsRefusedWithoutTitleClipsOrType() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        CreateManuscriptActivity_ create = openEditor(signInReporter());
        click(create, R.id.title_right);
        // With an empty title, the first save puts the error on the title field itself, not in a
        // toast.
        assertEquals(app.getString(R.string.error_empty_manuscript_title), ((EditText) create.findViewById(R.id.edt_title)).getError().toString());

        // A title padded with spaces passes the title check, so the next save stops at the clip
        // check.
        type(create, R.id.edt_title, "  河边新闻 ");
        click(create, R.id.title_right);
        assertEquals(app.getString(R.string.error_no_clip_for_upload_manuscript), latestToast());

        addClips(create, imageClip(photo, 320, 240));
        click(create, R.id.title_right);
        assertEquals(app.getString(R.string.select_draft_type), latestToast());
        // After all three refusals, nothing was saved as a local draft and no screen was started.
        assertTrue(localDrafts().isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void anEditorMayNotUpload() {
        CreateManuscriptActivity_ create = openEditor(signIn(EDITOR_TEL, PASS));
        type(create, R.id.edt_title, "河边新闻");
        click(create, R.id.title_right);
        // With a title typed but no type or clips, the permission toast is what shows.
        assertEquals(app.getString(R.string.have_no_upload_permission), latestToast());
        assertNull(((EditText) create.findViewById(R.id.edt_title)).getError());
    }

    /** Up to 100 KB a file goes in one put, above that in parts that can be resumed; the job test has the other two cases. */
    @Test
    public void aLargePhotoGoesInPartsAndASmallVideoInOnePut() throws Exception {
        // The noise filter makes the 800x600 frame compress badly, so the JPEG goes over the
        // threshold.
        File photo = media("big.jpg", "-f", "lavfi", "-i", "testsrc=size=800x600", "-vf", "noise=alls=60", "-frames:v", "1");
        File film = video("short.mp4", 1, "200k");
        // A precondition for the 100 KB rule: the photo is above 102400 bytes and the video below
        // it.
        assertTrue(photo.length() > 100 * 1024 && film.length() < 100 * 1024);
        MainActivity_ main = signInReporter();
        runStartedServices();
        upload(main, imageClip(photo, 800, 600), videoClip(film, 1000));
        runStartedServices();
        waitFor("published", () -> serverScripts().size() == 1);
        LocalClipBean image = localClips().get(0), video = localClips().get(1);
        // A multipart transfer leaves its upload id on the clip; the single put leaves none.
        assertFalse(image.getUploadId().isEmpty());
        assertTrue(video.getUploadId() == null || video.getUploadId().isEmpty());
        assertPublished(photo, image.getOssKey());
        // The video is compared with the file at the clip's video path, which is the file that was
        // sent.
        assertPublished(new File(video.getVideoPath()), video.getOssKey());
    }

    /** The server lost an object before registration (-104): the clips are sent again and the manuscript goes first. */
    @Test
    public void aClipTheServerLacksIsSentAgain() throws Exception {
        restartableServer();
        File photo = jpeg("photo.jpg", "320x240");
        MainActivity_ main = signInReporter();
        runStartedServices();
        upload(main, imageClip(photo, 320, 240));
        AtomicInteger puts = new AtomicInteger();
        // On the first put, every stored object under objects/inst1001 is deleted, so the
        // registration finds the clip absent on the server.
        hookUploads(e -> {
            if (puts.incrementAndGet() == 1) {
                for (File f : new File(serverDir, "objects/inst1001").listFiles()) f.delete();
            }
        });
        runStartedServices();
        waitFor("published", () -> serverScripts().size() == 1);
        // Two puts: the first copy, which was deleted, and the one sent again.
        assertEquals(2, puts.get());
        // Priority 1 is what the test expects for the manuscript that goes first.
        assertEquals(1, localDrafts().get(0).getUploadPriority());
        assertPublished(photo, localClips().get(0).getOssKey());
    }

    /** F4, F3: the network goes during a multipart upload; the draft waits, and the next start finishes it from the parts the server lists. */
    @Test
    public void aNetworkLossPausesTheUploadAndTheNextStartResumesIt() throws Exception {
        restartableServer();
        File film = video("film.mp4", 4, "1M");
        MainActivity_ main = signInReporter();
        runStartedServices();
        MyDraftsActivity_ drafts = upload(main, videoClip(film, 3000));
        // The hook clears itself so it runs once. It cuts the network and stops the server in the
        // middle of the first transfer.
        hookUploads(e -> {
            onUploaded = null;
            network(false);
            server.stop();
        });
        runStartedServices();
        waitFor("waiting row", () -> rowText(drafts, R.id.tvUploadDesc).equals(app.getString(R.string.txt_waiting_upload)));
        // Flag 6 is the draft state this test expects while it waits for the next start.
        assertEquals(6, localDrafts().get(0).getFlag());
        LocalClipBean paused = localClips().get(0);
        // The multipart upload id is kept, so a later start can resume the transfer.
        assertFalse(paused.getUploadId().isEmpty());

        network(true);
        // The new server uses the same port and directory, so the parts it already stored are
        // listed again.
        server = XinwenServer.start(serverPort, serverDir);
        signIn(REPORTER_TEL, PASS);
        runStartedServices();
        assertPublished(new File(paused.getVideoPath()), paused.getOssKey());
        // The same upload id after publishing shows the transfer resumed rather than starting a
        // new multipart upload.
        assertEquals(paused.getUploadId(), localClips().get(0).getUploadId());
        waitFor("published draft", () -> localDrafts().get(0).getFlag() == 5);
    }

    /** The network goes after the last clip is sent: the registration waits, told on the drafts list, until the next start. */
    @Test
    public void aNetworkLossBeforeRegistrationWaitsForTheNextStart() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        MainActivity_ main = signInReporter();
        runStartedServices();
        MyDraftsActivity_ drafts = upload(main, imageClip(photo, 320, 240));
        // The hook runs after the only clip is sent, so the network is gone by the time of
        // registration.
        hookUploads(e -> {
            onUploaded = null;
            network(false);
        });
        runStartedServices();
        waitFor("waiting row", () -> rowText(drafts, R.id.tvUploadDesc).equals(app.getString(R.string.txt_waiting_upload)));
        assertEquals(app.getString(R.string.net_error), latestToast());
        // Nothing was registered, so the only thing left to do on the next start is the
        // registration.
        assertEquals(0, serverScripts().size());

        network(true);
        signIn(REPORTER_TEL, PASS);
        runStartedServices();
        assertPublished(photo, localClips().get(0).getOssKey());
    }

    /** C4: the cancel button of an uploading row stops the transfer; the draft can be edited again. */
    @Test
    public void anUploadIsCancelledFromTheDraftsList() throws Exception {
        File film = video("film.mp4", 4, "1M");
        MainActivity_ main = signInReporter();
        runStartedServices();
        MyDraftsActivity_ drafts = upload(main, videoClip(film, 3000));
        CountDownLatch cancelled = new CountDownLatch(1);
        // The hook holds the upload thread on the latch, which keeps the row in its uploading
        // state while the test works the list.
        hookUploads(e -> {
            onUploaded = null;
            try {
                cancelled.await();
            } catch (InterruptedException x) {
                throw new RuntimeException(x);
            }
        });
        runStartedServices();
        waitFor("uploading row", () -> rowText(drafts, R.id.tvUploadDesc).equals(app.getString(R.string.text_draft_in_uploading)));
        // Some progress was counted before the hook blocked the transfer.
        assertTrue(((ProgressBar) draftRow(drafts).findViewById(R.id.progressManuscriptUpload)).getProgress() > 0);

        clickIn(draftRow(drafts), R.id.ivCancelUpload);
        confirm();
        // The latch is released only after the cancel is confirmed, so the blocked transfer goes
        // on after the cancel.
        cancelled.countDown();
        waitFor("cancelled", () -> draftRow(drafts).findViewById(R.id.llManuUploadInfo).getVisibility() == View.GONE);
        LocalManuscriptBean draft = localDrafts().get(0);
        // The draft is back at flag 1 and its clip at 0, as an unsent draft, and the server holds
        // no script.
        assertEquals(1, draft.getFlag());
        assertEquals(0, localClips().get(0).getFlag());
        assertEquals(0, serverScripts().size());
        // Tapping the row opens the editor with the saved title, so the draft can be edited again.
        clickIn(draftRow(drafts), R.id.sml);
        assertEquals("河边新闻", text(waitForScreen(CreateManuscriptActivity_.class), R.id.edt_title));
    }

    /** The manuscript failed after its clips were registered (flag 7): the retry sends those clips, not new copies of them. */
    @Test
    public void aRetryAfterTheClipsWereRegisteredSendsThoseClips() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        MainActivity_ main = signInReporter();
        runStartedServices();
        upload(main, imageClip(photo, 320, 240));
        runStartedServices();
        waitFor("published draft", () -> localDrafts().get(0).getFlag() == 5);
        // The clip id the server gave at the first registration.
        long registered = localClips().get(0).getRemoteClipId();
        // as when the manuscript itself never reached the server
        LocalManuscriptBean draft = localDrafts().get(0);
        draft.setFlag(7);
        draft.setUniqueId(draft.getUniqueId() + "2");
        DbHelper.getInstance(app).getLocalManuscriptDao().update(draft);
        ManuscriptUploadTaskManager.getInstance(app).sync();
        waitFor("published again", () -> serverScripts().size() == 2);
        // Both scripts must carry the clip id from the first registration.
        for (JsonElement script : serverScripts()) {
            JsonArray clips = script.getAsJsonObject().getAsJsonArray("clips");
            assertEquals(registered, clips.get(0).getAsJsonObject().get("clipId").getAsLong());
        }
    }

    /** A task paused before its turn (the network went) gives up its slot and sends nothing. */
    @Test
    public void aTaskPausedBeforeItsTurnSendsNothing() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        MainActivity_ main = signInReporter();
        runStartedServices();
        upload(main, imageClip(photo, 320, 240));
        // The manager is stopped, so only the task built here runs.
        ManuscriptUploadTaskManager.getInstance(app).stop();
        ManuscriptUploadTask task = new ManuscriptUploadTask(app, localDrafts().get(0));
        // Paused before sync runs, so the task gives up its turn at once.
        task.pause();
        Thread run = new Thread(task::sync);
        run.start();
        // The run thread ends, which shows the paused sync returned without waiting on anything.
        waitFor("paused task", () -> !run.isAlive());
        assertEquals(6, localDrafts().get(0).getFlag());
        assertEquals(0, localClips().get(0).getFlag());
    }
}
