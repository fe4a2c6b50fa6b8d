/*
 * Opens LoadLocalBookActivity from the given activity and passes the caller's origin under the
 * extra key fromWhere.
 */
package com.tormevex.ebook.localbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.ebook.R;

/**
 * 跳转到本地书籍导入页面
 */
public class LocalBookForwardHelper {

	public static void toLoadLocalBookActivity(Activity ctx, String fromWhere) {
		Intent intent = new Intent(ctx, LoadLocalBookActivity.class);
		intent.putExtra("fromWhere", fromWhere);
		ctx.startActivity(intent);
		// Must follow startActivity so that it replaces the default transition of that launch.
		ctx.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
	}				

}
