/*
 * Checks UbicaActivity's list of sub-locations for one location and where a tap on a row leads.
 * With no type extra the tap opens ConsultasActivity to browse the row's assets; with a type it
 * opens SessionInventarioActivity for capture. open always passes location U01 and session INV01,
 * and setUp reloads the sample data before each test.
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UbicaActivityTest {

    @Before
    public void setUp() throws Exception {
        SampleData.load();
    }

    private UbicaActivity open(String type) {
        // Extra names must match what UbicaActivity reads; type stays null when the caller passes
        // null.
        Intent intent = new Intent().putExtra("Piso", "U01").putExtra("PisoName", "Edificio Central")
                .putExtra("jobid", "INV01").putExtra("jobtitle", "Inventario anual").putExtra("type", type);
        return Robolectric.buildActivity(UbicaActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheLocationsSubLocationsAndOpensTheirAssets() {
        // A null type selects the browsing path.
        UbicaActivity activity = open(null);
        ListView list = activity.findViewById(R.id.lvSubUbica);

        assertEquals(2, list.getAdapter().getCount());
        // Rows read ID and name joined by " - ", and U01 has exactly these two.
        assertEquals("S01 - Recepcion", list.getAdapter().getItem(0));
        assertEquals("S02 - Sala de servidores", list.getAdapter().getItem(1));

        // tapRow lays the list out first; otherwise there is no row view to click.
        SampleData.tapRow(list, 1);
        Intent consultas = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultasActivity.class.getName(), consultas.getComponent().getClassName());
        assertEquals("Sala de servidores", consultas.getStringExtra("subUbiName"));
        assertEquals("U01", consultas.getStringExtra("ubiID"));
        assertEquals("Edificio Central", consultas.getStringExtra("ubiName"));
        assertEquals("S02", consultas.getStringExtra("subUbiID"));
        // Location and sub-location IDs joined with a hyphen, U01 and S02 giving U01-S02.
        assertEquals("U01-S02", consultas.getStringExtra("subUbiUnique"));
    }

    @Test
    public void withASessionTypeOpensTheCaptureSession() {
        UbicaActivity activity = open("Inventario");

        SampleData.tapRow(activity.findViewById(R.id.lvSubUbica), 0);

        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionInventarioActivity.class.getName(), session.getComponent().getClassName());
        // jobtitle is passed on as name, jobid as ID and type as tipo, which are the keys that
        // SessionInventarioActivityTest.open uses.
        assertEquals("Recepcion", session.getStringExtra("subUbiName"));
        assertEquals("Edificio Central", session.getStringExtra("ubiName"));
        assertEquals("Inventario", session.getStringExtra("tipo"));
        assertEquals("Inventario anual", session.getStringExtra("name"));
        assertEquals("INV01", session.getStringExtra("ID"));
    }
}
