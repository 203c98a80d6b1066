/*
 * Checks that the manuscript editor keeps its work as a local draft in the database, and that clip
 * changes made in a reopened draft reach that database. Tests sign in a reporter, open the editor
 * and add clips by answering for the album screen. They then leave with back, which either ends on
 * the drafts list or saves and shows a toast. Clips are read back from the database, sorted by
 * their order where order matters. The last two tests destroy the editor while work it started is
 * still running, and check that nothing is lost or written late.
 */
package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.activity.PreviewActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C9, C10: leaving the editor keeps a draft in SQLite; clips are removed, reordered and edited. */
public class ManuscriptDraftTest extends ManuscriptTestSupport {

    /**
     * Position 0 of this grid is the add tile that opens the album, so the clips start at position
     * 1.
     */
    private static RecyclerView clipGrid(CreateManuscriptActivity_ create) {
        return (RecyclerView) create.findViewById(R.id.rv_clips);
    }

    @Test
    public void leavingTheEditorKeepsADraftThatOpensAgain() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        File film = video("film.mp4", 2, "300k");
        MainActivity_ main = signInReporter();
        CreateManuscriptActivity_ empty = openEditor(main);
        // An editor left with nothing typed or added closes without saving, and no next screen is
        // started.
        empty.onBackPressed();
        idle();
        assertTrue(empty.isFinishing());
        assertNull(nextStarted());

        CreateManuscriptActivity_ create = openEditor(main);
        type(create, R.id.edt_manuscript_body, "今天河边很热闹");
        addClips(create, imageClip(photo, 320, 240), videoClip(film, 2000));
        // Back with text and clips saves a draft and opens the drafts list.
        create.onBackPressed();
        MyDraftsActivity_ drafts = waitForScreen(MyDraftsActivity_.class);
        // The list may be empty until the save finishes, so its count is polled until it shows one
        // row.
        waitFor("saved draft", () -> ((RecyclerView) drafts.findViewById(R.id.rvUnfinish)).getAdapter().getItemCount() == 1);
        LocalManuscriptBean draft = localDrafts().get(0);
        assertEquals(1, draft.getFlag());
        // No title was typed, yet the stored draft has one; the body text is checked exactly.
        assertFalse(draft.getTitle().isEmpty());
        assertEquals("今天河边很热闹", draft.getText());
        assertEquals(2, localClips().size());

