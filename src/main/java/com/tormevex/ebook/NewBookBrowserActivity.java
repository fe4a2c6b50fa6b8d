/*
 * Book and chapter reach the reader as intent extras through openBookChapterActivity. The static
 * open methods call it once a chapter's text has come from the cache or the network, and they
 * report to a WaitListener. onCreate turns the chapter into an index, curHtmlPage, and loads the
 * text for the saved language. changePage then swaps chapters inside the same web view, while
 * jumpToChapter starts a new reader and finishes this one. Doodles are saved as a PNG in the cache
 * dir and uploaded by runnables on worker threads, which post every UI change back through
 * waitHandler.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.tuya.SuspendButtonLayout;
import com.tormevex.base.view.tuya.TuYaController;
import com.tormevex.base.view.tuya.TuYaLayout;
import com.tormevex.base.view.tuya.TuYaView;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.SystemDataMan;
import com.tormevex.ebook.localbook.data.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线图书阅读页。Shows one chapter of a book in a paged web view. Its listeners and runnables
 * are same-package classes, such as PageTouchListener and ContentsClickListener, which
 * read and write the package-visible fields below directly.
 */
public class NewBookBrowserActivity extends ETActivity {

    /**
     * Told how an open request ended: success once the reader was started (or there was nothing
     * to open), fail when a fetch failed.
     */
    public interface WaitListener {
        void success();

        void fail();
    }

    /**
     * Deserialized from the intent in onCreate; the listeners read its id, title and chapter list.
     */
    Book book;
    /**
     * Holds the chapter object being shown; changePage moves it by index, and reloadCurrentChapter
     * reads it.
     */
    private BookKernel bookKernel;
    // Index of the shown chapter in book.getChapters(), and the number of chapters.
    int curHtmlPage;
    /**
     * Set once in onCreate from the chapter list size.
     */
    int htmlSize;
    // 0 中文, 1 双语, 2 原文; saved per book.
    int languageType;

    // Page state, kept by PageTouchListener and ChapterReadySuccessListener.
    double curPage;
    double mCurX;
    int mTotalPage;
    int scorllFinalX;
    int startX;
    int distance;
    int mDirection = 4;
    int mMode;
    int flingPageStat;
    long lastPageFlingTime;
    long toggleTime;
    boolean isDrawLayout;
    boolean isFirstPlay;
    private VelocityTracker velocityTracker;

    Handler handler = new Handler();
    /**
     * Both handlers are built during activity construction on the main thread, so runnables posted
     * from the upload threads run on the main thread.
     */
    Handler waitHandler = new Handler();
    /**
     * Created at the end of initView; the loading-view runnables act on it.
     */
    ProgressDialog progressDialog;

    DrawerLayout drawer_layout;
    TuYaLayout myRelativeLayout;
    NewBookWebView mCurEpubWebView;
    TuYaView mDoodle;
    SuspendButtonLayout suspendButtonLayout;
    private View topToolbar;
    private View bottomToolbar;
    private TextView pageInfo;
    View wordSizeBtn;
    ImageView nightDayModelImage;
    ImageView addBookMarkBtn;
    View addComment;
    View tuya;
    /**
     * Built once in initView and reused each time the word-size button is pressed.
     */
    PopupWindow wordSizePopupWindow;

    TextView mulu;
    TextView shuqian;
    ListView navigationList;
    ListView bookMarksList;
    /**
     * Wraps book.getChapters() itself, so row positions match chapter indexes, one less than
     * ListView positions because of the header.
     */
    BookChapterNavigationAdapter<BookChapter> navigationAdapter;
    BookMarksAdapter<BookMark> bookMarksAdapter;
    /**
     * The one list that bookMarksAdapter shows; loadBookMarks refills it in place so the adapter
     * keeps the same reference.
     */
    private List<BookMark> bookMarks = new ArrayList<BookMark>();

