// Stand-in for the cloud toolkit's tunnel program (etrans, which the toolkit downloads from its maker and which can't be
// had): answers its version check, does the local forwarding of remote debug and the diagnose of a proxy, for real,
// through the SSH proxies named.
package etrans.stub;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;

/**
 * Started by the toolkit as {@code <program> version} (prints the version on stdout) or
 * {@code <program> connect --proxy <hops> -L <localPort>:<host>:<port>}: the hops are
 * {@code type:[user@]host:port:password} joined by ":" (a ":" in a password written "\:"; a key file's path stands
 * in the password's place), each SSH hop reached through the one before it, a SOCKS hop used as the next SSH hop's
 * proxy. Once it listens it writes {@code Local server port: <localPort>} to stderr, which the toolkit reads from its
 * log, and runs until it is stopped or the connection ends.
 * {@code <program> diagnose --proxy <hops> [-R] [-c <host>:<port>]} connects and signs in to each hop (with -c, opens
 * the address through the last) and exits 0, or exits 1 with {@code diagnose code:<code>, msg:<message>, data:<hop>}
 * on stderr, a code the toolkit maps to its message.
 */
public final class EtransStubMain {
    private static final String VERSION = "3.0.0";
    private static String hop;

    private EtransStubMain() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "version".equals(args[0])) {
            System.out.println(VERSION);
            return;
        }
        if (args.length > 2 && "diagnose".equals(args[0])) {
            diagnose(Arrays.asList(args));
        }
        String proxy = null;
        List<String> forwards = new ArrayList<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if ("--proxy".equals(args[i]) || "-p".equals(args[i])) {
                proxy = args[i + 1];
            } else if ("-L".equals(args[i])) {
                forwards.add(args[i + 1]);
            } else {
                break;
            }
        }
        if (args.length == 0 || !"connect".equals(args[0]) || proxy == null || forwards.isEmpty()
                || args.length != 3 + 2 * forwards.size()) {
            System.err.println("usage: etrans version | etrans connect --proxy <hops> -L <localPort>:<host>:<port>");
            System.exit(2);
        }
        Session session = connect(proxy.split("(?<!\\\\):", -1));
        for (String forward : forwards) {
            String[] spec = forward.split(":");
            session.setPortForwardingL("127.0.0.1", Integer.parseInt(spec[0]), spec[1], Integer.parseInt(spec[2]));
            System.err.println("Local server port: " + spec[0]);
        }
        while (session.isConnected()) {
            Thread.sleep(500);
        }
        System.err.println("Connection closed");
        System.exit(1);
    }

    private static void diagnose(List<String> args) {
        String address = args.contains("-c") ? args.get(args.indexOf("-c") + 1) : null;
        try {
            Session session = connect(args.get(args.indexOf("--proxy") + 1).split("(?<!\\\\):", -1));
            if (address != null) {
                hop = address;
                ChannelDirectTCPIP channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
                channel.setHost(address.substring(0, address.lastIndexOf(':')));
                channel.setPort(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
                channel.connect(10000);
            }
            session.disconnect();
            System.exit(0);
        } catch (Exception e) {
            String message = String.valueOf(e.getMessage());
            String code = address != null && address.equals(hop) ? "1006" : message.startsWith("Auth") ? "1004"
                    : message.contains("ProxySOCKS5") ? "1011"
                    : e.getCause() instanceof SocketTimeoutException || message.startsWith("timeout") ? "1003"
                    : e instanceof JSchException ? "1012" : "1001";
            System.err.println("diagnose code:" + code + ", msg:" + message + ", data:" + hop);
            System.exit(1);
        }
    }

    private static Session connect(String[] hops) throws Exception {
        Session session = null;
        ProxySOCKS5 socks = null;
        for (int i = 0; i + 3 < hops.length; i += 4) {
            String userHost = hops[i + 1];
            String host = userHost.substring(userHost.indexOf('@') + 1);
            int port = Integer.parseInt(hops[i + 2]);
            hop = hops[i] + ":" + userHost + ":" + port;
            if (!"ssh".equals(hops[i])) {
                socks = new ProxySOCKS5(host, port);
                continue;
            }
            JSch jsch = new JSch();
            String secret = hops[i + 3].replace("\\:", ":");
            if (new File(secret).isFile()) {
                jsch.addIdentity(secret);
            }
            String user = userHost.contains("@") ? userHost.substring(0, userHost.indexOf('@')) : System.getProperty("user.name");
            Session next = session == null ? jsch.getSession(user, host, port)
                    : jsch.getSession(user, "127.0.0.1", session.setPortForwardingL("127.0.0.1", 0, host, port));
            next.setPassword(secret);
            next.setConfig("StrictHostKeyChecking", "no");
            next.setProxy(socks);
            socks = null;
            next.connect(10000);
            session = next;
        }
        if (session == null) {
            throw new IllegalArgumentException("no SSH hop in the proxy");
        }
        return session;
    }
}
