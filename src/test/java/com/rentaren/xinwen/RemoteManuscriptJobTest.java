/*
 * Drives the manuscript screens end to end under Robolectric: a reporter's own uploads, the
 * editor's pending and adopted lists, the detail screen with its clips and users, adoption, and
 * the clip preview pager. Each test makes its scripts through the inherited reporter and script
 * helpers, signs in, opens screens by clicking, and then polls view state with waitFor rather than
 * reading it once. openOwnUpload takes the reporter from home to the detail of a single upload,
 * and waitUser waits until exactly one user is listed under a detail. Some checks reach past the
 * screen: the server's stored isAdapter field, the bytes behind a clip's url, and a fragment's
 * private executor read by reflection.
 */
package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miriria.widget.MyVideoView;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.activity.PreviewRemoteClipActivity_;
import com.rentaren.xinwen.activity.RemoteManuscriptDetailActivity_;
import com.rentaren.xinwen.fragment.PreviewRemoteClipFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5-C7 and the editor's lists: remote manuscripts, their detail, adoption and clip preview. */
public class RemoteManuscriptJobTest extends ManuscriptJobBase {

    /** The reporter's own uploads: the finished tab of the drafts screen, then the row. */
    private RemoteManuscriptDetailActivity_ openOwnUpload() {
        // Signs in as the reporter and opens the drafts screen from the home's rlMyDrafts entry;
        // the uploads sit under the finished tab.
        click(signIn(REPORTER, PASS), R.id.rlMyDrafts);
        MyDraftsActivity_ d = waitForScreen(MyDraftsActivity_.class);
        click(d, R.id.tvFinishTab);
        // Holds only at exactly one row, so a caller must have made a single upload; with two or
        // more this condition stays false.
        waitFor("upload listed", () -> list(d, R.id.rvFinish).getChildCount() == 1);
        // The click goes to the row's inner llRemoteManuItem view, not to the row itself as in the
        // editor's pending list.
        row(d, R.id.rvFinish, 0).findViewById(R.id.llRemoteManuItem).performClick();
        return waitForScreen(RemoteManuscriptDetailActivity_.class);
    }

    /** Waits for the one user listed under the detail as having used it. */
    private static void waitUser(Activity a, String name) {
        // True only when the list has one row and that row's name text equals name; a second user
        // keeps it false.
        waitFor("user " + name, () -> list(a, R.id.rvRemoteManuUsers).getChildCount() == 1 && name.equals(
                ((TextView) row(a, R.id.rvRemoteManuUsers, 0).findViewById(R.id.tvManuscriptUserName)).getText().toString()));
    }

    @Test
    public void detailShowsClipsAndUsersAndRefreshes() throws Exception {
        // The trailing numbers give one clip each, in order; as the assertions here and below bear
        // out, 0 makes a video and 1 an image, so 0, 1, 1 is one video and two images, three rows.
        JsonObject s = script(reporter(REPORTER, "李记者"), "城市新闻", 0, 1, 1);
        RemoteManuscriptDetailActivity_ detail = openOwnUpload();
        waitFor("detail", () -> text(detail, R.id.tvRemoteManuDetailName).equals("城市新闻"));
        assertEquals("作者：李记者", text(detail, R.id.tvRemoteManuDetailAuthor));
        assertEquals("城市新闻的描述", text(detail, R.id.tvRemoteManuDesc));
        assertEquals("视频1个，图片2张", text(detail, R.id.tvClipsCount));
        assertEquals(3, list(detail, R.id.rvRemoteManuClips).getChildCount());
        assertEquals("0人采用", text(detail, R.id.tvRemoteManuUserCount));
        assertFalse("only editors adopt", shown(detail, R.id.tvUseRemoteManu));

        // adopt(s) touches no view here, so the detail keeps its 0人采用 until the pull refresh on
        // the next line reloads it.
        adopt(s);
        pull(detail, (View) detail.findViewById(R.id.llDraftInfo).getParent().getParent());
        waitUser(detail, "王编辑");
        assertEquals("1人采用", text(detail, R.id.tvRemoteManuUserCount));
    }

