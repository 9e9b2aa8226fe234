package com.selvaza.activofijoisp.classes;

/**
 * An inventory session head; its creator is stored as CreatedBy (disposal heads use CreaterBy, see
 * SessionClass).
 */
public class InventarioClass {
    private String CreatedBy;

    public InventarioClass() {
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }
}
