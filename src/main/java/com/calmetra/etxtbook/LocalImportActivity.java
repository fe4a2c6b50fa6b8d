/*
 * Hosts one storage import fragment whose class name the launching intent carries, and walks back
 * through folders on Back. onCreate must run first so the field holds the fragment. onBackPressed
 * takes the last entry of the list that the fragment's getParentPath returns and refills the
 * fragment with that folder's files; an empty or null list closes the screen.
 */
package com.calmetra.etxtbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tormevex.ebook.localbook.ManualAddLocalBookFragment;
import com.tormevex.ebook.localbook.ManualAddLocalBookFragment2;

import java.io.File;
import java.util.List;

/**
 * Shows the storage import fragment that a launcher entry names (extra "fragment", its class
 * name). Back leads up the folders that a browser has entered, then closes the screen; importing
 * closes it too.
 */
public class LocalImportActivity extends FragmentActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the fragment, so it is looked
        // up first; adding a new one here would stack a second copy on the content view.
        fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Any other fragment class, such as the auto-scan one, gives null here, so Back simply
        // closes the screen.
        List<String> parentPath = fragment instanceof ManualAddLocalBookFragment ? ((ManualAddLocalBookFragment) fragment).getParentPath()
                : fragment instanceof ManualAddLocalBookFragment2 ? ((ManualAddLocalBookFragment2) fragment).getParentPath() : null;
        if (parentPath == null || parentPath.isEmpty()) {
            super.onBackPressed();
            return;
        }
        // remove both takes the entry out of the list and returns it; listFiles gives null when
        // the path is not a readable folder, and that null goes to fill unchanged.
        File[] files = new File(parentPath.remove(parentPath.size() - 1)).listFiles();
        if (fragment instanceof ManualAddLocalBookFragment) {
            ((ManualAddLocalBookFragment) fragment).fill(files);
        } else {
            ((ManualAddLocalBookFragment2) fragment).fill(files);
        }
    }
}
