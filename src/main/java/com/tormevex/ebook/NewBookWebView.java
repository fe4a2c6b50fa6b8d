/*
 * Shows one chunk of book markup in a WebView and turns its layout into a page count. loadBookData
 * wraps the markup in a style block and loads it against a base URL, then setEpubProperties
 * installs the clients and the "Android" bridge. When the page finishes, EpubWebviewClient runs
 * script that reports the document's scroll width and then signals completion. The bridge methods
 * fill totalPage and isLoadComplete, and a posted task refreshes the activity and calls the
 * listener. Scrolling is animated through a shared Scroller that computeScroll steps frame by
 * frame, and screen sizes come from the activity passed to setAct.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Scroller;

import com.tormevex.ebook.data.SystemDataMan;
import com.tormevex.ebook.localbook.data.UIHelper;

import java.io.InputStream;

public class NewBookWebView extends WebView {

	/**
	 * Set by setAct; read for screen sizes in loadBookData and the bridge, and refreshed once
	 * loading completes.
	 */
	NewBookBrowserActivity activity;
	private GestureDetector mGestureDetector;
	/**
	 * Its final position is the base for relative scrolls, so a new target set mid-animation is
	 * measured from the pending end point.
	 */
	Scroller mScroller;
	private SuccessListener successListener;

	public NewBookWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NewBookWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewBookWebView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new CustomGestureListener());
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public interface SuccessListener {
		void success();
	}

	public class EpubWebviewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for any non-null URL and loads nothing itself, so followed links do not
			// navigate this view.
			return url != null;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The width is reported before completion in the same script, so totalPage is already
			// set when setCompleteInterface runs.
			execJavaScript(
					" var scrollWidth = document.documentElement.scrollWidth; Android.setScrollWidthInterface(scrollWidth); " + "window.scrollTo(0,0); Android.setCompleteInterface();");

			// jQuery is injected before the book script.
			loadBasic(view);
			loadCatchWordJs(view);

			// A day/night value of 0 selects the light palette and any other value the dark one,
			// the same rule as refreshNightDay.
			if (SystemDataMan.getSystemDataMan().getDayNight() == 0) {
				view.loadUrl("javascript:document.body.style.backgroundColor=\"#eeeeee\"; void 0");
				view.loadUrl("javascript:document.body.style.color=\"#57422b\"; void 0");
			} else {
				view.loadUrl("javascript:document.body.style.backgroundColor=\"#2b2b2b\"; void 0");
				view.loadUrl("javascript:document.body.style.color=\"#8f969b\"; void 0");
			}
		}
	}

	public class EpubWebChromeClient extends WebChromeClient {
		public EpubWebChromeClient() {
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
			// Console output from the page's scripts is echoed to standard output.
			System.out.println(message);
		}
	}

	class JavaScriptInterface {
		private JavaScriptInterface() {
		}

		@JavascriptInterface
		public void setScrollWidthInterface(int scrollWidth) {

			// Called from the page's script on the bridge thread rather than the UI thread.
			NewBookWebView.this.scrollWidth = scrollWidth;
			double screenWidthDip = UIHelper.getScreenWidthDip(activity);
			// The division is done in double, so any overflow adds a page: width 1080 over 360 dip
			// gives ceil(3.0) = 3, while 1081 gives ceil(3.003) = 4.
			totalPage = (int) Math.ceil(scrollWidth / screenWidthDip);
		}

		@JavascriptInterface
		public void setCompleteInterface() {
			isLoadComplete = true;
			// Bridge calls arrive off the UI thread, so the activity refresh and the listener
			// callback are posted to this view's thread; isLoadComplete is already true when they
			// run.
			NewBookWebView.this.post(new Runnable() {
				@Override
				public void run() {
					activity.refreshPageInfo();
					if (successListener != null) {
						successListener.success();
					}
				}
			});
		}
	}

	public void setAct(NewBookBrowserActivity activity) {
		this.activity = activity;
	}

	public void execJavaScript(String scriptStr) {
		super.loadUrl("javascript:" + scriptStr);
	}

	private String epubHtmlFileUrl = "";

	/**
	 * Holds epubHtmlFileUrl cut just after its last slash, so "a/b/c.html" gives "a/b/" as the
	 * base for relative links.
	 */
	private String basedir = "";
	private int scrollWidth = 0;
	private int totalPage = 0;
	private float anchorPosition = 0;
	private boolean isLoadComplete = false;
	/**
	 * Only stored by setCurWebViewPosition.
	 */
	private int curPosition = 0;//标识当前mywebview所在的位置
	private Handler handler = new Handler();

	public int getTotalPage() {
		return totalPage;
	}

	//定位offset
	public float getAnchorPostion() {
		return anchorPosition;
	}

	public boolean isComplete() {
		return isLoadComplete;
	}

	public void setCurWebViewPosition(int position) {
		curPosition = position;
	}

	public void loadBookData(String data) {
		String  css = EpubJavaScript.getWebCss(UIHelper.getScreenWidthDip(activity), UIHelper.getScreenHeightDip(activity),20,activity);
		String cssContent = "\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n<style type='text/css'> \n<!--\n";
		// Keeps everything up to and including the last slash of the file URL.
		basedir = epubHtmlFileUrl.substring(0, epubHtmlFileUrl.lastIndexOf("/")+1);
		try{
			// With a head tag, the style block goes just before it without the loadFont rules.
			// Without one, a head holding the style and font rules is built in front of the body,
			// or the whole text is wrapped in a new body.
			int headPos = data.indexOf("</head>");
			if(headPos != -1){
				data = data.substring(0, headPos) + cssContent + css + "\n-->\n </style>\n" + data.substring(headPos, data.length()); 
			}else{
				int pos = data.indexOf("<body");
				if(pos != -1){
					// Any text before the body tag is moved inside the new head.
					data = "<head>" + data.substring(0, pos) + cssContent + css + "\n" + loadFont() + "\n-->\n </style>\n" + "</head>\n" + data.substring(pos, data.length());
				}else{
					data = "<head>" + cssContent + css + "\n" + loadFont() + "\n-->\n </style>\n" + "</head>\n" + "<body>" + data + "</body>";
				}
			}
			super.loadDataWithBaseURL(basedir, data, "text/html", "UTF-8", null);
			// The clients and bridge are installed only after the load call.
			setEpubProperties();
		}catch(Exception e){
			// Any exception is printed, and the rest of the load is skipped.
			e.printStackTrace();
		}
	}

	public void loadBasic(WebView view) {
		try {
			InputStream open = view.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
			// The asset is read as sized by available() in a single read, then decoded as UTF-8
			// and run as a javascript: URL.
			byte[] b = new byte[open.available()];
			open.read(b);
			open.close();
			String javascriptStr = new String(b, "utf-8");
			view.loadUrl("javascript:" + javascriptStr);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void loadCatchWordJs(WebView view) {
		try {
			InputStream open = view.getContext().getAssets().open("scripts/bookbrowser.js");
			byte[] b = new byte[open.available()];
			open.read(b);
			open.close();
			String javascriptStr = new String(b, "utf-8");
			view.loadUrl("javascript:" + javascriptStr);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public String loadFont() {
		// Element 0 of the stored font size strings is used as the CSS font-size value.
		String[] font = SystemDataMan.getSystemDataMan().getBookFontSizeStr();
		String bgcolor;
		if (SystemDataMan.getSystemDataMan().getDayNight() == 0) {
			bgcolor = "background-color:#eeeeee;";
		} else {
			bgcolor = "background-color:#2b2b2b;";
		}
		String strcss = "font-size:" + font[0] + ";";

		// Sets a 36px line height and a serif face loaded from the app's assets.
		return "body {line-height:36px;font-family:'bookfont';" + bgcolor + strcss
				+ "}\n@font-face {font-family: 'bookfont';font-style: normal;font-weight: normal;src: url('file:///android_asset/fonts/NotoSerif-Regular.ttf') ;}\n";
	}

	private void setEpubProperties() {

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// Caching is turned off and cache and history are cleared on every load.
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.clearCache(true);
		this.clearHistory();
		this.getSettings().setJavaScriptEnabled(true);
		// The name "Android" must match the calls in the onPageFinished script.
		this.addJavascriptInterface(new JavaScriptInterface(), "Android");

		setWebChromeClient(new EpubWebChromeClient());
		setWebViewClient(new EpubWebviewClient());
	}

	public void refreshNightDay() {
		if (SystemDataMan.getSystemDataMan().getDayNight() == 0) {
			loadUrl("javascript:document.body.style.backgroundColor=\"#eeeeee\"; void 0");
			loadUrl("javascript:document.body.style.color=\"#57422b\"; void 0");
		} else {
			loadUrl("javascript:document.body.style.backgroundColor=\"#2b2b2b\"; void 0");
			loadUrl("javascript:document.body.style.color=\"#8f969b\"; void 0");
		}
	}

	public void refreshFontSize() {
		// Only the body's inline font size changes, and the page is not reloaded.
		String size = SystemDataMan.getSystemDataMan().getBookFontSizeStr()[0];
		loadUrl("javascript:document.body.style.fontSize=\"" + size + "\"; void 0");
	}

	public void smoothScrollTo(int fx, int fy) {
		// Offsets are taken from the Scroller's final position, so a final X of 720 and a target
		// of 1080 give dx = 360.
		int dx = fx - mScroller.getFinalX();
		int dy = fy - mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}

	public void smoothScrollBy(final int dx, final int dy) {
		int screenWidth = UIHelper.getScreenWidth(getContext());
		// Jumps wider than the screen plus 100 px are instant: on a 1080 px screen, dx 1180
		// animates over 500 ms but dx 1181 takes 0.
		final int duration = Math.abs(dx) > screenWidth + 100 ? 0 : 500;
		// The Handler was created with the view, so startScroll and invalidate run on that thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, duration);
				invalidate();
			}
		});

	}

	@Override
	public void computeScroll() {
		// While the Scroller is still moving, each frame jumps to its current position and asks
		// for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public void smoothScrollToNew(int startX, int dx, int dy) {
		smoothScrollByNew(startX, dx, dy);
	}

	public void smoothScrollByNew(final int startX, final int dx, final int dy) {
		int screenWidth = UIHelper.getScreenWidth(getContext());
		final int duration = Math.abs(dx) > screenWidth + 100 ? 0 : 500;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike smoothScrollBy, the horizontal start is the given startX instead of the
				// Scroller's final X.
				mScroller.startScroll(startX, mScroller.getFinalY(), dx, dy, duration);
				invalidate();
			}
		});

	}

	private byte[] lock_loadUrl = new byte[1];

	class CustomGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture so later scroll events reach this listener.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Halves the drag after a half-pixel offset and truncates toward zero: distanceY 10
			// gives 4, and -10 gives -5.
			int dy = (int) ((distanceY - 0.5) / 2);
			smoothScrollBy(0, dy);

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}
}
