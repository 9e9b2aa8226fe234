/*
 * Builds the start screen's session list from two one-shot database reads, one for inventory heads
 * and one for disposal heads. Tapping a row starts FloorActivity with that session's id, name and
 * type. onResume empties the three parallel lists and calls retrieveSessions for both types, so
 * coming back to this screen reloads the rows rather than duplicating them. The consultas button
 * starts FloorActivity with no extras at all.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.activofijoisp.classes.SessionClass;
import com.selvaza.activofijoisp.helpers.ConfigClass;

import java.util.ArrayList;

/**
 * Start screen: lists the inventory and disposal sessions and opens FloorActivity for the chosen
 * one, or with no session for asset look-ups.
 */
public class MenuActivity extends AppCompatActivity {

    FirebaseDatabase dbRef;
    ListView mLvSesiones;
    Button mBtConsultas;

    ConfigClass configClass;

    // Items, Tipos and Titulos run in parallel: the session, its type and its row text.
    ArrayList<SessionClass> Items;
    ArrayList<String> Tipos, Titulos;
    ArrayAdapter<String> mAdapter;

    /**
     * Root node of every database path read here, taken from ConfigClass.customer.
     */
    String company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mLvSesiones = findViewById(R.id.lvSesiones);
        mBtConsultas = findViewById(R.id.btConsultas);

        configClass = new ConfigClass();
        company = configClass.customer;

        dbRef = FirebaseDatabase.getInstance();

        Items = new ArrayList<>();
        Tipos = new ArrayList<>();
        Titulos = new ArrayList<>();
        // Only Titulos is shown; the other two lists are read by index on tap.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Titulos);
        mLvSesiones.setAdapter(mAdapter);

        mLvSesiones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(MenuActivity.this, FloorActivity.class);
                // The tapped position indexes Items and Tipos alike, which holds because
                // retrieveSessions appends to all three lists together.
                i.putExtra("jobid", Items.get(position).getID());
                i.putExtra("jobtitle", Items.get(position).getName());
                i.putExtra("type", Tipos.get(position));
                startActivity(i);
            }
        });

        // Without extras FloorActivity leads to ConsultasActivity instead of a capture session.
        mBtConsultas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, FloorActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Emptied before both reads start, since each read only appends.
        Items.clear();
        Tipos.clear();
        Titulos.clear();

        // Rows appear in the order the two reads answer, and each read notifies the adapter on its
        // own.
        retrieveSessions("Inventario");
        retrieveSessions("Descarte");
    }

    /**
     * Appends the heads under datos/<tipo>/general/head; tipo is also the type handed on.
     */
    private void retrieveSessions(final String tipo) {
        // Only the path uses the lower-cased type: "Descarte" reads datos/descarte/general/head,
        // while the row text and the type extra keep "Descarte".
        dbRef.getReference().child(company).child("datos").child(tipo.toLowerCase()).child("general/head")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Each child of head is mapped onto SessionClass; its id and name later become
                    // the jobid and jobtitle extras.
                    SessionClass sessionClass = ds.getValue(SessionClass.class);

                    Items.add(sessionClass);
                    Tipos.add(tipo);
                    Titulos.add(tipo + ": " + sessionClass.getName());
                }

                mAdapter.notifyDataSetChanged();
            }

            // A failed read adds nothing, and the list keeps whatever the other read added.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