    @Test
    public void editorAdoptsFromPendingList() throws Exception {
        // One image clip, made by the reporter; the editor is the one who adopts it.
        JsonObject s = script(reporter(REPORTER, "李记者"), "待采用的稿", 1);
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        click(main, R.id.llPendingApprovalDraft);
        MyDraftsActivity_ d = waitForScreen(MyDraftsActivity_.class);
        waitNames(d, R.id.rvUnfinish, "待采用的稿");
        row(d, R.id.rvUnfinish, 0).performClick();
        RemoteManuscriptDetailActivity_ detail = waitForScreen(RemoteManuscriptDetailActivity_.class);
        waitFor("detail", () -> text(detail, R.id.tvRemoteManuDetailName).equals("待采用的稿"));
        assertEquals("采用", text(detail, R.id.tvUseRemoteManu));

        // After the click the label turns to 已采用 and the control stops taking clicks, so the same
        // editor can't adopt twice.
        click(detail, R.id.tvUseRemoteManu);
        waitFor("used", () -> text(detail, R.id.tvUseRemoteManu).equals("已采用"));
        assertFalse(detail.findViewById(R.id.tvUseRemoteManu).isClickable());
        waitUser(detail, "王编辑");
        // No names given: the drafts screen left open below must empty its pending list without
        // being pulled.
        waitNames(d, R.id.rvUnfinish);
        click(d, R.id.tvFinishTab);
        waitNames(d, R.id.rvFinish, "待采用的稿");
        assertTrue("pending list empty", shown(d, R.id.tvUnfinishEmpty));
        // Asks the server directly with the editor's session, so the adoption is checked as stored
        // and not only as shown; its isAdapter field must read 1.
        JsonObject stored = api("/json/script/getScriptByUniqueid.json", "{\"uniqueid\":" + s.get("uniqueid") + "}", editorSession());
        assertEquals(1, stored.getAsJsonObject("script").get("isAdapter").getAsInt());
    }

    @Test
    public void previewShowsImageAndPlaysVideoFromItsUrl() throws Exception {
        // Clip 0 is an image and clip 1 a video, so the pager opens on the image page.
        JsonObject s = script(reporter(REPORTER, "李记者"), "有视频的稿", 1, 0);
        RemoteManuscriptDetailActivity_ detail = openOwnUpload();
        waitFor("clips", () -> list(detail, R.id.rvRemoteManuClips).getChildCount() == 2);
        row(detail, R.id.rvRemoteManuClips, 0).performClick();
        PreviewRemoteClipActivity_ p = waitForScreen(PreviewRemoteClipActivity_.class);

        ImageView image = (ImageView) p.findViewById(R.id.crClipImage);
        assertTrue(image.isShown());
        waitFor("image loaded", () -> image.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ViewPager pager = (ViewPager) p.findViewById(R.id.vpClips);
        // Drags from 10 px inside the right edge to 10 px from the left at mid-height, a swipe
        // left that moves the pager from page 0 to page 1.
        drag(p, pager, pager.getWidth() - 10, pager.getHeight() / 2f, 10, pager.getHeight() / 2f);
        assertEquals(1, pager.getCurrentItem());
        MyVideoView video = null;
        // The pager also holds neighbouring pages as children, and the cast has no null check, so
        // each page must carry a vvPlayer; the one shown is the video page's.
        for (int i = 0; i < pager.getChildCount(); i++) {
            MyVideoView v = (MyVideoView) pager.getChildAt(i).findViewById(R.id.vvPlayer);
            if (v.isShown()) video = v;
        }
        assertNotNull("video page", video);
        ShadowVideoView player = shadowOf(video);
        // The player's URI must be clip 1's own url, and fetching that url must give the VIDEO
        // bytes.
        String url = s.getAsJsonArray("clips").get(1).getAsJsonObject().get("url").getAsString();
        assertEquals(url, player.getVideoURIString());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(VIDEO, in.readAllBytes());
        }
        // the host has no decoder: the player reports itself prepared as a device's would
        player.getOnPreparedListener().onPrepared(null);
        View page = (View) video.getParent();
        View play = page.findViewById(R.id.ivVideoPlay);
        assertTrue(play.isShown());
        // Play must start the player and hide the thumbnail; a tap on the video itself then pauses
        // it.
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertFalse("thumbnail hidden", page.findViewById(R.id.ivVideoThumb).isShown());
        video.performClick();
        assertEquals("a tap pauses", ShadowVideoView.PAUSE, player.getCurrentVideoState());
    }

    /** Closing the preview of a playing video ends its progress ticker with the screen. */
    @Test
    public void closingAVideoPreviewEndsItsTicker() throws Exception {
        script(reporter(REPORTER, "李记者"), "有视频的稿", 0);
        RemoteManuscriptDetailActivity_ detail = openOwnUpload();
        waitFor("clips", () -> list(detail, R.id.rvRemoteManuClips).getChildCount() == 1);
        row(detail, R.id.rvRemoteManuClips, 0).performClick();
        // A one-slot array lets the lambda below store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] open = new Intent[1];
        waitFor("preview", () -> (open[0] = nextStarted()) != null);
        // The preview is rebuilt from the started intent with a controller so the test can drive
        // its lifecycle through to destroy.
        ActivityController<PreviewRemoteClipActivity_> c = Robolectric.buildActivity(PreviewRemoteClipActivity_.class, open[0]).setup();
        // With a single clip the first fragment is the only page.
        PreviewRemoteClipFragment page = (PreviewRemoteClipFragment) c.get().getSupportFragmentManager().getFragments().get(0);
        MyVideoView video = (MyVideoView) page.getView().findViewById(R.id.vvPlayer);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        page.getView().findViewById(R.id.ivVideoPlay).performClick();
        // pause, stop and destroy run in the order Android calls them when a screen closes.
        c.pause().stop().destroy();
        // The ticker is private, so reflection reads it; a shut down executor means no more ticks
        // once the screen is gone.
        Field ticker = PreviewRemoteClipFragment.class.getDeclaredField("scheduledExecutorService");
        ticker.setAccessible(true);
        assertTrue(((ExecutorService) ticker.get(page)).isShutdown());
    }

