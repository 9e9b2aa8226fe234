/*
 * Lists the floors stored in Firebase Realtime Database under the path company/level, both taken
 * from ConfigClass, and opens UbicaActivity for the floor tapped. onCreate binds the views and
 * reads jobid, jobtitle and type from the intent extras. Each onResume clears Items and calls
 * newRetrieveData, and onPause detaches both database listeners. A value listener counts the
 * floors and installs a fresh child listener, which fills the shared Items list and shows it once
 * that count is reached; removals go through getUpdates. The back button and the system back key
 * both start MenuActivity.
 */
package com.selvaza.activofijoisp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.activofijoisp.adapters.PisosAdapter;
import com.selvaza.activofijoisp.classes.Ubicacion;
import com.selvaza.activofijoisp.helpers.ConfigClass;

import java.util.ArrayList;

public class FloorActivity extends AppCompatActivity {

    FirebaseAuth myAuth;

    FloorActivity FA;
    FirebaseDatabase dbRef;
    ListView mlv;

    TextView mTvVersion, mTvUsuario, mTvType, mTvTitle, mTvPiso, mTvPisosName;
    ProgressBar progressBar;

    Button mBtBack;

    ConfigClass configClass;

    /**
     * Shared floor list: the child listener fills it, getUpdates edits it, and it is handed to a
     * new PisosAdapter each time the list is shown.
     */
    ArrayList<Ubicacion> Items;
    PisosAdapter mPisoAdapter;
    ProgressDialog progressDialog;

    /**
     * company and level form the database path; StrPisos and StrPisosName hold the id and name
     * last read by getUpdates.
     */
    String company, level, StrPisos, jobid, jobtitle, StrPisosDesc, type;

    String StrPisosName;

    /**
     * lChildren is the number of floors counted by the value listener; lChild counts onChildAdded
     * calls since that count, and the list is shown when the two are equal.
     */
    long lChild, lChildren;

