/*
 * Holds two constants for a downloaded resource: a version and a size.
 */
package jp.co.calvotor.vtc;

public class DownloadDefine {
    public static final int res_ver  = 5;
    public static final int res_size = 395098680;
}
