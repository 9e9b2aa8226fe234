/*
 * Robolectric test that drives CodigoActivity through its button and the back press, and checks
 * the result it sets.
 */
package com.selvaza.activofijoisp;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodigoActivityTest {

    @Test
    public void returnsTheCapturedCodeAndStaysOpenWithoutOne() {
        CodigoActivity activity = Robolectric.buildActivity(CodigoActivity.class).setup().get();
        EditText captura = activity.findViewById(R.id.etCaptura);

        // With the field empty, the click only sets the error and the screen stays open.
        activity.findViewById(R.id.btAceptar).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Obligatorio", captura.getError().toString());

        // With a code typed, the same click finishes with RESULT_OK and puts the code under
        // "Codigo".
        captura.setText("1003");
        activity.findViewById(R.id.btAceptar).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1003", shadowOf(activity).getResultIntent().getStringExtra("Codigo"));
    }

    @Test
    public void backReturnsNoResult() {
        CodigoActivity activity = Robolectric.buildActivity(CodigoActivity.class).setup().get();

        // Back sets no result, so the code stays RESULT_CANCELED and there is no data intent.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
