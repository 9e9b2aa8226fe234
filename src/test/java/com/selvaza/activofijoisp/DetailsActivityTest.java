/*
 * Robolectric test that opens DetailsActivity for stage asset 2001 after loading the sample data
 * and checks its rows and title.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void showsEachFieldOfTheAsset() throws Exception {
        SampleData.load();
        Intent intent = new Intent().putExtra("ConSelID", "2001").putExtra("tipo", "stage");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvDetalle)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        // One row per child field of datos/stage/2001, which has ten fields in the sample data.
        assertEquals(10, rows.size());
        assertTrue(rows.contains("marca: Lenovo"));
        assertTrue(rows.contains("subUbica: Recepcion"));
        // The title is built from the ConSelID extra.
        assertEquals("Activo: 2001", activity.getTitle().toString());
    }
}
