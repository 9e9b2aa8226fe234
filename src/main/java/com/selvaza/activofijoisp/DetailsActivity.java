/*
 * Reads one asset from customer/datos/<tipo>/<ConSelID> with a live listener and shows each of its
 * child fields as a "key: value" text row. onCreate takes the id and type from the intent extras,
 * builds the adapter over Items and attaches the listener. Every snapshot replaces Items, and
 * onDestroy detaches the listener kept in mQuery and mListener.
 */
package com.selvaza.activofijoisp;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.activofijoisp.helpers.ConfigClass;

import java.util.ArrayList;

/**
 * Shows every field of the asset datos/<tipo>/<ConSelID>, one "field: value" row each.
 */
public class DetailsActivity extends AppCompatActivity {

    FirebaseDatabase dbRef;
    Query mQuery;
    ValueEventListener mListener;
    ListView mLvDetalle;

    ConfigClass configClass;

    ArrayList<String> Items;
    ArrayAdapter<String> mAdapter;

    String customer, tipo, IDArt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        mLvDetalle = findViewById(R.id.lvDetalle);

        configClass = new ConfigClass();
        customer = configClass.customer;

        dbRef = FirebaseDatabase.getInstance();

        // When opened from ConsultasActivity, tipo is "final" or "stage" and ConSelID is the asset
        // code.
        try {
            IDArt = getIntent().getExtras().getString("ConSelID");
            tipo = getIntent().getExtras().getString("tipo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle("Activo: " + IDArt);

        Items = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Items);
        mLvDetalle.setAdapter(mAdapter);

        mQuery = dbRef.getReference().child(customer).child("datos").child(tipo).child(IDArt);
        // The returned listener is kept so onDestroy can remove exactly this one; until then each
        // change under the asset refreshes the rows.
        mListener = mQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Clearing first makes each snapshot replace the rows instead of appending to
                // them.
                Items.clear();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // A child marca with value Lenovo becomes the row "marca: Lenovo".
                    Items.add(ds.getKey() + ": " + ds.getValue());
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
        // Detaching here stops snapshots from reaching a list whose screen is gone.
        mQuery.removeEventListener(mListener);
    }
}
