package com.tormevex.ebook.localbook;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.HSQLDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.tormevex.ebook.localbook.LocalBookFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ManualAddLocalBookFragmentTest {

    @Test
    public void bothBrowsersStepIntoFoldersTickAndImport() throws Exception {
        reset();
        String[] picks = {epub("alpha.epub", DAY1), txt("amber.txt", DAY1)};
        Fragment[] fragments = {new ManualAddLocalBookFragment(), new ManualAddLocalBookFragment2()};
        File root = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 2; i++) {
            Fragment fragment = host(fragments[i]);
            ListView list = (ListView) fragment.getView().findViewById(R.id.fileList);
            assertEquals(root.getPath().replace("/", "  >  "), ((TextView) fragment.getView().findViewById(R.id.externalStorageDirectory)).getText().toString());
            int books = items(list).indexOf(new File(root, "books").getPath());
            list.performItemClick(row(list, books), books, books);
            int pick = items(list).indexOf(picks[i]);
            assertEquals(2, items(list).size());
            row(list, pick).findViewById(R.id.saveIV).performClick();
            Button button = (Button) fragment.getView().findViewById(R.id.btn_loadtoshelf);
            assertEquals("导入图书(1)", button.getText().toString());
            button.performClick();
            confirm();
            assertTrue(fragment.getActivity().isFinishing());
            final int saved = i + 1;
            waitFor(() -> HSQLDataMan.getDbDataManager().listLocalBooks().size() == saved);
            assertEquals(picks[i], HSQLDataMan.getDbDataManager().listLocalBooks().get(0).getLocalPath());
        }
    }
}