    /**
     * Opens the book at the chapter last read (the first one when nothing was saved). A cached
     * chapter opens at once; otherwise it is fetched first.
     */
    public static void open(Book book, Activity activity, WaitListener listener) {
        BookDataMan dataMan = BookDataMan.getBookDataMan();
        // The saved position is a chapter index into book.getChapters(); a saved 3, for example,
        // opens the fourth chapter.
        BookChapter chapter = book.chapterByIndex(dataMan.getBookInfo(String.valueOf(book.getId())).getLastPos());
        if (dataMan.isExistBookChapterCache(book.getId(), chapter.getChapter())) {
            // Fills in the chapter's text before the reader starts; onCreate would fetch it again
            // if the text were empty.
            dataMan.getCacheChapterContent(book.getId(), chapter);
            openBookChapterActivity(book, chapter, activity);
            // Called right after startActivity, before the new reader has drawn anything.
            listener.success();
        } else {
            // InitChapterListener opens the reader once the fetch returns and passes the outcome
            // to the listener.
            dataMan.pullBookChapterByUrl(chapter.getChapter(), new InitChapterListener(listener, chapter, book, activity));
        }
    }

    public static void openByBookId(Long bookId, FragmentActivity activity, View view) {
        openByBookId(bookId, activity, view, new EmptyWaitListener());
    }

    /**
     * Fetches the book, then opens it where it was last read.
     */
    public static void openByBookId(Long bookId, Activity activity, View view, WaitListener listener) {
        BookDataMan.getBookDataMan().pullBookByBookId(bookId, new OpenBookListener(listener, activity));
    }

