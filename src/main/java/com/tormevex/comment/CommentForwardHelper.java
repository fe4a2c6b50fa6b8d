/*
 * Builds the intent that starts CommentListActivity, passing the target, title and source as
 * string extras under the names that activity reads.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the comment screens.
 */
public class CommentForwardHelper {

    /**
     * Opens the comments of a target, e.g. source "bookchapter" with the chapter number as
     * targetId. title is shown as the screen title.
     */
    public static void toCommentActivity(Activity activity, Long targetId, String title, String source) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        // The id is sent as text, so a null targetId arrives as "null".
        intent.putExtra("targetId", String.valueOf(targetId));
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }
}
