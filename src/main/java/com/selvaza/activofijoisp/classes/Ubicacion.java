/*
 * Location record with an id and a name, built from the database through the empty constructor or
 * directly through the two-argument one.
 */
package com.selvaza.activofijoisp.classes;

/**
 * A location under ConfigClass.floor, read from the database (id, ubicacion).
 */
public class Ubicacion {
    private String id;
    private String ubicacion;

    public Ubicacion(String id, String ubicacion) {
        this.id = id;
        this.ubicacion = ubicacion;
    }

    /**
     * Needed so the database client can create this class from a snapshot.
     */
    public Ubicacion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }
}
