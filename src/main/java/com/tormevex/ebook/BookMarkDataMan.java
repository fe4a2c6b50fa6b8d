/*
 * Singleton that stores, per book spineId, the last reading position and a list of bookmarks as
 * JSON in preferences. Each change reads the stored data, modifies it and writes it back whole, so
 * there is no in-memory state between calls. A bookmark is identified by its index and page pair,
 * and add, contains and remove all match on that pair.
 */
package com.tormevex.ebook;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebook.data.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 记录bookmark相关数据
 *
 */
public class BookMarkDataMan extends SuperDataMan {
    /**
     * Created lazily inside the synchronized getBookDataMan.
     */
    private static BookMarkDataMan dataMan;

    private BookMarkDataMan() {
    }

    public BookInfo getBookInfo(String spineId) {
        // The "{}" default makes Gson return a BookInfo with default field values for a book that
        // has never been saved, instead of null.
        String json = getPref("config_book_bookinfo_" + spineId, "{}");
        return ETMan.getMananger().getGson().fromJson(json, BookInfo.class);
    }

    /**
     * 记录最后阅读的位置
     */
    public void markBookPosition(String spineId, int index, double offset, int page) {
        // Reading the stored info first keeps any other BookInfo fields intact when the position
        // is rewritten.
        BookInfo info = this.getBookInfo(spineId);
        info.setLastPos(index);
        info.setOffset(offset);
        info.setPage(page);
        String json = ETMan.getMananger().getGson().toJson(info);
        savePref("config_book_bookinfo_" + spineId, json);
    }

    /**
     * 通过id获取图书书签
     *
     * @param spineId
     * @return
     */
    public List<BookMark> getBookMarks(String spineId) {
        // An empty default means a book with no saved bookmarks yields an empty list.
        String json = getPref("bookmarks_ids_" + spineId, "");
        List<BookMark> marks = new ArrayList<BookMark>();
        if (!TextUtils.isEmpty(json)) {
            Map<String, Object> objMap = new HashMap<String, Object>();
            // Gson parses the JSON into a raw list of maps, which is wrapped under the key "datas"
            // before ReflectionUtil.fillMapByReflect builds BookMark objects from it.
            List<Map<String, Object>> fields = ETMan.getMananger().getGson().fromJson(json, List.class);
            objMap.put("datas", fields);
            marks = ReflectionUtil.fillMapByReflect(BookMark.class, objMap);
        }

        return marks;
    }

    /**
     * A match needs both index and page equal; label and offset are ignored. For example, a mark
     * at index 2, page 5 matches only the call with (2, 5).
     */
    public boolean containBookMarks(String spineId, int index, int page) {
        List<BookMark> marks = getBookMarks(spineId);
        boolean exist = false;
        for (BookMark bm : marks) {
            int spineIndex = bm.getIndex();
            int pageIndex = bm.getPage();
            if (index == spineIndex && page == pageIndex) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Every entry with the pair is removed, not just the first. The list is saved again even when
     * nothing matched.
     */
    public void removeBookMarks(String spineId, int index, int page) {
        List<BookMark> marks = getBookMarks(spineId);
        Iterator<BookMark> iterator = marks.iterator();
        while (iterator.hasNext()) {
            BookMark bm = iterator.next();
            int spineIndex = bm.getIndex();
            int pageIndex = bm.getPage();
            if (index == spineIndex && page == pageIndex) {
                iterator.remove();
            }
        }
        saveBookMarks(spineId, marks);
    }

    public void addBookMarks(String spineId, String label, int index, int page, double offset) {
        // An existing mark with the same index and page turns this call into a no-op, so
        // duplicates are never stored.
        if (!containBookMarks(spineId, index, page)) {
            List<BookMark> marks = getBookMarks(spineId);
            BookMark mark = new BookMark();
            mark.setIndex(index);
            mark.setPage(page);
            mark.setLabel(label);
            mark.setOffset(offset);
            marks.add(mark);
            saveBookMarks(spineId, marks);
        }
    }

    private void saveBookMarks(String spineId, List<BookMark> marks) {
        // The entire list is serialized and overwrites the stored key.
        String json = ETMan.getMananger().getGson().toJson(marks);
        savePref("bookmarks_ids_" + spineId, json);
    }

    /**
     * synchronized ensures that concurrent first calls create only one instance.
     */
    public static synchronized BookMarkDataMan getBookDataMan() {
        if (dataMan == null)
            dataMan = new BookMarkDataMan();
        return dataMan;
    }
}
