/*
 * Plain data holder: two parallel sets of four string fields, suffixed 1 and 2, starting empty
 * rather than null, plus a count.
 */
package com.solmevik.daqiantvpro.bean;

public class SimCardData
{
    public String imsi1  = "";
    public String sim_country_iso1 = "";
    public String sim_serial_number1  = "";
    public String number1  = "";

    public int sim_count;

    public String imsi2 = "";
    public String sim_country_iso2 = "";
    public String sim_serial_number2  = "";
    public String number2  = "";


}
