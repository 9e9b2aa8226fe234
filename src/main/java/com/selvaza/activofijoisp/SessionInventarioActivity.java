/*
 * Runs one inventory or disposal capture session against the Firebase Realtime Database, under the
 * "ISP" root node. Intent extras supply the session type, name, id and current location. onCreate
 * then reads the session head once and starts a live list of the latest captures; inventory
 * sessions also watch the disposal head with the same id. A code scanned in CodigoActivity comes
 * back through onActivityResult, is checked for an earlier capture, and its details are loaded
 * from "datos/final" into the screen fields, which enables the register button. Registering writes
 * those fields to the session, updates the head, may copy to disposal, then clears the form;
 * onDestroy detaches the kept listeners.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.activofijoisp.adapters.ConsultAdapter;
import com.selvaza.activofijoisp.classes.ConsultClass;
import com.selvaza.activofijoisp.classes.HistorySession;
import com.selvaza.activofijoisp.classes.InventarioClass;
import com.selvaza.activofijoisp.classes.SessionClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields below are shared state: onCreate fills them, and the Firebase callbacks and click
 * handlers read them later. So empresa, tipo and id must be set before any database path is built.
 */
public class SessionInventarioActivity extends AppCompatActivity {

    // Vistas
    EditText mEtCodigo;
    ImageView mIvClear, mIvBarCode;
    /**
     * These text views are the only source of the record written by registrarCaptura. Whatever
     * they show when the button is pressed is what gets stored.
     */
    TextView mTvMarca, mTvModelo, mTvDescrip, mTvTipo, mTvEstado, mTvFecha, mTvUbica, mTvSubUbica,
            mTvCreatedBy, mTvCurrentLocation;
    Button mBtRegistrar;
    ListView mLvLatest;
    ProgressBar mProgBar;
    CheckBox mCbDescarte;

    // Firebase
    FirebaseAuth fAuth;
    FirebaseDatabase fBase;

    // Variables
    String empresa, subUbiName, ubiName, tipo, name, id, usuario, repCC, repID;
    /**
     * Backs the history list. It is cleared on every value event of the history query and refilled
     * by the child listener.
     */
    ArrayList<ConsultClass> arrayList;

    /**
     * lAll is the child count from the latest value event, and lChilds counts children delivered
     * since then. The list is shown when the two are equal.
     */
    long lAll, lChilds;

