package com.dorronor.thinkbox.stubs;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the online puzzle server, a game server that is not rebuilt. It serves the four
 * paths the game calls and keeps everything in memory: submitted puzzles are listed (unrated, -1)
 * and handed out by id, and completed-puzzle results are recorded. Started with the same
 * thinkbox.server address as the game, it listens on that address's port on this machine.
 */
public class PuzzleServerStandIn implements HttpHandler {
    private final JsonValue mPuzzles = new JsonValue(JsonValue.ValueType.array);
    private final JsonValue mCompletedPuzzles = new JsonValue(JsonValue.ValueType.array);
    private HttpServer mServer;

    public static void main(String[] args) throws IOException {
        int port = new PuzzleServerStandIn().start(URI.create(System.getProperty("thinkbox.server")).getPort());
        System.out.println("puzzle server stand-in listening on port " + port);
    }

    /**
     * Starts listening on 127.0.0.1; port 0 picks a free port. Returns the port.
     */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/game/", this);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The completed-puzzle posts received, oldest first. */
    public synchronized JsonValue getCompletedPuzzles() {
        return mCompletedPuzzles;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String response;
        JsonValue puzzle;

        if (path.equals("/game/submitPuzzle")) {
            puzzle = new JsonReader().parse(body);
            puzzle.addChild("id", new JsonValue(mPuzzles.size));
            puzzle.addChild("creator", new JsonValue(puzzle.getString("userId")));
            puzzle.addChild("rating", new JsonValue(-1));
            mPuzzles.addChild(puzzle);
            response = "{\"id\":" + puzzle.getInt("id") + "}";
        } else if (path.equals("/game/getPuzzles")) {
            response = "{\"puzzles\":" + mPuzzles.toJson(OutputType.json) + "}";
        } else if (path.equals("/game/getPuzzle") && (puzzle = puzzle(exchange.getRequestURI().getRawQuery())) != null) {
            response = puzzle.toJson(OutputType.json);
        } else if (path.equals("/game/completedPuzzle")) {
            mCompletedPuzzles.addChild(new JsonReader().parse(body));
            System.out.println("completed puzzle recorded: " + body);
            response = "{}";
        } else {
            status = 404;
            response = "{\"error\":\"not found\"}";
        }

        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The puzzle named by the query's puzzleId, or null. */
    private JsonValue puzzle(String query) {
        if (query == null) return null;
        for (String parameter : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair[0].equals("puzzleId") && pair.length == 2) {
                try {
                    return mPuzzles.get(Integer.parseInt(pair[1]));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
