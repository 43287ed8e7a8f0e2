// Stand-in for the help desk's v2 REST API (tickets, conversations, notes; helpdesk.example), for the
// error-report service (Configuration.URL_NERO_ERROR_REPORT) and for Microsoft Translator v3
// (/translate), none of which can be had here. Tickets are kept in memory while it runs.
package standin.helpdesk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Help desk and error-report requests are served without checking any credentials, whereas the
 * help desk's real API refuses calls made without them.
 */
public class HelpDeskServer extends NanoHTTPD {
    private static final Pattern TICKET_PATH = Pattern.compile("/api/v2/tickets(?:/(\\d+))?(?:/(conversations|notes))?");
    private static final Pattern FORM_ARRAY = Pattern.compile("(\\w+)\\[(\\w*)\\]");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<Long, JsonObject> tickets = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> conversations = new HashMap<>();
    private final Map<String, Long> contacts = new HashMap<>();
    private final List<String> errorReports = new ArrayList<>();
    private static final long AGENT_ID = 2043000000000L;
    private long lastTicketId, lastOtherId = AGENT_ID;

    public HelpDeskServer() {
        this(0);
    }

    public HelpDeskServer(int port) {
        super("127.0.0.1", port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public synchronized List<String> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    @Override
    public synchronized Response serve(IHTTPSession s) {
        String query = s.getParms().isEmpty() ? "" : " " + s.getParms();
        StringBuilder received = new StringBuilder();
        Response r;
        try {
            r = route(s, received);
        } catch (Exception e) {
            r = json(Response.Status.INTERNAL_ERROR, error("", e.toString(), "internal_error"));
        }
        System.out.println("[HelpDesk] " + s.getMethod() + " " + s.getUri() + query + " " + received + " -> " + r.getStatus().getRequestStatus());
        return r;
    }

    private Response route(IHTTPSession s, StringBuilder received) throws Exception {
        String uri = s.getUri(), type = String.valueOf(s.getHeaders().get("content-type"));
        if (uri.equals("/errorreport") && s.getMethod() == Method.POST) {
            String report = body(s);
            received.append(report);
            errorReports.add(report);
            return json(Response.Status.OK, new JsonObject());
        }
        if (uri.equals("/translate") && s.getMethod() == Method.POST) return translate(s, received);
        Matcher m = TICKET_PATH.matcher(uri);
        if (!m.matches()) return json(Response.Status.NOT_FOUND, new JsonObject());
        JsonObject ticket = m.group(1) == null ? null : tickets.get(Long.parseLong(m.group(1)));
        if (m.group(1) != null && ticket == null) return json(Response.Status.NOT_FOUND, new JsonObject());
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        switch (s.getMethod() + " " + (m.group(1) == null ? "tickets" : "ticket") + (m.group(2) == null ? "" : "/" + m.group(2))) {
            case "POST tickets": {
                JsonObject t = type.startsWith("multipart/form-data") ? fromForm(s) : new JsonParser().parse(body(s)).getAsJsonObject();
                received.append(t);
                JsonArray errors = validate(t, true);
                if (errors.size() > 0) return json(Response.Status.BAD_REQUEST, validationFailed(errors));
                t.addProperty("id", ++lastTicketId);
                t.addProperty("requester_id", contacts.computeIfAbsent(t.get("email").getAsString().toLowerCase(), e -> ++lastOtherId));
                t.addProperty("description_text", text(t.get("description").getAsString()));
                t.addProperty("source", 2);
                t.addProperty("created_at", now);
                t.addProperty("updated_at", now);
                if (!t.has("attachments")) t.add("attachments", new JsonArray());
                tickets.put(t.get("id").getAsLong(), t);
                conversations.put(t.get("id").getAsLong(), new ArrayList<>());
                return json(Response.Status.CREATED, t);
            }
            case "PUT ticket": {
                JsonObject update = new JsonParser().parse(body(s)).getAsJsonObject();
                received.append(update);
                JsonArray errors = validate(update, false);
                if (update.has("cc_emails")) errors.add(error("cc_emails", "Unexpected/invalid field in request", "invalid_field"));
                if (errors.size() > 0) return json(Response.Status.BAD_REQUEST, validationFailed(errors));
                for (Map.Entry<String, JsonElement> field : update.entrySet()) ticket.add(field.getKey(), field.getValue());
                if (update.has("description")) ticket.addProperty("description_text", text(update.get("description").getAsString()));
                ticket.addProperty("updated_at", now);
                return json(Response.Status.OK, ticket);
            }
            case "GET tickets": {
                String email = s.getParms().get("email"), since = s.getParms().getOrDefault("updated_since", "");
                List<JsonElement> found = new ArrayList<>();
                for (JsonObject t : tickets.values()) {
                    if ((email == null || t.get("email").getAsString().equalsIgnoreCase(email)) && t.get("updated_at").getAsString().compareTo(since) >= 0) {
                        JsonObject listed = t.deepCopy();
                        listed.remove("description");
                        listed.remove("description_text");
                        listed.remove("attachments");
                        found.add(0, listed);
                    }
                }
                return page(s, found);
            }
            case "GET ticket":
                return json(Response.Status.OK, ticket);
            case "GET ticket/conversations":
                return page(s, new ArrayList<>(conversations.get(ticket.get("id").getAsLong())));
            case "POST ticket/notes": {
                JsonObject note = new JsonParser().parse(body(s)).getAsJsonObject();
                received.append(note);
                if (!note.has("body") || note.get("body").getAsString().trim().isEmpty()) {
                    JsonArray errors = new JsonArray();
                    errors.add(error("body", "It should be a/an String", "missing_field"));
                    return json(Response.Status.BAD_REQUEST, validationFailed(errors));
                }
                note.addProperty("id", ++lastOtherId);
                note.addProperty("ticket_id", ticket.get("id").getAsLong());
                if (!note.has("private")) note.addProperty("private", true);
                if (!note.has("user_id")) note.addProperty("user_id", AGENT_ID);
                note.addProperty("incoming", false);
                note.addProperty("body_text", text(note.get("body").getAsString()));
                note.add("attachments", new JsonArray());
                note.addProperty("created_at", now);
                note.addProperty("updated_at", now);
                conversations.get(ticket.get("id").getAsLong()).add(note);
                ticket.addProperty("updated_at", now);
                return json(Response.Status.CREATED, note);
            }
            default:
                return json(Response.Status.METHOD_NOT_ALLOWED, new JsonObject());
        }
    }

    /** Microsoft Translator v3: [{"Text":..}] -> [{"translations":[{"text":..,"to":..}]}], one per target; the text is returned as given. */
    private Response translate(IHTTPSession s, StringBuilder received) throws IOException {
        String key = s.getHeaders().get("ocp-apim-subscription-key");
        List<String> to = s.getParameters().get("to");
        // Any non-empty key passes here, whereas the real Translator answers an unknown or wrong
        // key with this same 401000 error.
        if (key == null || key.isEmpty()) return translatorError(Response.Status.UNAUTHORIZED, 401000, "The request is not authorized because credentials are missing or invalid.");
        if (!"3.0".equals(s.getParms().get("api-version"))) return translatorError(Response.Status.BAD_REQUEST, 400021, "The API version parameter is missing or invalid.");
        // Only a missing target is refused; any language code is echoed back as a target, where
        // the real Translator refuses an unsupported one with this same 400036 error.
        if (to == null) return translatorError(Response.Status.BAD_REQUEST, 400036, "The target language is not valid.");
        JsonArray texts = new JsonParser().parse(body(s)).getAsJsonArray(), results = new JsonArray();
        received.append(texts);
        for (JsonElement text : texts) {
            JsonArray translations = new JsonArray();
            for (String language : to) {
                JsonObject translation = new JsonObject();
                translation.addProperty("text", text.getAsJsonObject().get("Text").getAsString());
                translation.addProperty("to", language);
                translations.add(translation);
            }
            // No detectedLanguage is added, though the real Translator includes one in each result
            // whenever the request names no source language.
            JsonObject result = new JsonObject();
            result.add("translations", translations);
            results.add(result);
        }
        return json(Response.Status.OK, results);
    }

    /** A page of `page` (from 1) and `per_page` (30 by default, 100 at most), with a `link` header while more follow. */
    private Response page(IHTTPSession s, List<JsonElement> all) {
        int page = Integer.parseInt(s.getParms().getOrDefault("page", "1")), perPage = Math.min(100, Integer.parseInt(s.getParms().getOrDefault("per_page", "30")));
        JsonArray value = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) value.add(all.get(i));
        Response r = json(Response.Status.OK, value);
        if (page * perPage < all.size()) r.addHeader("link", "<" + getBaseUrl() + s.getUri() + "?page=" + (page + 1) + "&per_page=" + perPage + ">; rel=\"next\"");
        return r;
    }

    /**
     * A ticket from a multipart form: plain fields, name[] arrays, name[key] objects, and attached files. NanoHTTPD keeps
     * each part that has a Content-Type (all of the app's) in a file keyed name, name2, name3..., with its file name or null.
     */
    private JsonObject fromForm(IHTTPSession s) throws Exception {
        Map<String, String> files = new HashMap<>();
        s.parseBody(files);
        JsonObject t = new JsonObject();
        JsonArray attachments = new JsonArray();
        for (Map.Entry<String, List<String>> field : s.getParameters().entrySet()) {
            Matcher array = FORM_ARRAY.matcher(field.getKey());
            for (int i = 0; i < field.getValue().size(); i++) {
                String value = field.getValue().get(i), path = files.get(i == 0 ? field.getKey() : field.getKey() + (i + 1)), mime;
                if (path != null && value != null) {
                    JsonObject attachment = new JsonObject();
                    attachment.addProperty("id", ++lastOtherId);
                    attachment.addProperty("name", value);
                    attachment.addProperty("content_type", (mime = URLConnection.guessContentTypeFromName(value)) == null ? "application/octet-stream" : mime);
                    attachment.addProperty("size", new File(path).length());
                    attachments.add(attachment);
                    continue;
                }
                if (path != null) value = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                if (!array.matches() && field.getKey().matches("priority|status|group_id")) {
                    t.addProperty(field.getKey(), Long.parseLong(value));
                } else if (!array.matches()) {
                    t.addProperty(field.getKey(), value);
                } else if (array.group(2).isEmpty() || array.group(2).matches("\\d+")) {
                    if (!t.has(array.group(1))) t.add(array.group(1), new JsonArray());
                    t.getAsJsonArray(array.group(1)).add(value);
                } else {
                    if (!t.has(array.group(1))) t.add(array.group(1), new JsonObject());
                    t.getAsJsonObject(array.group(1)).addProperty(array.group(2), value);
                }
            }
        }
        t.add("attachments", attachments);
        return t;
    }

    /** The help desk's checks: a valid requester email, a subject (255 characters at most) and description, status 2-5 and priority 1-4. */
    private JsonArray validate(JsonObject t, boolean create) {
        JsonArray errors = new JsonArray();
        if (t.has("email") && !t.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add(error("email", "It should be in the 'valid email address' format", "invalid_value"));
        }
        for (String field : new String[]{"email", "subject", "description"}) {
            if (create && (!t.has(field) || t.get(field).isJsonNull() || t.get(field).getAsString().isEmpty())) errors.add(error(field, "It should be a/an String", "missing_field"));
        }
        if (t.has("subject") && t.get("subject").getAsString().length() > 255) errors.add(error("subject", "Has " + t.get("subject").getAsString().length() + " characters, it can have maximum of 255 characters", "invalid_value"));
        if (t.has("status") && (t.get("status").getAsInt() < 2 || t.get("status").getAsInt() > 5)) errors.add(error("status", "It should be one of these values: '2,3,4,5'", "invalid_value"));
        if (t.has("priority") && (t.get("priority").getAsInt() < 1 || t.get("priority").getAsInt() > 4)) errors.add(error("priority", "It should be one of these values: '1,2,3,4'", "invalid_value"));
        return errors;
    }

    private static String text(String html) {
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static JsonObject error(String field, String message, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("field", field);
        error.addProperty("message", message);
        error.addProperty("code", code);
        return error;
    }

    private static JsonObject validationFailed(JsonArray errors) {
        JsonObject body = new JsonObject();
        body.addProperty("description", "Validation failed");
        body.add("errors", errors);
        return body;
    }

    private Response translatorError(Response.IStatus status, int code, String message) {
        JsonObject error = new JsonObject(), body = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        body.add("error", error);
        return json(status, body);
    }

    private static String body(IHTTPSession s) throws IOException {
        long left = Long.parseLong(s.getHeaders().getOrDefault("content-length", "0"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; left > 0 && (n = s.getInputStream().read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private Response json(Response.IStatus status, JsonElement body) {
        Response r = newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body));
        if (status != Response.Status.OK && status != Response.Status.CREATED) r.closeConnection(true);
        return r;
    }
}
