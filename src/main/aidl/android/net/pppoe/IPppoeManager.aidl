package android.net.pppoe;

/**
 * System private API for PPPoE connectivity.
 *
 * {@hide}
 */
interface IPppoeManager
{
    int getStatus();
    void connect(String iface, String username, String passwd);
    void disconnect();
    void reconnect();
    void setPppoeConfig(String key, String value);
    String getPppoeConfig(String key);
}
