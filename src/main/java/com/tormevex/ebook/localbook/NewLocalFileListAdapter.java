/*
 * Binds rows for a file list of two kinds: a path header for any string starting with the marker
 * "#1#2#3##a", and a file row for any other string, read as a file path. File rows show a type
 * icon, name, size and modified time, plus a checkbox that adds or removes the path in
 * selectedItems, the list the caller passed in. Books that LocalBookMgr reports as saved show a
 * loaded label in place of the checkbox.
 */
package com.tormevex.ebook.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewLocalFileListAdapter extends ArrayAdapter implements View.OnClickListener {
    private List<String> items = new ArrayList<String>();
    List<String> selectedItems = new ArrayList<String>();

    /**
     * Both lists are kept as the references passed in, so the caller sees every change made to
     * selectedItems.
     */
    public NewLocalFileListAdapter(Context context, List<String> items, List<String> selectedItems) {
        super(context, 0);
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        String text = getItem(position);
        return text.startsWith("#1#2#3##a") ? 0 : 1;
    }

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; only .txt files are checked against it.
     */
    int FILE_MAXSIZE = 5 * 1024 * 1024;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View createView(int position, ViewGroup viewGroup) {
        LayoutInflater l = LayoutInflater.from(getContext());
        String text = items.get(position);
        View view = text.startsWith("#1#2#3##a") ? l.inflate(
                R.layout.ebook_local_filepath_row, viewGroup, false) : l.inflate(
                R.layout.ebook_local_filename_row, viewGroup, false);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // findViewById gives null for any id the inflated layout lacks, which is why the header
        // branch checks filePath before use.
        if (convertView == null) {
            view = createView(position, parent);
            holder = new ViewHolder();
            if (view != null) {
                holder.fileName = (TextView) view.findViewById(R.id.fileName);
                holder.filePath = (TextView) view.findViewById(R.id.filePath);
                holder.fileSize = (TextView) view.findViewById(R.id.fileSize);
                holder.fileTime = (TextView) view.findViewById(R.id.fileTime);
                holder.fileTypeIV = (ImageView) view.findViewById(R.id.fileTypeIV);
                holder.saveIV = (CheckBox) view.findViewById(R.id.saveIV);
                holder.loadedText = (TextView) view.findViewById(R.id.loadedText);
                view.setTag(holder);
            }
        } else {
            view = convertView;
        }
        final String item = getItem(position);
        if (view != null) {
            final ViewHolder tag = (ViewHolder) view.getTag();
            if (item.startsWith("#1#2#3##a")) {
                if (tag.filePath != null) {
                    // substring(9) drops the nine-character marker, e.g. "#1#2#3##a/sdcard/Books"
                    // shows "/sdcard/Books".
                    tag.filePath.setText(item.substring(9));
                }
            } else {
                String lowerCaseItem = item.toLowerCase();
                // Only .txt, .epub and .xxpxdxf set an icon; no other suffix sets one here.
                if (lowerCaseItem.endsWith(".txt")) {
                    tag.fileTypeIV.setImageResource(R.drawable.ebook_ic_txt);
                } else if (lowerCaseItem.endsWith(".epub")) {
                    tag.fileTypeIV.setImageResource(R.drawable.ebook_ic_epub);
                } else if (lowerCaseItem.endsWith(".xxpxdxf")) {
                    tag.fileTypeIV.setImageResource(R.drawable.ebook_ic_pdf);
                }
                File file = new File(item);
                tag.fileName.setText(getFileName(file));
                tag.fileSize.setText(getFileSize(file));
                tag.fileTime.setText(getFileTime(file));

                // One listener serves both the checkbox and the whole row, so tapping either
                // toggles the pick. It is rebuilt on each bind, so it captures this row's item and
                // holder.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.toLowerCase().endsWith(".txt")) {
                            File f = new File(item);
                            // A .txt file over 5,242,880 bytes, e.g. a 6 MB one, is refused with a
                            // toast before selectedItems changes.
                            if (f.length() > FILE_MAXSIZE) {// 大于5M不收藏
                                ToastUtils.show("文件太大，暂不收藏");
                                return;
                            }
                        }
                        // A path already picked is unticked and removed, otherwise it is ticked
                        // and added; the checkbox stays visible in both cases.
                        if (selectedItems.contains(item)) {

                            tag.saveIV.setChecked(false);
                            tag.saveIV.setVisibility(View.VISIBLE);
                            selectedItems.remove(item);
                        } else {
                            tag.saveIV.setChecked(true);
                            tag.saveIV.setVisibility(View.VISIBLE);
                            selectedItems.add(item);
                        }
                    }
                };
                tag.saveIV.setOnClickListener(listener);
                view.setOnClickListener(listener);

                // Books already saved show the loaded label instead of a checkbox. Unsaved rows
                // are bound visible, ticked as selectedItems says.
                if (LocalBookMgr.getLocalBookMgr().isSavedLocalBook(item)) {
                    tag.saveIV.setVisibility(View.GONE);
                    tag.loadedText.setVisibility(View.VISIBLE);
                } else {
                    tag.saveIV.setChecked(selectedItems.contains(item));
                    tag.saveIV.setVisibility(View.VISIBLE);
                    tag.loadedText.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    private String getFileTime(File file) {
        // Two leading spaces are added before the date.
        return "  " + TimeUtil.getDate(file.lastModified());
    }

    private String getFileSize(File file) {
        return "  " + Strings.setFileSize(file.length());
    }

    private String getFileName(File file) {
        return file.getName();
    }

    @Override
    public void onClick(View v) {

    }

    class ViewHolder {
        TextView fileName;
        TextView filePath;
        TextView fileSize;
        TextView fileTime;
        ImageView fileTypeIV;
        CheckBox saveIV;
        TextView loadedText;
    }

    /**
     * Re-binds every visible row, so checkboxes and loaded labels follow the current selectedItems
     * and saved state.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
