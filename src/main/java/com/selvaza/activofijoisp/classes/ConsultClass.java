package com.selvaza.activofijoisp.classes;

/**
 * One row of an asset or capture list: the code, where it is, when and by whom it was registered.
 */
public class ConsultClass {
    private String codigo;
    private String ubica;
    private String fecha;
    private String usuario;
    private String subUbica;

    public ConsultClass(String codigo, String ubica, String fecha, String usuario, String subUbica) {
        this.codigo = codigo;
        this.ubica = ubica;
        this.fecha = fecha;
        this.usuario = usuario;
        this.subUbica = subUbica;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getUbica() {
        return ubica;
    }

    public String getFecha() {
        return fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getSubUbica() {
        return subUbica;
    }
}
