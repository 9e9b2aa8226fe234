/*
 * Robolectric test of MenuActivity over the sample data. It checks that both session kinds are
 * listed, that a tapped one opens FloorActivity with its extras, and that the consultas button
 * opens FloorActivity with none.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() throws Exception {
        SampleData.load();
    }

    @Test
    public void listsBothKindsOfSessionAndOpensTheChosenOneOrTheQueries() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvSesiones);

        assertEquals(2, list.getAdapter().getCount());
        // Rows read "<type>: <name>", with the inventory session before the disposal one here.
        assertEquals("Inventario: Inventario anual", list.getAdapter().getItem(0));
        assertEquals("Descarte: Descarte de equipos", list.getAdapter().getItem(1));

        SampleData.tapRow(list, 1);
        Intent floor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
        // Row 1's id, name and type come from the same index in the three parallel lists.
        assertEquals("DES01", floor.getStringExtra("jobid"));
        assertEquals("Descarte de equipos", floor.getStringExtra("jobtitle"));
        assertEquals("Descarte", floor.getStringExtra("type"));

        activity.findViewById(R.id.btConsultas).performClick();
        floor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
        // There are no extras at all, not an empty bundle.
        assertNull(floor.getExtras());
    }
}
