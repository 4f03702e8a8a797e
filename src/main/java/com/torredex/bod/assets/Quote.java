/*
 * A quote's text: body, attribution and source, each as a string.
 */
package com.torredex.bod.assets;

public interface Quote {

    public String body();

    public String attribution();

    public String source();
}
