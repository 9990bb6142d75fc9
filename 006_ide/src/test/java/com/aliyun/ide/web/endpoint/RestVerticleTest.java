/*
 * Starts the observer service once for the whole class through the Vert.x service: deployment
 * prefix, on a port found by a throwaway ServerSocket and with a SQLite file in a JUnit temporary
 * directory, then drives its REST routes over the JDK HttpClient. The helpers build on each other:
 * send fires an async request, call waits for it, asserts status 200 and parses the body as JSON,
 * and register, setBreakpoint and ideList wrap the debuggee and breakpoint routes. All tests share
 * one server and database, so each uses its own project name to keep its rows apart. Agent routes
 * sit under /v2/controller, IDE routes under /v2/debugger.
 */
package com.aliyun.ide.web.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server as the plugin starts it (its service descriptor), on a free port and a temporary database, over HTTP. */
class RestVerticleTest {
    @TempDir
    static Path dir;
    static Vertx vertx;
    static String base;
    static String db;
    /**
     * One client serves all tests; sendAsync lets a long poll stay open while other requests go
     * out.
     */
    static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the server
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        base = "http://127.0.0.1:" + port;
        db = dir.resolve("observer.db").toString();
        // The same file path goes in as db_file_path and inside the JDBC url, and a test later
        // opens that url directly to edit rows.
        JsonObject conf = new JsonObject().put("server", new JsonObject().put("port", port))
                .put("db_file_path", db).put("url", "jdbc:sqlite:" + db);
        vertx = Vertx.vertx();
        // Waits up to 60 seconds for the deployment, so a server that does not start fails the
        // setup instead of each test.
        vertx.deployVerticle("service:com.aliyun.ide.app-observer-service", new DeploymentOptions().setConfig(conf))
                .toCompletionStage().toCompletableFuture().get(60, TimeUnit.SECONDS);
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing Vert.x undeploys the service and frees the port before JUnit deletes the
        // temporary directory.
        vertx.close().toCompletionStage().toCompletableFuture().get(30, TimeUnit.SECONDS);
    }

    static CompletableFuture<HttpResponse<String>> send(String method, String path, String body) {
        // A null body sends no body at all, as the GET and DELETE calls here need.
        HttpRequest.BodyPublisher pub = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        return http.sendAsync(HttpRequest.newBuilder(URI.create(base + path)).method(method, pub).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject call(String method, String path, String body) throws Exception {
        HttpResponse<String> r = send(method, path, body).get(30, TimeUnit.SECONDS);
        // The response body is the failure message, so an error shows what the server returned.
        assertEquals(200, r.statusCode(), r.body());
        return new JsonObject(r.body());
    }

    static JsonObject register(String project) throws Exception {
        // The uniquifier and agent version are fixed, so registering the same project twice sends
        // identical data, which registerTwiceReturnsTheStoredDebuggee relies on.
        return call("POST", "/v2/controller/debuggees/register",
                "{\"debuggee\":{\"project\":\"" + project + "\",\"uniquifier\":\"u1\",\"agentVersion\":\"1.0\"}}");
    }

    /**
     * The path is fixed at a/A.java, so two calls with the same action and line describe the same
     * breakpoint; the id comes from the response's breakpoint object.
     */
    static String setBreakpoint(String debuggeeId, String action, int line) throws Exception {
        return call("POST", "/v2/debugger/debuggees/" + debuggeeId + "/breakpoints/set",
                "{\"action\":\"" + action + "\",\"location\":{\"path\":\"a/A.java\",\"line\":" + line + "}}")
                .getJsonObject("breakpoint").getString("id");
    }

    /**
     * query is appended as it is, so a non-empty one must start with a question mark.
     */
    static JsonArray ideList(String debuggeeId, String query) throws Exception {
        return call("GET", "/v2/debugger/debuggees/" + debuggeeId + "/breakpoints" + query, null).getJsonArray("breakpoints");
    }

    @Test
    void startPageAndHealth() throws Exception {
        // Sent without call because the start page is plain text, not JSON.
        HttpResponse<String> page = send("GET", "/", null).get();
        assertEquals("app-observer-server started.", page.body().strip());
        assertEquals("UP", call("GET", "/health", null).getString("outcome"));
    }

    @Test
    void registerTwiceReturnsTheStoredDebuggee() throws Exception {
        JsonObject first = register("reg");
        JsonObject again = register("reg");
        // Debuggee ids carry the dbg: prefix, and a second register returns the same agentId and
        // id instead of a new debuggee.
        assertTrue(first.getJsonObject("debuggee").getString("id").startsWith("dbg:"));
        assertEquals(first.getString("agentId"), again.getString("agentId"));
        assertEquals(first.getJsonObject("debuggee").getString("id"), again.getJsonObject("debuggee").getString("id"));
    }

    @Test
    void listsDebuggeesActiveThenInactiveThenActiveOnHeartbeat() throws Exception {
        String id = register("act").getJsonObject("debuggee").getString("id");
        JsonArray list = call("GET", "/v2/debugger/debuggees?project=act", null).getJsonArray("debuggees");
        assertEquals(1, list.size());
        assertFalse(list.getJsonObject(0).getBoolean("isInactive"));
        // Opens the test database directly and moves the agent's last_motion_time far into the
        // past, which the list then reports as inactive.
        try (var c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            c.createStatement().executeUpdate("UPDATE agent SET last_motion_time = '2000-01-01 00:00:00' WHERE project = 'act'");
        }
        assertTrue(call("GET", "/v2/debugger/debuggees?project=act", null).getJsonArray("debuggees").getJsonObject(0).getBoolean("isInactive"));
        // An agent fetch of its breakpoints counts as a heartbeat and makes the debuggee active
        // again.
        call("GET", "/v2/controller/debuggees/" + id + "/breakpoints", null);
        assertFalse(call("GET", "/v2/debugger/debuggees?project=act", null).getJsonArray("debuggees").getJsonObject(0).getBoolean("isInactive"));
    }

    @Test
    void setsBreakpointOnceAndRefusesUnregisteredDebuggee() throws Exception {
        String id = register("set").getJsonObject("debuggee").getString("id");
        String bkp = setBreakpoint(id, "CAPTURE", 7);
        assertTrue(bkp.startsWith("bkp:"));
        // Setting the same action at the same location again returns the existing id, and the list
        // still holds one breakpoint.
        assertEquals(bkp, setBreakpoint(id, "CAPTURE", 7));
        assertEquals(1, ideList(id, "").size());
        HttpResponse<String> refused = send("POST", "/v2/debugger/debuggees/dbg:none/breakpoints/set",
                "{\"action\":\"CAPTURE\",\"location\":{\"path\":\"a/A.java\",\"line\":7}}").get();
        // A debuggee id that was never registered gets status 500.
        assertEquals(500, refused.statusCode());
    }

    @Test
    void agentLongPollIsWokenBySetAndDelete() throws Exception {
        String id = register("poll").getJsonObject("debuggee").getString("id");
        String agentPath = "/v2/controller/debuggees/" + id + "/breakpoints?waitToken=";
        // Polling with the token init returns at once with waitExpired true and hands out the
        // current wait token.
        JsonObject init = call("GET", agentPath + "init", null);
        assertTrue(init.getBoolean("waitExpired"));
        String token = init.getString("nextWaitToken");
        // A token that differs from the current one also returns at once, with the same
        // nextWaitToken and waitExpired false.
        JsonObject changed = call("GET", agentPath + "other", null);
        assertEquals(token, changed.getString("nextWaitToken"));
        assertFalse(changed.getBoolean("waitExpired"));

        // With the current token the request blocks; the half-second sleep lets the test check it
        // is still pending before a breakpoint is set.
        CompletableFuture<HttpResponse<String>> poll = send("GET", agentPath + token, null);
        Thread.sleep(500);
        assertFalse(poll.isDone());
        String bkp = setBreakpoint(id, "LOG", 3);
        JsonObject woken = new JsonObject(poll.get(10, TimeUnit.SECONDS).body());
        // The woken poll carries the new breakpoint and a new token, which the next poll has to
        // use.
        assertEquals(bkp, woken.getJsonArray("breakpoints").getJsonObject(0).getString("id"));
        assertNotEquals(token, woken.getString("nextWaitToken"));

        poll = send("GET", agentPath + woken.getString("nextWaitToken"), null);
        Thread.sleep(500);
        // The delete wakes the poll too, now with an empty breakpoint list.
        call("DELETE", "/v2/debugger/debuggees/" + id + "/breakpoints/" + bkp, null);
        assertTrue(new JsonObject(poll.get(10, TimeUnit.SECONDS).body()).getJsonArray("breakpoints").isEmpty());
    }

    @Test
    void agentReportsHitAndIdeReadsIt() throws Exception {
        String id = register("hit").getJsonObject("debuggee").getString("id");
        String bkp = setBreakpoint(id, "CAPTURE", 9);
        // The agent reports a hit by PUT with the breakpoint id and a hits array.
        call("PUT", "/v2/controller/debuggees/" + id + "/breakpoints/" + bkp, "{\"breakpoint\":{\"id\":\"" + bkp
                + "\",\"hits\":[{\"hitTime\":\"2024-01-01T08:00:00.250Z\",\"log\":\"hello\"}]}}");
        String path = "/v2/debugger/debuggees/" + id + "/breakpoints/" + bkp;
        JsonObject got = call("GET", path, null);
        assertEquals("hello", got.getJsonObject("breakpoint").getJsonArray("hits").getJsonObject(0).getString("log"));
        String next = got.getString("nextWaitToken");
        // The IDE-side wait token is 32 characters long; the token itself is the failure message.
        assertEquals(32, next.length(), next);
        // Passing that token back returns the breakpoint with an empty hits array.
        assertTrue(call("GET", path + "?waitToken=" + next, null).getJsonObject("breakpoint").getJsonArray("hits").isEmpty());
        // a finished capture is no longer handed to the agent
        assertTrue(call("GET", "/v2/controller/debuggees/" + id + "/breakpoints", null).getJsonArray("breakpoints").isEmpty());
    }

    @Test
    void listsByActionAndDeletes() throws Exception {
        String id = register("del").getJsonObject("debuggee").getString("id");
        String log = setBreakpoint(id, "LOG", 1);
        setBreakpoint(id, "CAPTURE", 2);
        // action.value filters the IDE list by action; with one LOG and one CAPTURE breakpoint
        // set, only the LOG one comes back.
        JsonArray logs = ideList(id, "?action.value=LOG");
        assertEquals(1, logs.size());
        assertEquals(log, logs.getJsonObject(0).getString("id"));
        call("DELETE", "/v2/debugger/debuggees/" + id + "/breakpoints/" + log, null);
        assertEquals(0, ideList(id, "?action.value=LOG").size());
        assertEquals(1, ideList(id, "").size());
    }

    @Test
    void clearAllKeepsAgentsUnlessAsked() throws Exception {
        String id = register("clr").getJsonObject("debuggee").getString("id");
        setBreakpoint(id, "LOG", 4);
        // clearAll answers in plain text, so send is used instead of call.
        assertEquals("clear success", send("DELETE", "/v2/debugger/debuggees/clearAll", null).get().body());
        assertEquals(0, ideList(id, "").size());
        assertEquals(1, call("GET", "/v2/debugger/debuggees?project=clr", null).getJsonArray("debuggees").size());
        // withAgent=true also removes the registered debuggees, which the plain clearAll keeps.
        send("DELETE", "/v2/debugger/debuggees/clearAll?withAgent=true", null).get();
        assertEquals(0, call("GET", "/v2/debugger/debuggees?project=clr", null).getJsonArray("debuggees").size());
    }
}
