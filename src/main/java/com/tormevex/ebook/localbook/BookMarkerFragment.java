/*
 * Fragment that only inflates the ebook_bookmarker_fragment layout and returns it, with no state
 * or behavior of its own.
 */
package com.tormevex.ebook.localbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevex.ebook.R;

public class BookMarkerFragment extends Fragment {

    public BookMarkerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ebook_bookmarker_fragment, container, false);
        return view;
    }

}
