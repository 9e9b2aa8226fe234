/*
 * Holds six strings for one record, set either together through the six-argument constructor or
 * one by one from an empty instance; getters return whatever was last stored, with no validation
 * or derived values.
 */
package com.selvaza.activofijoisp.classes;

public class Sububicacion {
    private String idp ;
    private String ids ;
    private String subUbicacion ;

    /**
     * Arguments map by position to idp, ids, subUbicacion, ubicacion, uniqueID and subUbiAnterior;
     * since all are strings, swapping two of them still compiles.
     */
    public Sububicacion(String idp, String ids, String subUbicacion, String ubicacion, String uniqueID, String subUbiAnterior) {
        this.idp = idp;
        this.ids = ids;
        this.subUbicacion = subUbicacion;
        this.ubicacion = ubicacion;
        this.uniqueID = uniqueID;
        this.subUbiAnterior = subUbiAnterior;
    }

    /**
     * All six fields start null here until the matching setters are called.
     */
    public Sububicacion() {
    }

    private String ubicacion ;
    private String uniqueID ;
    private String subUbiAnterior;

    public String getIdp() {
        return idp;
    }

    public void setIdp(String idp) {
        this.idp = idp;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getSubUbicacion() {
        return subUbicacion;
    }

    public void setSubUbicacion(String subUbicacion) {
        this.subUbicacion = subUbicacion;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getSubUbiAnterior() {
        return subUbiAnterior;
    }

    public void setSubUbiAnterior(String subUbiAnterior) {
        this.subUbiAnterior = subUbiAnterior;
    }
}
