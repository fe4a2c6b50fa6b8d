/*
 * Turns horizontal swipes over the reader's web view into page turns. ACTION_DOWN records the
 * start x, and ACTION_MOVE fixes the direction and tracks the dragged scroll position in host
 * fields. ACTION_UP cancels a short slow drag, refuses at the first or last page, or moves curPage
 * one step. When the step leaves the current html section, the turn goes through host.changePage.
 * Page n starts at n*screenWidth+20, and each finished turn saves section, offset and page. A
 * release with no direction set toggles the toolbar after a delay.
 */
package com.tormevex.ebook;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.data.BookDataMan;

class PageTouchListener implements View.OnTouchListener {
    final NewBookBrowserActivity host;
    private final NewBookWebView webView;
    /**
     * This is the drag in pixels that a slow release must exceed to turn the page.
     */
    private final int pageTurnLimitDistance;
    /**
     * This is the width of one page, so page n begins at scroll x n*screenWidth.
     */
    private final int screenWidth;
    PageTouchListener(NewBookBrowserActivity host, NewBookWebView webView, int pageTurnLimitDistance, int screenWidth) {
        this.host = host;
        this.webView = webView;
        this.pageTurnLimitDistance = pageTurnLimitDistance;
        this.screenWidth = screenWidth;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Every event is fed to the velocity tracker, including ones returned unhandled, so
        // getTouchVelocityX() on release covers the whole gesture.
        host.addVelocityTrackerEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // mDirection 4 means no direction was set during this gesture, so the release is
                // handled as a tap.
                if (host.mMode != 1 || host.mDirection == 4) {
                    host.handler.postDelayed(new ToggleToolbarRunnable(this), 200);
                    return false;
                }

                host.lastPageFlingTime = System.currentTimeMillis();
                host.mTotalPage = webView.getTotalPage();

                if (host.mDirection == 0) {
                    // A short drag is undone only if it is also slow; a velocity above 200 turns
                    // the page however short the drag.
                    if (host.distance <= pageTurnLimitDistance && host.getTouchVelocityX() <= 200) {
                        host.mCurX = host.curPage * screenWidth;
                        //cancle flip
                        webView.smoothScrollToNew(host.scorllFinalX, -host.distance, 0);
                        webView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
                        host.refreshPageInfo();
                        host.mDirection = 4;
                        return false;
                    }


                    // curPage is zero-based, so mTotalPage-1 is the section's last page. The turn
                    // is refused only in the last section.
                    if (host.curPage >= host.mTotalPage - 1 && host.curHtmlPage == host.htmlSize - 1) {
                        ToastUtils.show("已经是最后一页了");
                        host.mDirection = 4;
                        return false;
                    }

                    host.curPage++;

                    // Stepping past the last page while a later section exists restarts at page 0
                    // of that section.
                    if (host.curPage > host.mTotalPage - 1 && host.curHtmlPage < host.htmlSize - 1) {
                        host.curPage = 0;
                        host.scorllFinalX = 0;
                        host.mCurX = 0;
                        host.changePage(0);
                        host.mTotalPage = host.mCurEpubWebView.getTotalPage();
                        host.mCurEpubWebView.scrollTo((int) host.mCurX + 20, 0);
                    } else {
                        // With screenWidth 1080, a 300-pixel forward drag on page 2 left
                        // scorllFinalX at 2160+20+300=2480. curPage becomes 3 and mCurX 3240, so
                        // the delta is 3240+20-2480=780, landing at 3260.
                        host.mCurX = host.curPage * screenWidth;
                        webView.smoothScrollToNew(host.scorllFinalX,
                                (int) host.mCurX + 20 - host.scorllFinalX, 0);
                    }
                    BookDataMan.getBookDataMan().markBookPosition(String.valueOf(host.book.getId()), host.curHtmlPage, host.mCurX, (int) host.curPage);
                    host.mCurEpubWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
                    host.refreshPageInfo();
                    host.flingPageStat++;
                } else if (host.mDirection == 1) {
                    // distance is negative for a rightward drag, so it is negated before comparing
                    // with the limit.
                    if (-host.distance <= pageTurnLimitDistance && host.getTouchVelocityX() <= 200) {
                        host.mCurX = host.curPage * screenWidth;
                        webView.smoothScrollToNew(host.scorllFinalX, -host.distance, 0);

                        //cancle flip
                        webView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
                        host.refreshPageInfo();
                        host.mDirection = 4;
                        return false;
                    }

                    // The turn is refused only on page 0 of section 0.
                    if (host.curPage <= 0 && host.curHtmlPage <= 0) {
                        ToastUtils.show("已经是第一页");
                        host.mDirection = 4;
                        return false;
                    }

                    host.curPage--;

                    // The flip went before the chapter start. Load the previous chapter and land
                    // on its last page once it is laid out, when its page count is known.
                    if (host.curPage < 0 && host.curHtmlPage > 0) {
                        // The listener is set before changePage(1) so it is in place when the new
                        // section reports ready, and it clears itself so it runs once.
                        host.mCurEpubWebView.setSuccessListener(new NewBookWebView.SuccessListener() {
                            @Override
                            public void success() {
                                host.mCurEpubWebView.setSuccessListener(null);
                                host.curPage = host.mCurEpubWebView.getTotalPage() - 1;
                                host.mCurX = host.curPage * screenWidth;
                                host.mTotalPage = host.mCurEpubWebView.getTotalPage();
                                // For a 5-page section with width 1080, curPage is 4, mCurX is
                                // 4320 and scorllFinalX is 5400, one page beyond the landing page.
                                host.scorllFinalX = (int) (host.curPage + 1) * screenWidth;
                                host.mCurEpubWebView.scrollTo((int) host.mCurX + 20, 0);
                                BookDataMan.getBookDataMan().markBookPosition(String.valueOf(host.book.getId()), host.curHtmlPage, host.mCurX, (int) host.curPage);
                                host.refreshPageInfo();
                            }
                        });
                        host.changePage(1);
                    } else {
                        host.mCurX = host.curPage * screenWidth;
                        // Going back from page 3 after a 300-pixel rightward drag, scorllFinalX is
                        // 3240+20-300=2960. curPage 2 gives mCurX 2160, so the delta is
                        // 2160-2960+20=-780, landing at 2180.
                        webView.smoothScrollToNew(host.scorllFinalX,
                                (int) host.mCurX - host.scorllFinalX + 20, 0);
                        // The position is saved here only for turns inside a section; a
                        // cross-section turn saves it in the listener once the page count is
                        // known.
                        BookDataMan.getBookDataMan().markBookPosition(String.valueOf(host.book.getId()), host.curHtmlPage, host.mCurX, (int) host.curPage);
                    }
                    host.mCurEpubWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
                    host.hideToolbar();
                    host.refreshPageInfo();
                    host.flingPageStat++;
                }
                host.mDirection = 4;
                host.refreshPageInfo();
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                host.startX = (int) event.getX(); //获取触控时的坐标
                // Returning false lets the view handle the down event as well.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // A start of 0 counts as unrecorded, so the first move's x becomes the start; a
                // real touch at x 0 is handled the same way.
                if (host.startX == 0) {
                    host.startX = (int) event.getX();
                }

                // A positive distance means the finger moved left, toward the next page.
                host.distance = host.startX - (int) event.getX();
                // The direction is chosen once per gesture, from the first move with non-zero
                // distance, and kept until release resets it to 4.
                if (host.mDirection == 4) {
                    if (host.distance > 0) {
                        host.mDirection = 0;
                    } else if (host.distance < 0) {
                        host.mDirection = 1;
                    }
                    if (host.mMode == 0 && (host.mDirection == 0 || host.mDirection == 1)) {
                        host.mMode = 1;
                    }

                    if (host.mMode == 1 &&
                            ((host.mDirection == 0 && host.distance <= 0 ||
                                    host.mDirection == 1 && host.distance >= 0
                            ))) {
                        host.mMode = 0;
                    }
                }

                Log.d("sp", "mDirection======:" + host.mDirection);

                if (host.mDirection == 4) {
                    return false;
                }

                if (host.mMode == 1 && host.mDirection == 0) {
                    host.mCurX = host.curPage * screenWidth;
                    // This is where the dragged content would sit. For example, page 0 with a
                    // 30-pixel rightward drag gives 0+20-30=-10, so the move is ignored and
                    // scorllFinalX keeps its old value.
                    int finalX = (int) (host.mCurX + 20 + host.distance);
                    if (finalX <= 0) {
                        return false;
                    }
                    host.scorllFinalX = finalX;
                } else if (host.mMode == 1 && host.mDirection == 1) {
                    host.mCurX = host.curPage * screenWidth;
                    int finalX = (int) (host.mCurX + 20 + host.distance);
                    if (finalX <= 0) {
                        return false;
                    }
                    host.scorllFinalX = finalX;
                }
                // While host.isMoving() is true, moves are passed on and lastPageFlingTime is not
                // updated.
                if (host.isMoving()) {
                    return false;
                }
                host.lastPageFlingTime = System.currentTimeMillis();
                break;
            }
        }

        // Finished releases and tracked moves are consumed.
        return true;
    }
}
