/*
 * Shows a book's detail screen: a header with cover, title, author, language tags, category and
 * chapter count above a list of the book's comments, plus buttons to read, to put the book on or
 * take it off the local shelf, and to write a comment. The static openBookDetail entry points look
 * in BookDataMan's cache first and fetch by id only on a miss, caching the result before opening
 * the screen. onCreate reads the Book from the "book" intent extra, builds the header, and then
 * initData wires the buttons and fills the fields. The first onResume fetches the book again and
 * loads comments, and swipe-to-refresh repeats both. Each completed fetch replaces the book field,
 * so later clicks use the newest copy.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentAdapter;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookData;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BookInfo;
import com.tormevex.ebook.db.BookHSQLDataMan;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.tools.imageviewer.n;

import java.util.ArrayList;
import java.util.List;

public class NewBookDetailNoUserActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static int LOAD_SIZE = 10;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Makes onResume fetch only once, so returning from the comment or reader screen does not
     * reload anything.
     */
    private boolean isFirst = true;
    private ListView mListView;
    private CommentAdapter mAdapter;
    /**
     * The adapter is built on this exact instance, so it is only cleared and refilled in place and
     * never reassigned.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private ImageView mainImage;
    private TextView titleText;
    private TextView authorText;
    private TextView descText;
    private TextView sizeText;
    private View sep, sepBanner;
    private TextView chapterNumText;
    private TextView mainCatagoryText;
    private TextView bookCommentNumText;
    TextView saveBtn;
    private TextView commentBtn;
    private View commentHeader;
    private TextView readBtn;
    Book book;

    private String channel = "index";
    private int from = 0;

    /**
     * 打开详细信息界面
     */
    public static void openBookDetail(Book book, final Context context) {
        // On a cache hit the screen opens at once with no network call.
        Book b = BookDataMan.getBookDataMan().getCacheBook(book.getId());
        if (b != null) {
            // The cast needs context to be an Activity, otherwise it throws ClassCastException.
            BookForwardHelper.toNewBookDetailActivityNoUser((Activity) context, b);
        } else {
            // On a cache miss the book is fetched by id; a reply with null data or null getDatas()
            // opens nothing and shows no message.
            BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object modelObject, String e) {
                    ToastUtils.show("加载文章失败");
                }

                @Override
                public void onComplete(Object modelObject, Object data) {
                    BookData bd = (BookData) data;
                    if (bd != null && bd.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBook(bd.getDatas());
                        BookForwardHelper.toNewBookDetailActivityNoUser((Activity) context, bd.getDatas());
                    }
                }
            });
        }
    }

    /**
     * 打开详细信息界面
     */
    public static void openBookDetail(Long bookid, final Context context) {
        // This overload takes a bare id and passes context through without casting it.
        Book b = BookDataMan.getBookDataMan().getCacheBook(bookid);
        if (b != null) {
            BookForwardHelper.toNewBookDetailActivityNoUser(context, b);
        } else {
            BookDataMan.getBookDataMan().pullBookByBookId(bookid, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object modelObject, String e) {
                    ToastUtils.show("加载文章失败");
                }

                @Override
                public void onComplete(Object modelObject, Object data) {
                    BookData bd = (BookData) data;
                    if (bd != null && bd.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBook(bd.getDatas());
                        BookForwardHelper.toNewBookDetailActivityNoUser(context, bd.getDatas());
                    }
                }
            });
        }
    }

    private View getHeaderView(ViewGroup container) {
        // attachToRoot is false because the ListView takes the view through addHeaderView; adding
        // it directly to an AdapterView would throw.
        View view = LayoutInflater.from(this).inflate(R.layout.ebook_detail_head_no_user, container, false);
        mainImage = (ImageView) view.findViewById(R.id.mainImage);
        titleText = (TextView) view.findViewById(R.id.titleText);
        authorText = (TextView) view.findViewById(R.id.authorText);
        sizeText = (TextView) view.findViewById(R.id.sizeText);
        mainCatagoryText = (TextView) view.findViewById(R.id.mainCatagoryText);
        chapterNumText = (TextView) view.findViewById(R.id.chapterNumText);

        commentHeader = view.findViewById(R.id.commentHeader);
        sepBanner = view.findViewById(R.id.sepBanner);
        bookCommentNumText = (TextView) view.findViewById(R.id.bookCommentNumText);

        // The chapter count comes only from the intent's book and is not updated by later fetches:
        // 12 chapters gives "12个章节", and a null list gives "0个章节".
        List<BookChapter> chapters = book.getChapters();
        if (chapters != null) {
            chapterNumText.setText(chapters.size() + "个章节");
        } else {
            chapterNumText.setText("0个章节");
        }
        view.findViewById(R.id.catalogBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the book field at click time, so it uses the newest fetched copy.
                BookForwardHelper.toBookCatalogActivity(NewBookDetailNoUserActivity.this, book);
            }
        });
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ebook_newbook_detail_no_user);

        // book must be non-null, since getHeaderView and initData dereference it without a check.
        book = (Book) getIntent().getSerializableExtra("book");

        sep = findViewById(R.id.sep);

        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new CommentAdapter(this, list, new Handler());

        // Must run before initData, because initData and refreshBookDetailInfo use the views
        // assigned here (titleText, mainImage, sizeText and others).
        View headerView = getHeaderView(mListView);

        // The header is added before setAdapter, which older platform versions require.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, R.color.main_color,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        // descText belongs to the activity layout, not to the inflated header.
        descText = (TextView) findViewById(R.id.descText);

        commentBtn = (TextView) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same "book" type string that loadComments uses to list comments.
                CommentForwardHelper.toCommentActivity(NewBookDetailNoUserActivity.this, book.getId(), book.getTitle(), "book");
            }
        });
        initData();

    }

    public void clearData() {
        list.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Despite its name, it appends to the end of the list; a null or empty argument changes
     * nothing.
     */
    public void refreshPullDataAtHead(List<Comment> list) {
        if (list == null || list.size() < 1) return;

        this.list.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty argument returns before the clear, so the old comments stay; loadComments
     * calls clearData first so that an empty result still shows an empty list.
     */
    public void refreshPullData(List<Comment> list) {
        if (list == null || list.size() < 1) return;
        this.list.clear();
        this.list.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public void refreshBookDetailInfo() {
        // With no book or no id, the header keeps whatever it already shows.
        if (book == null || book.getId() == null) return;
        if (!TextUtils.isEmpty(book.getTitle())) {
            titleText.setText(book.getTitle());
        }
        // A missing author hides the field, so the "未知" text is set but never visible.
        if (TextUtils.isEmpty(book.getAuthor())) {
            authorText.setText("未知");
            authorText.setVisibility(View.GONE);
        } else {
            authorText.setText("" + book.getAuthor());
            authorText.setVisibility(View.VISIBLE);
        }


        // Builds the language tag: biContent 3 with chContent 0 gives "双语  ", both nonzero gives
        // "双语  中文", and both zero hides the view.
        if (book.getBiContent() == 0 && book.getChContent() == 0) {
            sizeText.setVisibility(View.GONE);
        } else {
            sizeText.setVisibility(View.VISIBLE);
            String len = "";
            if (book.getBiContent() != 0) {
                len += "双语  ";
            }
            if (book.getChContent() != 0) {
                len += "中文";
            }
            sizeText.setText(len);
        }


        // The listener is set again on every refresh, replacing the old one, and reads the
        // category from the current book at click time.
        mainCatagoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookForwardHelper.toQueryCategoryBookActivity(NewBookDetailNoUserActivity.this, book.getCategoryCode(), book.getCategory());
            }
        });

        // The literal string "null", in any letter case, counts as no category.
        if (TextUtils.isEmpty(book.getCategory()) || "null".equalsIgnoreCase(book.getCategory())) {
            mainCatagoryText.setVisibility(View.GONE);
        } else {
            mainCatagoryText.setText(book.getCategory());
            mainCatagoryText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(book.getSubtitle())) {
            descText.setText(book.getSubtitle());
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setText("暂无");
            descText.setVisibility(View.GONE);
        }
    }

    public void getAndRefreshBookDetailInfo() {
        if (book == null || book.getId() == null) return;
        // A failed fetch is ignored, and the refresh spinner is stopped by loadComments, not here.
        BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object modelObject, String e) {
            }

            @Override
            public void onComplete(Object modelObject, Object data) {
                BookData bd = (BookData) data;
                if (bd != null && bd.getDatas() != null) {
                    BookDataMan.getBookDataMan().putCacheBook(bd.getDatas());
                    // The newer book replaces the field before the header is redrawn, but the
                    // chapter count set in getHeaderView stays as it was.
                    book = bd.getDatas();
                    refreshBookDetailInfo();
                }
            }
        });
    }

    /**
     * Runs from onCreate after the header is built, since it writes into header views.
     */
    public void initData() {
        readBtn = (TextView) findViewById(R.id.readBtn);
        saveBtn = (TextView) findViewById(R.id.saveBtn);
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reader by id; both callbacks are left empty.
                NewBookBrowserActivity.openByBookId(book.getId(), NewBookDetailNoUserActivity.this, null, new NewBookBrowserActivity.WaitListener() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is checked on each click, so the toggle follows the stored state
                // rather than the button label. Each branch updates the background, text colour,
                // label and toast, and logs a stat event whose value is "id-title", for example
                // "42-Title".
                if (BookHSQLDataMan.getDbDataManager().isExistBook(book.getId())) {
                    BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book);
                    saveBtn.setBackgroundResource(R.drawable.ebook_btn_round_bg_unpressed);
                    saveBtn.setTextColor(getResources().getColor(R.color.main_color));
                    ToastUtils.show("已从书架中移除");
                    saveBtn.setText("加入书架");
                    StatGraph.doPageStat(NewBookDetailNoUserActivity.this, "bookshelf_unsave", book.getId() + "-" + book.getTitle(), getStatMap());
                } else {
                    BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book);
                    saveBtn.setBackgroundResource(R.drawable.ebook_btn_round_bg_tushu);
                    saveBtn.setTextColor(getResources().getColor(R.color.white));
                    ToastUtils.show("已添加到书架");
                    saveBtn.setText("从书架移除");
                    StatGraph.doPageStat(NewBookDetailNoUserActivity.this, "bookshelf_save", book.getId() + "-" + book.getTitle(), getStatMap());
                }
            }
        });

        titleText.setText(book.getTitle());

        ImageManager.bindImage(mainImage, book.getMainImage());
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only when the cover address begins with "http" in any letter
                // case, which also covers https.
                if (!TextUtils.isEmpty(book.getMainImage()) && book.getMainImage().toLowerCase().startsWith("http")) {
                    n.a(NewBookDetailNoUserActivity.this, book.getMainImage());
                }
            }
        });

        // Sets the initial button style from the database, using the same looks as the two click
        // branches.
        if (BookHSQLDataMan.getDbDataManager().isExistBook(book.getId())) {
            saveBtn.setBackgroundResource(R.drawable.ebook_btn_round_bg_tushu);
            saveBtn.setTextColor(getResources().getColor(R.color.white));
            saveBtn.setText("从书架移除");
        } else {
            saveBtn.setBackgroundResource(R.drawable.ebook_btn_round_bg_unpressed);
            saveBtn.setTextColor(getResources().getColor(R.color.main_color));
            saveBtn.setText("加入书架");
        }

        BookInfo bookInfo = BookDataMan.getBookDataMan().getBookInfo(String.valueOf(book.getId()));

        // Any saved reading position or offset other than zero changes the label to "继续阅读";
        // otherwise the layout's label is kept.
        if (bookInfo != null && (bookInfo.getLastPos() != 0 || bookInfo.getOffset() != 0)) {
            readBtn.setText("继续阅读");
        }

        refreshBookDetailInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume fetches the book from the network even though the intent already
        // carried a copy.
        if (isFirst) {
            isFirst = false;
            getAndRefreshBookDetailInfo();
            // The list is emptied without notifying the adapter; clearData in loadComments
            // notifies it once the reply arrives.
            list.clear();
            loadComments();
        }
    }

    @Override
    public void onRefresh() {
        // The book details and its comments are fetched again.
        list.clear();
        getAndRefreshBookDetailInfo();
        loadComments();
    }

    /**
     * Loads the book's comments into the list and their number beside 书评; the pull-to-refresh
     * indicator stops when the request ends, on failure too.
     */
    private void loadComments() {
        CommentDataMan.getCommentDataMan().listComment(String.valueOf(book.getId()), "book", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object modelObject, String e) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object modelObject, Object data) {
                // The reply is cast unchecked to a list of Comment.
                List<Comment> comments = (List<Comment>) data;
                // Clearing first means an empty or null reply leaves an empty list, since
                // refreshPullData ignores such input.
                clearData();
                refreshPullData(comments);
                // The count is the list size after replacement: 7 comments give "(7)", and a null
                // reply gives "(0)".
                bookCommentNumText.setText("(" + list.size() + ")");
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public String getStatType() {
        return "book_detail_nouser";
    }

    @Override
    public String getStatValue() {
        // The stat value is the book id as text, for example "42".
        return String.valueOf(book.getId());
    }

}
