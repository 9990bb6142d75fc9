// Stand-in for the AI assistant's language server program: a plain JSON-RPC server over stdio; a user signs in from
// what the plugin sends, and the licence always refuses (see StubServer).
package lsp.stub;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer;

/**
 * Started by the plugin as {@code <program> --transportType stdio --workDir <dir>}, or with
 * {@code update} or {@code uninstall} by the plugin's binary updater and uninstaller.
 */
public final class LspStubMain {
    private LspStubMain() {
    }

    public static void main(String[] args) {
        if (args.length > 0 && "update".equals(args[0])) {
            System.out.println("no update: the stand-in server has no newer version");
            return;
        }
        if (args.length > 0 && "uninstall".equals(args[0])) {
            System.out.println("uninstalled: the stand-in server keeps no files");
            return;
        }
        Path signedIn = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--workDir".equals(args[i])) {
                signedIn = Path.of(args[i + 1], ".lsp-stand-in-sign-in.json");
            }
        }
        serve(System.in, System.out, signedIn);
    }

    /**
     * Answers requests until the input ends or the client sends exit.
     */
    static void serve(InputStream in, PrintStream out, Path signedIn) {
        // With no declared methods every message is read with raw JSON params, which StubServer
        // dispatches by name.
        MessageJsonHandler jsonHandler = new MessageJsonHandler(Collections.emptyMap());
        StubServer server = new StubServer(signedIn);
        RemoteEndpoint endpoint = new RemoteEndpoint(new StreamMessageConsumer(out, jsonHandler), server);
        jsonHandler.setMethodProvider(endpoint);
        server.setClient(endpoint);
        new StreamMessageProducer(in, jsonHandler).listen(endpoint);
    }
}
