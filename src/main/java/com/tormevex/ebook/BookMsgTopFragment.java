/*
 * Shows a channel's message feed in a swipe-refresh list filled from two sources. The server's
 * newest messages go at the head of the list and are saved to the local book_msg table, while
 * older pages are read back from that table as the user scrolls. onResume tries the cache first
 * and falls back to the server. A swipe always asks the server, and load-more always reads the
 * cache. The offset from is advanced by both paths so cache pages skip rows just fetched, and
 * after each load the up counts for the shown comments are pulled and merged into the adapter.
 */
package com.tormevex.ebook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentDetailActivity;
import com.tormevex.comment.QuickAddCommentDialog;
import com.tormevex.user.UserLoginHelper;
import com.tormevex.user.UserSessionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookMsgTopFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private boolean firstFlag = true;
    private String lastDigest = "";
    View listViewBtn;
    SwipeRefreshLayout mSwipeLayout;
    Handler handler = new Handler();
    /**
     * Key that separates this feed's rows in the local table; the two-argument constructor
     * replaces it.
     */
    String channel = "index";
    private int type = 1;
    private int index = 0;
    /**
     * Number of rows read per page from the local table.
     */
    private static int LOAD_SIZE = 10;
    /**
     * Offset of the next local page. A server refresh advances it too, because fetched rows are
     * saved with higher ids and would otherwise reappear in the id-descending pages. Example: 5
     * rows are fetched, so the next loadOldData reads 10 rows starting at offset 5.
     */
    int from = 0;
    /**
     * Handed to the adapter at creation. Its size is what onResume and setUserVisibleHint check to
     * decide whether anything still has to be loaded.
     */
    private List<Comment> list = new ArrayList<Comment>();
    BookNoteAdapter mAdapter;
    TextView desc;
    private String menuName;
    private Long menuId;
    /**
     * Set when onLoad starts and never cleared here, so onResume does not start a second server
     * request after loadOldData has already started one.
     */
    private boolean isLoad = false;
    private EListView mListView;

    public BookMsgTopFragment() {
    }

    public BookMsgTopFragment(String channel, int type) {
        this.channel = channel;
        this.type = type;
    }

    /**
     * Appends the next cached page at offset from and advances the offset by the page size. An
     * empty page turns load-more off, and the load-more indicator is stopped either way. Up counts
     * are fetched for just this page, and if the list is still empty the server is asked.
     */
    private void loadOldData() {
        List<Comment> acticles = BookMsgHSQLDataMan.getDbDataManager().listBookMsg(channel, from, LOAD_SIZE);
        if (acticles != null && acticles.size() > 0) {
            refreshPullData(acticles);
            from += acticles.size();
        }
        // listBookMsg returns a new list even when no row is found, so an empty page here means
        // the cache has no more rows for this channel.
        if (acticles.size() < 1) {
            mListView.setPullLoadEnable(false);
        }
        mListView.stopLoadMore();

        CommentDataMan.getCommentDataMan().pullCommentUps(acticles, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object requestInfo, String errMsg) {
            }

            @Override
            public void onComplete(Object requestInfo, Object responseData) {
                Map ups = (Map) responseData;
                mAdapter.addCommentUps(ups);
                mAdapter.notifyDataSetChanged();
            }
        });

        if (list == null || list.size() < 1) {
            onLoad();
        }
    }

    /**
     * Pulls up counts for every comment now in the list, not just one page, and redraws once they
     * arrive. A failure is ignored and the old counts stay.
     */
    final void refreshQuanziMsgUps() {
        CommentDataMan.getCommentDataMan().pullCommentUps(list, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object requestInfo, String errMsg) {
            }

            @Override
            public void onComplete(Object requestInfo, Object responseData) {
                Map ups = (Map) responseData;
                mAdapter.addCommentUps(ups);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the newest messages from the server for the head of the list. A failure shows an
     * empty-list message and stops the spinner.
     */
    private void onLoad() {
        isLoad = true;
        mSwipeLayout.setRefreshing(true);
        CommentDataMan.getCommentDataMan().listLastestBookMsg(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object requestInfo, String errMsg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object requestInfo, Object responseData) {
                final List<Comment> list = (List<Comment>) responseData;
                if (list != null) {
                    if (list.size() > 0) {
                        ToastUtils.show("刷新" + list.size() + "条信息");
                    }
                    // Rows are prepended and from is advanced before the save, which runs on a
                    // background thread. saveActicles inserts from last to first, so the first
                    // item gets the highest id and stays first in the id-descending cache pages.
                    refreshPullDataAtHead(list);
                    from += list.size();
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            BookMsgHSQLDataMan.getDbDataManager().saveActicles(list, channel);
                        }
                    });
                }
                // refreshPullDataAtHead may have just shown this view; it is hidden again once the
                // request finishes, whatever came back.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                refreshQuanziMsgUps();
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Puts a batch before the current rows without redrawing. The rows appear on the next
     * notifyDataSetChanged, such as the one after onLoad's up-count refresh.
     */
    public void refreshPullDataAtHead(List<Comment> acticles) {
        if (acticles == null || acticles.size() < 1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(acticles);
    }

    /**
     * Appends a page at the end and redraws. Null or empty input returns at once, so the spinner
     * and the button are left as they were.
     */
    public void refreshPullData(List<Comment> acticles) {
        if (acticles == null || acticles.size() < 1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mSwipeLayout.setRefreshing(false);
        mAdapter.addAll(acticles);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ebook_book_msg_index,
                view, false);

        listViewBtn = v.findViewById(R.id.noListViewBtn);
        desc = (TextView) v.findViewById(R.id.desc);
        mListView = (EListView) v.findViewById(R.id.xListView);
        mAdapter = new BookNoteAdapter(getActivity(), list);
        mListView.setAdapter(mAdapter);
        // The list's own pull-to-refresh is off because the surrounding SwipeRefreshLayout handles
        // refresh; only load-more at the bottom is used.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is read at position minus one. Book items open the book detail
                // from their target id, which must parse as a long, and bookchapter items open the
                // comment detail by comment id. Other sources do nothing.
                Comment item = mAdapter.getItem(position - 1);
                if (item != null) {
                    if ("book".equalsIgnoreCase(item.getSource())) {
                        BookDetailActivity.openBookDetail(Long.parseLong(item.getTargetId()), getActivity());
                    } else if ("bookchapter".equalsIgnoreCase(item.getSource())) {
                        CommentDetailActivity.open(item.getId(), getActivity());
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                final Comment item = mAdapter.getItem(position -1);
                if (item == null) {
                    return false;
                }
                // The menu has a single entry, reply, at index 0. Replying needs a signed-in user,
                // otherwise the login screen opens. The reply dialog is prefilled with a reply-to
                // prefix plus the author's label and gets the comment id as text.
                List<String> items = new ArrayList<>();
                items.add("回复");
                SwListDialog dialog = new SwListDialog(getActivity(), items);
                dialog.setItemListener(new SwListDialog.ItemListener() {
                    @Override
                    public void click(int index, String text) {
                        if (index == 0) {
                            if (UserSessionManager.getInstance().getUser() == null) {
                                ToastUtils.show("请先登录，再发表评论");
                                UserLoginHelper.openLogin(getActivity());
                            } else {
                                String desc = "回复" + item.getFromLabel() + ":";
                                QuickAddCommentDialog dialog = new QuickAddCommentDialog(getActivity(), item.getTargetId(),
                                        item.getSource(), item.getTargetTitle(),String.valueOf(item.getId()), desc, desc);
                                dialog.showShare(view, 0, 0, 0);
                            }
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });

        TextView titleText = (TextView) v.findViewById(R.id.titleText);
        // The title keeps the layout's own text unless menuName has been set.
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        // The local cache is tried first. The server is asked only if the list is still empty and
        // loadOldData has not asked it already.
        if (list.size() < 1) {
            loadOldData();
            if (list.size() < 1 && !isLoad) {
                onLoad();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, and the mListView check skips loading until the
        // view exists. A page that becomes visible while empty asks the server.
        if (isVisibleToUser) {
            if (mListView != null) {
                if (list.size() < 1) {
                    onLoad();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        // Reaching the bottom reads the next page from the local cache, never from the server.
        loadOldData();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
