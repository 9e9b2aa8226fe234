/*
 * Carries five strings for one record, either filled all at once by the five-argument constructor
 * or built up field by field from an empty instance through the setters.
 */
package com.selvaza.activofijoisp.classes;

public class SessionClass {

    public SessionClass(String ID, String name, String ultCap, String estado, String createrBy) {
        this.ID = ID;
        Name = name;
        UltCap = ultCap;
        Estado = estado;
        CreaterBy = createrBy;
    }
    /**
     * Leaves every field null, so a getter returns null until its matching setter has been called.
     */
    public SessionClass(){
    }

    private String ID;
    private String Name;
    private String UltCap;
    private String Estado;
    private String CreaterBy;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUltCap() {
        return UltCap;
    }

    public void setUltCap(String ultCap) {
        UltCap = ultCap;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getCreaterBy() {
        return CreaterBy;
    }

    public void setCreaterBy(String createrBy) {
        CreaterBy = createrBy;
    }
}