    /**
     * Both are kept so that onPause and the next load can detach them; mFloorListener is set to
     * null once onPause removes it.
     */
    ValueEventListener mFloorsListener;
    ChildEventListener mFloorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor);

        myAuth = FirebaseAuth.getInstance();

        FA = this;

        mlv = findViewById(R.id.lvBuilding);

        mTvVersion = findViewById(R.id.tvVer);
        mTvUsuario = findViewById(R.id.tvUser);
        mTvType = findViewById(R.id.tvType);
        mTvTitle = findViewById(R.id.tvTitle);

        progressBar = findViewById(R.id.progressBar);

        mBtBack = findViewById(R.id.btBack);

        configClass = new ConfigClass();

        progressDialog = new ProgressDialog(this);

        Items = new ArrayList<>();

        company = configClass.customer;
        level = configClass.floor;

        // getCurrentUser() returns null when nobody is signed in; the call then throws and the
        // user label is left empty.
        try {
            mTvUsuario.setText(myAuth.getCurrentUser().getEmail());
        }catch (Exception e) {
            mTvUsuario.setText("");
        }

        try {
            mTvVersion.setText("v1.1.91");
        }catch (Exception e) {

        }

        try {
            dbRef = FirebaseDatabase.getInstance();

            // If the activity was started without extras, getExtras() is null; the catch then
            // leaves jobid, jobtitle and type null, and the empty checks below treat them as
            // missing.
            jobid = getIntent().getExtras().getString("jobid");

            jobtitle = getIntent().getExtras().getString("jobtitle");

            type = getIntent().getExtras().getString("type");

        }catch (Exception e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(jobtitle)) {
            mTvTitle.setText(jobtitle);
        }else {
            mTvTitle.setVisibility(View.INVISIBLE);
        }

        if(!TextUtils.isEmpty(type)) {
            mTvType.setText(type);
        }else {
            mTvType.setText("N/A");
        }

        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The floor id and name come from the tapped row's views as PisosAdapter rendered
                // them, not from Items.
                mTvPiso = view.findViewById(R.id.tvConPiso);

                mTvPisosName = view.findViewById(R.id.tvPisoName);

                Intent i = new Intent(FloorActivity.this, UbicaActivity.class);
                i.putExtra("Piso", mTvPiso.getText().toString());

                i.putExtra("PisoName", mTvPisosName.getText().toString());

                // jobid and jobtitle are passed only when non-empty, while type is always put,
                // even when it is null.
                if(!TextUtils.isEmpty(jobid)) {
                    i.putExtra("jobid", jobid);
                }

                if(!TextUtils.isEmpty(jobtitle)) {
                    i.putExtra("jobtitle", jobtitle);
                }

                i.putExtra("type", type);

                startActivity(i);

            }
        });


        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReturnToMenu();

            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();

        progressBar.setVisibility(View.VISIBLE);

        // The adapter and list are emptied before the reload so that old floors are not shown
        // while data arrives; the listeners in newRetrieveData hide the progress bar again.
        mlv.setAdapter(null);

        Items.clear();

        newRetrieveData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume adds the listeners again and reloads the list.
        dbRef.getReference().child(company).child(level).removeEventListener(mFloorsListener);
        if (mFloorListener != null) {
            dbRef.getReference().child(company).child(level).removeEventListener(mFloorListener);
            mFloorListener = null;
        }
    }

    private void ReturnToMenu() {
        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MenuActivity is then started in its
        // place.
        super.onBackPressed();

        ReturnToMenu();
    }

    private void retrieveData() {
    }

    private void getUpdates(DataSnapshot ds, String sTyp) {
        for(DataSnapshot ds1 : ds.getChildren()){

            // These are read from ds itself, not from ds1, so every pass stores the same two
            // values. If ds has no children, StrPisos and StrPisosName keep their previous values.
            StrPisosName = ds.child("ubicacion").getValue().toString();

            StrPisos = ds.child("id").getValue().toString();

            StrPisosDesc = "";

        }

        // "A" adds, "S" replaces and "R" removes the matching floor
        if(sTyp.equals("A")) {

            Items.add(new Ubicacion(StrPisos, StrPisosName));

        }else if(sTyp.equals("S")) {

            Integer i = 0;

            // Every match is replaced, with i-1 as the zero-based index of the current element;
            // for ids [a, b, c] and StrPisos b, i is 2 at the match and index 1 is set.
            for (Ubicacion codigo : Items) {
                i++;
                if (codigo.getId().equals(StrPisos)) {

                    Items.set(i-1, new Ubicacion(StrPisos, StrPisosName));
                }
            }

        }else if(sTyp.equals("R")) {

            Integer i = 0;

            Integer d = 0;

            // d keeps the 1-based position of the last match, so for ids [a, b, b] and StrPisos b
            // it ends at 3 and only index 2 is removed; it stays 0 when nothing matches. Removal
            // waits until after the loop because changing an ArrayList inside a for-each over it
            // throws ConcurrentModificationException.
            for (Ubicacion codigo : Items) {
                i++;
                if (codigo.getId().equals(StrPisos)) {
                    Log.e("INDEX", String.valueOf(i));

                    d=i;



                }
            }

            if(d>0) {
                Items.remove(d - 1);
            }

        }


        // The adapter is rebuilt from Items. An empty list shows a toast and an empty list view.
        if(Items.size() > 0) {
            mPisoAdapter = new PisosAdapter(this, R.layout.pisos, Items);
            mlv.setAdapter(mPisoAdapter);

            progressDialog.dismiss();
        }else {
            mlv.setAdapter(null);
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }
    }

    private void newRetrieveData () {

        // Reads the count of floors under company/level first, so the child listener below knows
        // how many onChildAdded calls make up the initial load.
        mFloorsListener = dbRef.getReference().child(company).child(level).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Runs on the first read and again after any change below company/level, so every
                // change restarts the load from an empty list.
                Log.e("ChildCount", String.valueOf(dataSnapshot.getChildrenCount()));

                // Only children that have sub-children are floors; a plain value beside them is
                // neither counted nor added.
                lChildren = 0;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    if (ds.hasChildren()) {
                        lChildren++;
                    }
                }
                lChild = 0;

                Items.clear();

                // With no floors, no onChildAdded call will come to hide the progress bar.
                if (lChildren == 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // The list is shown once every counted child has been added. The child listener
                // of the previous load is removed, so each floor is added once.
                if (mFloorListener != null) {
                    dbRef.getReference().child(company).child(level).removeEventListener(mFloorListener);
                }
                // A new child listener first reports every existing child through onChildAdded,
                // then later additions. For example, with 3 floors lChildren is 3, and the third
                // onChildAdded brings lChild to 3 and sets the adapter.
                mFloorListener = dbRef.getReference().child(company).child(level).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        if(dataSnapshot.hasChildren()){

                            // The child's fields are mapped onto a Ubicacion object by the
                            // database's class mapping.
                            Ubicacion ubicacion = dataSnapshot.getValue(Ubicacion.class);

                            lChild++;

                            Items.add(ubicacion);

                            if(lChildren == lChild){
                                mPisoAdapter = new PisosAdapter(FloorActivity.this, R.layout.pisos, Items);
                                mlv.setAdapter(mPisoAdapter);

                                progressBar.setVisibility(View.INVISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        // Removals go to getUpdates with "R". The value listener above also fires
                        // for the same change and rebuilds the list.
                        getUpdates(dataSnapshot, "R");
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
                // On a read error, such as denied permission, the progress bar is hidden and the
                // database error message is shown.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(FloorActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

}
