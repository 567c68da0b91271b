/*
 * Exercises the Quran text settings screens under Robolectric. These are the combined text and
 * audio rows with their option dialogs, the Arabic font list with its preview, and the translation
 * list that downloads, imports and selects a translation. Each test reads its results back through
 * the QuranPrefs fetched in setUp. The translation tests poll prefs flags or toasts, idling the
 * main looper on each pass, until background work reports.
 */
package com.dranonor.muslim.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.settings.QuranTextAudioSettingActivity;
import com.dranonor.muslim.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TextSettingsTest {
    private MuslimApp app;
    private QuranPrefs prefs;

    @Before
    public void setUp() throws Exception {
        app = QuranTestSupport.startApp();
        prefs = QuranPrefs.getInstance(app);
    }

    /**
     * Clicks the view with the given id in the most recently shown dialog; with no dialog shown,
     * getLatestDialog gives nothing to click and the call fails.
     */
    private static void choose(int option) {
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    @Test
    public void eachRowWritesItsOwnSetting() {
        QuranTextAudioSettingActivity settings = Robolectric.buildActivity(QuranTextAudioSettingActivity.class).setup().get();
        // The third option of the Arabic text dialog stores the table name quran_uthmani and shows
        // Uthmani on the row.
        settings.findViewById(R.id.arabicTextTypeRow).performClick();
        choose(R.id.thirdOption);
        assertEquals("quran_uthmani", prefs.getArabicTable());
        assertEquals("Uthmani", ((TextView) settings.findViewById(R.id.arabicTextTypeValue)).getText().toString());

        // the cycle dialog closed by back must not come back for the font size row
        settings.findViewById(R.id.cycleRow).performClick();
        ShadowDialog.getLatestDialog().cancel();
        settings.findViewById(R.id.fontSizeRow).performClick();
        // Cycle still reads 2, so the cycle dialog cancelled with back wrote nothing.
        choose(R.id.secondOption);
        assertEquals(1, prefs.getFontSize());
        assertEquals(2, prefs.getCycle());

        settings.findViewById(R.id.repeatRow).performClick();
        // The fourth option stores 3 while the row shows 5 times, so the stored value and the
        // shown count differ.
        choose(R.id.fourthOption);
        assertEquals(3, prefs.getRepeat());
        assertEquals("5 times", ((TextView) settings.findViewById(R.id.repeatValue)).getText().toString());

        // A plain click turns auto scroll off and hides the screen-on row.
        settings.findViewById(R.id.autoScrollRow).performClick();
        assertFalse(prefs.isAutoScroll());
        assertEquals(View.GONE, settings.findViewById(R.id.screenOnRow).getVisibility());
    }

    @Test
    public void arabicFontIsPickedWithAPreview() {
        ArabicTextSettingActivity fonts = Robolectric.buildActivity(ArabicTextSettingActivity.class).setup().get();
        TextView preview = fonts.findViewById(R.id.arabic_text_preview);
        android.graphics.Typeface before = preview.getTypeface();
        ListView list = fonts.findViewById(R.id.arabic_text_list);
        // Picking the third font stores index 2 and swaps the preview's typeface for FontManager's
        // current one.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, prefs.getFontSelectedIndex());
        assertNotSame(before, preview.getTypeface());
        assertEquals(FontManager.getTypeface(), preview.getTypeface());
        // The main looper is idled so any posted list refresh runs before the tick is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.option_check)).isChecked());
    }

    @Test
    public void translationDownloadsImportsAndIsSelected() throws Exception {
        QuranTestSupport.network(app, true, false);
        StandInServer server = QuranTestSupport.startServer(app);
        QuranTextSettingActivity translations = Robolectric.buildActivity(QuranTextSettingActivity.class).setup().get();
        ListView list = translations.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation states the download size before anything is fetched.
        assertEquals("Download this translation (277.6KB)?", ((TextView) ((ViewGroup) confirm
                .findViewById(R.id.custom_dialog_content)).getChildAt(0)).getText().toString());
        choose(R.id.custom_dialog_positive);
        // Polls up to 1000 times at 20 ms, about 20 s, until the en_sahih flag marks the import as
        // done.
        for (int i = 0; i < 1000 && !prefs.isFlagSet("en_sahih"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("en_sahih", prefs.getTranslationLanguage());
        assertEquals("Translation ready", ShadowToast.getTextOfLatestToast());
        // Row 1 of sura 112 then shows the imported text, prefixed with the ayah number.
        ReadActivity read = ReadActivityTest.open(app, 112, 0);
        View row = ((ListView) read.findViewById(R.id.ayahList)).getChildAt(1);
        assertEquals("1.Say, \"He is Allah, [who is] One", ((TextView) row.findViewById(R.id.ayahTranslation)).getText().toString());

        // Clicking the selected translation again clears the choice to an empty string.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("", prefs.getTranslationLanguage());

        // With the server down, the second translation's download fails with a toast and leaves
        // its flag unset.
        server.stop();
        list.performItemClick(list.getChildAt(1), 1, 1);
        choose(R.id.custom_dialog_positive);
        for (int i = 0; i < 500 && !"Download failed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isFlagSet("fr_hamidullah"));
    }

    @Test
    public void aTranslationOfFewStatementsIsImported() throws Exception {
        StandInServer server = QuranTestSupport.startServer(app);
        QuranTextSettingActivity translations = Robolectric.buildActivity(QuranTextSettingActivity.class).setup().get();
        // The zip holds one SQL file whose two rows fill sura 1, ayahs 1 and 2; the doubled quote
        // is SQL's escape for a single apostrophe.
        File file = new File(StorageUtil.getAudioDirectory() + "translation", "fr_hamidullah.sql.zip");
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("fr_hamidullah.sql"));
        zip.write(("CREATE TABLE IF NOT EXISTS fr_hamidullah (sura INTEGER, aya INTEGER, text TEXT, PRIMARY KEY (sura, aya));\n"
                + "INSERT OR REPLACE INTO fr_hamidullah VALUES (1,1,'Au nom d''Allah'),(1,2,'Louange à Allah');\n").getBytes("UTF-8"));
        zip.close();
        // the file is where its download leaves it, and the download reports it done
        translations.onCompleted(server.url("/download/quran/translation/fr_hamidullah.sql.zip"));
        // The server goes down right after completion is reported, and the import is still
        // expected to finish.
        server.stop();
        // Polls up to 250 times at 20 ms, about 5 s.
        for (int i = 0; i < 250 && !prefs.isFlagSet("fr_hamidullah"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("fr_hamidullah", prefs.getTranslationLanguage());
        // The stored text has the single apostrophe, so the SQL was run rather than copied.
        assertEquals("Au nom d'Allah", BookmarkStore.getInstance().getAyahs(1).get(0).getTranslation());
    }

    @Test
    public void aClosedTranslationScreenHearsNoMoreDownloads() throws Exception {
        QuranTestSupport.network(app, true, false);
        // A server started and stopped at once makes the download below fail.
        QuranTestSupport.startServer(app).stop();
        // A first screen runs through its whole lifecycle and is destroyed before a second one
        // starts the download.
        Robolectric.buildActivity(QuranTextSettingActivity.class).setup().pause().stop().destroy();
        ListView list = Robolectric.buildActivity(QuranTextSettingActivity.class).setup().get().findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        choose(R.id.custom_dialog_positive);
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // There is exactly one failure toast: the destroyed screen must not report the download as
        // well.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