    /** The home's "audited" entry opens the adopted tab; the pending list pages by ten on the last scriptid. */
    @Test
    public void editorListsAuditedFlagAndPaging() throws Exception {
        String se = reporter(REPORTER, "李记者");
        // 稿0 is made first, so it is the oldest of twelve; adopting it leaves eleven pending, 稿1
        // to 稿11.
        JsonObject first = script(se, "稿0", 1);
        for (int i = 1; i <= 11; i++) script(se, "稿" + i, 1);
        adopt(first);
        click(signIn(EDITOR_TEL, PASS), R.id.rlAuditedDrafts);
        MyDraftsActivity_ d = waitForScreen(MyDraftsActivity_.class);
        // The audited entry opens straight on the finished tab, which an editor sees labelled 已采用.
        assertTrue(shown(d, R.id.flFinish));
        assertEquals("已采用", text(d, R.id.tvFinishTab));
        waitNames(d, R.id.rvFinish, "稿0");

        click(d, R.id.tvUnfinishTab);
        // The first page holds ten, newest first: 稿11 down to 稿2.
        waitCount(d, R.id.rvUnfinish, 10);
        assertEquals("newest first", "稿11", names(d, R.id.rvUnfinish).get(0));
        // Scrolling to the end asks for the page after the last scriptid shown, which brings the
        // eleventh row, 稿1.
        scrollToEnd(d, list(d, R.id.rvUnfinish));
        waitCount(d, R.id.rvUnfinish, 11);
        // RecyclerView keeps only laid-out rows as children, so position 10 is scrolled into view
        // before its name is read.
        list(d, R.id.rvUnfinish).scrollToPosition(10);
        assertTrue(names(d, R.id.rvUnfinish).contains("稿1"));
    }

    @Test
    public void editorEmptyListsMissingAndAdoptedManuscripts() throws Exception {
        // No scripts exist yet, so both of the editor's lists must show their empty views.
        click(signIn(EDITOR_TEL, PASS), R.id.llPendingApprovalDraft);
        MyDraftsActivity_ d = waitForScreen(MyDraftsActivity_.class);
        waitFor("empty pending", () -> shown(d, R.id.tvUnfinishEmpty));
        click(d, R.id.tvFinishTab);
        waitFor("empty adopted", () -> shown(d, R.id.tvFinishEmpty));

        // An id the server doesn't know must give the empty view and hide the draft info.
        RemoteManuscriptDetailActivity_ missing = start(RemoteManuscriptDetailActivity_.class,
                RemoteManuscriptDetailActivity_.intent(app).manuscriptId("no-such-script").get());
        waitFor("empty view", () -> shown(missing, R.id.llEmptyDraftView));
        assertFalse(shown(missing, R.id.llDraftInfo));

        JsonObject s = script(reporter(REPORTER, "李记者"), "采用过的稿", 1);
        adopt(s);
        // Opened straight from its id, an already adopted manuscript shows 已采用 at once and takes
        // no clicks.
        RemoteManuscriptDetailActivity_ used = start(RemoteManuscriptDetailActivity_.class,
                RemoteManuscriptDetailActivity_.intent(app).manuscriptId(s.get("uniqueid").getAsString()).get());
        waitFor("used", () -> text(used, R.id.tvUseRemoteManu).equals("已采用"));
        assertFalse(used.findViewById(R.id.tvUseRemoteManu).isClickable());
        waitUser(used, "王编辑");
    }

    /** Offline, a refresh fails: the drafts screen alone shows the no-network toast, the rows stay. */
    @Test
    public void offlineRefreshWarnsAndKeepsTheList() throws Exception {
        script(reporter(REPORTER, "李记者"), "离线前的稿", 1);
        click(signIn(EDITOR_TEL, PASS), R.id.llPendingApprovalDraft);
        MyDraftsActivity_ d = waitForScreen(MyDraftsActivity_.class);
        waitNames(d, R.id.rvUnfinish, "离线前的稿");
        // With no active network info the ConnectivityManager shadow reports the device offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(d, list(d, R.id.rvUnfinish));
        assertEquals("网络不可用，请检查网络设置", latestToast());
        // The failed refresh must stop its spinner and keep the rows it already had.
        assertFalse(((SwipeRefreshLayout) d.findViewById(R.id.srlUnfinish)).isRefreshing());
        waitNames(d, R.id.rvUnfinish, "离线前的稿");
    }
}
