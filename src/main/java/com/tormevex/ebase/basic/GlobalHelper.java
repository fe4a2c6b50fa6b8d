/*
 * Makes a row's view link to the current user's notes page when the row's writer is that user, and
 * clears the link otherwise. The user is read from UserSessionManager each time a row is bound.
 */
package com.tormevex.ebase.basic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tormevex.ebook.BookForwardHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserSessionManager;

/**
 * Links shared by the list rows.
 */
public class GlobalHelper {

    /**
     * Makes the view open the notes page of the writer fromId when tapped. Only the logged-in
     * user's own notes have a page, so for anybody else the view gets no click. A null view is
     * skipped.
     */
    public static void bindToQuanziIndex(View view, final Context context, String fromId) {
        if (view == null) {
            return;
        }
        User user = UserSessionManager.getInstance().getUser();
        if (user != null && fromId != null && fromId.equals(user.getId())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity when the view is tapped, because it is cast
                    // here.
                    BookForwardHelper.toMyBookNoteActivity((Activity) context);
                }
            });
        } else {
            // A recycled row must not keep the previous writer's link.
            view.setOnClickListener(null);
            // setOnClickListener(null) does not undo the clickable state an earlier listener set,
            // so clickable is cleared here as well.
            view.setClickable(false);
        }
    }
}
