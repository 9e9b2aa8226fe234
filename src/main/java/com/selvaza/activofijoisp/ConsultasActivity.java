/*
 * Lists fixed-asset records from a Firebase Realtime Database for one sub-location handed in by
 * the previous screen, and opens DetailsActivity for a tapped row or for an asset number typed
 * into a search dialog. Creation reads the location extras and the signed-in user's e-mail, wires
 * the buttons, and then opens a selector dialog that picks the "final" or "stage" branch and loads
 * that sub-location's assets. Each tracked loader first calls removeListeners, then keeps its own
 * query and listeners in shared fields. Every child listener hands its snapshot to getUpdates,
 * which appends to the shared Items list and rebuilds the adapter. nTipo remembers the branch last
 * chosen and travels to the details screen as "tipo".
 */
package com.selvaza.activofijoisp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.activofijoisp.adapters.ConsultAdapter;
import com.selvaza.activofijoisp.classes.ConsultClass;
import com.selvaza.activofijoisp.helpers.ConfigClass;

import java.util.ArrayList;

public class ConsultasActivity extends AppCompatActivity {

    FirebaseAuth myAuth;
    TextView mTvTitle, mTvConID;
    Button mBtOwn, mBtAll, mBtOwnPerFloor, mBtAllPerFloor, mBtBusqueda, mBtQuickSearch;
    ListView mLv;
    Animation animation;
    ProgressDialog dialog;
    ProgressBar mProgBar;
    Dialog searchDialog;
    /**
     * Rows collected for the list so far. Loader buttons clear it before querying; the own-user
     * filter reads it without querying again.
     */
    ArrayList<ConsultClass> Items;

    ConsultAdapter mConsAdapt;

    String StrPiso, StrUbica, StrUsuario, StrFecha, StrId, StrUser, StrFloor, IDArt;
    String subUbiName, customer;
    String ubiID, ubiName, subUbiID;
    /**
     * nTipo stays null until a branch is picked in the selector or found by the number search.
     * After that it is "final" or "stage", and it chooses both the branch that is queried and the
     * value passed as "tipo".
     */
    String subUbiUnique, sFecha, sUsuario, sCodigo, sUbica, sSubUbica, nTipo;

    /**
     * customer, taken from ConfigClass, is the first path segment of every database reference
     * built here.
     */
    ConfigClass configClass;
    FirebaseDatabase dbRef;

