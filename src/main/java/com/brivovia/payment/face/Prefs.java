/*
 * Holds the address of the log server as a shared constant.
 */
package com.brivovia.payment.face;

public class Prefs {

    public static final String LOG_SERVER                        = "http://sdk.payment.example/sdk/logv3.htm";
}
