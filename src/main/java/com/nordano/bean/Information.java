/*
 * Holds trip summary figures in eight public fields, five Strings and three Integers, each also
 * reachable through a getter and setter. The setters need this-qualified assignment because their
 * parameters share the field names; without it the assignment would only change the parameter.
 */
package com.nordano.bean;

public class Information {
    /**
     * These count values are Strings, while VEHCTRACKCOUNT is an Integer, so they need parsing
     * before they can be summed or compared.
     */
    public String VT_DRAGRACINGCOUNT;
    public String VT_ENDTIME;
    public String VT_IDLEFUEL;
    public String VT_IDLINGCOUNT;
    public String VT_SPEEDINGCOUNT;
    /**
     * The Integer wrappers can hold null; assigning a getter result to an int unboxes it and
     * throws NullPointerException when the value is unset.
     */
    public Integer VEHCTRACKCOUNT;
    public Integer VT_CUMULATIVEOIL;
    public Integer VT_TOTALMILEAGE;

    public String getVT_ENDTIME() {
        return VT_ENDTIME;
    }

    public void setVT_ENDTIME(String VT_ENDTIME) {
        this.VT_ENDTIME = VT_ENDTIME;
    }

    public Integer getVT_TOTALMILEAGE() {
        return VT_TOTALMILEAGE;
    }

    public void setVT_TOTALMILEAGE(Integer VT_TOTALMILEAGE) {
        this.VT_TOTALMILEAGE = VT_TOTALMILEAGE;
    }

    public Integer getVT_CUMULATIVEOIL() {
        return VT_CUMULATIVEOIL;
    }

    public void setVT_CUMULATIVEOIL(Integer VT_CUMULATIVEOIL) {
        this.VT_CUMULATIVEOIL = VT_CUMULATIVEOIL;
    }

    public String getVT_IDLEFUEL() {
        return VT_IDLEFUEL;
    }

    public void setVT_IDLEFUEL(String VT_IDLEFUEL) {
        this.VT_IDLEFUEL = VT_IDLEFUEL;
    }

    public String getVT_DRAGRACINGCOUNT() {
        return VT_DRAGRACINGCOUNT;
    }

    public void setVT_DRAGRACINGCOUNT(String VT_DRAGRACINGCOUNT) {
        this.VT_DRAGRACINGCOUNT = VT_DRAGRACINGCOUNT;
    }

    public String getVT_IDLINGCOUNT() {
        return VT_IDLINGCOUNT;
    }

    public void setVT_IDLINGCOUNT(String VT_IDLINGCOUNT) {
        this.VT_IDLINGCOUNT = VT_IDLINGCOUNT;
    }

    public String getVT_SPEEDINGCOUNT() {
        return VT_SPEEDINGCOUNT;
    }

    public void setVT_SPEEDINGCOUNT(String VT_SPEEDINGCOUNT) {
        this.VT_SPEEDINGCOUNT = VT_SPEEDINGCOUNT;
    }

    public Integer getVEHCTRACKCOUNT() {
        return VEHCTRACKCOUNT;
    }

    public void setVEHCTRACKCOUNT(Integer VEHCTRACKCOUNT) {
        this.VEHCTRACKCOUNT = VEHCTRACKCOUNT;
    }
}
