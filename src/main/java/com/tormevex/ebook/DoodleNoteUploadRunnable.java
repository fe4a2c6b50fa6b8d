/*
 * Runs on its own thread, started by saveToBookNote, and performs the blocking image upload off
 * the main thread. The loading view and the result dialog are posted through the activity's
 * waitHandler, so UI work stays on the main thread. On success the image URL goes to
 * DoodleNoteDialogRunnable; a parse error or a failed upload only removes the loading view.
 */
package com.tormevex.ebook;

import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.stat.graph.StatGraph;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the doodle image, then posts the returned URL back through waitHandler to the note
 * dialog.
 */
class DoodleNoteUploadRunnable implements Runnable {
    final NewBookBrowserActivity activity;
    /**
     * Extra form fields for the upload; saveToBookNote passes an empty map.
     */
    private final Map map;
    private final File imageFile;

    DoodleNoteUploadRunnable(NewBookBrowserActivity activity, Map map, File imageFile) {
        this.activity = activity;
        this.map = map;
        this.imageFile = imageFile;
    }

    @Override
    public void run() {
        this.activity.showLoadingView("正在上传图片，请稍等");

        try {
            // Blocks this worker thread until the server answers.
            String response = FileUploadUtil.uploadSubmit("http://upload.example/filesystem/file.s", this.map, new File[]{this.imageFile});
            // A reply that is not JSON throws here and ends in the catch block.
            JSONObject json = new JSONObject(response);
            // Any answer dismisses the loading view. Only code "200" goes on; any other code tells
            // the user that the upload failed.
            this.activity.dismissLoadingView();
            // optString returns "" for a missing key, so a reply without a code is handled as a
            // refusal.
            if("200".equals(json.optString("code"))) {
                // The URL of the first uploaded file comes back under "file0".
                String imgUrl = json.optString("file0");
                StatGraph.doPageStat(this.activity, "book_tuya_share_img", "imgUrl", this.activity.getStatMap());
                this.activity.waitHandler.post(new DoodleNoteDialogRunnable(this, imgUrl));
            } else {
                this.activity.showUploadFailed();
            }
        } catch (Exception e) {
            // Network and JSON errors land here; the user gets no failure toast on this path.
            e.printStackTrace();
            this.activity.dismissLoadingView();
        }

    }
}