    // The query that fills the list now and its listeners, removed before another list loads.
    Query mQuery;
    ValueEventListener mValueListener;
    ChildEventListener mChildListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultas);
        myAuth = FirebaseAuth.getInstance();

        // If the intent carries no extras, getExtras() returns null and the exception is
        // swallowed, so the location fields stay null.
        try {
            subUbiName = getIntent().getExtras().getString("subUbiName");
            ubiID = getIntent().getExtras().getString("ubiID");
            ubiName = getIntent().getExtras().getString("ubiName");
            subUbiID = getIntent().getExtras().getString("subUbiID");
            subUbiUnique = getIntent().getExtras().getString("subUbiUnique");
        } catch (Exception c) {
        }

        try {
            dbRef = FirebaseDatabase.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nobody signed in, getCurrentUser() is null and StrUser stays null. retrieveOwn and
        // the own-user filter test it with TextUtils.isEmpty, which treats null as empty.
        try {
            StrUser = myAuth.getCurrentUser().getEmail();
        } catch (Exception f) {
        }

        mTvTitle = findViewById(R.id.tvtTitle);
        mLv = findViewById(R.id.lvCapturas);
        mBtOwn = findViewById(R.id.btOwnCapt);
        mBtAll = findViewById(R.id.btAllCapt);
        mBtOwnPerFloor = findViewById(R.id.btOwnPerFloor);
        mBtAllPerFloor = findViewById(R.id.btPerFloor);
        mBtBusqueda = findViewById(R.id.btBusqueda);
        mBtQuickSearch = findViewById(R.id.btQuickSearch);

        dialog = new ProgressDialog(this);
        mProgBar = findViewById(R.id.progBar);
        searchDialog = new Dialog(this);

        configClass = new ConfigClass();
        customer = configClass.customer;

        Items = new ArrayList<>();
        // A fade from full to 0.8 opacity, used only as press feedback on the two search buttons.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        try {
            StrFloor = getIntent().getExtras().getString("ConPiso");
            // The title shows the sub-location name from the extras, even when "ConPiso" is
            // absent, because the exception would come only from the line above.
            mTvTitle.setText("Activos para la ubicación: " + subUbiName);
        } catch (Exception e) {
        }


        mBtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgBar.setVisibility(View.VISIBLE);
                Items.clear();
                retrieveAll();
            }
        });

        mBtOwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgBar.setVisibility(View.VISIBLE);
                Items.clear();
                retrieveOwn(StrUser);
            }
        });

        // Unlike the other buttons, this one neither clears Items nor shows the progress bar,
        // because it filters the rows already loaded instead of querying.
        mBtOwnPerFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveAllMineThisFloor(StrUser);
            }
        });

        // Reloads the current sub-location from whichever branch nTipo holds after the last
        // selection or search.
        mBtAllPerFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgBar.setVisibility(View.VISIBLE);
                Items.clear();
                retrieveAllThisFloor(subUbiName, nTipo);
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The asset ID comes from the tapped row's tvConID text, not from Items. The
                // details screen therefore receives exactly what the adapter displayed.
                mTvConID = view.findViewById(R.id.tvConID);
                IDArt = mTvConID.getText().toString();
                Intent intent = new Intent(ConsultasActivity.this, DetailsActivity.class);
                intent.putExtra("subUbiName", subUbiName);
                intent.putExtra("ubiID", ubiID);
                intent.putExtra("ubiName", ubiName);
                intent.putExtra("subUbiID", subUbiID);
                intent.putExtra("subUbiUnique", subUbiUnique);
                intent.putExtra("ConSelID", IDArt);
                intent.putExtra("tipo", nTipo);
                startActivity(intent);
            }
        });

        mBtBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(buttonClick);
                TipoBusqueda();

            }
        });


        mBtQuickSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                BuscarActivoPorNumero();
            }
        });


        // The branch selector opens on every creation and is not cancelable, so one of its two
        // buttons must be pressed before any list appears.
        TipoBusqueda();

    }

    /**
     * Reuses the shared searchDialog and replaces its content on each call. Because it is not
     * cancelable, only a successful lookup or the cancel button closes it.
     */
    private void BuscarActivoPorNumero() {
        searchDialog.setContentView(R.layout.busqueda);
        searchDialog.setCancelable(false);
        final Button mBtBuscar = searchDialog.findViewById(R.id.btBuscar);
        final Button mBtBuscan = searchDialog.findViewById(R.id.btBusCan);

        final EditText mEtBuscar = searchDialog.findViewById(R.id.etBusqueda);
        mBtBuscar.setOnClickListener(v -> {
            final String busqueda = mEtBuscar.getText().toString();
            // The empty check runs first, so a blank entry never reaches a database path.
            if (TextUtils.isEmpty(busqueda)) {
                Toast.makeText(this, "Debe colocar un numero de activo", Toast.LENGTH_SHORT).show();
                mEtBuscar.setError("Obligatorio");
            } else if (busqueda.matches(".*[.#$\\[\\]/].*")) {
                // No asset key can hold these characters, and "/" would reach below the asset.
                Toast.makeText(this, "Este activo no existe, verifique", Toast.LENGTH_SHORT).show();
            } else {
                // Look the asset up in "final" first, then in "stage"
                mEtBuscar.setError(null);
                // Single-value reads leave no listener behind, so neither lookup needs
                // removeListeners. For example, a number present only under "stage" misses here,
                // is found by the nested read, and opens details with tipo "stage".
                dbRef.getReference().child(customer).child("datos").child("final").child(busqueda).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            searchDialog.dismiss();
                            nTipo = "final";
                            Intent intent = new Intent(ConsultasActivity.this, DetailsActivity.class);
                            intent.putExtra("subUbiName", subUbiName);
                            intent.putExtra("ubiID", ubiID);
                            intent.putExtra("ubiName", ubiName);
                            intent.putExtra("subUbiID", subUbiID);
                            intent.putExtra("subUbiUnique", subUbiUnique);
                            intent.putExtra("ConSelID", busqueda);
                            intent.putExtra("tipo", nTipo);
                            startActivity(intent);
                            // Finishing closes this screen once details open, whereas tapping a
                            // list row leaves it on the back stack.
                            finish();
                        } else {
                            dbRef.getReference().child(customer).child("datos").child("stage").child(busqueda).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        searchDialog.dismiss();
                                        nTipo = "stage";
                                        Intent intent = new Intent(ConsultasActivity.this, DetailsActivity.class);
                                        intent.putExtra("subUbiName", subUbiName);
                                        intent.putExtra("ubiID", ubiID);
                                        intent.putExtra("ubiName", ubiName);
                                        intent.putExtra("subUbiID", subUbiID);
                                        intent.putExtra("subUbiUnique", subUbiUnique);
                                        intent.putExtra("ConSelID", busqueda);
                                        intent.putExtra("tipo", nTipo);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // The dialog stays open here, so another number can be
                                        // tried.
                                        Toast.makeText(ConsultasActivity.this, "Este activo no existe, verifique", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        mBtBuscan.setOnClickListener(v -> searchDialog.dismiss());

        searchDialog.show();

    }

    /**
     * Both selector buttons do the same work and differ only in the branch string they store in
     * nTipo before loading.
     */
    private void TipoBusqueda() {

        searchDialog.setContentView(R.layout.consulta_selector);
        searchDialog.setCancelable(false);
        final Button mBtActivosFinal = searchDialog.findViewById(R.id.btActivosFinal);
        final Button mBtActivosStage = searchDialog.findViewById(R.id.btActivosStage);

        mBtActivosFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mProgBar.setVisibility(View.VISIBLE);
                // Detaching the adapter blanks the visible list at once, before the new query
                // delivers its first row.
                mLv.setAdapter(null);
                Items.clear();
                nTipo = "final";
                retrieveAllThisFloor(subUbiName, nTipo);
                searchDialog.dismiss();

            }
        });


        mBtActivosStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mProgBar.setVisibility(View.VISIBLE);
                mLv.setAdapter(null);
                Items.clear();
                nTipo = "stage";
                retrieveAllThisFloor(subUbiName, nTipo);
                searchDialog.dismiss();

            }
        });

        searchDialog.show();
    }

    /**
     * Lists the entries stored under datos/porusuario for this user, keyed by the e-mail with "."
     * as "," since a key cannot hold a dot; changed children are appended again as new rows.
     */
    private void retrieveOwn(String strUser) {
        // Listeners are removed before the empty-user check, so the previous list stops growing
        // even when no new query starts.
        removeListeners();
        if (TextUtils.isEmpty(strUser)) {
            mProgBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
            return;
        }
        mQuery = dbRef.getReference().child(customer).child("datos").child("porusuario").child(strUser.replace(".", ","));
        mChildListener = mQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns one child snapshot into one list row: the fields are read from the snapshot itself,
     * not from its children, so each call appends exactly one ConsultClass. The adapter is rebuilt
     * on every call, so the list always shows every row collected so far.
     */
    private void getUpdates(DataSnapshot ds) {
        // When a snapshot has no children the loop body never runs, and the s-fields keep whatever
        // the previous row set.
        for (DataSnapshot dataSnapshot : ds.getChildren()) {

            sCodigo = ds.child("codigo").getValue().toString();
            sUbica = ds.child("ubica").getValue().toString();
            sSubUbica = ds.child("subUbica").getValue().toString();
            sFecha = ds.child("fechaRegistro").getValue().toString();
            sUsuario = ds.child("usuario").getValue().toString();

        }


        Items.add(new ConsultClass(sCodigo, sUbica, sFecha, sUsuario, sSubUbica));
        if (Items.size() > 0) {
            // A new adapter is built over the same Items list each time rather than notifying the
            // old one.
            mConsAdapt = new ConsultAdapter(ConsultasActivity.this, R.layout.consultas, Items);
            mLv.setAdapter(mConsAdapt);
            mProgBar.setVisibility(View.INVISIBLE);
        } else {
            mProgBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Follows the same pattern as retrieveOwn, but over every entry in datos/global with no user
     * or location filter.
     */
    private void retrieveAll() {
        removeListeners();
        mQuery = dbRef.getReference().child(customer).child("datos").child("global");
        mChildListener = mQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads datos/porubica for the current location and sub-location IDs, one row per child via
     * getUpdates. Its listener is not stored in mQuery, so removeListeners does not detach it.
     */
    private void retrieveAllPerFloor(String strFloor) {

        dbRef.getReference().child(customer).child("datos").child("porubica").child(ubiID).child(subUbiID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Queries datos/<sTipo> for children whose subUbica field equals the given sub-location name.
     */
    private void retrieveAllThisFloor(String strSubUbica, String sTipo) {

        removeListeners();
        mQuery = dbRef.getReference().child(customer).child("datos").child(sTipo).orderByChild("subUbica").equalTo(strSubUbica);
        // Child events never fire when no child matches, so this value listener is what reports an
        // empty result and hides the progress bar. For example, with sTipo "stage" and no matches,
        // the toast ends in "STAGE".
        mValueListener = mQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    Toast.makeText(getApplicationContext(), "No hay activos en esta ubicación: " + sTipo.toUpperCase(), Toast.LENGTH_LONG).show();
                    mProgBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Both listeners sit on the same query object and are kept in fields, so one
        // removeListeners call detaches both.
        mChildListener = mQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            // Among the listing queries, only this one reports read errors to the user; the others
            // ignore onCancelled.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mProgBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Filters in memory: it keeps rows whose usuario contains the given e-mail, and Items itself
     * is not changed.
     */
    private void retrieveAllMineThisFloor(String sUser) {

        ArrayList<ConsultClass> filtro = new ArrayList<>();

        if (!TextUtils.isEmpty(sUser)) {
            for (ConsultClass item : Items) {
                if (item.getUsuario().contains(sUser)) {
                    filtro.add(item);
                }
            }
        } else {
            // With no user, the adapter gets Items itself rather than a copy, so the full list is
            // shown.
            filtro = Items;
        }

        // This filtered view lasts only until getUpdates next fires, because it rebuilds the
        // adapter over every row in Items.
        ConsultAdapter newConsAdapter = new ConsultAdapter(ConsultasActivity.this, R.layout.consultas, filtro);
        mLv.setAdapter(newConsAdapter);
    }

    /**
     * Reads datos/porusuarioyubica for the given user plus the current location and sub-location
     * IDs, one row per child via getUpdates. Like retrieveAllPerFloor, its listener is not kept in
     * mQuery.
     */
    private void retrieveOwnPerFloor(String strUser) {
        dbRef.getReference().child(customer).child("datos").child("porusuarioyubica").child(strUser).child(ubiID).child(subUbiID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops the tracked query from calling getUpdates against the views of a
        // destroyed activity.
        removeListeners();
    }

    /** Stops the listeners of the list shown now, so they add no rows to the next list. */
    private void removeListeners() {
        if (mQuery != null) {
            // Only retrieveAllThisFloor sets a value listener, which is why this one is checked
            // for null. Each of the three tracked loaders sets a child listener.
            if (mValueListener != null) {
                mQuery.removeEventListener(mValueListener);
            }
            mQuery.removeEventListener(mChildListener);
        }
        mQuery = null;
        mValueListener = null;
    }

}
