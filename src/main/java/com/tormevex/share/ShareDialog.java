/*
 * Holds the content of one share and the popup that offers share targets. Both constructors store
 * their fields and call initViews, which creates the QQ, Weibo and WeChat API objects, inflates
 * the popup and attaches a listener to each target button. Those listeners read back the
 * package-private fields such as title, thumbnail and the API objects. showAt displays the popup
 * and starts an asynchronous load of imageUrl through ImageLoadListener. The click listeners fall
 * back to the launcher icon while thumbnail is still null.
 */
package com.tormevex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.t;
import com.tormevex.ebook.localbook.NewsPopupWindow;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.R;
import com.tormevex.user.ShareConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareDialog {
	Activity activity;
	String title;
	String content;
	String imageUrl;
	String sourceName;
	Long shareId;
	View tataButton;
	View tataTextView;
	IWXAPI wxApi;
	com.sina.weibo.sdk.api.share.g weiboApi = null;

	Tencent tencent = null;

	Bitmap thumbnail;
	/**
	 * Stays empty when the six-argument constructor is used.
	 */
	String extraInfo = "";
	
	
	NewsPopupWindow popupWindow;

	public ShareDialog(Activity activity, String title, String sourceName, String content, String imageUrl, Long shareId) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.sourceName = sourceName;
		this.shareId = shareId;
		initViews();
	}

	public ShareDialog(Activity activity, String title, String sourceName, String content, String imageUrl, Long shareId, String extraInfo) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.sourceName = sourceName;
		this.shareId = shareId;
		this.extraInfo = extraInfo;
		initViews();
	}

	public void showAt(View view, int x, int y, int gravity) {
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
		// Focus and outside-touch are set again after showing, and update() applies them to the
		// window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The thumbnail load starts only once the popup is shown, so a target tapped before it
		// finishes shares the fallback icon.
		loadThumbnail();
	}

	boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void initViews() {
		tencent = Tencent.createInstance(UserConfig.QQ_APP_ID, activity);
		weiboApi = t.a(activity, ShareConstants.WEIBO_APP_KEY);
		weiboApi.d();
		
		View view = LayoutInflater.from(activity).inflate(R.layout.ruser_share_news_pop, null);
		// A full-screen, focusable popup with a transparent background drawable, which PopupWindow
		// needs so that outside touches can dismiss it.
		popupWindow = new NewsPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.default_dialog_show);
		// Taps on the popup's backdrop, outside the target buttons, go to PopupClickListener.
		view.setOnClickListener(new PopupClickListener(this));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(activity, UserConfig.WX_APP_ID, false);
		// 将应用的appId注册到微信
		wxApi.registerApp(UserConfig.WX_APP_ID);

		view.findViewById(R.id.weixin).setOnClickListener(new WxShareClickListener(this));
		view.findViewById(R.id.pengyouquan).setOnClickListener(new WxTimelineClickListener(this));

		view.findViewById(R.id.qqkongjian).setOnClickListener(new QqZoneClickListener(this));
		view.findViewById(R.id.qq).setOnClickListener(new QqClickListener(this));

		view.findViewById(R.id.sina).setOnClickListener(new WeiboShareClickListener(this));

		tataButton = view.findViewById(R.id.tata);
		tataTextView = view.findViewById(R.id.tataText);

		tataButton.setOnClickListener(new TataClickListener(this));

		// The tata button and its label are removed from the layout when the config does not
		// support tata sharing.
		if (!UserConfig.TATA_SUPPORT_TATA_SHARE) {
			hideTataButtons();
		}
	}

	/**
	 * onJsonResult and then onFinished run only for a non-empty JSON response. A null or empty
	 * response shows a toast and returns without onFinished, while error and cancel both call
	 * onFinished.
	 */
	class BaseShareListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				ToastUtils.show("返回为空，登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				ToastUtils.show("返回为空，登录失败");
				return;
			}
			onJsonResult(jsonResponse);
			onFinished();
		}

		protected void onJsonResult(JSONObject jsonResponse) {

		}

		protected void onFinished() {

		}

		@Override
		public void onError(UiError e) {
			onFinished();
		}

		@Override
		public void onCancel() {
			onFinished();
		}
	}

	public void loadThumbnail() {
		// Only URLs starting with "http", in any case, are loaded; any other value leaves
		// thumbnail null, so the listeners use the launcher icon.
		if (imageUrl != null && imageUrl.toLowerCase().startsWith("http")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().build();
			ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadListener(this));
		}
	}

	public void hideTataButtons() {
		tataButton.setVisibility(View.GONE);
		tataTextView.setVisibility(View.GONE);
	}

	private Handler handler = new Handler();
}
