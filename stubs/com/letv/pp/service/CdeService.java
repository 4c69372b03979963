/*
 * Stand-in for the LeTV CDE P2P proxy SDK (com.letv.pp.service.CdeService): the package name the
 * proxy is started under.
 */
package com.letv.pp.service;

public class CdeService {
    public static String PackageName;
}
