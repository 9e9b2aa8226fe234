/*
 * Mutable holder of three strings, all passed to the single constructor, then read or replaced one
 * at a time through getters and setters without checks.
 */
package com.selvaza.activofijoisp.classes;

public class PisosClass {
    private String Piso;
    private String PisoName;

    public String getPiso() {
        return Piso;
    }

    public void setPiso(String piso) {
        Piso = piso;
    }

    public String getPisoName() {
        return PisoName;
    }

    public void setPisoName(String pisoName) {
        PisoName = pisoName;
    }

    public String getPisoDesc() {
        return PisoDesc;
    }

    public void setPisoDesc(String pisoDesc) {
        PisoDesc = pisoDesc;
    }

    /**
     * Declared below its accessors, yet the constructor still sets it like the other two fields.
     */
    private String PisoDesc;

    public PisosClass(String piso, String pisoName, String pisoDesc) {
        Piso = piso;
        PisoName = pisoName;
        PisoDesc = pisoDesc;
    }
}
