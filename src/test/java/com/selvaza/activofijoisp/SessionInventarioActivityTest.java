/*
 * Drives SessionInventarioActivity under Robolectric against the sample data. Each test opens it
 * with location and session extras, often captures a code through a real CodigoActivity round
 * trip, then checks views, toasts and the nodes written under ISP/datos. setUp reloads ISP before
 * every test, so writes from the register tests do not leak into later ones. Inventory sessions
 * are checked under the inventario branch, and disposal sessions under the descarte branch.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.selvaza.activofijoisp.classes.ConsultClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionInventarioActivityTest {

    /**
     * Set by open; every test calls open before touching it.
     */
    SessionInventarioActivity activity;

    @Before
    public void setUp() throws Exception {
        SampleData.load();
    }

    private void open(String tipo, String name, String id) {
        // Extra names must match what the activity reads: subUbiName, ubiName, tipo, name and ID.
        Intent intent = new Intent().putExtra("subUbiName", "Recepcion").putExtra("ubiName", "Edificio Central")
                .putExtra("tipo", tipo).putExtra("name", name).putExtra("ID", id);
        // setup() takes the activity through create, start and resume, so its listeners are
        // attached before the assertions run.
        activity = Robolectric.buildActivity(SessionInventarioActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String latest(int position) {
        // Reads the adapter item at position rather than a row view, so no layout is needed.
        return ((ConsultClass) ((ListView) activity.findViewById(R.id.lvLatest)).getAdapter().getItem(position)).getCodigo();
    }

    /** Taps the scan icon, types the code into CodigoActivity, accepts it and hands its result back. */
    private void scan(String codigo) {
        activity.findViewById(R.id.ivCapBarra).performClick();
        // The intent the scan icon started; reusing it below passes its extras to CodigoActivity
        // and lets receiveResult match it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        CodigoActivity codigoActivity = Robolectric.buildActivity(CodigoActivity.class, started).setup().get();
        ((TextView) codigoActivity.findViewById(R.id.etCaptura)).setText(codigo);
        codigoActivity.findViewById(R.id.btAceptar).performClick();
        // Hands CodigoActivity's result code and intent back as the result of the started intent.
        shadowOf(activity).receiveResult(started, shadowOf(codigoActivity).getResultCode(), shadowOf(codigoActivity).getResultIntent());
        // Lets lookups posted to the main looper finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTitleLocationCreatorAndNewestCapturesFirst() {
        open("Inventario", "Inventario anual", "INV01");

        // Title is tipo and name joined by ": ".
        assertEquals("Inventario: Inventario anual", activity.getTitle().toString());
        assertEquals("Edificio Central - Recepcion", text(R.id.tvCurrentLocation));
        assertEquals(SampleData.USER, text(R.id.tvCreadoPor));
        // 1001 is listed before 1002 in INV01's captures.
        assertEquals("1001", latest(0));
        assertEquals("1002", latest(1));
    }

    @Test
    public void disposalSessionShowsItsCreator() {
        open("Descarte", "Descarte de equipos", "DES01");

        // DES01 shows an address other than USER, so the creator shown is not simply the signed-in
        // user.
        assertEquals("luis@isp.com", text(R.id.tvCreadoPor));
        // The register label follows the session type.
        assertEquals("Registrar Descarte", text(R.id.btRegistrar));
    }

    @Test
    public void scannedCodeIsLoadedFromFinalAndCanBeRegistered() {
        open("Inventario", "Inventario anual", "INV01");

        scan("1003");

        assertEquals("1003", text(R.id.etCodigo));
        assertEquals("Cisco", text(R.id.tvMarca));
        // Shows Sala de servidores, not the session's Recepcion.
        assertEquals("Sala de servidores", text(R.id.tvSubUbica));
        assertTrue(activity.findViewById(R.id.btRegistrar).isEnabled());
        // After a successful lookup the scan icon stays off until the form is cleared or
        // registered.
        assertFalse(activity.findViewById(R.id.ivCapBarra).isEnabled());
    }

    @Test
    public void codeAlreadyCapturedInThisSessionIsRefusedWithItsSubLocation() {
        open("Inventario", "Inventario anual", "INV01");

        // 1002 is already among INV01's captures (latest(1) in the first test).
        scan("1002");

        assertEquals("Este código ya fue capturado en la Sub-ubicación: Recepcion", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btRegistrar).isEnabled());
    }

    @Test
    public void codeTakenByAnyDisposalSessionIsRefused() {
        // Creates a second disposal head so that DES02 is a session of its own.
        SampleData.ref("ISP/datos/descarte/general/head/DES02").updateChildren(Collections.singletonMap("ID", "DES02"));
        open("Descarte", "Otro descarte", "DES02");

        scan("1003");

        // 1003 is refused because of DES01 (Descarte de equipos), although the same code registers
        // fine in the inventory test above.
        assertEquals("Este código ya fue capturado en la Sesión: Descarte de equipos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btRegistrar).isEnabled());
    }

    @Test
    public void unknownCodeLeavesRegisterDisabled() {
        open("Inventario", "Inventario anual", "INV01");

        // 9999 appears nowhere in the sample data.
        scan("9999");

        assertEquals("Este código no existe, verifique", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btRegistrar).isEnabled());
    }

    @Test
    public void registerWritesTheCaptureAndHeadClearsTheFormAndListsItFirst() {
        open("Inventario", "Inventario anual", "INV01");
        scan("1003");

        activity.findViewById(R.id.btRegistrar).performClick();
        // Lets the callbacks triggered by the writes run before reading the tree.
        shadowOf(Looper.getMainLooper()).idle();

        // Captures are stored under data, then the session ID, then the code.
        DataSnapshot capture = SampleData.read("ISP/datos/inventario/general/data/INV01/1003");
        assertEquals("Cisco", capture.child("marca").getValue());
        assertEquals("Recepcion", capture.child("subUbiActual").getValue());
        assertEquals(SampleData.USER, capture.child("capturadoPor").getValue());
        assertEquals("CC-20", capture.child("rep_cc").getValue());
        // The inventory head keeps its state under Status, while the disposal head uses Estado
        // (see the disposal test below).
        assertEquals("En progreso", SampleData.read("ISP/datos/inventario/general/head/INV01/Status").getValue());
        // With the disposal box unticked, nothing is copied into the descarte branch.
        assertFalse(SampleData.read("ISP/datos/descarte/general/data/INV01").exists());
        assertEquals("", text(R.id.etCodigo));
        assertFalse(activity.findViewById(R.id.btRegistrar).isEnabled());
        assertEquals("1003", latest(0));
        // After registering, 1003 takes position 0 and 1001 moves to position 1.
        assertEquals("1001", latest(1));
    }

    @Test
    public void disposalRegisterWritesTheControlNode() {
        open("Descarte", "Descarte de equipos", "DES01");
        scan("1001");

        activity.findViewById(R.id.btRegistrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The control node, keyed by code, records which session's name took it.
        assertEquals("Descarte de equipos", SampleData.read("ISP/datos/descarte/general/control/1001/sesion").getValue());
        assertEquals("En progreso", SampleData.read("ISP/datos/descarte/general/head/DES01/Estado").getValue());
        assertTrue(SampleData.read("ISP/datos/descarte/general/data/DES01/1001").exists());
    }

    @Test
    public void disposalBoxShowsForADisposalHeadOfThisSessionAndCopiesTheCapture() {
        open("Inventario", "Inventario anual", "INV01");
        CheckBox descarte = activity.findViewById(R.id.cbDescarte);
        // Hidden while no disposal head shares this session's ID.
        assertEquals(View.INVISIBLE, descarte.getVisibility());

        SampleData.ref("ISP/datos/descarte/general/head/INV01").updateChildren(Collections.singletonMap("ID", "INV01"));
        // Visible with no idle, because the head listener hears the write before updateChildren
        // returns.
        assertEquals(View.VISIBLE, descarte.getVisibility());

        scan("1003");
        descarte.performClick();
        activity.findViewById(R.id.btRegistrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The copy carries the inventory session's name under nombreCaptura.
        assertEquals("Inventario anual", SampleData.read("ISP/datos/descarte/general/data/INV01/1003/nombreCaptura").getValue());
        assertEquals("En progreso", SampleData.read("ISP/datos/descarte/general/head/INV01/Estado").getValue());
        assertEquals("Inventario anual", SampleData.read("ISP/datos/descarte/general/control/1003/sesion").getValue());
    }

    @Test
    public void clearIconEmptiesTheForm() {
        open("Inventario", "Inventario anual", "INV01");
        scan("1003");

        activity.findViewById(R.id.ivClear).performClick();

        assertEquals("", text(R.id.etCodigo));
        assertEquals("", text(R.id.tvMarca));
        assertFalse(activity.findViewById(R.id.btRegistrar).isEnabled());
        // Clearing re-enables the scan icon that a lookup turned off.
        assertTrue(activity.findViewById(R.id.ivCapBarra).isEnabled());
    }
}