    /**
     * Fetches the chapter and opens it. A book without its chapter list is fetched first; the
     * fetch records the chapter as the reading position and comes back here.
     */
    public static void openByBookChapterId(Book book, Long chapterId, Activity activity, WaitListener listener) {
        // A null chapter list means the book is only a summary; the full book is fetched before
        // any chapter can be indexed.
        if (book.getChapters() == null) {
            BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new OpenBookAtChapterListener(listener, book.getId(), chapterId, activity));
        } else {
            // The book already has its chapters, so only the chapter's text is fetched.
            BookDataMan.getBookDataMan().pullBookChapterByUrl(chapterId, new OpenChapterWaitListener(listener, book, activity));
        }
    }

    /**
     * Starts the reader on a chapter whose text is already loaded.
     */
    public static void openBookChapterActivity(Book book, BookChapter chapter, Activity activity) {
        Intent intent = new Intent(activity, NewBookBrowserActivity.class);
        // Both extras are read back with getSerializableExtra in onCreate, so Book and BookChapter
        // must be Serializable.
        intent.putExtra("book", book);
        intent.putExtra("chapter", chapter);
        activity.startActivity(intent);
        // Android applies a custom transition only when it is called right after startActivity.
        activity.overridePendingTransition(R.anim.ebook_open_in_anim, R.anim.ebook_open_out_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_browser);

        book = (Book) getIntent().getSerializableExtra("book");
        BookChapter chapter = (BookChapter) getIntent().getSerializableExtra("chapter");
        // The book must carry its chapter list here; every entry path fetches it first.
        htmlSize = book.getChapters().size();
        // pos maps the chapter number to its index in the chapter list.
        curHtmlPage = book.pos(chapter.getChapter());
        bookKernel = new BookKernel(book, chapter);
        // The language is stored per book, so each book reopens in its own choice.
        languageType = BookDataMan.getBookDataMan().getLanguageType(book.getId());

        // initView must run first, since loadBookMarks notifies bookMarksAdapter, which initView
        // creates.
        initView();
        loadBookMarks();

        if (TextUtils.isEmpty(chapter.getContent())) {
            // A chapter that came without its text is fetched, and a new reader replaces this one.
            BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new FinishChapterListener(new ReopenChapterWaitListener(this), chapter, book, this));
            // This instance shows nothing and waits for the replacement reader.
            return;
        }
        // The saved offset and page are restored once the chapter is laid out.
        mCurEpubWebView.setSuccessListener(new ChapterReadySuccessListener(this));
        // The listener is registered before loading, so it is in place when the load completes.
        mCurEpubWebView.loadBookData(getCurrentChapterContent(chapter));
    }

    private void initView() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked until the contents button opens it, so page drags never pull the drawer out.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // DrawerStateListener is told when the drawer opens and closes, after the contents button
        // has unlocked it.
        drawer_layout.addDrawerListener(new DrawerStateListener(this));
        myRelativeLayout = (TuYaLayout) findViewById(R.id.myRelativeLayout);
        topToolbar = findViewById(R.id.topToolbar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        pageInfo = (TextView) findViewById(R.id.pageInfo);

        mCurEpubWebView = (NewBookWebView) findViewById(R.id.webView);
        mCurEpubWebView.setAct(this);
        int screenWidth = UIHelper.getScreenWidth(this);
        // The touch listener gets 60 dp in pixels, which is 120 at density 2.0, together with the
        // screen width.
        mCurEpubWebView.setOnTouchListener(new PageTouchListener(this, mCurEpubWebView, DensityUtil.dip2px(this, 60), screenWidth));
        // The same view takes touches and clicks; a click shows or hides both toolbars.
        mCurEpubWebView.setOnClickListener(new ToggleToolbarClickListener(this));

        findViewById(R.id.bookBtn).setOnClickListener(new BookDetailClickListener(this));
        findViewById(R.id.commentBtn).setOnClickListener(new CommentListClickListener(this));
        addComment = findViewById(R.id.addComment);
        addComment.setOnClickListener(new AddCommentClickListener(this));
        findViewById(R.id.languageCh).setOnClickListener(new LanguageChClickListener(this));
        findViewById(R.id.languageBi).setOnClickListener(new LanguageBiClickListener(this));
        findViewById(R.id.languageMain).setOnClickListener(new LanguageMainClickListener(this));

        findViewById(R.id.contentsBtn).setOnClickListener(new ContentsClickListener(this));
        wordSizeBtn = findViewById(R.id.wordSizeBtn);
        wordSizeBtn.setOnClickListener(new WordSizeClickListener(this));
        nightDayModelImage = (ImageView) findViewById(R.id.nightDayModelImage);
        // Day/night setting 0 selects the day icon; any other value selects the night icon.
        nightDayModelImage.setImageResource(SystemDataMan.getSystemDataMan().getDayNight() == 0 ? R.drawable.ebook_bookbrowser_rijian : R.drawable.ebook_bookbrowser_yejian);
        nightDayModelImage.setOnClickListener(new NightDayClickListener(this));
        addBookMarkBtn = (ImageView) findViewById(R.id.addBookMarkBtn);
        addBookMarkBtn.setOnClickListener(new ToggleBookMarkClickListener(this));

        // Doodle: the canvas, its floating menu and the dialogs acting on the canvas.
        tuya = findViewById(R.id.tuya);
        tuya.setOnClickListener(new StartDoodleClickListener(this));
        mDoodle = (TuYaView) findViewById(R.id.doodle);
        suspendButtonLayout = (SuspendButtonLayout) findViewById(R.id.suspendButtonLayout);
        // One controller shared by the menu's colour, shape and size entries.
        suspendButtonLayout.setOnSuspendListener(new DoodleMenuListener(this, new TuYaController(this, mDoodle)));

        // Drawer: contents and bookmarks, each list under one header row.
        mulu = (TextView) findViewById(R.id.mulu);
        shuqian = (TextView) findViewById(R.id.shuqian);
        mulu.setOnClickListener(new ContentsTabClickListener(this));
        shuqian.setOnClickListener(new BookMarksTabClickListener(this));
        navigationList = (ListView) findViewById(R.id.navigationList);
        // The header is added before setAdapter and is not selectable, so ListView position 0 is
        // the header and chapter i sits at position i + 1.
        navigationList.addHeaderView(listHead(navigationList, book.getTitle()), null, false);
        navigationAdapter = new BookChapterNavigationAdapter<BookChapter>(this, book.getChapters());
        navigationList.setAdapter(navigationAdapter);
        navigationList.setOnItemClickListener(new ChapterItemClickListener(this));
        bookMarksList = (ListView) findViewById(R.id.bookMarksList);
        bookMarksList.addHeaderView(listHead(bookMarksList, "我的书签"), null, false);
        bookMarksAdapter = new BookMarksAdapter<BookMark>(this, bookMarks);
        bookMarksList.setAdapter(bookMarksAdapter);
        bookMarksList.setOnItemClickListener(new BookMarkItemClickListener(this));
        // Runs ContentsTabClickListener now, while both lists and tab labels exist, so the drawer
        // opens on the contents tab with the tab colours set.
        mulu.performClick();

        View sizeView = LayoutInflater.from(this).inflate(R.layout.ebook_bookbrowser_wordsize_pop, null);
        sizeView.findViewById(R.id.wordSizeBg).setOnClickListener(new DismissPopupClickListener(this));
        sizeView.findViewById(R.id.fontSize0).setOnClickListener(new SmallFontSizeClickListener(this));
        sizeView.findViewById(R.id.fontSize1).setOnClickListener(new MediumFontSizeClickListener(this));
        sizeView.findViewById(R.id.fontSize2).setOnClickListener(new LargeFontSizeClickListener(this));
        sizeView.findViewById(R.id.fontSize3).setOnClickListener(new ExtraLargeFontSizeClickListener(this));
        // Fills the window, and focusable is true, so the popup takes key events such as back.
        wordSizePopupWindow = new PopupWindow(sizeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Back dismisses a PopupWindow only when it has a background.
        wordSizePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        wordSizePopupWindow.setOnDismissListener(new WordSizeDismissListener(this));

        // Created up front, so showLoadingView can use it from any later point.
        progressDialog = new ProgressDialog(this);
    }

    private View listHead(ListView list, String text) {
        View head = LayoutInflater.from(this).inflate(R.layout.ebook_bookbrowser_list_head, list, false);
        ((TextView) head.findViewById(R.id.title)).setText(text);
        return head;
    }

    /**
     * The text of the chosen language; a language the chapter lacks falls back to the main text.
     */
    String getCurrentChapterContent(BookChapter chapter) {
        String content;
        if (languageType == 0) {
            content = chapter.getChContent();
        } else if (languageType == 1) {
            content = chapter.getBiContent();
        } else {
            // Type 2, and any other value than 0 or 1, reads the main text.
            content = chapter.getContent();
        }
        // For example, with type 1 and an empty bilingual text, the main text is shown instead.
        if (TextUtils.isEmpty(content)) {
            content = chapter.getContent();
        }
        return content;
    }

    /**
     * 0 shows the next chapter, 1 the previous one, in this web view. A chapter without text is
     * read from the cache or else fetched.
     */
    void changePage(int direction) {
        // Only 0 moves forward; any other value moves back one chapter.
        curHtmlPage = direction == 0 ? curHtmlPage + 1 : curHtmlPage - 1;
        // The kernel's chapter follows curHtmlPage, and reloadCurrentChapter later reads it from
        // the kernel.
        bookKernel.selectChapter(curHtmlPage);
        BookChapter chapter = bookKernel.getChapter();
        if (TextUtils.isEmpty(chapter.getContent())) {
            // The cache fills the chapter's text in place when a copy is stored.
            BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
        }
        // Checked again after the cache read; only a chapter still without text goes to the
        // network.
        if (TextUtils.isEmpty(chapter.getContent())) {
            // The listener receives the web view, so it can show the chapter when the fetch
            // returns.
            BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new ChapterContentListener(this, chapter, book, mCurEpubWebView));
        } else {
            mCurEpubWebView.loadBookData(getCurrentChapterContent(chapter));
        }
    }

    /**
     * Shows the current chapter again in the chosen language, at the saved position.
     */
    void reloadCurrentChapter() {
        mCurEpubWebView.setSuccessListener(new ChapterReadySuccessListener(this));
        // Uses the kernel's chapter, which changePage keeps in step with curHtmlPage.
        mCurEpubWebView.loadBookData(getCurrentChapterContent(bookKernel.getChapter()));
    }

    /**
     * Opens the chapter in a new reader that replaces this one. The caller has saved the position
     * to open at.
     */
    void jumpToChapter(Book book, BookChapter chapter, View view) {
        BookDataMan dataMan = BookDataMan.getBookDataMan();
        if (dataMan.isExistBookChapterCache(book.getId(), chapter.getChapter())) {
            dataMan.getCacheChapterContent(book.getId(), chapter);
            openBookChapterActivity(book, chapter, this);
            // Finished after the new reader starts, so back does not return to the old chapter.
            finish();
        } else {
            // FinishChapterListener opens the chapter once it is fetched, and this reader then
            // closes.
            dataMan.pullBookChapterByUrl(chapter.getChapter(), new FinishChapterListener(new JumpToChapterWaitListener(this), chapter, book, this));
        }
    }

    void selectBookItem(int index) {
        navigationAdapter.setSelected(index);
        // The + 1 skips the header row; chapter 0 is scrolled to ListView position 1.
        navigationList.setSelection(index + 1);
    }

    void selectMarkItem(int index) {
        // Only the given index stays selected; -1, or any index outside the list, clears every
        // bookmark.
        for (int i = 0; i < bookMarks.size(); i++) {
            bookMarks.get(i).setSelected(i == index);
        }
        bookMarksAdapter.notifyDataSetChanged();
    }

    void loadBookMarks() {
        bookMarks.clear();
        // Bookmarks are stored under the book id as a string.
        bookMarks.addAll(BookMarkDataMan.getBookDataMan().getBookMarks(String.valueOf(book.getId())));
        bookMarksAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the chapter and page, and whether the page has a bookmark.
     */
    void refreshPageInfo() {
        String title = book.chapterTitle(curHtmlPage);
        // For title "Ch 3", curPage 4.0 and 12 pages this shows "Ch 3  5/12"; a null title shows
        // "5/12". The page number is shown 1-based, and curPage is truncated.
        pageInfo.setText((title == null ? "" : title + "  ") + ((int) curPage + 1) + "/" + mCurEpubWebView.getTotalPage());
        // A bookmark is matched by book, chapter index and whole page number.
        boolean marked = BookMarkDataMan.getBookDataMan().containBookMarks(String.valueOf(book.getId()), curHtmlPage, (int) curPage);
        addBookMarkBtn.setImageResource(marked ? R.drawable.ebook_bookbrowser_shuqianed : R.drawable.ebook_bookbrowser_shuqian);
    }

    void changeFontSize(int level) {
        // Saved in SystemDataMan without a book id, so the size applies to every book, unlike
        // languageType.
        SystemDataMan.getSystemDataMan().saveFontSize(level);
        mCurEpubWebView.refreshFontSize();
        // The chapter is shown again so that its pages are counted for the new size.
        reloadCurrentChapter();
    }

    void refreshNightDay() {
        mCurEpubWebView.refreshNightDay();
        // Both drawer lists are redrawn so that their rows bind again under the new mode.
        navigationAdapter.notifyDataSetChanged();
        bookMarksAdapter.notifyDataSetChanged();
    }

    /**
     * The popup covers the window; gravity 0 places it at the window's origin.
     */
    void showWordSizeWindow(View parent, int x, int y, int gravity) {
        wordSizePopupWindow.showAtLocation(parent, gravity, x, y);
    }

    void toggleToolbar() {
        // Recorded on every toggle, in either direction.
        toggleTime = System.currentTimeMillis();
        // The top toolbar's visibility alone decides the direction; the bottom one always follows
        // it.
        if (topToolbar.getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            topToolbar.setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    void hideToolbar() {
        topToolbar.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
    }

    /**
     * A new gesture starts the tracker afresh.
     */
    void addVelocityTrackerEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // Obtained once and then reused for every later gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN clears the old movement, so the speed covers only the current gesture.
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Horizontal speed of the gesture in pixels per second, either direction.
     */
    int getTouchVelocityX() {
        // Requires at least one addVelocityTrackerEvent call first, or the tracker is still null.
        // With units of 1000, a speed of 0.8 px/ms reads as 800.
        velocityTracker.computeCurrentVelocity(1000);
        return (int) Math.abs(velocityTracker.getXVelocity());
    }

    /**
     * True while a page flip is still scrolling.
     */
    boolean isMoving() {
        // Reads the web view's scroller directly.
        return !mCurEpubWebView.mScroller.isFinished();
    }

    void showLoadingView(String text) {
        // Posted rather than called, so the upload threads can use it too.
        waitHandler.post(new ShowProgressRunnable(this, text));
    }

    void dismissLoadingView() {
        waitHandler.post(new DismissProgressRunnable(this));
    }

    /** Tells the user, on the main thread, that the doodle upload was refused. */
    void showUploadFailed() {
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("上传图片失败");
            }
        });
    }

    void saveToBookNote() {
        // The canvas is written to disk on the calling thread; only the upload runs on the new
        // thread, with no extra form fields.
        new Thread(new DoodleNoteUploadRunnable(this, new HashMap(), saveTuYaImage())).start();
    }

    void shareTuYaImage() {
        new Thread(new DoodleShareUploadRunnable(this, new HashMap(), saveTuYaImage())).start();
    }

    private File saveTuYaImage() {
        // The timestamp makes each save a new file in the app's cache dir.
        File imageFile = new File(getCacheDir(), "tuya_" + System.currentTimeMillis() + ".png");
        mDoodle.saveImage(imageFile);
        return imageFile;
    }

    /**
     * Leaves doodle mode: the drawing is dropped and touches go to the pages again.
     */
    void cancleTuYaShare() {
        mDoodle.clear();
        mDoodle.setVisibility(View.GONE);
        suspendButtonLayout.setVisibility(View.GONE);
        // Done last, after the canvas and menu are hidden.
        myRelativeLayout.setDispatch(false);
    }
}
