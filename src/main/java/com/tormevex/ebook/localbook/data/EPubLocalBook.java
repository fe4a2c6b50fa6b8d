/*
 * Opens an EPUB book by unpacking it into a folder under the app's files and reading its XML with
 * a DOM parser. open() runs unzip first, then uses parse and elements to walk container.xml, the
 * OPF and the NCX. file() turns every href into a canonical path, so names found in the NCX can be
 * looked up by the spine's files. The results land in the inherited title, mainImage and chapters
 * fields, which LocalBook's getChapterHtml later reads from the unpacked files.
 */
package com.tormevex.ebook.localbook.data;

import com.tormevex.base.ETApplication;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An EPUB file. Opening unpacks the zip into the app's files, then reads META-INF/container.xml
 * for the package file (OPF), the OPF's title, cover and spine, and the table of contents (NCX)
 * for the chapter names. Chapters follow the spine; a spine file missing from the table of
 * contents is named by its file name.
 */
public class EPubLocalBook extends LocalBook {

    public EPubLocalBook(String localPath) {
        super(localPath);
    }

    @Override
    void open() throws Exception {
        // The folder is named by the hex hash of the book's path, e.g. a hash of 255 gives
        // localbook/ff, so opening the same path again writes into the same folder.
        File dir = new File(ETApplication.getInstance().getFilesDir(), "localbook/" + Integer.toHexString(localPath.hashCode()));
        unzip(dir);

        // Only the first rootfile is read; get(0) throws when container.xml has none, and
        // openLocalBook reports that as a broken file.
        Element rootfile = elements(parse(new File(dir, "META-INF/container.xml")), "rootfile").get(0);
        File opf = new File(dir, rootfile.getAttribute("full-path"));
        Document pkg = parse(opf);
        // Hrefs in the OPF are relative to the OPF's own folder, not to the root of the unpacked
        // book.
        File base = opf.getParentFile();

        List<Element> titles = elements(pkg, "title");
        // A missing or blank title keeps the title the constructor took from the file name.
        if (!titles.isEmpty() && titles.get(0).getTextContent().trim().length() > 0) {
            title = titles.get(0).getTextContent().trim();
        }

        Map<String, Element> items = new HashMap<String, Element>();
        String coverId = null;
        // Manifest items are keyed by id; a duplicate id keeps the last item.
        for (Element item : elements(pkg, "item")) {
            items.put(item.getAttribute("id"), item);
        }
        // the metadata names the cover's manifest item
        for (Element meta : elements(pkg, "meta")) {
            // When several meta elements are named cover, the last one wins.
            if ("cover".equals(meta.getAttribute("name"))) {
                coverId = meta.getAttribute("content");
            }
        }
        // mainImage stays null when there is no cover meta or the meta names no manifest item.
        if (coverId != null && items.containsKey(coverId)) {
            mainImage = file(base, items.get(coverId).getAttribute("href"));
        }

        // A package without a spine throws here.
        Element spine = elements(pkg, "spine").get(0);
        Map<String, String> names = new HashMap<String, String>();
        // The spine's toc attribute names the NCX item; without it every chapter falls back to its
        // file name.
        Element ncx = items.get(spine.getAttribute("toc"));
        if (ncx != null) {
            File ncxFile = new File(file(base, ncx.getAttribute("href")));
            for (Element navPoint : elements(parse(ncxFile), "navPoint")) {
                String src = elements(navPoint, "content").get(0).getAttribute("src");
                // The anchor is cut off, so chap1.xhtml#s2 and chap1.xhtml map to the same file.
                int anchor = src.indexOf("#");
                // NCX srcs are relative to the NCX's own folder, which may differ from the OPF's.
                String chapterFile = file(ncxFile.getParentFile(), anchor > -1 ? src.substring(0, anchor) : src);
                // The first navPoint for a file names it; later ones pointing into the same file,
                // such as subsections, are ignored.
                if (!names.containsKey(chapterFile)) {
                    names.put(chapterFile, elements(navPoint, "text").get(0).getTextContent().trim());
                }
            }
        }

        // Cleared so that a second open() does not append the chapters twice.
        chapters.clear();
        for (Element itemref : elements(spine, "itemref")) {
            Element item = items.get(itemref.getAttribute("idref"));
            // Itemrefs that name no manifest item are skipped.
            if (item != null) {
                String chapterFile = file(base, item.getAttribute("href"));
                String name = names.get(chapterFile);
                // E.g. a spine file OEBPS/ch3.xhtml with no table-of-contents entry is listed as
                // ch3.xhtml.
                chapters.add(new LocalBookChapter(name != null ? name : new File(chapterFile).getName(), chapterFile));
            }
        }
        // A spine that yields no usable chapter is treated as a failed open.
        if (chapters.isEmpty()) {
            throw new IOException("no chapter in " + localPath);
        }
    }

    private void unzip(File dir) throws IOException {
        ZipFile zip = new ZipFile(localPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // entries that would land outside the book's folder are left out
                if (entry.isDirectory() || entry.getName().contains("..")) {
                    continue;
                }
                File target = new File(dir, entry.getName());
                // Parent folders are created for each entry because directory entries are skipped
                // and may be absent from the zip.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * A path relative to a folder of the unpacked book, made canonical so "../" links from the
     * table of contents and the spine give the same string.
     */
    private static String file(File parent, String href) throws IOException {
        return new File(parent, href).getCanonicalPath();
    }

    private static Document parse(File file) throws Exception {
        // A new builder is made for each call. Namespace awareness is not turned on, so tag names
        // keep their prefixes, which elements() handles.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // DTDs named in the files are not fetched
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(file);
    }

    /**
     * Elements under a node by local name, with or without a namespace prefix (dc:title).
     */
    private static List<Element> elements(Node parent, String name) {
        // Node itself has no getElementsByTagName, hence the casts; "*" returns every descendant
        // in document order, without the parent itself.
        NodeList all = parent instanceof Document ? ((Document) parent).getElementsByTagName("*")
                : ((Element) parent).getElementsByTagName("*");
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            // E.g. both title and dc:title match "title", but subtitle does not, because it has no
            // colon before the name.
            if (e.getTagName().equals(name) || e.getTagName().endsWith(":" + name)) {
                list.add(e);
            }
        }
        return list;
    }
}
