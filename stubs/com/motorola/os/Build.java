// Stand-in for the device firmware's com.motorola.os.Build: the carrier comes from -Dcustomerid.
package com.motorola.os;

public class Build {
    public static String CUSTOMERID = System.getProperty("customerid");
}
