package com.tormevex.ebook;

import com.tormevex.base.ETMan;
import com.tormevex.comment.Comment;
import com.tormevex.ebook.db.DbSupport;

import java.util.ArrayList;
import java.util.List;

public class BookMsgHSQLDataMan extends DbSupport {

    private static BookMsgHSQLDataMan dbDataManager;

    private BookMsgHSQLDataMan() {
    }

    /**
     * Lazy singleton with no locking. Creating it also makes sure the book_msg table exists before
     * any query runs.
     */
    public static BookMsgHSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new BookMsgHSQLDataMan();
            dbDataManager.checkBookMsg();
        }
        return dbDataManager;
    }

    // Creates the book_msg table when the probe query fails
    private void checkBookMsg() {
        try {
            getSystemDbContext().queryList("select * from book_msg limit 1", new String[]{});
        } catch (Exception ex) {
            getSystemDbContext().execSQL("create table book_msg(id bigint auto_increment, updateTime bigint,content text,channel varchar(40),primary key(id));");
        }
    }

    public synchronized void saveActicles(List<Comment> acticles, String channel) {
        if (acticles == null || acticles.size() == 0) {
            return;
        }
        // Inserts from last to first, so the first comment gets the highest auto-increment id.
        // listBookMsg reads by id desc, so the original order comes back: [a,b,c] is stored as
        // c=1, b=2, a=3 and read as a, b, c.
        for (int i = acticles.size() - 1; i >= 0; i--) {
            saveComment(acticles.get(i), channel);
        }
    }

    public void saveUniqueComment(Comment c, String channel) {
        if (!isExistActicle(c.getId())) {
            saveComment(c, channel);
        }
    }

    public void saveComment(Comment c, String channel) {
        // The whole comment is stored as JSON. updateTime is the save time, not a field of the
        // comment.
        String content = ETMan.getMananger().getGson().toJson(c);
        getSystemDbContext().executeSQL("insert into book_msg(updateTime,content,channel) values(?,?,?)", new String[]{String.valueOf(System.currentTimeMillis()), content, channel});
    }

    /**
     * pos is the row offset and page is the row count. Both are concatenated into the limit
     * clause, so pos 10 and page 10 give the 11th to 20th newest rows. Rows whose JSON fails to
     * parse are dropped, so the result can be shorter than page.
     */
    public List<Comment> listBookMsg(String channel, int pos, int page) {
        List<String[]> list = getSystemDbContext().queryList("select id,content from book_msg where channel = ? order by id desc limit " + pos + "," + page,
                new String[]{channel});
        List<Comment> msgs = new ArrayList<Comment>();
        for (String[] strs : list) {
            try {
                msgs.add(getComment(strs));
            } catch (Exception ex) {
            }
        }
        return msgs;
    }

    public Comment getComment(String[] strs) {
        // Index 1 is the content column, because the callers select "id,content".
        String content = strs[1];
        return ETMan.getMananger().getGson().fromJson(content, Comment.class);
    }

    /**
     * The LIKE pattern of a saved message with this comment id. The id column does not hold it,
     * so the stored JSON is matched: Gson writes the comment's id as its first field.
     */
    private static String contentPattern(Long id) {
        return "{\"id\":" + id + ",%";
    }

    /**
     * Looks for a saved message with this comment id, matched by contentPattern.
     */
    public boolean isExistActicle(Long id) {
        List<String[]> list = getSystemDbContext().queryList("select id,updateTime from book_msg where content like ?", new String[]{contentPattern(id)});
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The message with this comment id, matched by contentPattern. Returns
     * the first row that parses, or null if no row matches or none parses.
     */
    public Comment listComment(Long id) {
        List<String[]> list = getSystemDbContext().queryList("select id,content from  book_msg where content like ? order by id desc",
                new String[]{contentPattern(id)});
        for (String[] strs : list) {
            try {
                return getComment(strs);
            } catch (Exception ex) {
            }
        }
        return null;
    }
}
