/*
 * Stand-in for the web platform that receives the measurements, a server that can't be had. It
 * takes the app's measurement submissions on http://localhost:PORT/api/measurements/: a POST is
 * checked and stored (201 with what was stored), or refused with 400 and a message; a GET lists
 * what it has stored. The users it knows are the e-mails given on its command line:
 *   java -cp gson.jar stubs/platform/PlatformServer.java PORT EMAIL...
 */
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {

    public static final String PATH = "/api/measurements/";
    private static final String[] READING_FIELDS = {"PAS", "PAD", "FC", "date", "time"};

    /** The submissions accepted so far, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final Set<String> users;
    private final HttpServer server;

    public PlatformServer(int port, String... users) throws IOException {
        this.users = new HashSet<>(Arrays.asList(users));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The measurements URL on the port the server got. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            answer(exchange, 404, "{\"detail\": \"Não encontrado.\"}");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, new Gson().toJson(received));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject submission = null;
            String problem;
            try {
                submission = JsonParser.parseString(body).getAsJsonObject();
                problem = check(submission);
            } catch (RuntimeException e) {
                problem = "{\"detail\": \"O corpo não é um JSON de envio de medidas.\"}";
            }
            if (problem != null) {
                answer(exchange, 400, problem);
            } else {
                submission.addProperty("id", received.size() + 1);
                received.add(submission);
                answer(exchange, 201, submission.toString());
            }
        } else {
            answer(exchange, 405, "{\"detail\": \"Método não permitido.\"}");
        }
    }

    /** The 400 body for a submission the platform refuses, or null to accept it. */
    private String check(JsonObject submission) {
        if (!submission.has("device") || !submission.get("device").isJsonObject()
                || !submission.has("measurements") || !submission.get("measurements").isJsonArray()) {
            return "{\"detail\": \"Envio sem device ou measurements.\"}";
        }
        for (JsonElement reading : submission.getAsJsonArray("measurements")) {
            for (String field : READING_FIELDS) {
                if (!reading.isJsonObject() || !reading.getAsJsonObject().has(field)) {
                    return "{\"detail\": \"Medida sem o campo " + field + ".\"}";
                }
            }
        }
        JsonElement user = submission.get("user");
        if (user == null || !user.isJsonPrimitive() || !users.contains(user.getAsString())) {
            JsonObject error = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add("Usuário " + (user == null || user.isJsonNull() ? "não informado" : user.getAsString() + " não cadastrado") + " na plataforma.");
            error.add("user", messages);
            return error.toString();
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PlatformServer platform = new PlatformServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Platform stand-in on " + platform.url() + " for " + platform.users);
    }
}
