/*
 * Public-field holder that pairs an integer ver with a url string and has no accessors.
 */
package com.melvivan.utman.beans;

public class FourSupBean {

    public int ver;

    public String url;

}
