/*
 * Replacement for the indoor-map server, which can't be had here. It answers the library's two
 * requests from made-up data beside it: data/cities.json (each city's bounds and malls) and
 * data/floors/<buildingId>/<floorId>.json (one GeoJSON FeatureCollection a floor).
 */
package indoorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IndoorMapServer {
    private static final Pattern FLOOR = Pattern.compile("/map/indoormaps/v1/([\\w-]+)/([\\w-]+)\\.json");
    private final HttpServer server;
    private final File dataDir;

    /** Serves dataDir on host:port, such as "127.0.0.1:18931". */
    public IndoorMapServer(String hostPort, File dataDir) throws IOException {
        this.dataDir = dataDir;
        String[] parts = hostPort.split(":");
        server = HttpServer.create(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])), 0);
        server.createContext("/map/indoormaps/v1/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher floor = FLOOR.matcher(path);
        File floorFile = floor.matches() ? new File(dataDir, "floors/" + floor.group(1) + "/" + floor.group(2) + ".json") : null;
        if (path.equals("/map/indoormaps/v1/malls")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            try {
                double latitude = Double.parseDouble(query.get("latitude"));
                double longitude = Double.parseDouble(query.get("longitude"));
                send(exchange, 200, malls(latitude, longitude).toString().getBytes(StandardCharsets.UTF_8));
            } catch (NullPointerException | NumberFormatException e) {
                send(exchange, 400, "latitude and longitude are needed".getBytes(StandardCharsets.UTF_8));
            }
        } else if (floorFile != null && floorFile.isFile()) {
            send(exchange, 200, Files.readAllBytes(floorFile.toPath()));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The city whose bounds [swLat, swLng, neLat, neLng] hold the point, or no malls. */
    private JsonObject malls(double latitude, double longitude) throws IOException {
        String cities = new String(Files.readAllBytes(new File(dataDir, "cities.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(cities).getAsJsonArray()) {
            JsonObject city = element.getAsJsonObject();
            JsonArray bounds = city.getAsJsonArray("bounds");
            if (bounds.get(0).getAsDouble() <= latitude && latitude <= bounds.get(2).getAsDouble()
                    && bounds.get(1).getAsDouble() <= longitude && longitude <= bounds.get(3).getAsDouble()) {
                JsonObject answer = new JsonObject();
                answer.add("city_id", city.get("city_id"));
                answer.add("city_name", city.get("city_name"));
                answer.add("malls", city.get("malls"));
                return answer;
            }
        }
        JsonObject none = new JsonObject();
        none.add("malls", new JsonArray());
        return none;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [host:port] [data dir]; the defaults are wzmap.host and the data beside this file. */
    public static void main(String[] args) throws IOException {
        String hostPort = args.length > 0 ? args[0] : System.getProperty("wzmap.host", "127.0.0.1:18931");
        File data = new File(args.length > 1 ? args[1] : "stubs/indoorserver/data");
        new IndoorMapServer(hostPort, data);
        System.out.println("indoor-map server on http://" + hostPort + " serving " + data.getAbsolutePath());
    }
}