        // Tapping the row's sml view opens the draft in the editor again.
        clickIn(item((RecyclerView) drafts.findViewById(R.id.rvUnfinish), 0), R.id.sml);
        CreateManuscriptActivity_ again = waitForScreen(CreateManuscriptActivity_.class);
        assertEquals(draft.getTitle(), text(again, R.id.edt_title));
        assertEquals("视频1个，图片1张", text(again, R.id.txt_clip_count));
        // Position 1 is the photo, the first clip added; deleting it updates the count and removes
        // its row from the database at once, before the editor is left.
        clickIn(item(clipGrid(again), 1), R.id.iv_del_clip);
        assertEquals("视频1个，图片0张", text(again, R.id.txt_clip_count));
        assertEquals(1, localClips().size());
        assertEquals(LocalClipBean.TYPE_VIDEO, localClips().get(0).getType());
    }

    @Test
    public void clipsAreReorderedAndEditedThenPreviewSavesThem() throws Exception {
        File first = jpeg("first.jpg", "320x240"), second = jpeg("second.jpg", "640x480");
        CreateManuscriptActivity_ create = openEditor(signInReporter());
        type(create, R.id.edt_title, "河边新闻");
        addClips(create, imageClip(first, 320, 240), imageClip(second, 640, 480));

        // drag the second clip onto the first
        RecyclerView grid = clipGrid(create);
        // Position 2 is the second photo and position 1 the first.
        View from = item(grid, 2), to = item(grid, 1);
        // The grid's ItemTouchHelper is taken as its first item decoration; the cast fails if
        // another decoration comes first.
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        long t = SystemClock.uptimeMillis();
        float y = from.getTop() + from.getHeight() / 2f;
        // The DOWN comes before startDrag so the helper has a finger position to drag from; the
        // moves then go left in 20 px steps until they reach the first clip's left edge.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 10, y, 0));
        helper.startDrag(grid.getChildViewHolder(from));
        for (int x = from.getLeft() + 10; x >= to.getLeft(); x -= 20) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to.getLeft(), y, 0));
        idleFor(500);

        // tap the clip now first: its editor gives it 6 s
        item(grid, 1).performClick();
        Intent edit = nextStarted();
        assertEquals("com.rentaren.xinwen.activity.EditImageActivity_", edit.getComponent().getClassName());
        LocalClipBean edited = (LocalClipBean) edit.getSerializableExtra("mLocalImageInfo");
        // The clip sent to the image editor is the second photo, so the drag has swapped the two.
        assertEquals(second.getAbsolutePath(), edited.getOriginalLocalPath());
        edited.setDuration(6000);
        // The editor's result is handed back under edited_image, with the duration set to 6 s.
        shadowOf(create).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("edited_image", edited));
        idle();

        // The button opens the preview with the draft's id, and by then the new order and duration
        // are in the database.
        click(create, R.id.title_right1);
        PreviewActivity_ preview = waitForScreen(PreviewActivity_.class);
        LocalManuscriptBean draft = localDrafts().get(0);
        assertEquals(draft.getId(), (int) preview.getIntent().getIntExtra("mManuscriptId", 0));
        List<LocalClipBean> clips = localClips();
        // Sorting by order puts the dragged photo first with its 6000 ms, then the first photo.
        clips.sort((a, b) -> a.getOrder() - b.getOrder());
        assertEquals(second.getAbsolutePath(), clips.get(0).getOriginalLocalPath());
        assertEquals(6000, clips.get(0).getDuration());
        assertEquals(first.getAbsolutePath(), clips.get(1).getOriginalLocalPath());
        assertEquals("河边新闻", text(preview, R.id.txt_title));
    }

    /** A draft of three photos left in the editor, then opened again from the drafts list. */
    private CreateManuscriptActivity_ draftOfThree(File a, File b, File c) throws Exception {
        CreateManuscriptActivity_ create = openEditor(signInReporter());
        type(create, R.id.edt_title, "河边新闻");
        addClips(create, imageClip(a, 320, 240), imageClip(b, 320, 240), imageClip(c, 320, 240));
        create.onBackPressed();
        MyDraftsActivity_ drafts = waitForScreen(MyDraftsActivity_.class);
        waitFor("saved draft", () -> ((RecyclerView) drafts.findViewById(R.id.rvUnfinish)).getAdapter().getItemCount() == 1);
        clickIn(item((RecyclerView) drafts.findViewById(R.id.rvUnfinish), 0), R.id.sml);
        CreateManuscriptActivity_ again = waitForScreen(CreateManuscriptActivity_.class);
        // The count shows that all three photos came back with the reopened draft.
        assertEquals("视频0个，图片3张", text(again, R.id.txt_clip_count));
        return again;
    }

    /** Removes the clip at the index in the album, as its delete button marks a stored clip. */
    @SuppressWarnings("unchecked")
    private void removeInAlbum(CreateManuscriptActivity_ create, int index) {
        item(clipGrid(create), 0).performClick();
        Intent album = nextStarted();
        // The album intent goes through a parcel, so this list is a copy; marking an entry removed
        // changes only what is returned, not the editor's own clips.
        ArrayList<LocalClipBean> all = (ArrayList<LocalClipBean>) parcelled(album).getSerializableExtra("mClips");
        all.get(index).setFlag(LocalClipBean.FLAG_REMOVED);
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selected_clips", all));
        idle();
    }

    /** Leaves the editor and waits until it has saved the draft. */
    private static void leaveAndSave(CreateManuscriptActivity_ create) {
        // Clearing toasts first keeps an older success toast from ending the wait before this save
        // is done.
        ShadowToast.reset();
        create.onBackPressed();
        waitFor("saved", () -> create.getString(R.string.toast_save_success).equals(latestToast()));
    }

    @Test
    public void clipDeletedAfterAnotherWasRemovedInTheAlbum() throws Exception {
        File a = jpeg("a.jpg", "320x240"), b = jpeg("b.jpg", "320x240"), c = jpeg("c.jpg", "320x240");
        CreateManuscriptActivity_ again = draftOfThree(a, b, c);
        removeInAlbum(again, 1);
        assertEquals("视频0个，图片2张", text(again, R.id.txt_clip_count));
        // the photo now second on screen (c)
        clickIn(item(clipGrid(again), 2), R.id.iv_del_clip);
        assertEquals("视频0个，图片1张", text(again, R.id.txt_clip_count));
        leaveAndSave(again);
        List<LocalClipBean> clips = localClips();
        // Only a remains, so the delete at grid position 2 hit c and not a clip shifted by the
        // album removal.
        assertEquals(1, clips.size());
        assertEquals(a.getAbsolutePath(), clips.get(0).getOriginalLocalPath());
    }

    @Test
    public void clipEditedAfterAnotherWasRemovedInTheAlbum() throws Exception {
        File a = jpeg("a.jpg", "320x240"), b = jpeg("b.jpg", "320x240"), c = jpeg("c.jpg", "320x240");
        CreateManuscriptActivity_ again = draftOfThree(a, b, c);
        removeInAlbum(again, 1);
        // the photo now second on screen (c) is given 6 s
        item(clipGrid(again), 2).performClick();
        Intent edit = nextStarted();
        LocalClipBean edited = (LocalClipBean) edit.getSerializableExtra("mLocalImageInfo");
        // The clip sent to the image editor must be c, found at grid position 2 after the removal.
        assertEquals(c.getAbsolutePath(), edited.getOriginalLocalPath());
        edited.setDuration(6000);
        shadowOf(again).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("edited_image", edited));
        idle();
        leaveAndSave(again);
        List<LocalClipBean> clips = localClips();
        // After the save, sorted by order, a comes first and c second, with the 6000 ms given by
        // the edit.
        clips.sort((x, y) -> x.getOrder() - y.getOrder());
        assertEquals(2, clips.size());
        assertEquals(a.getAbsolutePath(), clips.get(0).getOriginalLocalPath());
        assertEquals(c.getAbsolutePath(), clips.get(1).getOriginalLocalPath());
        assertEquals(6000, clips.get(1).getDuration());
    }

    @Test
    public void editorGoneBeforeItsSaveEnds() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        CreateManuscriptActivity_ create = openEditor(signInReporter());
        type(create, R.id.edt_title, "河边新闻");
        addClips(create, imageClip(photo, 320, 240));
        create.onBackPressed();
        // the save goes on in the background; the screen is destroyed before what it posts runs
        long end = System.currentTimeMillis() + 30_000;
        // Polls the database in real time, every 20 ms for up to 30 s, until the draft is stored
        // with flag 1; nothing in the loop idles the main looper before the destroy.
        while (localDrafts().isEmpty() || localDrafts().get(0).getFlag() != 1) {
            assertTrue("saved", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Destroying the editor directly and then idling lets any work the save posted run after
        // the screen is gone; the one clip must still be in the database.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(create);
        idleFor(500);
        assertEquals(1, localClips().size());
    }

    @Test
    public void editorGoneBeforeTheTypesArrive() throws Exception {
        MainActivity_ main = signInReporter();
        click(main, R.id.fabAddManuscript);
        // the editor is opened and closed at once: the server's reply to its types request comes after
        ActivityController<CreateManuscriptActivity_> editor = Robolectric.buildActivity(CreateManuscriptActivity_.class, nextStarted()).create();
        editor.destroy();
        long end = System.currentTimeMillis() + 3000;
        // The condition turns true only after 3000 ms of real time, leaving the reply time to come
        // in while waitFor keeps polling.
        waitFor("the reply", () -> System.currentTimeMillis() > end);
        // The types field of the destroyed editor stays empty, so the late reply filled nothing
        // in.
        assertTrue(text(editor.get(), R.id.txt_type).isEmpty());
    }
}
