/*
 * Checks that JsonParser returns null for text that is not JSON, or that lacks a data member of
 * the expected shape. It also checks that absent fields become empty strings, empty lists, 0 or
 * false, and that saving a null MovieConfig makes load return null.
 */
package com.norrovel.mxtech.MovieShowBox;

import static org.junit.Assert.*;

import com.norrovel.mxtech.MovieShowBox.data.JsonParser;
import com.norrovel.mxtech.MovieShowBox.model.CategoryListResult;
import com.norrovel.mxtech.MovieShowBox.model.MovieConfig;
import com.norrovel.mxtech.MovieShowBox.model.MovieDetailResult;
import com.norrovel.mxtech.MovieShowBox.util.TextConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JsonParser's and MovieConfig's rules. */
@RunWith(RobolectricTestRunner.class)
public class MovieRulesTest {

    @Test
    public void parserNeedsDataAndDefaultsMissingFields() {
        assertNull(JsonParser.parseConfig("<html>502</html>"));
        // Valid JSON with no data member also gives null.
        assertNull(JsonParser.parseConfig("{\"adType\":2}"));
        // parseCategoryList expects data to be an array and parseMovieDetail expects an object;
        // the other shape gives null.
        assertNull(JsonParser.parseCategoryList("{\"data\":{}}"));
        assertNull(JsonParser.parseMovieDetail("{\"data\":[]}"));
        // An empty data object still parses, with adType left at 0.
        assertEquals(0, JsonParser.parseConfig("{\"data\":{}}").adType);
        // The byte-order mark and outer whitespace that TextConverter drops would fail the parse.
        assertEquals(3, JsonParser.parseConfig(TextConverter.convert("\uFEFF {\"data\":{\"adType\":3}}\n")).adType);

        MovieDetailResult detail = JsonParser.parseMovieDetail("{\"data\":{\"items\":[{\"name\":\"A\"}]}}");
        assertEquals("", detail.description);
        assertEquals("", detail.info);
        assertEquals("A", detail.items.get(0).name);
        assertEquals("", detail.items.get(0).link);
        // Absent items give an empty list, not null.
        assertTrue(JsonParser.parseMovieDetail("{\"data\":{}}").items.isEmpty());

        CategoryListResult page = JsonParser.parseCategoryList("{\"data\":[{\"id\":\"5\"}]}");
        assertFalse(page.hasMore);
        assertEquals("5", page.movies.get(0).id);
        assertEquals("", page.movies.get(0).image);
    }

    @Test
    public void savingNullConfigForgetsTheSavedOne() {
        MovieConfig config = new MovieConfig();
        config.adType = 4;
        MovieConfig.save(config, RuntimeEnvironment.getApplication());
        assertEquals(4, MovieConfig.load(RuntimeEnvironment.getApplication()).adType);
        // Saving null removes the saved config rather than storing an empty one.
        MovieConfig.save(null, RuntimeEnvironment.getApplication());
        assertNull(MovieConfig.load(RuntimeEnvironment.getApplication()));
    }
}
