// Stand-in for the diagnostic tool's boot jar that the toolkit ships under /exec and starts in a terminal (DiagnoseAction):
// packed into that jar by the build (and the jar, as arthas-pack/arthas-boot.jar, into the hot reload's
// exec/arthas-pack.tar.gz). Started without a port it lists the Java processes it could attach to and attaches to none.
// For hot reload (project/hotreload: HotReloadSession, Utils.kt), `[--attach-only] PID --http-port PORT` loads this jar
// as an agent into the process with the JDK's attach API; the agent answers the commands posted to
// http://127.0.0.1:PORT/api ({"action":"exec","command":...}: version, dump, retransform, quit, stop) with the JDK's
// instrumentation API. `-c COMMAND --http-port PORT PID` posts one command to that agent and prints its answer.
package diagnose.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.tools.attach.VirtualMachine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BootStub {
    /** The tool version the hot reload checks for. */
    static final String VERSION = "3.5 (stand-in)";
    private static final Pattern COMMAND = Pattern.compile("\"command\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private BootStub() {
    }

    public static void main(String[] args) throws Exception {
        String pid = null, httpPort = null, command = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                // Ignored: this tool opens no console after attaching in any case, so attaching
                // only is all it does.
                case "--attach-only": break;
                case "--telnet-port": i++; break; // no telnet console: the hot reload talks HTTP only
                case "--http-port": httpPort = args[++i]; break;
                case "-c": command = args[++i]; break;
                default: pid = args[i];
            }
        }
        if (httpPort == null) {
            System.out.println("Java processes:");
            ProcessHandle.allProcesses()
                    .filter(p -> p.info().command().map(c -> c.endsWith("java") || c.endsWith("java.exe")).orElse(false))
                    .forEach(p -> System.out.println("  " + p.pid() + " " + p.info().commandLine().orElse("")));
            System.out.println("The stand-in diagnostic tool attaches to no process.");
        } else if (command != null) {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/api").openConnection();
                http.setDoOutput(true);
                http.getOutputStream().write(("{\"action\":\"exec\",\"command\":" + quote(command) + "}").getBytes(StandardCharsets.UTF_8));
                System.out.println(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.out.println("No agent answers on port " + httpPort + ": " + e);
            }
        } else {
            VirtualMachine vm = VirtualMachine.attach(pid);
            try {
                vm.loadAgent(Path.of(BootStub.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), httpPort);
            } finally {
                vm.detach();
            }
            System.out.println("Attached to " + pid + ", http port " + httpPort);
        }
    }

    // ---- the agent, in the target process ----

    private static Instrumentation inst;
    private static HttpServer server;
    private static int lastId;
    /** Retransform entries by id: the class (by name) is given these bytes whenever it is retransformed or loaded. */
    private static final Map<Integer, Entry> entries = new ConcurrentSkipListMap<>();
    private static volatile Class<?> dumping;
    private static volatile byte[] dumped;

    private record Entry(int id, String className, byte[] bytes) {
    }

    private static final ClassFileTransformer TRANSFORMER = new ClassFileTransformer() {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] buffer) {
            byte[] result = null;
            for (Entry e : entries.values()) {
                if (name != null && e.className.equals(name.replace('/', '.'))) result = e.bytes;
            }
            if (redefined != null && redefined == dumping) dumped = result != null ? result : buffer;
            return result;
        }
    };

    public static synchronized void agentmain(String port, Instrumentation instrumentation) throws Exception {
        if (server != null) return; // attached before: its service answers
        inst = instrumentation;
        inst.addTransformer(TRANSFORMER, true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
        server.createContext("/api", BootStub::answer);
        Thread start = new Thread(server::start); // a daemon thread, so the service's threads keep no process alive
        start.setDaemon(true);
        start.start();
        start.join();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        // Only the command field is read, and the action and any session fields are ignored. Every
        // request therefore runs as a one-off exec, where the real HTTP API also offers session
        // and async actions.
        Matcher m = COMMAND.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String command = m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
        HttpServer running = server;
        byte[] body = exec(command).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if (command.equals("stop")) new Thread(() -> running.stop(0)).start();
    }

    private static synchronized String exec(String command) {
        String[] words = command.trim().split("\\s+");
        try {
            // Only these five commands exist here; any other, which the real tool would run, fails
            // as unknown.
            switch (words[0]) {
                case "version":
                    return ok(command, "{\"type\":\"version\",\"version\":" + quote(VERSION) + "}");
                case "quit":
                    return ok(command, "{\"type\":\"quit\"}");
                case "stop":
                    List<Class<?>> changed = new ArrayList<>();
                    for (Entry e : entries.values()) changed.addAll(loaded(e.className));
                    entries.clear();
                    if (!changed.isEmpty()) inst.retransformClasses(changed.toArray(new Class<?>[0]));
                    inst.removeTransformer(TRANSFORMER);
                    server = null;
                    return ok(command, "{\"type\":\"stop\"}");
                case "dump": // dump -d DIR CLASS
                    return dump(words[2], words[3], command);
                case "retransform":
                    if (words[1].equals("-l")) {
                        StringJoiner list = new StringJoiner(",");
                        for (Entry e : entries.values()) {
                            list.add("{\"id\":" + e.id + ",\"className\":" + quote(e.className) + ",\"bytes\":" + e.bytes.length + "}");
                        }
                        return ok(command, "{\"type\":\"retransform\",\"retransformEntries\":[" + list + "]}");
                    }
                    if (words[1].equals("-d")) {
                        entries.remove(Integer.parseInt(words[2]));
                        return ok(command, "{\"type\":\"retransform\",\"deletedEntry\":" + words[2] + "}");
                    }
                    return words[1].equals("--classPattern") ? retransform(words[2], command) : retransformFile(words[1], command);
                default:
                    return failed(command, "error: unknown command " + words[0]);
            }
        } catch (Exception | LinkageError e) {
            return failed(command, words[0] + " error! " + e);
        }
    }

    private static String dump(String dir, String className, String command) throws Exception {
        List<Class<?>> classes = loaded(className);
        if (classes.isEmpty()) return failed(command, "error: no loaded class " + className);
        dumping = classes.get(0);
        try {
            inst.retransformClasses(dumping);
        } finally {
            dumping = null;
        }
        // The file goes straight under DIR by simple name, without the package folders the real
        // tool writes, so same-named classes in different packages overwrite each other; only the
        // first matching class is dumped.
        Path file = Path.of(dir, className.substring(className.lastIndexOf('.') + 1) + ".class").toAbsolutePath();
        Files.createDirectories(file.getParent());
        Files.write(file, dumped);
        return ok(command, "{\"type\":\"dump\",\"dumpedClasses\":[{\"name\":" + quote(className) + ",\"location\":" + quote(file.toString()) + "}]}");
    }

    /** Keeps the class file as the entry of its class (in place of an older one) and retransforms the class with it. */
    private static String retransformFile(String path, String command) throws Exception {
        byte[] bytes = Files.readAllBytes(Path.of(path));
        String className = className(bytes);
        if (loaded(className).isEmpty()) return failed(command, "error: no loaded class " + className);
        Map<Integer, Entry> before = new TreeMap<>(entries);
        entries.values().removeIf(e -> e.className.equals(className));
        entries.put(++lastId, new Entry(lastId, className, bytes));
        try {
            return retransform(className, command);
        } catch (Exception | LinkageError e) {
            entries.clear();
            entries.putAll(before);
            throw e;
        }
    }

    private static String retransform(String className, String command) throws Exception {
        List<Class<?>> classes = loaded(className);
        if (!classes.isEmpty()) inst.retransformClasses(classes.toArray(new Class<?>[0]));
        StringJoiner names = new StringJoiner(",");
        for (Class<?> c : classes) names.add(quote(c.getName()));
        return ok(command, "{\"type\":\"retransform\",\"retransformClasses\":[" + names + "],\"retransformCount\":" + classes.size() + "}");
    }

    private static List<Class<?>> loaded(String className) {
        List<Class<?>> classes = new ArrayList<>();
        // Names match exactly, with no wildcards, unlike the real tool's class patterns.
        for (Class<?> c : inst.getAllLoadedClasses()) {
            if (c.getName().equals(className) && inst.isModifiableClass(c)) classes.add(c);
        }
        return classes;
    }

    /** The class file's own name: its this_class entry in the constant pool. */
    private static String className(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        in.skipBytes(8);
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNames = new int[count];
        for (int i = 1; i < count; i++) {
            switch (in.readUnsignedByte()) {
                case 1: utf8[i] = in.readUTF(); break;
                case 7: classNames[i] = in.readUnsignedShort(); break;
                case 5: case 6: in.skipBytes(8); i++; break; // long and double take two entries
                case 8: case 16: case 19: case 20: in.skipBytes(2); break;
                case 15: in.skipBytes(3); break;
                default: in.skipBytes(4);
            }
        }
        in.skipBytes(2);
        return utf8[classNames[in.readUnsignedShort()]].replace('/', '.');
    }

    /**
     * The body holds only the command and results, without the job and session fields of the real
     * tool's answers.
     */
    private static String ok(String command, String result) {
        return "{\"state\":\"SUCCEEDED\",\"body\":{\"command\":" + quote(command) + ",\"results\":[" + result + "]}}";
    }

    private static String failed(String command, String message) {
        return "{\"state\":\"FAILED\",\"message\":" + quote(message) + ",\"body\":{\"command\":" + quote(command) + "}}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "") + "\"";
    }
}
