package com.dalvovio.i2wenwen.chatting.model;

/**
 * The IM server's address, as /I2IM/IMHost/get answers it.
 */
public class IMInfo {
    private String host;
    private String port;

    public IMInfo(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
