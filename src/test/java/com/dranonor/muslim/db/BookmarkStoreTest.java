package com.dranonor.muslim.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.quran.AyaKey;
import com.dranonor.muslim.quran.QuranEdition;
import com.dranonor.muslim.quran.QuranTestSupport;
import com.dranonor.muslim.quran.Sura;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {
    private MuslimApp app;
    private BookmarkStore store;

    @Before
    public void setUp() throws Exception {
        app = QuranTestSupport.startApp();
        store = BookmarkStore.getInstance();
    }

    @Test
    public void ayahsComeInTheChosenScriptWithTheDownloadedTranslation() {
        QuranPrefs prefs = QuranPrefs.getInstance(app);
        assertTrue(store.getAyahs(2).get(254).getAyaCount().startsWith("\u0627\u0644\u0644\u0651\u064E\u0647\u064F "));
        prefs.setArabicTable("quran_uthmani");
        assertTrue(store.getAyahs(2).get(254).getAyaCount().startsWith("\u0671\u0644\u0644\u0651\u064E\u0647\u064F "));
        prefs.setArabicTable("quran_simple_clean");
        assertEquals("قل هو الله أحد", store.getAyahs(112).get(0).getAyaCount());

        // chosen but not downloaded, then marked downloaded without its table: no translation
        prefs.setTranslationLanguage("en_sahih");
        assertEquals("", store.getAyahs(112).get(0).getName());
        prefs.markFlagSet("en_sahih");
        assertEquals("", store.getAyahs(112).get(0).getName());
        BookmarkStore.execSql("CREATE TABLE en_sahih (sura INTEGER, aya INTEGER, text TEXT)");
        BookmarkStore.execSql("INSERT INTO en_sahih VALUES (112, 1, 'Say, He is Allah, [who is] One')");
        ArrayList<Sura> ayahs = store.getAyahs(112);
        assertEquals("Say, He is Allah, [who is] One", ayahs.get(0).getName());
        assertEquals("", ayahs.get(1).getName());
        assertEquals(4, ayahs.size());
        assertNotSame(ayahs, store.getAyahs(112));
    }

    @Test
    public void bookmarksComeInReadingOrderWithTheSuraInAya() {
        store.addBookmark(18, 10);
        store.addBookmark(2, 255);
        store.addBookmark(2, 7);
        store.addBookmark(2, 7);
        assertEquals(Arrays.asList(new AyaKey(2, 7), new AyaKey(2, 255), new AyaKey(18, 10)), store.getBookmarks());
        assertEquals(2, store.getBookmarks().get(1).getAya());
        assertEquals(255, store.getBookmarks().get(1).getSura());
        store.removeBookmark(2, 255);
        assertEquals(Arrays.asList(new AyaKey(2, 7), new AyaKey(18, 10)), store.getBookmarks());

        ArrayList<QuranEdition> suras = store.getSuras();
        assertEquals(114, suras.size());
        assertSame(suras, QuranEdition.sortOrder);
        assertEquals("Al-Ikhlas", suras.get(111).getDescription());
        assertEquals("الإخلاص", suras.get(111).getDisplayName());
        assertEquals(4, suras.get(111).getSortOrder());
    }
}
