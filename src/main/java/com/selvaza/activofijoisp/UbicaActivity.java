/*
 * Shows the sub-locations whose idp matches the location id passed as Piso, kept live by a
 * listener on a filtered query, and starts the next screen for the tapped one. The intent extras
 * set the title and choose the branch. With no session type the tap opens ConsultasActivity with
 * the location and sub-location ids; otherwise it opens SessionInventarioActivity with the
 * session's type, name and id. Both branches also pass the two names. Items and Nombres stay
 * index-aligned, and onDestroy removes the listener.
 */
package com.selvaza.activofijoisp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.activofijoisp.classes.Sububicacion;
import com.selvaza.activofijoisp.helpers.ConfigClass;

import java.util.ArrayList;

/**
 * Lists the sub-locations of the location chosen in FloorActivity. Without a session type the
 * chosen one opens the asset queries, with one the capture session.
 */
public class UbicaActivity extends AppCompatActivity {

    FirebaseDatabase dbRef;
    Query mQuery;
    ValueEventListener mListener;
    ListView mLvSubUbica;

    ConfigClass configClass;

    ArrayList<Sububicacion> Items;
    ArrayList<String> Nombres;
    ArrayAdapter<String> mAdapter;

    /**
     * All but company and level come from the intent; without a session, jobid, jobtitle and type
     * are absent and stay null.
     */
    String company, level, StrPiso, StrPisoName, jobid, jobtitle, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubica);

        mLvSubUbica = findViewById(R.id.lvSubUbica);

        configClass = new ConfigClass();
        company = configClass.customer;
        // Node under the customer root that holds the sub-locations, taken from
        // ConfigClass.location.
        level = configClass.location;

        dbRef = FirebaseDatabase.getInstance();

        // getString returns null for a missing key, so absent session extras leave these fields
        // null without reaching the catch.
        try {
            StrPiso = getIntent().getExtras().getString("Piso");
            StrPisoName = getIntent().getExtras().getString("PisoName");
            jobid = getIntent().getExtras().getString("jobid");
            jobtitle = getIntent().getExtras().getString("jobtitle");
            type = getIntent().getExtras().getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(StrPisoName);

        Items = new ArrayList<>();
        Nombres = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Nombres);
        mLvSubUbica.setAdapter(mAdapter);

        mLvSubUbica.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Sububicacion sububicacion = Items.get(position);
                Intent i;

                // TextUtils.isEmpty treats null and "" alike, so both send the tap to the asset
                // queries.
                if (TextUtils.isEmpty(type)) {
                    i = new Intent(UbicaActivity.this, ConsultasActivity.class);
                    i.putExtra("ubiID", StrPiso);
                    i.putExtra("subUbiID", sububicacion.getIds());
                    // subUbiUnique is the sub-location's unique key, passed next to its plain id.
                    i.putExtra("subUbiUnique", sububicacion.getUniqueID());
                } else {
                    i = new Intent(UbicaActivity.this, SessionInventarioActivity.class);
                    i.putExtra("tipo", type);
                    i.putExtra("name", jobtitle);
                    i.putExtra("ID", jobid);
                }

                i.putExtra("subUbiName", sububicacion.getSubUbicacion());
                i.putExtra("ubiName", StrPisoName);

                startActivity(i);
            }
        });

        retrieveData();
    }

    private void retrieveData() {
        // Filters the children of company/level by their idp field: with Piso "U02" only
        // sub-locations whose idp is "U02" are listed.
        mQuery = dbRef.getReference().child(company).child(level).orderByChild("idp").equalTo(StrPiso);
        // Kept so onDestroy can detach it; until then it refires whenever the matching data
        // changes.
        mListener = mQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Both lists are rebuilt together so that positions in Nombres match Items.
                Items.clear();
                Nombres.clear();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Sububicacion sububicacion = ds.getValue(Sububicacion.class);

                    Items.add(sububicacion);
                    // An entry with ids S01 and name Recepcion shows as "S01 - Recepcion".
                    Nombres.add(sububicacion.getIds() + " - " + sububicacion.getSubUbicacion());
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops refreshes of a list that no longer exists.
        mQuery.removeEventListener(mListener);
    }
}
