/*
 * Drives one reporter through writing a manuscript in the editor, attaching a picked photo and
 * video, and publishing it, then checks what the stub server stored and what the drafts screen
 * lists. The order matters: the editor's location label is waited on before typing, the publish
 * tap leads to the drafts screen, and only then are the started services run and the server polled
 * until exactly one script exists. The uploaded files are compared byte for byte with the local
 * ones, and the drafts screen must show the draft moved from the unfinished list to the finished
 * one.
 */
package com.rentaren.xinwen;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** C9, C10, F1, F2: a reporter writes a manuscript with a photo and a video and publishes it. */
public class CreateManuscriptJobTest extends ManuscriptTestSupport {
    @Test
    public void createManuscriptAndUploadIt() throws Exception {
        File photo = jpeg("photo.jpg", "320x240");
        File film = video("film.mp4", 4, "1M");
        toMediaStore(photo, film);
        MainActivity_ main = signInReporter();
        runStartedServices();
        CreateManuscriptActivity_ create = openEditor(main);
        // no location fix here: the AMap client reports a failure
        waitFor("location", () -> {
            idleFor(500);
            return text(create, R.id.txt_location).equals(app.getString(R.string.text_unknown));
        });
        type(create, R.id.edt_title, "河边新闻");
        type(create, R.id.edt_manuscript_body, "今天河边很热闹");
        chooseType(create, "本地");
        pickFromAlbum(create);
        // The counter text must report one video and one picture, so both album picks reached the
        // editor before publishing.
        assertEquals("视频1个，图片1张", text(create, R.id.txt_clip_count));

        click(create, R.id.title_right);
        MyDraftsActivity_ drafts = waitForScreen(MyDraftsActivity_.class);
        runStartedServices();
        waitFor("published", () -> serverScripts().size() == 1);
        JsonObject script = serverScripts().get(0).getAsJsonObject();
        assertEquals("河边新闻", script.get("name").getAsString());
        assertEquals("今天河边很热闹", script.get("description").getAsString());
        // Picking the category labelled 本地 must send type code 10002 together with that name.
        assertEquals(10002, script.get("types").getAsInt());
        assertEquals("本地", script.get("classifiName").getAsString());
        JsonArray clips = script.getAsJsonArray("clips");
        assertEquals(2, clips.size());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(clips.get(0).getAsJsonObject().get("url").getAsString()));
        // The video is compared with the file at the path held by the second local clip, not with
        // film, while the photo is compared with its original file.
        LocalClipBean video = localClips().get(1);
        assertArrayEquals(Files.readAllBytes(new File(video.getVideoPath()).toPath()),
                download(clips.get(1).getAsJsonObject().get("url").getAsString()));
        assertEquals(3000, clips.get(1).getAsJsonObject().get("length").getAsInt());

        // the draft row has moved to the uploaded list
        waitFor("uploaded row", () -> ((RecyclerView) drafts.findViewById(R.id.rvFinish)).getAdapter().getItemCount() == 1);
        // The finished row must carry the manuscript's title, and the unfinished list must be
        // empty, so the draft left it rather than being copied.
        View row = item((RecyclerView) drafts.findViewById(R.id.rvFinish), 0);
        assertEquals("河边新闻", ((android.widget.TextView) row.findViewById(R.id.tvLocalManuscriptName)).getText().toString());
        assertEquals(0, ((RecyclerView) drafts.findViewById(R.id.rvUnfinish)).getAdapter().getItemCount());
    }
}
