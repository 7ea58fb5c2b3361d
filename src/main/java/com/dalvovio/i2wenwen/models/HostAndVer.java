/*
 * Holds a host string, a DataVer version, an "all" string and a scheme URL, each with a plain
 * getter and setter. Every field starts null and is only changed through its setter.
 */
package com.dalvovio.i2wenwen.models;

public class HostAndVer {

    private String host;
    private DataVer version;
    private String all;

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    /**
     * Declared after its accessors. Field order in Java does not affect the getter or setter
     * above.
     */
    private String schemeUrl;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public DataVer getVersion() {
        return version;
    }

    public void setVersion(DataVer version) {
        this.version = version;
    }


    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }
}
