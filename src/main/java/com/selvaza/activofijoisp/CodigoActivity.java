package com.selvaza.activofijoisp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Code capture: takes the code that a scanner types into the field and returns it as the extra
 * "Codigo" with RESULT_OK. Back returns no result.
 */
public class CodigoActivity extends AppCompatActivity {

    EditText mEtCaptura;
    Button mBtAceptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo);

        mEtCaptura = findViewById(R.id.etCaptura);
        mBtAceptar = findViewById(R.id.btAceptar);

        mBtAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String codigo = mEtCaptura.getText().toString();

                // With nothing captured the screen stays open.
                if (TextUtils.isEmpty(codigo)) {
                    mEtCaptura.setError("Obligatorio");
                    return;
                }

                Intent data = new Intent();
                data.putExtra("Codigo", codigo);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
