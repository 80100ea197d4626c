/*
 * Holds four shared mutable static strings, each starting empty.
 */
package com.evvario.geddam.config;

public class Config {
    public static  String gameUrl = "";
    public static String title = "";
    public static String content = "";
    public static String imageUrl = "";
}
