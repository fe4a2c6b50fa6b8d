/*
 * Renders one EPUB chapter's HTML in a WebView for horizontal paged reading. loadBookData adds a
 * head with meta tags and a style block (layout CSS, font size and a day/night background), turns
 * on JavaScript with a bridge named "Android", and loads the markup with a base URL. When the page
 * finishes, injected script reports the document's scroll width back through the bridge to compute
 * the page count. It then injects jQuery and a reader script from assets and applies colours, and
 * on the first finish after each load it notifies the listener and scrolls to the anchor. Page
 * turns animate through a Scroller that computeScroll drives, and a percentage TextView covers the
 * view while a page loads.
 */
package com.tormevex.ebook.localbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tormevex.ebook.DensityUtil;
import com.tormevex.ebook.data.SystemDataMan;
import com.tormevex.ebook.EpubJavaScript;
import com.tormevex.ebook.localbook.data.UIHelper;

import java.io.InputStream;

public class LocalBookWebView extends WebView {
	private GestureDetector mGestureDetector;
	Scroller mScroller;
	private String epubHtmlFileUrl = "";
	private String basedir = "";
	private int scrollWidth = 0;
	/**
	 * Volatile because the bridge writes it on the WebView's JavaScript thread while UI code reads
	 * it.
	 */
	private volatile int totalPage = 0;
	private float anchorPosition = 0;
	SuccessListener successListener;
	private volatile boolean isLoadComplete = false;// 内容渲染是否完成
	private int curPosition = 0;//当前位置
 
	
	private String currentUrl = "";//当前要跳转的页面。
	private boolean isExecute = false;
	
	/**
	 * Bound to the looper of the constructing thread, so the posted scroll starts run there
	 * together with computeScroll.
	 */
	private Handler handler = new Handler();
	private byte[] lock_loadUrl=new byte[1];
	LocalBookBrowserActivity activity;

	public LocalBookWebView(Context context) {
		super(context);
		init(context);
	}
	
	public LocalBookWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LocalBookWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new CustomGestureListener());
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}
 
	public void setAct(LocalBookBrowserActivity activity) {
		this.activity = activity;
	}
	 
	
	/**
	 * A "javascript:" URL runs the fragment inside the page that is already loaded, without
	 * replacing it.
	 */
	public void execJavaScript(String javaFrangment) {
		 super.loadUrl("javascript:" + javaFrangment);
	}
	
	public int getTotalPage() {
		return totalPage;
	}

	public float getAnchorPostion() {
		return anchorPosition;
	}

	public boolean isComplete() {
		return isLoadComplete;
	}
	
	public void setCurWebViewPosition(int postion){
		this.curPosition = postion;
	}

	class JavaScriptInterface {

		private JavaScriptInterface() {
		}
 
		@JavascriptInterface 
		public void setScrollWidthInterface(int scrollWidth) {
			LocalBookWebView.this.scrollWidth = scrollWidth;
			// Screen width is in dip, which matches the CSS pixels reported under the device-width
			// viewport set in loadBookData.
			int screenWidth = UIHelper.getScreenWidthDip(activity);

			double size = (double) scrollWidth / (double) screenWidth;
			// Partial pages round up: a scroll width of 1080 on a 360 dip screen gives 3 pages,
			// and 1100 gives ceil(3.06) = 4.
			totalPage = (int) Math.ceil(size);
			Log.d("localwebview", "-----------------"+totalPage+"============="+scrollWidth+"======="+screenWidth);
		}

		@JavascriptInterface 
		public void scrollLeft(final int left) {
			// Bridge methods run off the UI thread, so the listener call is posted to the view's
			// thread.
			LocalBookWebView.this.post(new Runnable() {

				@Override
				public void run() {
					if (successListener != null) {
						successListener.initOffset(left);
					}
				}
			});
		}

		@JavascriptInterface 
		public void setCompleteInterface() {
			// Readers polling isComplete see this flag at once, but removing the overlay and
			// refreshing the page info must wait for the UI thread.
			isLoadComplete = true;
			if(mTextView !=null){
				LocalBookWebView.this.post(new Runnable() {
					
					@Override
					public void run() {
						removeView(mTextView);
						activity.refreshPageInfo();
					}
				});
			}
		}
	}

	class CustomGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
			// y is the finger's vertical distance since the last event, so y = 10.5 scrolls (10.5
			// - 0.5) / 2 = 5 pixels.
			smoothScrollBy(0, (int)((y-0.5)/2));
	 
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

	}

