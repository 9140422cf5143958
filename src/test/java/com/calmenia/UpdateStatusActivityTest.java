/*
 * Checks the list rows that UpdateStatusActivity builds from the StatusItem list passed in its
 * intent extra. The first item selects its second entry, so its row shows that entry's title and
 * text, the item's photo, a star image and a bitmap background. The second item has only an empty
 * entry, so its row falls back to the item's own title and subtitle. The second row is built by
 * passing the first row in as the view to reuse, which checks that reuse rewrites every field and
 * adds no children.
 */
package com.calmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.calmenia.status.StatusEntry;
import com.calmenia.status.StatusItem;
import com.calmenia.views.RowHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.HostRunner;

@RunWith(HostRunner.class)
public class UpdateStatusActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachStatusRowShowsTheSelectedEntryOrFallsBackToTheItem() throws Exception {
        CalmeniaStart.start();
        // A real 8 by 8 PNG is written so the first item's photo path points at a file that
        // decodes.
        File photo = new File(app.getFilesDir(), "status-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The ArrayList goes into the intent through the Serializable overload of putExtra.
        ArrayList items = new ArrayList(Arrays.asList(
                new StatusItem("s1", "Item title", "Item subtitle", photo.getAbsolutePath(), new ArrayList(Arrays.asList(
                        new StatusEntry("First", "first text"), new StatusEntry("Chosen", "chosen text"))), 1),
                new StatusItem("s2", "Fallback title", "Fallback subtitle", "", new ArrayList(Arrays.asList(
                        new StatusEntry("", ""))), 0)));
        Intent intent = new Intent(app, UpdateStatusActivity.class).putExtra(UpdateStatusActivity.EXTRA_ITEMS, items);
        UpdateStatusActivity activity = Robolectric.buildActivity(UpdateStatusActivity.class, intent).setup().get();

        LinearLayout first = (LinearLayout) activity.list.getAdapter().getView(0, null, activity.list);
        RowHolder row = (RowHolder) first.getChildAt(0);
        // The outer row's tag carries the item id, and the RowHolder is its first child.
        assertEquals("s1", first.getTag());
        assertEquals("Chosen", row.title.getText().toString());
        assertEquals("chosen text", row.subtitle.getText().toString());
        assertNotNull(row.photo.getDrawable());
        assertTrue(((BitmapDrawable) row.star.getDrawable()).getBitmap().sameAs(FeedItem.loadBitmap(app, "star5", false)));
        assertNotNull(((BitmapDrawable) row.getBackground()).getBitmap());

        // Passing the first row as the reusable view makes the adapter refill it, so the tag and
        // texts must now be those of s2.
        LinearLayout second = (LinearLayout) activity.list.getAdapter().getView(1, first, activity.list);
        RowHolder reused = (RowHolder) second.getChildAt(0);
        assertEquals("s2", second.getTag());
        assertEquals("Fallback title", reused.title.getText().toString());
        assertEquals("Fallback subtitle", reused.subtitle.getText().toString());
        assertEquals(1, second.getChildCount());
        // Even with an empty photo path, the photo view still ends up with a drawable.
        assertNotNull(reused.photo.getDrawable());
    }
}
