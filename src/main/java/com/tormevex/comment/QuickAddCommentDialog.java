/*
 * Collects a comment in a bottom popup and posts it through CommentDataMan. A constructor fixes
 * the target, source and title, plus either an image, hint and listener, or a reply id, hint and
 * prefix. showShare then builds the popup, and its send button calls send, which posts prefix plus
 * the trimmed text. showShare must run before send, because it creates editText and popupWindow.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.R;
import com.tormevex.user.UserLoginHelper;
import com.tormevex.user.UserSessionManager;

/**
 * Popup to write a comment on a target, a note on a doodle image, or a reply to a comment. The
 * text is posted as the logged-in user's; without a user the login opens instead.
 */
public class QuickAddCommentDialog {

    /**
     * Told once the comment is stored, or when it could not be posted.
     */
    public interface CommentListener {
        void onSuccess();

        void onFail();
    }

    private Activity activity;
    private String targetId;
    private String source;
    private String targetTitle;
    private String imgUrl;
    /**
     * Stays null except through the reply constructor, and is passed to addComment as it is.
     */
    private String replyId;
    private String hint = "说点什么吧";
    // Put before the text the user writes, e.g. "回复小明:".
    private String prefix = "";
    private CommentListener listener;

    private PopupWindow popupWindow;
    private EditText editText;

    public QuickAddCommentDialog(Activity activity, String targetId, String source, String targetTitle) {
        this.activity = activity;
        this.targetId = targetId;
        this.source = source;
        this.targetTitle = targetTitle;
    }

    public QuickAddCommentDialog(Activity activity, String targetId, String source, String targetTitle,
                                 String imgUrl, String hint, CommentListener listener) {
        // Fields not set here keep their defaults: replyId stays null and prefix stays empty.
        this(activity, targetId, source, targetTitle);
        this.imgUrl = imgUrl;
        this.hint = hint;
        this.listener = listener;
    }

    /**
     * A reply to the comment replyId. hint is shown in the empty field and prefix starts the
     * posted text.
     */
    public QuickAddCommentDialog(Activity activity, String targetId, String source, String targetTitle,
                                 String replyId, String hint, String prefix) {
        // This constructor sets no listener, so a reply gives no callback on success or on
        // failure.
        this(activity, targetId, source, targetTitle);
        this.replyId = replyId;
        this.hint = hint;
        this.prefix = prefix;
    }

    /**
     * Shows the popup at the bottom of the anchor's window, moved by x and y. A gravity of 0 means
     * the bottom.
     */
    public void showShare(View anchor, int x, int y, int gravity) {
        // The check runs on every call, so a user who logs in and then taps again gets the popup.
        if (UserSessionManager.getInstance().getUser() == null) {
            ToastUtils.show("请先登录，再发表评论");
            UserLoginHelper.openLogin(activity);
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        // A new view and PopupWindow are made on each call, and popupWindow always refers to the
        // newest one.
        View view = LayoutInflater.from(activity).inflate(R.layout.ebook_quick_add_comment, null);
        ((TextView) view.findViewById(R.id.titleText)).setText(targetTitle);
        editText = (EditText) view.findViewById(R.id.commentEdit);
        editText.setHint(hint);
        ImageView image = (ImageView) view.findViewById(R.id.commentImage);
        if (!TextUtils.isEmpty(imgUrl) && imgUrl.toLowerCase().startsWith("http")) {
            ImageManager.bindImage(image, imgUrl);
        } else {
            image.setVisibility(View.GONE);
        }
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Passing true makes the popup focusable, so the edit field can take keyboard input.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // Outside touches and back dismiss a PopupWindow only when it has a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // ADJUST_RESIZE lets the window resize around the soft keyboard, so the field is not
        // covered.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, gravity == 0 ? Gravity.BOTTOM : gravity, x, y);
    }

    /**
     * Empty text is not sent. A failure keeps the popup open with the text.
     */
    private void send() {
        // Surrounding spaces are dropped before the check, so a field holding only spaces counts
        // as empty and only a toast shows.
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtils.show("请输入内容");
            return;
        }
        // With the default empty prefix the text goes as typed. imgUrl and replyId are sent as
        // they are, and are null when never set.
        CommentDataMan.getCommentDataMan().addComment(targetId, source, targetTitle, prefix + text, imgUrl, replyId,
                new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object req, String errMsg) {
                        ToastUtils.show("发表失败，请稍后再试");
                        if (listener != null) {
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onComplete(Object req, Object result) {
                        ToastUtils.show("发表成功");
                        popupWindow.dismiss();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }
}
