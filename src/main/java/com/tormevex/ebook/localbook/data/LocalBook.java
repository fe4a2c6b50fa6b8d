/*
 * Holds one local book and turns its files into HTML for reading. A book is built either from a
 * path, which gives the title and type from the file name, or from a shelf row. open() fills
 * chapters, and getChapterHtml reads a chapter's file through readText, which decodes the bytes.
 * Subclasses such as EPubLocalBook override open() but reuse the same fields and getChapterHtml.
 */
package com.tormevex.ebook.localbook.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A book file on the device: a .txt, .html or .htm file read as one chapter. The type is the file
 * extension; a tile of type "add" stands for the add button of the shelf.
 */
public class LocalBook {
    protected String title;
    protected String localPath;
    protected String mainImage;
    protected String fileType;
    protected List<LocalBookChapter> chapters = new ArrayList<LocalBookChapter>();

    public LocalBook(String localPath) {
        this.localPath = localPath;
        String name = new File(localPath).getName();
        // The last dot splits name and type, e.g. My.Book.TXT gives title My.Book and type txt. A
        // leading dot, as in .txt, or no dot at all gives the whole name as title and an empty
        // type.
        int dot = name.lastIndexOf(".");
        this.title = dot > 0 ? name.substring(0, dot) : name;
        this.fileType = dot > 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    /**
     * Used for shelf rows; chapters stay empty until open() is called.
     */
    public LocalBook(String title, String localPath, String mainImage, String fileType) {
        this.title = title;
        this.localPath = localPath;
        this.mainImage = mainImage;
        this.fileType = fileType;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Path of the cover image file, or null when the book has none.
     */
    public String getMainImage() {
        return mainImage;
    }

    public String getFileType() {
        return fileType;
    }

    public String getType() {
        return fileType;
    }

    public boolean add() {
        return "add".equalsIgnoreCase(getType());
    }

    public List<LocalBookChapter> getChapters() {
        return chapters;
    }

    /**
     * The whole file is the only chapter. A file that cannot be read fails here.
     */
    void open() throws Exception {
        if (!new File(localPath).canRead()) {
            throw new IOException("cannot read " + localPath);
        }
        chapters.clear();
        chapters.add(new LocalBookChapter(title, localPath));
    }

    /**
     * The chapter as HTML: a TXT file becomes one paragraph per non-empty line, HTML is kept as it
     * is. Text is read as UTF-8, or as GBK when it is not valid UTF-8.
     */
    public String getChapterHtml(LocalBookChapter chapter) throws IOException {
        String text = readText(new File(chapter.getFile()));
        // Any type but txt, including an EPUB chapter of type epub, is returned unchanged.
        if (!"txt".equals(fileType)) {
            return text;
        }
        StringBuilder html = new StringBuilder();
        // Splits on \n or \r\n, so Windows line ends leave no stray \r; a lone \r is not a line
        // break here.
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.length() > 0) {
                // & is escaped first so the entities added after it are not escaped again, e.g.
                // "a<b & c" becomes <p>a&lt;b &amp; c</p>.
                html.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>\n");
            }
        }
        return html.toString();
    }

    static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // The whole file is held in memory before decoding.
        byte[] data = out.toByteArray();
        String text;
        try {
            // A fresh decoder reports malformed input instead of replacing it, and that is what
            // sends invalid UTF-8 to the GBK branch.
            text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            text = new String(data, "GBK");
        }
        // a UTF-8 byte order mark
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}
