/*
 * Robolectric tests for FloorActivity, each starting from SampleData.load(). open starts it with
 * or without the session extras that MenuActivity sends, and text reads a TextView from the
 * window. The tests check the header texts, the location list and its live updates, the spinner,
 * the extras handed to UbicaActivity and the return to MenuActivity.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvaza.activofijoisp.classes.Ubicacion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloorActivityTest {

    @Before
    public void setUp() throws Exception {
        SampleData.load();
    }

    private FloorActivity open(boolean session) {
        // Without a session the intent carries no extras, as when it comes from MenuActivity's
        // consultas button.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (session) {
            intent.putExtra("jobid", "INV01").putExtra("jobtitle", "Inventario anual").putExtra("type", "Inventario");
        }
        return Robolectric.buildActivity(FloorActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLocationsWithUserVersionAndSessionAndDropsARemovedOne() {
        FloorActivity activity = open(true);
        ListView list = activity.findViewById(R.id.lvBuilding);

        assertEquals(SampleData.USER, text(activity.getWindow().getDecorView(), R.id.tvUser));
        assertEquals("v1.1.91", text(activity.getWindow().getDecorView(), R.id.tvVer));
        assertEquals("Inventario anual", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Inventario", text(activity.getWindow().getDecorView(), R.id.tvType));
        // The sample data holds two locations, U01 and U02.
        assertEquals(2, list.getAdapter().getCount());

        // A null value in updateChildren deletes U02, and the list drops it without reopening the
        // screen.
        SampleData.ref("ISP/ubicacion").updateChildren(Collections.singletonMap("U02", null));

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("U01", ((Ubicacion) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void aValueBesideTheLocationsOrNoLocationsAtAllStopTheSpinner() {
        // A plain string beside the location entries still gives two rows and a hidden spinner.
        SampleData.ref("ISP/ubicacion").updateChildren(Collections.singletonMap("nota", "sin uso"));
        FloorActivity activity = open(true);
        assertEquals(2, ((ListView) activity.findViewById(R.id.lvBuilding)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // Deleting the whole ubicacion node also leaves the spinner hidden.
        SampleData.ref("ISP").updateChildren(Collections.singletonMap("ubicacion", null));
        activity = open(true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void withoutSessionHidesTheTitleAndShowsNoType() {
        FloorActivity activity = open(false);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvTitle).getVisibility());
        // Without a session the type shows N/A.
        assertEquals("N/A", text(activity.getWindow().getDecorView(), R.id.tvType));

        SampleData.tapRow(activity.findViewById(R.id.lvBuilding), 1);
        Intent ubica = shadowOf(activity).getNextStartedActivity();
        assertEquals("U02", ubica.getStringExtra("Piso"));
        // No session extras are passed on, so UbicaActivity takes its query branch.
        assertFalse(ubica.hasExtra("jobid"));
        assertNull(ubica.getStringExtra("type"));
    }

    @Test
    public void tappingALocationOpensItsSubLocationsWithTheSession() {
        FloorActivity activity = open(true);

        SampleData.tapRow(activity.findViewById(R.id.lvBuilding), 1);

        // Row 1 is U02, and the session's id, title and type are passed on unchanged.
        Intent ubica = shadowOf(activity).getNextStartedActivity();
        assertEquals(UbicaActivity.class.getName(), ubica.getComponent().getClassName());
        assertEquals("U02", ubica.getStringExtra("Piso"));
        assertEquals("Bodega Norte", ubica.getStringExtra("PisoName"));
        assertEquals("INV01", ubica.getStringExtra("jobid"));
        assertEquals("Inventario anual", ubica.getStringExtra("jobtitle"));
        assertEquals("Inventario", ubica.getStringExtra("type"));
    }

    @Test
    public void backButtonAndBackKeyReturnToTheMenu() {
        FloorActivity activity = open(true);

        // The on-screen back button starts MenuActivity.
        activity.findViewById(R.id.btBack).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A full down-and-up back key also starts MenuActivity and finishes this screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
