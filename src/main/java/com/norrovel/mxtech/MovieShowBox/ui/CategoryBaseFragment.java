/*
 * Shows a grid of movie entries loaded one page at a time, and opens the detail screen when one is
 * tapped. onCreateView inflates the layout, sizes the grid from AppConfig, wires the adapter,
 * click and scroll listeners, and shows the progress state. A subclass starts each load through
 * requestData or onRetry. dataListener parses each reply, hands the movies to the adapter and
 * calls onLoadSuccess or onLoadError. Both of those clear loadingMore, so the scroll listener may
 * ask again, while noMoreData, once set by a reply with no further pages, stops that listener.
 */
package com.norrovel.mxtech.MovieShowBox.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.norrovel.mxtech.MovieShowBox.data.DataListener;
import com.norrovel.mxtech.MovieShowBox.data.DataLoader;
import com.norrovel.mxtech.MovieShowBox.data.JsonParser;
import com.norrovel.mxtech.MovieShowBox.model.CategoryListResult;
import com.norrovel.mxtech.MovieShowBox.model.MovieEntry;
import com.norrovel.mxtech.MovieShowBox.ui.adapter.CategoryAdapter;
import com.norrovel.mxtech.MovieShowBox.util.AppConfig;
import com.norrovel.mxtech.MovieShowBox.util.Logger;
import com.norrovel.mxtech.MovieShowBox.util.TextConverter;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;

import java.util.ArrayList;

public class CategoryBaseFragment extends Fragment {

    /**
     * Sends the tapped entry's id, name, server and image to the detail activity as extras. If the
     * adapter returns null for the position, the activity still starts, with no extras.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MovieEntry entry = adapter.getEntry(position);
            Intent i = new Intent(getActivity(), FrmMovieDetail_New.class);
            if (entry != null) {
                i.putExtra("ID", entry.id);
                i.putExtra("Name", entry.name);
                i.putExtra("Server", entry.server);
                i.putExtra("Image", entry.image);
            }
            startActivity(i);
        }
    };
    /**
     * A null or empty reply, or one whose parse gives no result or no movie list, goes to
     * onLoadError. A parsed result with a null movie list still replaces items with null before
     * taking that error path. Otherwise the new list goes to the adapter through setItems.
     */
    protected DataListener dataListener = new DataListener() {

        @Override
        public void onResult(String result) {
            Logger.log("FrmCategoryBase", "loaderToUIListener .. result == " + result);
            if (TextUtils.isEmpty(result)) {
                onLoadError();
            } else {
                CategoryListResult movieList = JsonParser.parseCategoryList(TextConverter.convert(result));
                if (movieList != null) {
                    items = movieList.movies;
                }
                if (items == null || movieList == null) {
                    onLoadError();
                } else {
                    Logger.log("FrmCategoryBase", "data ok .. " + items.size());
                    adapter.setItems(items);
                    // This class never clears noMoreData, not even in onCreateView, so after one
                    // reply without more pages, scrolling asks for nothing further.
                    if (!movieList.hasMore) {
                        noMoreData = true;
                    }
                    onLoadSuccess();
                }
            }
        }
    };
    protected DataLoader loader;
    protected UIApplication app;

    /**
     * Reset to 0 in each onCreateView; this class does not otherwise change it.
     */
    protected int page;
    protected boolean noMoreData;
    protected ArrayList<MovieEntry> items;
    protected CategoryAdapter adapter;
    public GridView gridView;
    View listContainer;
    View progressContainer;
    View emptyContainer;
    Button tryAgainButton;
    boolean initialized;
    /**
     * True from loadMoreData until onLoadSuccess or onLoadError runs. It keeps the scroll listener
     * from starting a second request while one is pending.
     */
    private boolean loadingMore;

    public void resetAdapter() {
        if (adapter != null)
            adapter.clear();
    }

    /**
     * emptyData false means loading: only the progress container shows. emptyData true means a
     * load finished: onError shows the empty/retry container, otherwise the grid shows, and
     * progress is hidden in both cases.
     */
    public void updateViews(boolean emptyData, boolean onError) {
        if (emptyData) {
            if (onError) {
                emptyContainer.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            }
            progressContainer.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * loadingMore is set before the request so that onScroll calls arriving during the request are
     * ignored.
     */
    protected void loadMoreData() {
        Logger.log("FrmCategoryBase", "loadMoreData");
        loadingMore = true;
        requestData();
    }

    /**
     * Does nothing here; a subclass must override it to start a load, or loadMoreData leaves
     * loadingMore set with no reply to clear it.
     */
    protected void requestData() {

    }

    public void onLoadSuccess() {
        loadingMore = false;
        updateViews(true, false);
    }

    public void onLoadError() {
        loadingMore = false;
        updateViews(true, true);
    }

    /**
     * Hook run by the try-again button after the grid has been emptied; a subclass overrides it to
     * reload.
     */
    public void onRetry() {

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Needs gridView from onCreateView to exist.
        gridView.setNumColumns(AppConfig.getNumColumns(config, getActivity()));
        super.onConfigurationChanged(config);
    }

    protected AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Loads more once the first visible item is within six of the last possible first
            // position. Example: 40 items, 12 visible: 40-12=28, and 28 <= 22+6 when the first
            // visible is 22, so a load starts; at 21 it does not.
            if (!noMoreData && (totalItemCount - visibleItemCount <= firstVisibleItem + 6) && !loadingMore) {
                Logger.log("FrmCategoryBase", "onScroll Dang tai du lieu mLoadingMore==" + loadingMore);
                loadMoreData();
            }

        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("FrmCategoryBase", "onCreateView");

        View view = inflater.inflate(R.layout.frm_category007, container,
            false);

        AppInitializer.initialize(this.getActivity());

        gridView = (GridView) view.findViewById(R.id.myGrid);
        Configuration config = getResources().getConfiguration();
        int numColumns = AppConfig.getNumColumns(config, this.getActivity());
        gridView.setNumColumns(numColumns);

        int spacing = AppConfig.getSpacing(config, this.getActivity());
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        // Top and bottom padding are half the spacing, e.g. spacing 8 gives padding 8, 4, 8, 4.
        gridView.setPadding(spacing, spacing / 2, spacing, spacing / 2);

        listContainer = view.findViewById(R.id.listContainer);
        progressContainer = view.findViewById(R.id.progressContainer);
        emptyContainer = view.findViewById(R.id.emptyContainer);

        initialized = true;

        page = 0;

        tryAgainButton = (Button) view.findViewById(R.id.bnt_tryagain);

        // Shows progress and empties the adapter before onRetry, so the subclass's reload starts
        // from an empty grid.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViews(false, false);
                resetAdapter();
                onRetry();
            }
        });

        app = (UIApplication) getActivity().getApplication();

        // Cancels a loader kept from an earlier view before taking the instance
        // DataLoader.getInstance returns.
        if (loader != null) {
            loader.cancel();
        }
        loader = DataLoader.getInstance(getActivity());
        // A fresh list on each view creation, shared with the new adapter.
        items = new ArrayList<MovieEntry>();
        adapter = new CategoryAdapter(getActivity(), items);

        loadingMore = false;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        gridView.setOnScrollListener(loadMoreOnScrollListener);
        setHasOptionsMenu(true);

        // Starts in the progress state until dataListener reports a result.
        updateViews(false, false);

        return view;

    }

    @Override
    public void onDestroy() {
        // Relies on onCreateView having set loader.
        loader.cancel();
        super.onDestroy();
    }
}
