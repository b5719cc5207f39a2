package com.norlavex.support.base;

/**
 * Constants shared by both SDK parts. Only the ordinals travel (manifest meta-data, native
 * requests), so the order of each enum must never change.
 */
public class Constants {

    /** EGLS_SERVER_TYPE meta-data. Ordinal 0 is no real server: init stops on it. */
    public enum ServerType {
        none, cn, kr, tw, jp, us, ru
    }

    /** EGLS_PAY_CHANNEL meta-data; any other value is no pay channel. */
    public enum PayChannel {
        EGLS, GooglePlay, MyCard, OneStore, Gash, Adyen
    }

    /** The kind of SDK that starts the support layer. */
    public enum SdkType {
        AGP, EGLS
    }
}