    // The live listeners of this screen, removed when it is destroyed.
    Query historyQuery;
    /**
     * disposalListener is only set for inventory sessions with a non-empty id. historyListener
     * lives as long as the screen.
     */
    ValueEventListener historyListener, disposalListener;
    ChildEventListener historyChildListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_inventario);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Iniciar Auth y Firebase
        try {
            // fBase is assigned before getCurrentUser() is dereferenced. If nobody is signed in,
            // the exception is swallowed with the database handle already set, and usuario stays
            // null.
            fAuth = FirebaseAuth.getInstance();
            fBase = FirebaseDatabase.getInstance();
            usuario = fAuth.getCurrentUser().getEmail();
        } catch (Exception e) {
        }

        mEtCodigo = findViewById(R.id.etCodigo);
        mIvClear = findViewById(R.id.ivClear);
        mIvBarCode = findViewById(R.id.ivCapBarra);
        mTvMarca = findViewById(R.id.tvMarca);
        mTvModelo = findViewById(R.id.tvModelo);
        mTvDescrip = findViewById(R.id.tvDescrip);
        mTvTipo = findViewById(R.id.tvTipo);
        mTvEstado = findViewById(R.id.tvEstado);
        mTvFecha = findViewById(R.id.tvFecha);
        mTvUbica = findViewById(R.id.tvUbica);
        mTvSubUbica = findViewById(R.id.tvSubUbica);
        mTvCreatedBy = findViewById(R.id.tvCreadoPor);
        mTvCurrentLocation = findViewById(R.id.tvCurrentLocation);
        mBtRegistrar = findViewById(R.id.btRegistrar);
        mLvLatest = findViewById(R.id.lvLatest);
        mProgBar = findViewById(R.id.progBar);

        arrayList = new ArrayList<>();

        mCbDescarte = findViewById(R.id.cbDescarte);
        // The checkbox starts hidden and disabled. validateDisposal makes it visible, and
        // buscarDatosActivo enables it once an asset is loaded.
        mCbDescarte.setVisibility(View.INVISIBLE);
        mCbDescarte.setEnabled(false);

        mProgBar.setVisibility(View.INVISIBLE);

        // Root segment of every database path used on this screen.
        empresa = "ISP";

        // Runs before the extras are read, so the register button starts disabled and the scanner
        // icon enabled.
        clearAll();

        // Obtener datos del Intent
        try {
            // Without extras, getExtras() returns null and the catch below skips the title, the
            // queries and the disposal watch. The click listeners further down are still attached,
            // because they sit outside this try.
            subUbiName = getIntent().getExtras().getString("subUbiName");
            ubiName = getIntent().getExtras().getString("ubiName");
            tipo = getIntent().getExtras().getString("tipo");
            name = getIntent().getExtras().getString("name");
            id = getIntent().getExtras().getString("ID");

            setTitle(tipo + ": " + name);

            mTvCurrentLocation.setText(ubiName + " - " + subUbiName);

            // Needs id and tipo from the lines above. For example, tipo "Inventario" reads
            // datos/inventario/general/head/<id>.
            buscarInfoSession(tipo);

            // Only the exact string "Inventario" counts as an inventory session; any other type
            // takes the disposal branch.
            if (tipo.equals("Inventario"))
            {
                mBtRegistrar.setText("Registrar Captura");

                // Only inventory sessions watch the disposal head, so the disposal checkbox can
                // never appear in other session types.
                validateDisposal();
            }
            else
            {
                mBtRegistrar.setText("Registrar Descarte");
            }

            // Obtener listado con las últimas capturas
            buscarHistorial(id, tipo);

        } catch (Exception e) {
        }


        // Limpiar todo
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAll();
            }
        });

        // Llamar BarCode
        mIvBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SessionInventarioActivity.this, CodigoActivity.class);
                // Request code 0 is the case onActivityResult handles to receive the scanned code.
                startActivityForResult(intent, 0);
            }
        });

        // Registrar Captura de Activo
        mBtRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                registrarCaptura();

            }
        });
    }

    /**
     * Watches the disposal head that has the same id as this session. The listener stays attached
     * until the screen is destroyed, so the checkbox appears as soon as that node gets children.
     * Nothing here hides it again. It stays disabled until an asset is loaded.
     */
    private void validateDisposal()
    {
        // When id is null or empty, no listener is stored and onDestroy skips the removal.
        if (id != null && !TextUtils.isEmpty(id))
        {
            disposalListener = fBase.getReference().child(empresa).child("datos/descarte/general/head")
                    .child(id).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            Log.e("snapshot", String.valueOf(snapshot));

                            // A head with any children counts as an existing disposal session; an
                            // empty or missing node leaves the checkbox as it was.
                            if (snapshot.hasChildren())
                            {
                                mCbDescarte.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
        }
    }

    /**
     * Must run only after buscarDatosActivo has filled the fields, which is when the button is
     * enabled. The record is keyed by the text in mEtCodigo.
     */
    private void registrarCaptura() {

        // Obtener todos los datos para ser registrados
        final String codigo = mEtCodigo.getText().toString();
        String marca = mTvMarca.getText().toString();
        String modelo = mTvModelo.getText().toString();
        String descrip = mTvDescrip.getText().toString();
        String estado = mTvEstado.getText().toString();
        String type = mTvTipo.getText().toString();
        String fechaRegistro = mTvFecha.getText().toString();
        // Zero-padded fields from year down to second make string order match time order.
        // buscarHistorial relies on that when it orders by fechaCaptura.
        final String fechaCaptura = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String ubica = mTvUbica.getText().toString();
        String subUbica = mTvSubUbica.getText().toString();

        Map<String, Object> sMap = new HashMap<>();
        sMap.put("codigo", codigo);
        sMap.put("marca", marca);
        sMap.put("modelo", modelo);
        sMap.put("descripcion", descrip);
        sMap.put("estado", estado);
        sMap.put("type", type);
        sMap.put("fechaRegistro", fechaRegistro);
        sMap.put("fechaCaptura", fechaCaptura);
        sMap.put("tipoCaptura", tipo);
        sMap.put("nombreCaptura", name);
        sMap.put("idCaptura", id);
        sMap.put("ubica", ubica);
        sMap.put("subUbica", subUbica);
        sMap.put("ubiActual", ubiName);
        sMap.put("subUbiActual", subUbiName);
        sMap.put("capturadoPor", usuario);
        // These are empty strings unless the loaded asset had rep_cc or rep_id, because clearAll
        // resets them before each scan.
        sMap.put("rep_cc", repCC);
        sMap.put("rep_id", repID);

        // Writes to datos/<tipo lowercased>/general/data/<id>/<codigo>, so "Descarte" becomes
        // datos/descarte/... updateChildren merges keys, so registering a code again overwrites
        // the same fields.
        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data")
                .child(id).child(codigo).updateChildren(sMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Toast.makeText(SessionInventarioActivity.this, "Activo registrado: " +
                                codigo, Toast.LENGTH_LONG).show();

                        // Inventory heads use the keys Status and LastCapture, while other session
                        // heads use Estado and UltCap.
                        Map<String, Object> uMap = new HashMap<>();

                        if (tipo.equals("Inventario"))
                        {
                            uMap.put("Status", "En progreso");
                            uMap.put("LastCapture", fechaCaptura);
                        }
                        else
                        {
                            uMap.put("Estado", "En progreso");
                            uMap.put("UltCap", fechaCaptura);

                            // Records the code in the disposal control node, which
                            // buscarInfoActivo checks to reject the same code in any disposal
                            // session.
                            registrarControl(codigo);
                        }

                        // Actualizar hijo Status en la sección General/Head
                        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase())
                                .child("general/head").child(id).updateChildren(uMap);

                        // Validar si es para descarte
                        if (mCbDescarte.isChecked())
                        {
                            // The checkbox is only visible in inventory sessions, so uMap already
                            // holds Status and LastCapture here. The disposal head therefore
                            // receives all four keys.
                            uMap.put("Estado", "En progreso");
                            uMap.put("UltCap", fechaCaptura);

                            // Colocar activo en la sección descarte
                            fBase.getReference().child(empresa).child("datos").child("descarte")
                                    .child("general/data").child(id).child(codigo).updateChildren(sMap);

                            // Same id as the inventory session: this is the node validateDisposal
                            // watches.
                            fBase.getReference().child(empresa).child("datos").child("descarte")
                                    .child("general/head").child(id).updateChildren(uMap);

                            registrarControl(codigo);
                        }

                        // Limpiar todo
                        clearAll();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // On failure the fields and buttons are left as they are, so the user can
                        // press register again without rescanning.
                        Toast.makeText(SessionInventarioActivity.this,
                                "ERROR al registrar el activo. Vuelva a intentarlo",
                                Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * The control entry is keyed by code alone, not by session. It stores the session name, which
     * buscarInfoActivo shows when the code is scanned again.
     */
    private void registrarControl(String codigo) {
        Map<String, Object> controlMap = new HashMap<>();
        controlMap.put("codigo", codigo);
        controlMap.put("sesion", name);

        fBase.getReference().child(empresa).child("datos/descarte/general/control")
                .child(codigo).updateChildren(controlMap);
    }

    // Limpiar todas las variables
    private void clearAll() {

        // Desabilitar boton de registrar captura
        mBtRegistrar.setEnabled(false);

        // Limpiar todos los datos de pantalla
        mEtCodigo.setText("");
        // The code field stays disabled, so a code can only come from the barcode screen.
        mEtCodigo.setEnabled(false);
        mTvMarca.setText("");
        mTvModelo.setText("");
        mTvDescrip.setText("");
        mTvTipo.setText("");
        mTvEstado.setText("");
        mTvFecha.setText("");
        mTvUbica.setText("");
        mTvSubUbica.setText("");

        // Unchecking here keeps a disposal choice from carrying over to the next asset.
        mCbDescarte.setChecked(false);
        mCbDescarte.setEnabled(false);

        // Habilitar el iv de Barcode
        mIvBarCode.setEnabled(true);
        // Undoes the dark background set when an asset was loaded.
        mIvBarCode.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Resets these so values from the previous asset are not written into the next record.
        repCC = "";
        repID = "";
    }

    /**
     * Reads the head once. Inventory and other sessions are mapped to different classes, whose
     * creator getters are spelled differently.
     */
    private void buscarInfoSession(final String tipo) {
        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general").child("head")
                .child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (tipo.equals("Inventario")) {

                    InventarioClass inventarioClass = dataSnapshot.getValue(InventarioClass.class);
                    mTvCreatedBy.setText(inventarioClass.getCreatedBy());
                } else {

                    SessionClass sessionClass = dataSnapshot.getValue(SessionClass.class);
                    mTvCreatedBy.setText(sessionClass.getCreaterBy());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, from the barcode screen, is handled.
        switch (requestCode) {
            case 0:
                try {
                    // If no result intent comes back, data is null and the catch below logs it,
                    // leaving the fields unchanged.
                    String codigo = data.getStringExtra("Codigo");

                    // Colocar código en el Et
                    mEtCodigo.setText(codigo);

                    // Consultar si existe el activo en Firebase
                    buscarInfoActivo(codigo, tipo);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Inventory sessions reject a code already captured in this same session; other sessions
     * reject a code already in the global disposal control node. Only when no match is found are
     * the asset details loaded.
     */
    private void buscarInfoActivo(final String codigo, final String tipo) {

        // Consultar si ya el código fue ingresado anteriormente
        if (tipo.equals("Inventario")) {
            fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data")
                    .child(id).child(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {

                        // Reads the sub-location stored with the earlier capture, so the toast
                        // tells the user where the code was taken.
                        String subUbicaActual = dataSnapshot.child("subUbiActual").getValue().toString();

                        Toast.makeText(SessionInventarioActivity.this, "Este código ya fue capturado en la Sub-ubicación: " +
                                subUbicaActual, Toast.LENGTH_LONG).show();
                    } else {
                        // Buscar otros datos del activo en la sección /final/
                        buscarDatosActivo(codigo);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else
        {
            // The control node is shared by every disposal session, so a code registered in one
            // disposal session is refused in all others.
            fBase.getReference().child(empresa).child("datos/descarte/general/control").child(codigo)
                    .addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot.exists()) {

                                // The session name comes from the controlMap written by
                                // registrarControl.
                                String sesion = snapshot.child("sesion").getValue().toString();

                                Toast.makeText(SessionInventarioActivity.this, "Este código ya fue capturado en la Sesión: " +
                                        sesion, Toast.LENGTH_LONG).show();
                            } else {
                                // Buscar otros datos del activo en la sección /final/
                                buscarDatosActivo(codigo);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
        }
    }

    /**
     * Reads datos/final/<codigo>, where asset master data is kept. A missing child leaves its
     * field empty, because the scanner is only enabled again after clearAll.
     */
    private void buscarDatosActivo(String codigo) {

        fBase.getReference().child(empresa).child("datos").child("final").child(codigo)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {

                            // Escribir datos en los campos
                            Log.e("dataSnapshot", String.valueOf(dataSnapshot));
                            if (dataSnapshot.child("marca").exists()) {
                                mTvMarca.setText(dataSnapshot.child("marca").getValue().toString());
                            }
                            if (dataSnapshot.child("modelo").exists()) {
                                mTvModelo.setText(dataSnapshot.child("modelo").getValue().toString());
                            }
                            if (dataSnapshot.child("descripcion").exists()) {
                                mTvDescrip.setText(dataSnapshot.child("descripcion").getValue().toString());
                            }
                            if (dataSnapshot.child("estado").exists()) {
                                mTvEstado.setText(dataSnapshot.child("estado").getValue().toString());
                            }
                            if (dataSnapshot.child("type").exists()) {
                                mTvTipo.setText(dataSnapshot.child("type").getValue().toString());
                            }
                            if (dataSnapshot.child("fechaRegistro").exists()) {
                                mTvFecha.setText(dataSnapshot.child("fechaRegistro").getValue().toString());
                            }
                            if (dataSnapshot.child("ubica").exists()) {
                                mTvUbica.setText(dataSnapshot.child("ubica").getValue().toString());
                            }
                            if (dataSnapshot.child("subUbica").exists()) {
                                mTvSubUbica.setText(dataSnapshot.child("subUbica").getValue().toString());
                            }
                            if (dataSnapshot.child("rep_cc").exists()) {
                                repCC = dataSnapshot.child("rep_cc").getValue().toString();
                            }
                            if (dataSnapshot.child("rep_id").exists()) {
                                repID = dataSnapshot.child("rep_id").getValue().toString();
                            }

                            // Habilitar botón de regsitrar captura
                            mBtRegistrar.setEnabled(true);

                            // Hbilitar check descarte
                            mCbDescarte.setEnabled(true);

                            // Deshabilitar barcode
                            mIvBarCode.setEnabled(false);
                            // The scanner stays disabled until clearAll, so a second code cannot
                            // replace the loaded one before it is registered or cleared.
                            mIvBarCode.setBackgroundColor(Color.DKGRAY);

                        } else {
                            // The button stays disabled, so an unknown code cannot be registered.
                            Toast.makeText(SessionInventarioActivity.this, "Este código no existe, verifique", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    // Buscar historial por ID, último 100
    private void buscarHistorial(final String id, final String tipo) {
        // Takes the 100 children with the largest fechaCaptura, delivered in ascending order.
        historyQuery = fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data").child(id)
                .orderByChild("fechaCaptura").limitToLast(100);
        historyListener = historyQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The count of this page comes from the value event. The child listener below then
                // delivers the same children one at a time, and the list is shown only once every
                // counted child has arrived. The previous child listener is removed first, so no
                // child arrives twice.
                lAll = dataSnapshot.getChildrenCount();
                // Each value event restarts the count, since the child listener below replays the
                // current page from the start.
                lChilds = 0;

                arrayList.clear();
                Log.e("lAll", String.valueOf(lAll));

                // Without this removal, every value event would add one more child listener and
                // each child would be counted several times.
                if (historyChildListener != null) {
                    historyQuery.removeEventListener(historyChildListener);
                }
                historyChildListener = historyQuery.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s)
                    {
                        if (dataSnapshot.hasChildren())
                        {
                            HistorySession historySession = dataSnapshot.getValue(HistorySession.class);

                            lChilds = lChilds + 1;
                            Log.e("lChils", String.valueOf(lChilds));

                            arrayList.add(new ConsultClass(historySession.getCodigo(), historySession.getUbiActual(),
                                    historySession.getFechaCaptura(), historySession.getCapturadoPor(),
                                    historySession.getSubUbiActual()));

                            // Example: with 3 children, lAll is 3 and the adapter is set when the
                            // third child arrives. With 0 children no child arrives, so the
                            // adapter is not set again.
                            if (lAll == lChilds)
                            {
                                // The children arrive oldest first, so reversing puts the newest
                                // capture at the top.
                                Collections.reverse(arrayList);

                                ConsultAdapter consultAdapter = new ConsultAdapter(SessionInventarioActivity.this, R.layout.consultas, arrayList);
                                mLvLatest.setAdapter(consultAdapter);
                            }
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Detaches the history value and child listeners and the disposal watcher. The disposal path
     * is rebuilt from empresa and id, so these must still hold the values used when it was
     * attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyQuery != null) {
            historyQuery.removeEventListener(historyListener);
            if (historyChildListener != null) {
                historyQuery.removeEventListener(historyChildListener);
            }
        }
        if (disposalListener != null) {
            fBase.getReference().child(empresa).child("datos/descarte/general/head").child(id).removeEventListener(disposalListener);
        }
    }
}
