// Stand-in LDAP directory for tests and local runs: UnboundID's in-memory server on 127.0.0.1 only, with directory.ldif.
package ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;

/**
 * UnboundID's InMemoryDirectoryServer holding stubs/ldap/directory.ldif (the recipients, whose keys
 * are in recipients.jks) under dc=example,dc=com. Unlike InMemoryDirectoryServerTool, which listens
 * on every interface, it listens on 127.0.0.1 only: plain LDAP, or LDAPS with server.jks, a
 * certificate for 127.0.0.1 and localhost from the test CA that truststore.jks holds. The login is
 * cn=admin,dc=example,dc=com with password secret; anonymous searches are allowed too.
 * Run: {@code java ldap.LdapServer [port [ldaps]]} (default 3389); in tests {@code new LdapServer(0, false).start()}.
 */
public class LdapServer {

    public static final String BASE_DN = "dc=example,dc=com";
    public static final String ADMIN_DN = "cn=admin,dc=example,dc=com";
    public static final String ADMIN_PASSWORD = "secret";
    /** Password of the key stores beside the LDIF (and of the keys in them). */
    public static final String STORE_PASSWORD = "changeit";
    public static final File DIR = new File("stubs/ldap");

    private final int port;
    private final boolean ldaps;
    private InMemoryDirectoryServer server;

    public LdapServer(int port, boolean ldaps) {
        this.port = port;
        this.ldaps = ldaps;
    }

    public synchronized LdapServer start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        if (ldaps) {
            SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(new File(DIR, "server.jks"), STORE_PASSWORD.toCharArray(), "JKS", "server"), null);
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", loopback, port, ssl.createSSLServerSocketFactory(), null));
        } else {
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", loopback, port, null));
        }
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, new File(DIR, "directory.ldif"));
        server.startListening();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.shutDown(true);
            server = null;
        }
    }

    /** The bound port (the real one when constructed with 0). */
    public int getPort() {
        return server.getListenPort();
    }

    public static void main(String[] args) throws Exception {
        boolean ldaps = args.length > 1 && args[1].equalsIgnoreCase("ldaps");
        LdapServer ldap = new LdapServer(args.length > 0 ? Integer.parseInt(args[0]) : 3389, ldaps).start();
        System.out.println("Stand-in LDAP directory at " + (ldaps ? "ldaps" : "ldap") + "://127.0.0.1:" + ldap.getPort()
                + ", base DN " + BASE_DN + ", login " + ADMIN_DN + " / " + ADMIN_PASSWORD + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }
}
