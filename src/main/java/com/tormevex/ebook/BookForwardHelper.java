/*
 * Static helpers that open the e-book screens and apply the module's slide animations. The
 * Activity-based helpers add FLAG_ACTIVITY_NEW_TASK and start the target with request code 0. They
 * then call overridePendingTransition straight after the start, so the open animation replaces the
 * default one. The Context-based helpers pass a Book under the extra key "book" and apply the
 * animation only when the context really is an Activity. finish only sets the close transition; it
 * never calls activity.finish(), so callers still have to finish the activity themselves.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.etxtbook.ETxtQuerySimpleCategoryBookActivity;

/**
 * 处理页面跳转
 *
 */
public class BookForwardHelper {

    /**
     * 关闭页面时的退出动画
     *
     * @param activity
     */
    public static void finish(Activity activity) {
        // 最前的参数是进入的效果，后面的是退出的效果
        activity.overridePendingTransition(0, R.anim.ebook_close_out_anim);
    }

    /**
     * Every result-style helper here uses request code 0, so a caller's onActivityResult cannot
     * tell these screens apart by request code.
     */
    public static void toBookTopActivity(Activity activity) {
        Intent intent = new Intent(activity, BookTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        // overridePendingTransition only takes effect when called right after the start call,
        // which is why it comes last in each helper.
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    public static void toMyBookNoteActivity(Activity activity) {
        Intent intent = new Intent(activity, MyBookNoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    public static void toBookCategoryActivity(Activity activity) {
        Intent intent = new Intent(activity, BookCategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }


    public static void toQueryBookActivity(Activity activity) {
        Intent intent = new Intent(activity, QueryBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    /**
     * type and showType are stored as String extras under the literal keys "type" and "showType";
     * the two sibling helpers below use the same keys for their own target screens.
     */
    public static void toQueryCategoryBookActivity(Activity activity, String type, String showType) {
        Intent intent = new Intent(activity, QueryCategoryBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("showType", showType);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    public static void toQuerySimpleCategoryBookActivity(Activity activity, String type, String showType) {
        Intent intent = new Intent(activity, QuerySimpleCategoryBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("showType", showType);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    public static void toETxtQuerySimpleCategoryBookActivity(Activity activity, String type, String showType) {
        Intent intent = new Intent(activity, ETxtQuerySimpleCategoryBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("showType", showType);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }


    /**
     * 转到我的图书
     *
     * @param activity
     */
    public static void toMyBookActivity(Activity activity) {
        // Unlike the helpers above, this uses plain startActivity without FLAG_ACTIVITY_NEW_TASK,
        // so no result comes back to the caller.
        activity.startActivity(new Intent(activity, MyBookActivity.class));
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    /**
     * 转到图书详情页面
     *
     * @param context
     * @param book
     */
    public static void toNewBookDetailActivity(Context context, Book book) {
        Intent intent = new Intent(context, NewBookDetailActivity.class);
        // putExtra with a Book compiles only because Book is Serializable or Parcelable, so the
        // target receives a copy rebuilt from the intent, not the caller's instance.
        intent.putExtra("book", book);
        // FLAG_ACTIVITY_NEW_TASK is what lets this start succeed when context is not an Activity,
        // for example an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Only an Activity has overridePendingTransition, so a non-Activity context opens the
        // screen with the default system animation.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    /**
     * 转到图书详情页面
     *
     * @param context
     * @param book
     */
    public static void toNewBookDetailActivityNoUser(Context context, Book book) {
        // Same flow as toNewBookDetailActivity, but it opens NewBookDetailNoUserActivity.
        Intent intent = new Intent(context, NewBookDetailNoUserActivity.class);
        intent.putExtra("book", book);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    public static void toBookDetailActivity(Context context, Book book) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("book", book);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    /**
     * 从浏览转到外部浏览器浏览
     *
     * @param activity
     * @param url
     */
    public static void toExternBrowser(Activity activity, String url) {
        // An implicit ACTION_VIEW intent lets the system choose the app. Uri.parse does not
        // validate url, and startActivity throws ActivityNotFoundException when no installed app
        // can handle it. No custom animation is applied here.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }


    public static void toBookCatalogActivity(Context context, Book book) {
        // The class name BookCatelogActivity is used as spelled; the book goes under the same
        // "book" key as in the detail helpers.
        Intent intent = new Intent(context, BookCatelogActivity.class);
        intent.putExtra("book", book);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // As in the detail helpers, the transition is applied only for an Activity context.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

}
