/*
 * Checks DataParser against JSON answers built inside the test. A list page tagged with a cache
 * key is parsed and written to the LitePal store, while a page with an empty tag is parsed but not
 * stored. A non-JSON body, or a data field that is not an array, gives null and stores nothing.
 * The carousel store keeps only one answer's rows. The last test checks that cache age is counted
 * in whole hours across a day boundary. It runs under Robolectric, so LitePal has a working
 * Android database inside the JVM.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnenia.model.FocusImage;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The rules every list job rests on: DataParser with the LitePal cache, and the cache's freshness. */
@RunWith(RobolectricTestRunner.class)
public class CoreParserTest {

    /**
     * Builds one news row with the full field set used in every case here; the link has the id in
     * it, which the first test checks.
     */
    private static String news(String id, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"link\":\"https://h/news.php?id=" + id
                + "\",\"tag\":\"0\",\"smode\":\"\",\"type\":\"资讯\",\"author\":\"\",\"dk_name\":\"\",\"hits\":\"5\","
                + "\"date\":\"2024-01-02\",\"thumb1\":\"a.jpg\",\"thumb2\":\"\",\"thumb3\":\"\",\"xcid\":\"0\",\"escid\":\"0\",\"zlid\":\"0\"}";
    }

    /**
     * Wraps the rows in the server's envelope: code 200, an empty message, and the rows as the
     * data array.
     */
    private static String page(String... rows) {
        return "{\"code\":\"200\",\"message\":\"\",\"data\":[" + String.join(",", rows) + "]}";
    }

    @Test
    public void pageOneIsTaggedAndCachedLaterPagesAreNot() {
        List<News> first = DataParser.parseNews(page(news("1", "一"), news("2", "二")), "article");
        assertEquals(2, first.size());
        assertEquals("1", first.get(0).getNewsId());
        assertEquals("https://h/news.php?id=1", first.get(0).getLink());

        // Reads the cache back the way a list does, by tag with limit and offset, and expects the
        // rows in server order.
        List<News> cached = LitePal.where("t = ?", "article").limit(10).offset(0).find(News.class);
        assertEquals(2, cached.size());
        assertEquals("一", cached.get(0).getTitle());
        assertEquals("2", cached.get(1).getNewsId());
        // The cached row was stamped just now, so its age is 0 whole hours.
        assertEquals(0, DateUtil.getHoursSince(cached.get(0).getSimpleDate()));

        // An empty tag stands for a later page: its row is returned but not stored, so the store
        // still holds 2, and no row carries another tag.
        List<News> second = DataParser.parseNews(page(news("3", "三")), "");
        assertEquals(1, second.size());
        assertEquals(2, LitePal.findAll(News.class).size());
        assertEquals(0, LitePal.where("t = ?", "video").find(News.class).size());
    }

    @Test
    public void answerThatIsNoJsonGivesNullAndCachesNothing() {
        assertNull(DataParser.parseNews("<html>502 Bad Gateway</html>", "article"));
        // A data field that is a string and not an array also gives null.
        assertNull(DataParser.parseNews("{\"code\":\"200\",\"message\":\"\",\"data\":\"\"}", "article"));
        assertEquals(0, LitePal.findAll(News.class).size());
    }

    @Test
    public void carouselCacheHoldsExactlyTheLastAnswer() {
        String answer = "{\"code\":\"200\",\"message\":\"\",\"data\":[{\"id\":\"7\",\"thumb\":\"f.jpg\",\"stitle\":\"s\","
                + "\"link\":\"https://h/news.php?id=7\"}]}";
        // The same answer is parsed twice and then handled once more through Utility, and the
        // store still holds one row each time. So each write replaces the earlier rows and does
        // not add to them.
        DataParser.parseFocusImages(answer);
        List<FocusImage> focus = DataParser.parseFocusImages(answer);
        assertNotNull(focus);
        List<FocusImage> cached = LitePal.findAll(FocusImage.class);
        assertEquals(1, cached.size());
        assertEquals("7", cached.get(0).getImgId());
        Utility.handleFocusImageResponse(answer);
        assertEquals(1, LitePal.findAll(FocusImage.class).size());
    }

    @Test
    public void cacheAgeCountsWholeHoursAcrossDays() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long hour = 3600 * 1000L;
        // The stamp is formatted only to the minute, so 2 hours back is only bounded. 26 hours
        // back crosses a day and must give exactly 26 from both helpers.
        assertTrue(DateUtil.getHoursSince(f.format(new Date(System.currentTimeMillis() - 2 * hour))) <= 3);
        assertEquals(26, DateUtil.getHoursSince(f.format(new Date(System.currentTimeMillis() - 26 * hour))));
        assertEquals(26, SimpleDateUtils.getHour(f.format(new Date(System.currentTimeMillis() - 26 * hour))));
    }
}