/**
 * success is called at most once per loadBookData, after the first page finish. initOffset gets
 * the anchor element's left offset on the UI thread.
 */
public interface SuccessListener {
		public void success();

		public void initOffset(int left);
	}

/**
 * Builds the body rule added to the injected style block. fontInfo[0] is used as the CSS value
 * unchanged, so it must carry its own unit. Day/night value 0 picks the light background and any
 * other value the dark one.
 */
public String loadFont(){
	 
	String[] fontInfo = SystemDataMan.getSystemDataMan().getBookFontSizeStr();
	String bgColor="";
	if(SystemDataMan.getSystemDataMan().getDayNight()==0){
		bgColor = "background-color:#eeeeee;";
	}else{
		bgColor = "background-color:#2b2b2b;";
	}
	String font = "font-size:" + fontInfo[0] + ";";
	
	return "body {line-height:36px;"+bgColor+ font + "}"+"\n";
}

	public void loadBasic(WebView view) {

		try {
			InputStream input = view.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
			// Sizes the buffer from available() and does one read, which assumes the asset stream
			// reports and returns its full length at once.
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			String str = new String(buffer, "utf-8");
			view.loadUrl("javascript:"+str);

		} catch (Exception e) {
		}

	}

	public void loadCatchWordJs(WebView view) {

		try {
			InputStream input = view.getContext().getAssets().open("scripts/bookbrowser.js");
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			String js = new String(buffer, "utf-8");
			String content = "javascript:" + js;
			view.loadUrl(content);

		} catch (Exception e) {
		}

	}
	/**
	 * Runs before every load. It drops cache and history and re-registers the "Android" bridge and
	 * both clients, so the callbacks exist when the new page starts.
	 */
	private void setEpubProperties() {
		 	
		
		
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		// 缓存
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.clearCache(true);
		this.clearHistory();

		// 支持JavaScript
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JavaScriptInterface(), "Android");
		setWebChromeClient(new EpubWebChromeClient());
		setWebViewClient(new EpubWebviewClient());

	}

	public class EpubWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
 
			if(mTextView !=null){
				mTextView.setText(newProgress+"%");
				// The overlay is taken down only by the completion callbacks, so a finished load
				// still shows 99% until then.
				if(newProgress==100){
					mTextView.setText("99%");
				}
			}
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);

		}

	}
	/**
	 * Removes script and style blocks, including self-closing ones, case-insensitively. It then
	 * drops every tag except those whose name starts with div, br, p or /p, so
	 * "<p>a</p><span>b</span>" becomes "<p>a</p>b".
	 */
	public static String extractorContent(String content){
		content=content.replaceAll("(?i)(<SCRIPT)[\\s\\S]*?((</SCRIPT>)|(/>))", "");
		content=content.replaceAll("(?i)(<STYLE)[\\s\\S]*?((</STYLE>)|(/>))", "");
		content=content.replaceAll("<(?!div|br|p|/p).*?>", "");
		// Also removes tabs and line breaks, and a backslash with any run of "s" after it.
		content=content.replaceAll("\\\\s*|\\t|\\r|\\n", "");
		return content;
	}

	public void loadBookData(String htmlStr, String baseUrl,
			String curPageUrl) {
		getVisibility();
		// Remembered so onPageFinished can scroll to the fragment of this URL.
		currentUrl = curPageUrl;
		// Reset so the next onPageFinished fires success and the anchor scroll exactly once for
		// this load.
		isExecute = false;
		// 设置webview的样式
		String style = EpubJavaScript.getWebCss(
				UIHelper.getScreenWidthDip(activity), UIHelper.getScreenHeightDip(activity)-DensityUtil.dip2px(getContext(), 20), 20, activity); 
		int index = epubHtmlFileUrl.lastIndexOf("/");
		basedir = epubHtmlFileUrl.substring(0, index + 1);
		
		try { 
			String content="";
			// There are three cases: insert before an existing </head>; with no head, open <head>
			// before everything that comes ahead of <body>; or, with neither, wrap the whole
			// fragment in a new head and body.
			int idx = htmlStr.indexOf("</head>");//向head中添加样式
			if(idx !=-1){
				content = htmlStr.substring(0,idx);
				content+="\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"+
				"\n<meta name=\"viewport\" content=\"width=device-width; " +
				"initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>" +
				"\n<style type='text/css'> \n<!--\n" +
				style+
				"\n"+loadFont()+"\n-->\n </style>\n";
				
				content += htmlStr.substring(idx, htmlStr.length());
			}else{//如果不存在head，就向body前面添加head
				idx = htmlStr.indexOf("<body"); 
				if(idx !=-1){
					// Any text ahead of <body>, such as an <html> tag, ends up inside the opened
					// head.
					content = "<head>"+htmlStr.substring(0, idx);
					content+="\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"+
						"\n<meta name=\"viewport\" content=\"width=device-width; " +
						"initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>" +
						"\n<style type='text/css'> \n<!--\n" +
				style+ 
				"\n"+loadFont()+"\n-->\n </style>\n";
				
					content +="</head>\n"+htmlStr.substring(idx, htmlStr.length());
				}else{
					content = "<head>\n"+
					"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"+
					"\n<meta name=\"viewport\" content=\"width=device-width; " +
					"initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>" +
					"\n<style type='text/css'> \n<!--\n" +
					style+ 
					"\n"+loadFont()+"\n-->\n </style>\n"+
					"</head>\n<body>"+htmlStr+"</body>";
				} 
			}  
 
			setEpubProperties();
			super.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void	loadAnchor(String anchorUrl){
		int idx = anchorUrl.lastIndexOf("#");
		if (idx >-1) {
			// The element id is escaped before it is put into the script. For "ch1.html#sec2" the
			// id is "sec2", and its jQuery left offset goes back through Android.scrollLeft.
			loadUrl("javascript:Android.scrollLeft($(document.getElementById(\"" + toJsStringContent(anchorUrl.substring(idx+1)) + "\")).offset().left);void 0");
		}
	}

	private static String toJsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length() * 2);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
 
	TextView mTextView = null;
	private void setProcessBar(){
		// Each page start makes a new full-screen overlay and points mTextView at it.
		mTextView = new TextView(activity);
		mTextView.setTextSize(50f);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		addView(mTextView,new LinearLayout.LayoutParams(UIHelper.getScreenWidth(activity), UIHelper.getScreenHeight(activity)));
	}
	public class EpubWebviewClient extends WebViewClient {
 
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 	setProcessBar();
				super.onPageStarted(view, url, favicon);
			 
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		 	super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
 
			// Runs before jQuery is injected because it needs only the DOM. It reports the width
			// for the page count, resets to the left edge and marks completion.
			execJavaScript(" var scrollWidth = document.documentElement.scrollWidth; Android.setScrollWidthInterface(scrollWidth); window.scrollTo(0,0); Android.setCompleteInterface();");
			loadBasic(view);
			loadCatchWordJs(view);
			removeView(mTextView);
			// Must follow loadBasic because the colour script uses jQuery.
			refreshNightDay();
			//取消边距
			view.loadUrl("javascript:document.body.style.padding=\"0px\"; void 0");
			if(!isExecute){
			if (successListener != null) {
				successListener.success();
				
				
			} 
			
			// Runs after success so the listener is ready before initOffset arrives.
			loadAnchor(currentUrl);
			
			}
			isExecute = true;
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Deprecated
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) { 
			 
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url == null)
				return false;
			// Any non-null link is reported as handled, so navigation never leaves the loaded
			// chapter, while a null URL is left to the WebView.
			return true;

		}
	}

	public void refreshFontSize(){ 
		
		String[] fontInfo = SystemDataMan.getSystemDataMan().getBookFontSizeStr();
		
				// Changes only the body style, with no reload, so totalPage is not recomputed
				// here.
				loadUrl("javascript:document.body.style.fontSize=\""+fontInfo[0]+"\"; void 0");
	}
	public void refreshNightDay(){
		if(SystemDataMan.getSystemDataMan().getDayNight()==0){ 
					loadUrl("javascript:document.body.style.backgroundColor=\"#eeeeee\"; void 0");
					// Applies the colour to every element as well as the body, so inline
					// backgrounds in the book do not show through.
					loadUrl("javascript:$(\"*\").css(\"background-color\",\"#eeeeee\"); void 0");
					
					loadUrl("javascript:document.body.style.color=\"#57422b\"; void 0");
					loadUrl("javascript:$(\"*\").css(\"color\",\"#57422b\"); void 0");
		}else{
					loadUrl("javascript:document.body.style.backgroundColor=\"#2b2b2b\"; void 0");
					loadUrl("javascript:$(\"*\").css(\"background-color\",\"#2b2b2b\"); void 0");
					
					loadUrl("javascript:document.body.style.color=\"#8f969b\"; void 0");
					loadUrl("javascript:$(\"*\").css(\"color\",\"#8f969b\"); void 0");
		}
	}
	public void smoothScrollToNew(int startX, int y, int duration) {
		smoothScrollByNew(startX, y, duration);
	}
	public void smoothScrollByNew(final int startX, final int y, final int duration) {
		
		int screenWidth = UIHelper.getScreenWidth(getContext());
		// A move of more than one screen plus 100 pixels jumps at once. On a 1080 pixel screen,
		// 2400 gets 0 ms and 1080 gets 500 ms.
		final int time = Math.abs(y)>screenWidth+100?0:500;//翻书动画超过一页不进行，直接跳转.
		handler.post(new Runnable() {
 
			@Override
			public void run() {
				mScroller.startScroll(startX, mScroller.getFinalY(), y, duration, time);
				invalidate(); 
			}
		});
	}
	public void smoothScrollTo(int x, int y) {
		// Converts an absolute target into a delta from where the scroller last ended, not from
		// the current scroll, so calls chain onto one another.
		smoothScrollBy(x - mScroller.getFinalX(), y - mScroller.getFinalY());
	}

	/**
	 * @param dx the number of pixels to scroll by on the X axis
	 * @param dy the number of pixels to scroll by on the Y axis
	 */
	public void smoothScrollBy(final int dx, final int dy) {
		
		int screenWidth = UIHelper.getScreenWidth(getContext());
		final int time = Math.abs(dx)>screenWidth+100?0:500;//翻书动画超过一页不进行，直接跳转.
		handler.post(new Runnable() {
 
			@Override
			public void run() {
				mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, time);
				invalidate();
			}
		});
		
	}
	public void newSmoothScroll(final int endX,final int endY){
		final int curX = getScrollX();
		final int curY = getScrollY();
		// Syncs the scroller's end to the real scroll position first, so the 2000 ms animation
		// starts where the view actually is.
		mScroller.setFinalX(curX);
		mScroller.setFinalY(curY);
		final int finalX = endX-curX;
		final int finalY = endY-curY;
		handler.post(new Runnable() {
 
			@Override
			public void run() {
				Log.w("localbwebview", mScroller.getFinalX()+"---hhhh-----------="+endX);
				mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), 
						finalX, finalY, 2000);
				invalidate();
			}
		});
	}
	
	@Override
	public void computeScroll() {
		// Each frame moves the view to the scroller's current point, and postInvalidate asks for
		// another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

}
