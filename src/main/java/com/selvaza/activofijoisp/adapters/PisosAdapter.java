package com.selvaza.activofijoisp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvaza.activofijoisp.R;
import com.selvaza.activofijoisp.classes.Ubicacion;

import java.util.ArrayList;

/**
 * Fills one row of R.layout.pisos per location: its id in tvConPiso and its name in tvPisoName,
 * which FloorActivity reads back when a row is tapped.
 */
public class PisosAdapter extends ArrayAdapter<Ubicacion> {

    int resource;

    public PisosAdapter(Context context, int resource, ArrayList<Ubicacion> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Ubicacion item = getItem(position);

        ((TextView) convertView.findViewById(R.id.tvConPiso)).setText(item.getId());
        ((TextView) convertView.findViewById(R.id.tvPisoName)).setText(item.getUbicacion());

        return convertView;
    }
}
