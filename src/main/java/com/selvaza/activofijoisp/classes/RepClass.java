/*
 * Pairs two strings in one mutable object; both come from the constructor, there is no no-argument
 * form, and the setters replace either value without checks.
 */
package com.selvaza.activofijoisp.classes;

public class RepClass {
    private String rep_cc;
    private String project;

    public RepClass(String rep_cc, String project) {
        this.rep_cc = rep_cc;
        this.project = project;
    }

    public String getRep_cc() {
        return rep_cc;
    }

    public void setRep_cc(String rep_cc) {
        this.rep_cc = rep_cc;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
