/*
 * Queries video titles with the text from the edit box. Each change to the text either restarts
 * the loader with the text in its arguments or, when the text is empty, stops the loader and
 * empties the list. createLoader turns the text into a LIKE pattern that matches it anywhere in a
 * title.
 */
package com.norrovel.mxtech.player.video;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.adapter.SearchCursorAdapter;

/**
 * Lists the videos whose title holds the typed text; no text lists nothing.
 */
public class SearchFragment extends BaseVideoFragment {

    /**
     * Derived from its own string, as are the other fragments' ids in the activity's shared loader
     * manager.
     */
    private static final int LOADER_ID = "SearchVideos".hashCode();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The typed text is matched as written: its own \, % and _ are escaped.
        String selection = MediaStore.Video.Media.TITLE + " LIKE ? ESCAPE '\\'";
        // The backslash is doubled first; done later, it would double the escapes just added for %
        // and _. Example: "a_" becomes "a\_", and the pattern becomes "%a\_%".
        String text = args.getString("EXTRA_TEXT").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        String[] selectionArgs = {"%" + text + "%"};
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, null);
    }

    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            // Destroying the loader stops results of the last search from arriving after the list
            // is cleared.
            getActivity().getLoaderManager().destroyLoader(LOADER_ID);
            // With no cursor, the adapter lists nothing.
            adapter.swapCursor(null);
            return;
        }
        Bundle args = new Bundle();
        args.putString("EXTRA_TEXT", text);
        // restartLoader, since initLoader would keep the loader built with the earlier text and
        // ignore the new args.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutRes(), container, false);
        EditText searchText = (EditText) root.findViewById(R.id.searchText);
        gridView = (AbsListView) root.findViewById(R.id.grid);
        adapter = new SearchCursorAdapter(getActivity(), null,
                new String[]{MediaStore.Video.Media.TITLE}, new int[]{R.id.title});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openVideo(getActivity(), (Cursor) parent.getItemAtPosition(position), position, true);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including one that empties the box.
                search(s.toString());
            }
        });
        return root;
    }
}
