/*
 * Plain data holder that the database client fills through its no-argument constructor and
 * setters, one property per stored key.
 */
package com.selvaza.activofijoisp.classes;

/**
 * A capture of a session, read from datos/<tipo>/general/data/<id>/<codigo>; only the fields that
 * the history list shows.
 */
public class HistorySession {
    /**
     * Field names match the stored keys, so renaming one breaks the mapping from the database.
     */
    private String codigo;
    private String ubiActual;
    private String fechaCaptura;
    private String capturadoPor;
    private String subUbiActual;

    /**
     * Required for getValue(HistorySession.class); without it the object cannot be built from a
     * snapshot.
     */
    public HistorySession() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getUbiActual() {
        return ubiActual;
    }

    public void setUbiActual(String ubiActual) {
        this.ubiActual = ubiActual;
    }

    public String getFechaCaptura() {
        return fechaCaptura;
    }

    public void setFechaCaptura(String fechaCaptura) {
        this.fechaCaptura = fechaCaptura;
    }

    public String getCapturadoPor() {
        return capturadoPor;
    }

    public void setCapturadoPor(String capturadoPor) {
        this.capturadoPor = capturadoPor;
    }

    public String getSubUbiActual() {
        return subUbiActual;
    }

    public void setSubUbiActual(String subUbiActual) {
        this.subUbiActual = subUbiActual;
    }
}
