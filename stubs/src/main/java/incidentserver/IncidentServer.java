/*
 * Stand-in for the incident server behind Global.API_URL and BASE_URL, which can't be had here.
 * A small HTTP server on 127.0.0.1 that keeps incidents in memory and answers the app's form
 * POSTs (field "command") with {"result":[...]} or {"error":"..."}; a POST without a command
 * answers an empty result. It serves each incident's images as incidentpath + "imageN.jpg" and a
 * smaller "imageN-thumb.jpg" made from it. Responders' feedback is added with addResponse.
 */
package incidentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class IncidentServer {

    public static final String API_PATH = "/api/1.0/index.php";
    private static final int THUMB_WIDTH = 100;
    private static final Pattern IMAGE_PATH = Pattern.compile("/incidents/(\\d+)/image(\\d+)(-thumb)?\\.jpg");
    private static final String[] LISTED = {"id", "timestamp", "imagecount", "category", "description",
            "latitude", "longitude", "incidentpath"};

    private static class Incident {
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final List<byte[]> images = new ArrayList<byte[]>();
        final List<byte[]> thumbs = new ArrayList<byte[]>();
        final JSONArray responses = new JSONArray();
        int flags;
    }

    private final HttpServer http;
    private final Map<Integer, Incident> incidents = new LinkedHashMap<Integer, Incident>();
    private final List<String> commands = new ArrayList<String>();

    private IncidentServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static IncidentServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        final IncidentServer server = new IncidentServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.http.createContext("/", exchange -> server.handle(exchange));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for Global.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value for Global.API_URL. */
    public String apiUrl() {
        return baseUrl() + API_PATH;
    }

    /** A responder's feedback on an incident, listed by getResponses. */
    public synchronized void addResponse(int incidentId, String text) throws JSONException {
        incidents.get(incidentId).responses.put(new JSONObject().put("response", text)
                .put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date())));
    }

    /** What the server holds of an incident (its fields, imagecount and flags), or null. */
    public synchronized Map<String, String> incident(int incidentId) {
        Incident incident = incidents.get(incidentId);
        if (incident == null) {
            return null;
        }
        Map<String, String> copy = new HashMap<String, String>(incident.fields);
        copy.put("flags", String.valueOf(incident.flags));
        return copy;
    }

    /** The commands received so far, in order; "" for a POST without one. */
    public synchronized List<String> commands() {
        return new ArrayList<String>(commands);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] image = image(path);
                send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            } else if (API_PATH.equals(path)) {
                JSONObject answer = answer(parseForm(exchange.getRequestBody()));
                send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        String body = new String(in.readAllBytes(), "UTF-8");
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private synchronized byte[] image(String path) {
        Matcher m = IMAGE_PATH.matcher(path);
        Incident incident = m.matches() ? incidents.get(Integer.valueOf(m.group(1))) : null;
        if (incident == null) {
            return null;
        }
        int index = Integer.parseInt(m.group(2)) - 1;
        List<byte[]> images = m.group(3) == null ? incident.images : incident.thumbs;
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    private synchronized JSONObject answer(Map<String, String> form) throws JSONException, IOException {
        String command = form.containsKey("command") ? form.get("command") : "";
        commands.add(command);
        JSONArray result = new JSONArray();
        if (command.isEmpty()) {
            return new JSONObject().put("result", result);
        }
        if ("setIncident".equals(command)) {
            return setIncident(form);
        }
        if ("getIncident".equals(command)) {
            return getIncident(form);
        }
        Incident incident = null;
        try {
            incident = incidents.get(Integer.valueOf(form.get("incidentid")));
        } catch (NumberFormatException e) {
            // answered below as an unknown incident
        }
        if (incident == null) {
            return error("Incident not found");
        }
        if ("uploadUser".equals(command)) {
            for (String key : new String[]{"name", "contactno", "email"}) {
                incident.fields.put(key, form.get(key));
            }
            result.put(new JSONObject().put("response", "Your details have been saved"));
        } else if ("uploadImage".equals(command)) {
            byte[] jpeg = Base64.getDecoder().decode(form.containsKey("image") ? form.get("image") : "");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (image == null) {
                return error("The upload is not an image");
            }
            incident.images.add(jpeg);
            incident.thumbs.add(thumbnail(image));
            incident.fields.put("imagecount", String.valueOf(incident.images.size()));
            result.put(new JSONObject().put("response", "image" + incident.images.size() + ".jpg"));
        } else if ("flagIncident".equals(command)) {
            incident.flags++;
            result.put(new JSONObject().put("response", "Thank you, the incident has been flagged"));
        } else if ("getResponses".equals(command)) {
            result = incident.responses;
        } else {
            return error("Unknown command " + command);
        }
        return new JSONObject().put("result", result);
    }

    private JSONObject setIncident(Map<String, String> form) throws JSONException {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(form.get("latitude"));
            longitude = Double.parseDouble(form.get("longitude"));
        } catch (RuntimeException e) {
            return error("The incident has no location");
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return error("The incident's location is not on the map");
        }
        if (isEmpty(form.get("category")) || isEmpty(form.get("description")) || isEmpty(form.get("timestamp"))) {
            return error("The incident needs a category, a description and a timestamp");
        }
        int id = incidents.size() + 1;
        Incident incident = new Incident();
        incident.fields.putAll(form);
        incident.fields.remove("command");
        incident.fields.put("id", String.valueOf(id));
        incident.fields.put("incidentpath", "/incidents/" + id + "/");
        incident.fields.put("imagecount", "0");
        incidents.put(id, incident);
        return new JSONObject().put("result", new JSONArray().put(new JSONObject()
                .put("incidentid", String.valueOf(id)).put("incidentpath", "/incidents/" + id + "/")));
    }

    /** Incidents inside the NW/SE box whose timestamp is at or after fromdate (same format, so compared as text). */
    private JSONObject getIncident(Map<String, String> form) throws JSONException {
        double north;
        double west;
        double south;
        double east;
        try {
            north = Double.parseDouble(form.get("latitude_nw"));
            west = Double.parseDouble(form.get("longitude_nw"));
            south = Double.parseDouble(form.get("latitude_se"));
            east = Double.parseDouble(form.get("longitude_se"));
        } catch (RuntimeException e) {
            return error("The search area is incomplete");
        }
        String from = form.containsKey("fromdate") ? form.get("fromdate") : "";
        JSONArray result = new JSONArray();
        for (Incident incident : incidents.values()) {
            double latitude = Double.parseDouble(incident.fields.get("latitude"));
            double longitude = Double.parseDouble(incident.fields.get("longitude"));
            if (latitude <= north && latitude >= south && longitude >= west && longitude <= east
                    && incident.fields.get("timestamp").compareTo(from) >= 0) {
                JSONObject doc = new JSONObject();
                for (String key : LISTED) {
                    doc.put(key, incident.fields.get(key));
                }
                result.put(doc);
            }
        }
        return new JSONObject().put("result", result);
    }

    private static byte[] thumbnail(BufferedImage image) throws IOException {
        int width = Math.min(THUMB_WIDTH, image.getWidth());
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }
}
