/*
 * A Robolectric test that the names screen lists 99 rows, and that the first, 68th and last rows
 * show the expected number, transliteration, Arabic text and meaning.
 */
package com.dranonor.muslim.names;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllahNamesActivityTest {

    private static String row(ListAdapter adapter, int position) {
        // Each row is built fresh by the adapter, with no recycled view and no parent. Its four
        // text fields are joined with "|" so that one comparison checks them all; the number field
        // carries its own ". " suffix.
        View view = adapter.getView(position, null, null);
        return ((TextView) view.findViewById(R.id.name_number)).getText() + "|"
                + ((TextView) view.findViewById(R.id.name_translation)).getText() + "|"
                + ((TextView) view.findViewById(R.id.name_arabic)).getText() + "|"
                + ((TextView) view.findViewById(R.id.name_meaning)).getText();
    }

    @Test
    public void listsTheNinetyNineNamesWithPlainLettersAndTheirMeanings() {
        AllahNamesActivity activity = Robolectric.buildActivity(AllahNamesActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.namesofallah_listview)).getAdapter();
        // Adapter positions start at 0 while the shown numbers start at 1, so position 67 holds
        // name 68.
        assertEquals(99, adapter.getCount());
        assertEquals("1. |Ar-Rahman|الرَّحْمَنُ|The Most Gracious", row(adapter, 0));
        assertEquals("68. |As-Samad|الصَّمَدُ|The Eternal Refuge", row(adapter, 67));
        assertEquals("99. |As-Sabur|الصَّبُورُ|The Patient", row(adapter, 98));
    }
}
