/*
 * Binds ConsultClass items into rows inflated from the layout id given at construction. It reuses
 * a recycled row view when the list offers one and fills its four text views on every call.
 */
package com.selvaza.activofijoisp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvaza.activofijoisp.R;
import com.selvaza.activofijoisp.classes.ConsultClass;

import java.util.ArrayList;

/**
 * Fills one row of R.layout.consultas per asset or capture; tvConID holds the code, which the
 * screens read back when a row is tapped.
 */
public class ConsultAdapter extends ArrayAdapter<ConsultClass> {

    /**
     * Layout id inflated for each new row.
     */
    int resource;

    public ConsultAdapter(Context context, int resource, ArrayList<ConsultClass> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Only a missing view is inflated. A recycled one keeps its layout and just gets new
        // texts, so every field must be set on each call or old values would show.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ConsultClass item = getItem(position);

        ((TextView) convertView.findViewById(R.id.tvConID)).setText(item.getCodigo());
        ((TextView) convertView.findViewById(R.id.tvConUbica)).setText(item.getUbica() + " - " + item.getSubUbica());
        ((TextView) convertView.findViewById(R.id.tvConFecha)).setText(item.getFecha());
        ((TextView) convertView.findViewById(R.id.tvConUsuario)).setText(item.getUsuario());

        return convertView;
    }
}
