/*
 * Robolectric tests for ConsultasActivity, each run after SampleData.load(). open starts it with
 * the extras UbicaActivity sends on its query branch. click and choose press a button on the
 * screen or on the latest dialog and then run the queued main-looper work, and codes reads the
 * codes shown in lvCapturas. The tests cover the branch dialog, the quick search and the listing
 * buttons by checking the listed codes, the toasts and the DetailsActivity intent.
 */
package com.selvaza.activofijoisp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvaza.activofijoisp.classes.ConsultClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultasActivityTest {

    ConsultasActivity activity;
    ListView list;

    @Before
    public void setUp() throws Exception {
        SampleData.load();
    }

    private void open(String subUbiName) {
        // Same five extras as UbicaActivity's query branch: ubiID, subUbiID, subUbiUnique,
        // subUbiName and ubiName.
        Intent intent = new Intent().putExtra("subUbiName", subUbiName).putExtra("ubiID", "U01")
                .putExtra("ubiName", "Edificio Central").putExtra("subUbiID", "S01").putExtra("subUbiUnique", "U01-S01");
        activity = Robolectric.buildActivity(ConsultasActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.lvCapturas);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the posted callbacks, so the list is filled before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        // The null check lets codes return an empty list when no adapter has been set yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            codes.add(((ConsultClass) list.getAdapter().getItem(i)).getCodigo());
        }
        return codes;
    }

    @Test
    public void choosingABranchListsItsAssetsOfThisSubLocation() {
        open("Recepcion");
        // Opening shows the branch dialog before anything is listed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        choose(R.id.btActivosFinal);
        assertEquals(List.of("1001", "1002"), codes());

        click(R.id.btBusqueda);
        choose(R.id.btActivosStage);
        assertEquals(List.of("2001"), codes());

        // A new final asset in this sub-location is written while the stage list is shown.
        SampleData.ref("ISP/datos/final/1004").updateChildren(Map.of("codigo", "1004", "ubica", "Edificio Central",
                "subUbica", "Recepcion", "fechaRegistro", "2026-12-10", "usuario", "ana@isp.com"));
        // The stage list stays the same after a write under final.
        assertEquals(List.of("2001"), codes());
    }

    @Test
    public void aBranchWithNoAssetsHereSaysSo() {
        open("Sala de servidores");

        // Sala de servidores has no stage asset, so a toast names the branch and the list stays
        // empty.
        choose(R.id.btActivosStage);

        assertEquals("No hay activos en esta ubicación: STAGE", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), codes());
    }

    private Dialog search(String number) {
        click(R.id.btQuickSearch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etBusqueda)).setText(number);
        dialog.findViewById(R.id.btBuscar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void quickSearchChecksTheNumberAndLooksInFinalThenStage() {
        open("Recepcion");
        choose(R.id.btActivosFinal);

        // An empty number is refused on the field itself.
        Dialog dialog = search("");
        assertEquals("Obligatorio", ((EditText) dialog.findViewById(R.id.etBusqueda)).getError().toString());

        // 10.01 ends in the same not-found toast as an unknown code.
        search("10.01");
        assertEquals("Este activo no existe, verifique", ShadowToast.getTextOfLatestToast());

        search("9999");
        assertEquals("Este activo no existe, verifique", ShadowToast.getTextOfLatestToast());
        // A failed search starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 2001 is a stage asset, so the details open with tipo "stage" and this screen finishes.
        search("2001");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", details.getStringExtra("ConSelID"));
        assertEquals("stage", details.getStringExtra("tipo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickSearchFindsAFinalAsset() {
        open("Recepcion");
        choose(R.id.btActivosStage);

        // The search does not depend on the branch shown: 1003 is found with tipo "final" while
        // stage is listed.
        search("1003");

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("1003", details.getStringExtra("ConSelID"));
        assertEquals("final", details.getStringExtra("tipo"));
    }

    @Test
    public void allOwnAndPerFloorButtonsListTheirAssets() {
        open("Recepcion");
        choose(R.id.btActivosFinal);

        // Per-floor with final shows only 1001, while all captures shows three codes across both
        // branches.
        click(R.id.btOwnPerFloor);
        assertEquals(List.of("1001"), codes());

        click(R.id.btAllCapt);
        assertEquals(List.of("1001", "1003", "2001"), codes());

        click(R.id.btOwnCapt);
        assertEquals(List.of("1001"), codes());

        click(R.id.btBusqueda);
        choose(R.id.btActivosStage);
        click(R.id.btPerFloor);
        assertEquals(List.of("2001"), codes());

        // After this property is cleared and the screen reopened, the own-captures list is empty
        // and the progress bar is hidden.
        System.clearProperty("firebase.auth.email");
        open("Recepcion");
        choose(R.id.btActivosFinal);
        click(R.id.btOwnCapt);
        assertEquals(List.of(), codes());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progBar).getVisibility());
    }

    @Test
    public void tappingARowOpensThatAssetsDetails() {
        open("Recepcion");
        choose(R.id.btActivosFinal);

        // Row 1 is 1002, the second code of the final list.
        SampleData.tapRow(list, 1);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", details.getStringExtra("ConSelID"));
        assertEquals("final", details.getStringExtra("tipo"));
    }
}
