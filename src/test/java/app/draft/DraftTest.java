/*
 * Sets up a draft folder by hand, with edit.json holding the draft's fields and config.json
 * listing the draft ids. It then checks that saving publish data rewrites the draft's stage and
 * entity, and that deleting the draft removes its folder and its id.
 */
package app.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    @Test
    public void publishDataIsSavedIntoTheDraftAndTheDraftDeleted() throws Exception {
        QyContext.init(RuntimeEnvironment.getApplication());
        File drafts = MusesDraftManager.INSTANCE.getDraftsDir();
        // Each draft lives in a folder named after its id, here 7, under the drafts directory.
        File draft = new File(drafts, "7");
        assertTrue(draft.mkdirs());
        File edit = new File(draft, "edit.json");
        // The draft starts at stage 1 with an empty publish entity, so both values seen later must
        // come from the save call.
        Files.write(edit.toPath(), new JSONObject().put("draft_id", 7).put("stage", 1).put("data_type", 0)
                .put("last_modified", 0).put("video_duration", 10).put("muses_publish_entity", "")
                .toString().getBytes());
        // config.json lists the ids 7 and 8. After 7 is deleted, only 8 must remain.
        Files.write(new File(drafts, "config.json").toPath(), new JSONArray().put(7).put(8).toString().getBytes());

        MusesDraftManager.INSTANCE.saveMusesPublishData(7, "{\"title\":\"t\"}", 3);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(edit.toPath())));
        assertEquals(3, saved.getInt("stage"));
        assertEquals("{\"title\":\"t\"}", saved.getString("muses_publish_entity"));

        MusesDraftManager.INSTANCE.deleteDraftById(7);
        // Deletion finishes asynchronously, so the folder is polled every 20 ms for up to 10
        // seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (draft.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(draft.exists());
        // The folder can disappear before config.json is rewritten. The fixed pause gives that
        // rewrite time before the exact text "[8]" is compared.
        Thread.sleep(200);
        assertEquals("[8]", new String(Files.readAllBytes(new File(drafts, "config.json").toPath())));
    }
}
