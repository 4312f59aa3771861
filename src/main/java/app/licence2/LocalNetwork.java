package app.licence2;

import java.net.InetAddress;

/* The LAN address the pairing server binds to, how it is reached (via) and the candidate networks. */
public final class LocalNetwork {
    public final InetAddress address;
    public final String via;
    public final Object networks;

    public LocalNetwork(InetAddress address, String via, Object networks) {
        this.address = address;
        this.via = via;
        this.networks = networks;
    }
}
