/*
 * Fixed string defaults exposed as public mutable fields on each instance.
 */
package com.selvaza.activofijoisp.helpers;

public class ConfigClass {

    public String customer = "ISP" ;

    public String floor = "ubicacion" ;
    public String location = "sububicacion" ;

}
