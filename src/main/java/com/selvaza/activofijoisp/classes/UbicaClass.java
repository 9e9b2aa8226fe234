/*
 * Mutable holder of five strings that can only be created with all five values at once, since no
 * empty constructor exists; each value is then read or replaced through its own getter and setter.
 */
package com.selvaza.activofijoisp.classes;

public class UbicaClass {
    private String Ubica;

    /**
     * Takes ubica, estado, ID, codAr and desAr in that order; as all are strings, swapped
     * arguments still compile.
     */
    public UbicaClass(String ubica, String estado, String ID, String codAr, String desAr) {
        Ubica = ubica;
        Estado = estado;
        this.ID = ID;
        CodAr = codAr;
        DesAr = desAr;
    }

    public String getUbica() {
        return Ubica;
    }

    public void setUbica(String ubica) {
        Ubica = ubica;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCodAr() {
        return CodAr;
    }

    public void setCodAr(String codAr) {
        CodAr = codAr;
    }

    public String getDesAr() {
        return DesAr;
    }

    public void setDesAr(String desAr) {
        DesAr = desAr;
    }

    private String Estado;
    private String ID;
    private String CodAr;
    private String DesAr;
}
