// Stand-in for the app's REST backend: the in-memory state (seeded from seed.json) and every endpoint's work on it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state and all endpoint handlers. Handlers run one at a time (StubBackend holds this object's lock), read the
 * member from the session cookie and answer from the state: nothing is canned.
 */
public class StubApi {

    // ---------------------------------------------------------------- replies

    /** What a handler answers: status, content type, body and extra headers. */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by a handler to answer {"error":true,"errorMessage":...}. */
    static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    interface Handler {
        Reply handle(StubRequest request, JsonObject me) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean needsSession;
        final Handler handler;

        Route(String method, String path, boolean needsSession, Handler handler) {
            this.method = method;
            this.needsSession = needsSession;
            this.handler = handler;
            StringBuilder regex = new StringBuilder("^");
            Matcher m = Pattern.compile("\\{(\\w+)}|\\*\\*").matcher(path);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start())));
                if (m.group(1) != null) {
                    names.add(m.group(1));
                    regex.append("([^/]+)");
                } else {
                    names.add("rest");
                    regex.append("(.*)");
                }
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last))).append("$");
            pattern = Pattern.compile(regex.toString());
        }
    }

    static final String SESSION_COOKIE = "JSESSIONID";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final List<Route> routes = new ArrayList<>();

    // ---------------------------------------------------------------- state

    private JsonObject settings;
    private JsonObject pages;
    private JsonArray profileQuestions;
    private final Map<Integer, JsonObject> members = new LinkedHashMap<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final Map<Integer, JsonObject> contents = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> forums = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> attachments = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> surveys = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, JsonObject> rewards = new LinkedHashMap<>();
    private final List<JsonObject> redemptions = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<Integer, Long> notificationsSeen = new HashMap<>();
    /** "content:12" / "comment:7" / "attachment:3" -> member ids. */
    private final Map<String, Set<Integer>> likes = new HashMap<>();
    /** target -> member id -> score. */
    private final Map<String, Map<Integer, Integer>> ratings = new HashMap<>();
    /** target -> member id -> reason. */
    private final Map<String, Map<Integer, String>> flags = new HashMap<>();
    private final Map<Integer, Set<Integer>> surveysTaken = new HashMap<>();
    private final List<JsonObject> surveyResponses = new ArrayList<>();
    /** "member:content" or "member:forum-id" unlocked by a check-in. */
    private final Set<String> geoUnlocked = new HashSet<>();
    private final Set<String> pointsAwarded = new HashSet<>();
    private final Map<Integer, Map<String, List<String>>> profileAnswers = new HashMap<>();
    private final Map<Integer, JsonObject> pendingUploads = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    final StubFiles files = new StubFiles();
    private int nextId;
    private final SecureRandom random = new SecureRandom();

    StubApi() {
        reset();
        registerRoutes();
    }

    // ---------------------------------------------------------------- seed

    /** Drops all state (sessions too) and loads seed.json again. */
    public synchronized void reset() {
        JsonObject seed;
        InputStream in = StubApi.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, JsonObject.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis();
        resolveRelativeDates(seed, now);

        members.clear(); topics.clear(); categories.clear(); contents.clear(); forums.clear(); attachments.clear();
        surveys.clear(); comments.clear(); rewards.clear(); redemptions.clear(); messages.clear();
        notifications.clear(); notificationsSeen.clear(); likes.clear(); ratings.clear(); flags.clear();
        surveysTaken.clear(); surveyResponses.clear(); geoUnlocked.clear(); pointsAwarded.clear();
        profileAnswers.clear(); pendingUploads.clear(); sessions.clear(); files.clear();

        settings = seed.getAsJsonObject("settings");
        pages = seed.getAsJsonObject("pages");
        profileQuestions = seed.getAsJsonArray("profileQuestions");
        int maxId = 0;
        for (JsonElement e : seed.getAsJsonArray("members")) members.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("topics")) topics.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("categories")) categories.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("contents")) contents.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("forums")) forums.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("attachments")) attachments.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject();
            surveys.put(id(e), s);
            Set<Integer> taken = new HashSet<>();
            if (s.has("takenBy")) for (JsonElement m : s.getAsJsonArray("takenBy")) taken.add(m.getAsInt());
            surveysTaken.put(id(e), taken);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("rewards")) rewards.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("redemptions")) redemptions.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("notifications")) notifications.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("likes").entrySet()) {
            Set<Integer> set = new HashSet<>();
            for (JsonElement m : e.getValue().getAsJsonArray()) set.add(m.getAsInt());
            likes.put(e.getKey(), set);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("ratings").entrySet()) {
            Map<Integer, Integer> scores = new HashMap<>();
            for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) {
                scores.put(Integer.parseInt(s.getKey()), s.getValue().getAsInt());
            }
            ratings.put(e.getKey(), scores);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("profileAnswers").entrySet()) {
            Map<String, List<String>> answers = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> a : e.getValue().getAsJsonObject().entrySet()) {
                List<String> values = new ArrayList<>();
                for (JsonElement v : a.getValue().getAsJsonArray()) values.add(v.getAsString());
                answers.put(a.getKey(), values);
            }
            profileAnswers.put(Integer.parseInt(e.getKey()), answers);
        }
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            files.putPlaceholder(str(f, "path"), str(f, "kind"), str(f, "spec"));
        }
        for (Map<Integer, JsonObject> map : List.of(members, contents, forums, attachments, surveys, comments)) {
            for (int key : map.keySet()) maxId = Math.max(maxId, key);
        }
        for (JsonObject m : messages) maxId = Math.max(maxId, intv(m, "id", 0));
        nextId = Math.max(1000, maxId + 1);
    }

    private static final Pattern RELATIVE_DATE = Pattern.compile("^-(\\d+)([dhm])$");

    /** Turns "-2d" / "-3h" / "-15m" strings anywhere in the seed into epoch milliseconds before now. */
    private static void resolveRelativeDates(JsonElement element, long now) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement value = e.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    Matcher m = RELATIVE_DATE.matcher(value.getAsString());
                    if (m.matches()) {
                        long unit = m.group(2).equals("d") ? 86_400_000L : m.group(2).equals("h") ? 3_600_000L : 60_000L;
                        e.setValue(new JsonPrimitive(now - Long.parseLong(m.group(1)) * unit));
                    }
                } else {
                    resolveRelativeDates(value, now);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) resolveRelativeDates(e, now);
        }
    }

    // ---------------------------------------------------------------- small JSON helpers

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int intv(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static long longv(JsonObject o, String key, long fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    static JsonElement json(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(json(item));
            return array;
        }
        throw new IllegalArgumentException("not JSON: " + value);
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) o.add((String) keyValues[i], json(keyValues[i + 1]));
        }
        return o;
    }

    /** Copies the listed keys that the source has. */
    static JsonObject pick(JsonObject source, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (source.has(key) && !source.get(key).isJsonNull()) o.add(key, source.get(key).deepCopy());
        }
        return o;
    }

    static <T> List<T> page(List<T> list, int offset, int count) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
        return new ArrayList<>(list.subList(from, to));
    }

    // ---------------------------------------------------------------- replies

    Reply ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("error", false);
        envelope.add("errorMessage", JsonNull.INSTANCE);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return jsonReply(200, envelope);
    }

    static Reply error(int status, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("error", true);
        envelope.addProperty("errorMessage", message);
        envelope.add("data", JsonNull.INSTANCE);
        return jsonReply(status, envelope);
    }

    static Reply jsonReply(int status, JsonObject body) {
        Reply reply = new Reply();
        reply.status = status;
        reply.body = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static Reply html(int status, String title, String bodyHtml) {
        Reply reply = new Reply();
        reply.status = status;
        reply.contentType = "text/html; charset=utf-8";
        reply.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + bodyHtml + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply notLoggedIn() {
        return error(302, "NOT_LOGGED_IN").header("Location", "/");
    }

    // ---------------------------------------------------------------- sessions

    JsonObject memberFor(StubRequest request) {
        String session = request.cookies.get(SESSION_COOKIE);
        Integer memberId = session == null ? null : sessions.get(session);
        return memberId == null ? null : members.get(memberId);
    }

    private static int mid(JsonObject member) {
        return intv(member, "id", 0);
    }

    private static void requireWriter(JsonObject me) {
        if (bool(me, "readOnly")) throw new ApiError("READ_ONLY_ACCESS");
    }

    // ---------------------------------------------------------------- routes

    private void route(String method, String path, boolean needsSession, Handler handler) {
        routes.add(new Route(method, path, needsSession, handler));
    }

    private void registerRoutes() {
        route("POST", "/api/login", false, this::login);
        route("POST", "/api/logout", false, this::logout);
        route("GET", "/api/preLoginSettings", false, (r, me) -> ok(preLogin()));
        route("POST", "/api/resetPassword", false, this::forgotPassword);
        route("GET", "/api/postLoginSettings", true, (r, me) -> ok(postLogin(me)));
        route("GET", "/api/alert", true, (r, me) -> ok(obj("newNotificationsCount", unseenNotifications(me))));
        route("GET", "/api/home", true, this::home);
        route("GET", "/api/topics", true, (r, me) -> ok(obj("topics",
                page(renderNameIds(topics), r.intParam("offset", 0), r.intParam("count", 0)))));
        route("GET", "/api/topic/{id}", true, this::topic);
        route("GET", "/api/contentCategories", true, (r, me) -> ok(obj("contentCategories",
                page(renderNameIds(categories), r.intParam("offset", 0), r.intParam("count", 0)))));
        route("GET", "/api/contentCategory/{id}", true, this::category);
        route("GET", "/api/userContentModule/{id}", true, this::memberForum);
        route("GET", "/api/announcements", true, this::announcements);
        route("GET", "/api/content/{id}", true, this::content);
        route("POST", "/api/content/like", true, this::likeContent);
        route("POST", "/api/content/rate", true, this::rateContent);
        route("POST", "/api/content/flag", true, this::flagContent);
        route("POST", "/api/content/postAttachments", true, this::postContentAttachments);
        route("POST", "/api/userContent/post", true, this::postUserContent);
        route("GET", "/api/contentSurveys/{id}", true, this::contentSurveys);
        route("GET", "/api/contentComments/{id}", true, this::contentComments);
        route("GET", "/api/contentComment/{id}", true, (r, me) -> ok(obj("comment", renderComment(comment(r.pathParam("id")), me))));
        route("POST", "/api/contentComment/post", true, (r, me) -> postComment(r, me, false, false));
        route("POST", "/api/contentComment/reply", true, (r, me) -> postComment(r, me, true, false));
        route("POST", "/api/contentComment/edit", true, this::editComment);
        route("POST", "/api/contentComment/delete", true, this::deleteComment);
        route("POST", "/api/contentComment/flag", true, this::flagComment);
        route("POST", "/api/contentComment/like", true, this::likeComment);
        route("GET", "/api/contentAttachments/{id}", true, this::contentAttachments);
        route("GET", "/api/contentAttachment/{id}", true, (r, me) ->
                ok(obj("contentAttachment", renderAttachment(attachment(r.pathParam("id")), me))));
        route("POST", "/api/contentAttachment/like", true, this::likeAttachment);
        route("POST", "/api/contentAttachment/rate", true, this::rateAttachment);
        route("POST", "/api/contentAttachment/flag", true, this::flagAttachment);
        route("GET", "/api/contentAttachmentComments/{id}", true, this::attachmentComments);
        route("POST", "/api/contentAttachmentComment/post", true, (r, me) -> postComment(r, me, false, true));
        route("POST", "/api/contentAttachmentComment/edit", true, this::editComment);
        route("POST", "/api/contentAttachmentComment/delete", true, this::deleteComment);
        route("POST", "/api/contentAttachmentComment/flag", true, this::flagComment);
        route("POST", "/api/contentAttachmentComment/like", true, this::likeComment);
        route("GET", "/api/rewardsCatalog", true, this::rewardsCatalog);
        route("GET", "/api/userRewardsHistory", true, this::rewardsHistory);
        route("GET", "/api/redeemReward/{id}", true, this::redeemReward);
        route("GET", "/api/getRewardUserInfo", true, (r, me) -> ok(rewardUserInfo(me)));
        route("POST", "/api/saveRewardUserInfo", true, this::saveRewardUserInfo);
        route("GET", "/api/getUserAccount", true, (r, me) -> ok(accountSettings(me)));
        route("POST", "/api/saveUserAccount", true, this::saveUserAccount);
        route("POST", "/api/changePassword", true, this::changePassword);
        route("POST", "/api/uploadAvatar", true, this::uploadAvatar);
        route("GET", "/api/getProfileQuestions", true, (r, me) -> ok(obj("questions", renderProfileQuestions(me))));
        route("POST", "/api/saveProfileQuestions", true, this::saveProfileQuestions);
        route("POST", "/api/location/checkin", true, this::checkIn);
        route("POST", "/api/prepareVideoUpload", true, this::prepareVideoUpload);
        route("POST", "/api/finalizeVideoUpload", true, this::finalizeVideoUpload);
        route("POST", "/api/uploadFile", true, this::uploadFile);
        route("GET", "/api/notifications", true, this::notificationsList);
        route("GET", "/api/messages", true, (r, me) -> ok(obj("messages", renderMessages(me))));
        route("POST", "/api/messages/send", true, this::sendMessage);
        route("POST", "/" + str(settings(), "bucket"), false, this::s3Upload);
        route("GET", "/files/**", false, this::serveFile);
        route("GET", "/survey/{id}", true, this::surveyPage);
        route("POST", "/survey/{id}", true, this::submitSurvey);
        route("GET", "/page/{name}", false, this::page);
        route("GET", "/", false, (r, me) -> me == null ? notLoggedIn()
                : ok(obj("service", "backend stand-in", "member", str(me, "username"))));
    }

    /** The S3 stand-in's bucket, access key and secret. */
    private JsonObject settings() {
        return settings.getAsJsonObject("s3");
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject content(String id) {
        JsonObject c = id == null ? null : contents.get(parseId(id));
        if (c == null) throw new ApiError("Invalid content");
        return c;
    }

    private JsonObject comment(String id) {
        JsonObject c = id == null ? null : comments.get(parseId(id));
        if (c == null) throw new ApiError("Invalid comment");
        return c;
    }

    private JsonObject attachment(String id) {
        JsonObject a = id == null ? null : attachments.get(parseId(id));
        if (a == null) throw new ApiError("Invalid attachment");
        return a;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String required(StubRequest r, String name) {
        String value = r.param(name);
        if (value == null || value.trim().isEmpty()) throw new ApiError("Missing " + name);
        return value;
    }

    private int newId() {
        return nextId++;
    }

    // ---------------------------------------------------------------- rendering

    private JsonObject author(int memberId) {
        JsonObject m = members.get(memberId);
        if (m == null) return null;
        return pick(m, "id", "username", "firstName", "lastName", "avatar");
    }

    private JsonObject fullAuthor(JsonObject m) {
        return pick(m, "id", "username", "firstName", "lastName", "email", "avatar", "birthDate", "gender");
    }

    private List<JsonObject> renderNameIds(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(pick(o, "id", "name"));
        return out;
    }

    private JsonObject nameId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (str(o, "id").equals(id)) return pick(o, "id", "name");
        return null;
    }

    private boolean isLocked(JsonObject c, JsonObject me) {
        return c.has("geo") && !geoUnlocked.contains(mid(me) + ":" + intv(c, "id", 0));
    }

    private JsonObject geoMap(JsonObject c, JsonObject me) {
        if (!c.has("geo")) return obj("geoLocationEnabled", false, "geoLocationLocked", false);
        return obj("geoLocationEnabled", true, "geoLocationLocked", isLocked(c, me),
                "geoLocationPreviewText", str(c.getAsJsonObject("geo"), "previewText"));
    }

    private int likeCount(String target) {
        Set<Integer> set = likes.get(target);
        return set == null ? 0 : set.size();
    }

    private boolean liked(String target, JsonObject me) {
        Set<Integer> set = likes.get(target);
        return set != null && set.contains(mid(me));
    }

    private Integer myRating(String target, JsonObject me) {
        Map<Integer, Integer> scores = ratings.get(target);
        return scores == null ? null : scores.get(mid(me));
    }

    private int ratingCount(String target) {
        Map<Integer, Integer> scores = ratings.get(target);
        return scores == null ? 0 : scores.size();
    }

    private double averageRating(String target) {
        Map<Integer, Integer> scores = ratings.get(target);
        if (scores == null || scores.isEmpty()) return 0.0;
        double sum = 0;
        for (int s : scores.values()) sum += s;
        return Math.round(sum / scores.size() * 100) / 100.0;
    }

    private boolean flagged(String target, JsonObject me) {
        Map<Integer, String> map = flags.get(target);
        return map != null && map.containsKey(mid(me));
    }

    private List<JsonObject> commentsOf(int contentId, Integer attachmentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (intv(c, "contentId", 0) != contentId) continue;
            Integer a = c.has("attachmentId") ? c.get("attachmentId").getAsInt() : null;
            if (attachmentId == null ? a == null : attachmentId.equals(a)) list.add(c);
        }
        return list;
    }

    private List<JsonObject> galleryOf(int contentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : attachments.values()) {
            if (intv(a, "contentId", 0) == contentId && !a.has("commentId")) list.add(a);
        }
        list.sort(Comparator.comparingLong(a -> longv(a, "postDate", 0)));
        return list;
    }

    private long lastActivity(JsonObject c) {
        long last = longv(c, "postDate", 0);
        for (JsonObject cm : commentsOf(intv(c, "id", 0), null)) last = Math.max(last, longv(cm, "postDate", 0));
        return last;
    }

    private JsonObject renderContent(JsonObject c, JsonObject me) {
        int id = intv(c, "id", 0);
        String target = "content:" + id;
        boolean locked = isLocked(c, me);
        JsonObject o = pick(c, "id", "type", "title", "widgetCover", "widgetBlurb", "postDate", "points", "instructions",
                "contentVotingType", "attachmentVotingType");
        o.addProperty("contentId", id);
        if (!locked) {
            o.add("description", json(str(c, "description")));
            if (c.has("blocks")) {
                JsonArray blocks = new JsonArray();
                for (JsonElement b : c.getAsJsonArray("blocks")) blocks.add(renderBlock(b.getAsJsonObject(), me));
                o.add("descriptionHyperMessage", obj("hyperItems", blocks));
            }
        }
        if (c.has("authorId")) {
            o.add("author", author(intv(c, "authorId", 0)));
            o.add("user", author(intv(c, "authorId", 0)));
        }
        if (c.has("categoryId")) o.add("category", nameId(categories, str(c, "categoryId")));
        JsonArray topicList = new JsonArray();
        if (c.has("topicIds")) for (JsonElement t : c.getAsJsonArray("topicIds")) {
            JsonObject topic = nameId(topics, t.getAsString());
            if (topic != null) topicList.add(topic);
        }
        o.add("topics", topicList);
        o.addProperty("lastActivity", lastActivity(c));
        o.addProperty("commentCount", commentsOf(id, null).size());
        o.addProperty("likeCount", likeCount(target));
        o.addProperty("isLiked", liked(target, me));
        o.addProperty("isUserLiked", liked(target, me));
        Integer rated = myRating(target, me);
        o.addProperty("isRated", rated != null);
        o.addProperty("ratedScore", rated == null ? 0 : rated);
        o.addProperty("ratingCount", ratingCount(target));
        o.addProperty("averageRating", averageRating(target));
        o.addProperty("isFlagged", flagged(target, me));
        o.addProperty("isFlaggingEnabled", bool(c, "isFlaggingEnabled"));
        o.addProperty("commentingEnabled", bool(c, "commentingEnabled"));
        o.addProperty("attachToContentEnabled", bool(c, "attachToContentEnabled"));
        o.addProperty("attachToCommentsEnabled", bool(c, "attachToCommentsEnabled"));
        o.addProperty("contentLandingDisabled", bool(c, "contentLandingDisabled"));
        List<JsonObject> gallery = galleryOf(id);
        o.addProperty("attachmentCount", gallery.size());
        o.addProperty("hasAttachedFiles", !gallery.isEmpty());
        o.addProperty("hasSurveys", !surveysOf(id).isEmpty());
        o.addProperty("isArchived", false);
        o.add("geoLocationMap", geoMap(c, me));
        return o;
    }

    private JsonObject renderBlock(JsonObject b, JsonObject me) {
        JsonObject o = pick(b, "type", "text", "linkUrl", "buttonColor", "buttonTextColor", "buttonText");
        if (b.has("attachmentId")) {
            JsonObject a = attachments.get(intv(b, "attachmentId", 0));
            if (a != null) o.add("file", renderAttachment(a, me));
        }
        if (b.has("surveyId")) {
            JsonObject s = surveys.get(intv(b, "surveyId", 0));
            if (s != null) o.add("survey", renderSurvey(s, me));
        }
        return o;
    }

    private List<JsonObject> surveysOf(int contentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : surveys.values()) if (intv(s, "contentId", 0) == contentId) list.add(s);
        return list;
    }

    private JsonObject renderSurvey(JsonObject s, JsonObject me) {
        JsonObject o = pick(s, "id", "type", "title");
        o.addProperty("takenByUser", surveysTaken.get(intv(s, "id", 0)).contains(mid(me)));
        o.addProperty("allowRetake", bool(s, "allowRetake"));
        o.addProperty("link", "/survey/" + intv(s, "id", 0));
        return o;
    }

    private JsonObject renderAttachment(JsonObject a, JsonObject me) {
        int id = intv(a, "id", 0);
        String target = "attachment:" + id;
        JsonObject c = contents.get(intv(a, "contentId", 0));
        JsonObject o = pick(a, "id", "type", "fileUrl", "thumbnailUrl", "fileStatus", "title", "description", "postDate");
        if (a.has("contentId")) o.addProperty("contentId", String.valueOf(intv(a, "contentId", 0)));
        if (a.has("authorId")) o.add("author", author(intv(a, "authorId", 0)));
        o.addProperty("likeCount", likeCount(target));
        o.addProperty("isLiked", liked(target, me));
        String votingType = a.has("attachmentVotingType") ? str(a, "attachmentVotingType") : str(c, "attachmentVotingType");
        if (votingType != null) o.addProperty("attachmentVotingType", votingType);
        Integer rated = myRating(target, me);
        o.addProperty("isRated", rated != null);
        o.addProperty("ratedScore", rated == null ? 0 : rated);
        o.addProperty("ratingCount", ratingCount(target));
        o.addProperty("averageRating", averageRating(target));
        o.addProperty("commentingEnabled", bool(c, "commentingEnabled") && bool(a, "commentingEnabled", true));
        o.addProperty("commentCount", commentsOf(intv(a, "contentId", 0), id).size());
        o.addProperty("isFlagged", flagged(target, me));
        o.addProperty("flaggingEnabled", bool(c, "isFlaggingEnabled") && bool(a, "flaggingEnabled", true));
        return o;
    }

    private int level(JsonObject c) {
        int level = 1;
        JsonObject current = c;
        while (current.has("parentId") && level < 50) {
            current = comments.get(intv(current, "parentId", 0));
            if (current == null) break;
            level++;
        }
        return level;
    }

    private JsonObject renderComment(JsonObject c, JsonObject me) {
        int id = intv(c, "id", 0);
        String target = "comment:" + id;
        int authorId = intv(c, "authorId", 0);
        boolean mine = authorId == mid(me);
        JsonObject o = pick(c, "id", "message", "postDate", "backgroundColor");
        if (c.has("parentId")) o.addProperty("parentId", intv(c, "parentId", 0));
        o.addProperty("contentId", intv(c, "contentId", 0));
        if (c.has("attachmentId")) o.addProperty("attachmentId", intv(c, "attachmentId", 0));
        o.addProperty("level", level(c));
        o.add("author", author(authorId));
        o.addProperty("likeCount", likeCount(target));
        o.addProperty("isLiked", liked(target, me));
        o.addProperty("isLikeable", !mine);
        o.addProperty("isEditable", mine);
        o.addProperty("isDeletable", mine);
        o.addProperty("isFlagged", flagged(target, me));
        o.addProperty("isFlaggable", !mine);
        o.addProperty("isArchived", false);
        int replies = 0;
        for (JsonObject other : comments.values()) if (intv(other, "parentId", -1) == id) replies++;
        o.addProperty("replyCount", replies);
        JsonArray list = new JsonArray();
        for (JsonObject a : attachments.values()) if (intv(a, "commentId", 0) == id) list.add(renderAttachment(a, me));
        o.add("attachments", list);
        o.addProperty("totalAttachmentsCount", list.size());
        o.add("subComments", new JsonArray());
        return o;
    }

    private JsonObject modModule(JsonObject c, JsonObject me) {
        JsonObject o = obj("type", "MOD", "id", intv(c, "id", 0), "title", str(c, "title"),
                "description", isLocked(c, me) ? null : str(c, "description"));
        o.add("contents", json(List.of(renderContent(c, me))));
        o.add("geoLocationMap", geoMap(c, me));
        o.addProperty("isGeoLocationEnabled", c.has("geo"));
        return o;
    }

    private List<JsonObject> forumPosts(int forumId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : contents.values()) if (intv(c, "forumId", 0) == forumId) list.add(c);
        list.sort(Comparator.comparingLong((JsonObject c) -> longv(c, "postDate", 0)).reversed());
        return list;
    }

    private JsonObject userModule(JsonObject f, JsonObject me) {
        JsonObject o = obj("type", "USER", "id", intv(f, "id", 0), "title", str(f, "title"),
                "description", str(f, "description"), "instructions", str(f, "instructions"));
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject c : page(forumPosts(intv(f, "id", 0)), 0, 5)) posts.add(renderContent(c, me));
        o.add("contents", json(posts));
        o.add("geoLocationMap", geoMap(f, me));
        o.addProperty("isGeoLocationEnabled", f.has("geo"));
        return o;
    }

    private long forumActivity(JsonObject f) {
        long last = longv(f, "postDate", 0);
        for (JsonObject c : forumPosts(intv(f, "id", 0))) last = Math.max(last, lastActivity(c));
        return last;
    }

    /** Every home-feed module (mod activities that are not announcements, and member forums) with its sort keys. */
    private List<JsonObject[]> allModules() {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonObject c : contents.values()) {
            if ("MOD".equals(str(c, "type")) && !bool(c, "announcement")) list.add(new JsonObject[]{c, null});
        }
        for (JsonObject f : forums.values()) list.add(new JsonObject[]{null, f});
        return list;
    }

    private JsonObject renderModule(JsonObject[] module, JsonObject me) {
        return module[0] != null ? modModule(module[0], me) : userModule(module[1], me);
    }

    private Comparator<JsonObject[]> moduleOrder(String sortBy) {
        java.util.function.ToLongFunction<JsonObject[]> activity =
                m -> m[0] != null ? lastActivity(m[0]) : forumActivity(m[1]);
        java.util.function.ToLongFunction<JsonObject[]> posted =
                m -> longv(m[0] != null ? m[0] : m[1], "postDate", 0);
        java.util.function.Function<JsonObject[], String> title = m -> str(m[0] != null ? m[0] : m[1], "title");
        switch (sortBy == null ? "" : sortBy.toLowerCase()) {
            case "activity": return Comparator.comparingLong(activity).reversed();
            case "asc": return Comparator.comparingLong(posted);
            case "desc": case "date": case "recent": return Comparator.comparingLong(posted).reversed();
            case "title": return Comparator.comparing(title);
            default: return Comparator.comparingInt(m -> intv(m[0] != null ? m[0] : m[1], "priority", 100));
        }
    }

    private Comparator<JsonObject> contentOrder(String sortBy) {
        switch (sortBy == null ? "" : sortBy.toLowerCase()) {
            case "asc": return Comparator.comparingLong(c -> longv(c, "postDate", 0));
            case "activity": return Comparator.comparingLong(this::lastActivity).reversed();
            case "popularity": return Comparator.comparingInt((JsonObject c) -> commentsOf(intv(c, "id", 0), null).size()).reversed();
            case "likes": return Comparator.comparingInt((JsonObject c) -> likeCount("content:" + intv(c, "id", 0))).reversed();
            case "title": return Comparator.comparing(c -> str(c, "title"));
            case "priority": return Comparator.comparingInt(c -> intv(c, "priority", 100));
            default: return Comparator.comparingLong((JsonObject c) -> longv(c, "postDate", 0)).reversed();
        }
    }

    private JsonObject renderReward(JsonObject reward, JsonObject redemption) {
        JsonObject o = pick(reward, "id", "title", "description", "thumbUrl", "rewardType", "currencyValue",
                "redemptionValue", "availability", "availabilityMessage", "userExpirationDate");
        if (redemption != null) {
            o.addProperty("redemptionStatus", str(redemption, "status"));
            o.add("redemptionDates", json(List.of(formatDate(longv(redemption, "date", 0)))));
            o.addProperty("lastUpdateDate", formatDate(longv(redemption, "date", 0)));
        }
        return o;
    }

    private static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(millis));
    }

    // ---------------------------------------------------------------- login, settings, account

    private Reply login(StubRequest r, JsonObject ignored) {
        String name = r.param("name", "").trim();
        String password = r.param("password", "");
        JsonObject found = null;
        for (JsonObject m : members.values()) {
            if (name.equalsIgnoreCase(str(m, "username")) || name.equalsIgnoreCase(str(m, "email"))) found = m;
        }
        if (found == null) return error(200, "INVALID_NAME: no member is called " + name);
        if (bool(found, "deleted")) return error(200, "ACCOUNT_DELETED: this account was deleted");
        if (str(found, "password") == null || !str(found, "password").equals(password)) {
            return error(200, "INVALID_PASSWORD: the password does not match");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder session = new StringBuilder();
        for (byte b : bytes) session.append(String.format("%02X", b));
        sessions.put(session.toString(), mid(found));
        return ok(obj("user", fullAuthor(found)))
                .header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
    }

    private Reply logout(StubRequest r, JsonObject me) {
        String session = r.cookies.get(SESSION_COOKIE);
        if (session != null) sessions.remove(session);
        return ok(new JsonObject()).header("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }

    private JsonObject preLogin() {
        return obj("googlePlayVersion", str(settings, "googlePlayVersion"),
                "loginSettings", settings.getAsJsonObject("loginSettings").deepCopy());
    }

    private JsonObject requiredSurveyFor(JsonObject me) {
        for (JsonObject s : surveys.values()) {
            if (bool(s, "promptOnLogin") && "REQUIRED".equals(str(s, "type"))
                    && !surveysTaken.get(intv(s, "id", 0)).contains(mid(me))) return s;
        }
        return null;
    }

    private boolean profileQuestionsDone(JsonObject me) {
        Map<String, List<String>> answers = profileAnswers.getOrDefault(mid(me), Map.of());
        for (JsonElement e : profileQuestions) {
            JsonObject q = e.getAsJsonObject();
            if (q.has("choices")) {
                for (JsonElement ch : q.getAsJsonArray("choices")) {
                    JsonObject choice = ch.getAsJsonObject();
                    if (bool(choice, "answerRequired") && !answers.containsKey(gridKey(q, choice))) return false;
                }
            } else if (bool(q, "answerRequired") && !answers.containsKey("question_" + intv(q, "id", 0))) {
                return false;
            }
        }
        return true;
    }

    private JsonObject postLogin(JsonObject me) {
        JsonObject survey = requiredSurveyFor(me);
        String action = survey != null ? "CONTENT_SURVEY" : profileQuestionsDone(me) ? "NONE" : "PROFILE_QUESTIONS";
        JsonObject user = pick(me, "id", "username", "firstName", "lastName", "email", "avatar", "points");
        user.addProperty("readOnlyAccess", bool(me, "readOnly"));
        JsonObject o = obj("actionRequired", action, "loggedinUser", user,
                "requiredSurvey", survey == null ? null : renderSurvey(survey, me),
                "labels", settings.getAsJsonObject("labels").deepCopy(),
                "topics", renderNameIds(topics),
                "footerPages", settings.getAsJsonArray("footerPages").deepCopy());
        o.addProperty("hidePeopleIcon", false);
        o.addProperty("hidePoweredBy", false);
        o.addProperty("hideTopicsIcon", false);
        return o;
    }

    private JsonObject accountSettings(JsonObject me) {
        JsonObject o = settings.getAsJsonObject("account").deepCopy();
        o.add("user", fullAuthor(me));
        return o;
    }

    private Reply saveUserAccount(StubRequest r, JsonObject me) {
        String username = r.param("username");
        if (username != null && !username.trim().isEmpty() && !username.trim().equals(str(me, "username"))) {
            if (!bool(settings.getAsJsonObject("account"), "isChangeUsernameAllowed")) throw new ApiError("USERNAME_CHANGE_NOT_ALLOWED");
            for (JsonObject m : members.values()) {
                if (m != me && username.trim().equalsIgnoreCase(str(m, "username"))) throw new ApiError("USERNAME_TAKEN");
            }
            me.addProperty("username", username.trim());
        }
        String email = r.param("email");
        if (email != null) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("INVALID_EMAIL");
            me.addProperty("email", email.trim());
        }
        String birthDate = r.param("birthDate");
        if (birthDate != null && !birthDate.trim().isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                // noon UTC, so the date reads the same in the app's time zone
                me.addProperty("birthDate", format.parse(birthDate.trim()).getTime() + 43_200_000L);
            } catch (ParseException e) {
                throw new ApiError("INVALID_BIRTH_DATE");
            }
        }
        for (String key : new String[]{"firstName", "lastName", "gender"}) {
            String value = r.param(key);
            if (value != null) me.addProperty(key, value.trim());
        }
        return ok(accountSettings(me));
    }

    private Reply changePassword(StubRequest r, JsonObject me) {
        if (!r.param("oldPassword", "").equals(str(me, "password"))) throw new ApiError("INVALID_PASSWORD: the current password does not match");
        String password = r.param("password", "");
        if (password.isEmpty()) throw new ApiError("The new password must not be empty");
        if (!password.equals(r.param("confirmPassword"))) throw new ApiError("The new passwords do not match");
        me.addProperty("password", password);
        return ok(new JsonObject());
    }

    private Reply forgotPassword(StubRequest r, JsonObject ignored) {
        String name = r.param("name", "").trim();
        for (JsonObject m : members.values()) {
            if (!bool(m, "deleted") && str(m, "password") != null
                    && (name.equalsIgnoreCase(str(m, "email")) || name.equalsIgnoreCase(str(m, "username")))) {
                m.addProperty("passwordResetRequested", System.currentTimeMillis());
                return ok(obj("email", str(m, "email")));
            }
        }
        throw new ApiError("INVALID_NAME: no member has the address " + name);
    }

    private Reply uploadAvatar(StubRequest r, JsonObject me) {
        if (r.files.isEmpty()) throw new ApiError("No file was sent");
        StubRequest.UploadedPart part = r.files.get(0);
        String type = StubFiles.contentTypeFor(part.fileName, part.contentType);
        String path = "/files/avatars/" + mid(me) + "-" + newId() + extension(part.fileName, type);
        files.put(path, type, part.bytes);
        me.addProperty("avatar", path);
        return ok(fullAuthor(me));
    }

    private static String extension(String fileName, String contentType) {
        if (fileName != null && fileName.lastIndexOf('.') > 0) return fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        if (contentType.contains("png")) return ".png";
        if (contentType.contains("jpeg")) return ".jpg";
        if (contentType.contains("mp4")) return ".mp4";
        return "";
    }

    // ---------------------------------------------------------------- feeds

    private Reply home(StubRequest r, JsonObject me) {
        String sortBy = r.param("sortBy", "priority");
        int offset = r.intParam("offset", 0);
        int count = r.intParam("count", 10);
        List<JsonObject[]> modules = allModules();
        modules.sort(moduleOrder(sortBy));
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject[] m : page(modules, offset, count)) rendered.add(renderModule(m, me));
        JsonObject o = obj("contentModules", rendered, "totalContentModulesCount", modules.size());
        // the featured contents head the first page only: later pages carry just the next modules
        if ("priority".equalsIgnoreCase(sortBy) && offset == 0) {
            List<JsonObject> featured = new ArrayList<>();
            for (JsonObject c : contents.values()) if (bool(c, "featured") && !bool(c, "announcement")) featured.add(c);
            featured.sort(contentOrder("priority"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : page(featured, offset, count)) list.add(renderContent(c, me));
            o.add("featuredContents", json(list));
        }
        if (offset == 0) o.add("moderatorMessage", settings.getAsJsonObject("moderatorMessage").deepCopy());
        return ok(o);
    }

    private Reply topic(StubRequest r, JsonObject me) {
        String topicId = r.pathParam("id");
        if (nameId(topics, topicId) == null) throw new ApiError("Invalid topic");
        List<JsonObject[]> modules = new ArrayList<>();
        for (JsonObject[] m : allModules()) {
            JsonObject source = m[0] != null ? m[0] : m[1];
            if (source.has("topicIds") && source.getAsJsonArray("topicIds").contains(new JsonPrimitive(topicId))) modules.add(m);
        }
        modules.sort(moduleOrder(r.param("sortBy")));
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject[] m : page(modules, r.intParam("offset", 0), r.intParam("count", 10))) rendered.add(renderModule(m, me));
        return ok(obj("id", topicId, "name", str(nameId(topics, topicId), "name"), "contentModules", rendered,
                "totalContentModulesCount", modules.size()));
    }

    private Reply category(StubRequest r, JsonObject me) {
        String categoryId = r.pathParam("id");
        JsonObject category = nameId(categories, categoryId);
        if (category == null) throw new ApiError("Invalid category");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : contents.values()) {
            if (categoryId.equals(str(c, "categoryId")) && !bool(c, "announcement")) list.add(c);
        }
        list.sort(contentOrder(r.param("sortBy")));
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject c : page(list, r.intParam("offset", 0), r.intParam("count", 10))) rendered.add(renderContent(c, me));
        return ok(obj("id", categoryId, "name", str(category, "name"), "contents", rendered, "totalContentsCount", list.size()));
    }

    private Reply memberForum(StubRequest r, JsonObject me) {
        JsonObject f = forums.get(parseId(r.pathParam("id")));
        if (f == null) throw new ApiError("Invalid content");
        List<JsonObject> posts = forumPosts(intv(f, "id", 0));
        posts.sort(contentOrder(r.param("sortBy")));
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject c : page(posts, r.intParam("offset", 0), r.intParam("count", 10))) rendered.add(renderContent(c, me));
        List<JsonObject> featured = new ArrayList<>();
        for (JsonObject c : page(forumPosts(intv(f, "id", 0)), 0, 5)) featured.add(renderContent(c, me));
        JsonObject o = obj("id", intv(f, "id", 0), "title", str(f, "title"), "description", str(f, "description"),
                "instructions", str(f, "instructions"), "contents", rendered, "featuredContents", featured,
                "totalContentsCount", posts.size());
        o.add("geoLocationMap", geoMap(f, me));
        return ok(o);
    }

    private Reply announcements(StubRequest r, JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : contents.values()) if (bool(c, "announcement")) list.add(c);
        list.sort(contentOrder("date"));
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject c : list) rendered.add(renderContent(c, me));
        return ok(obj("announcements", rendered));
    }

    // ---------------------------------------------------------------- activities

    private Reply content(StubRequest r, JsonObject me) {
        JsonObject c = content(r.pathParam("id"));
        return ok(obj("content", renderContent(c, me), "geoLocationMap", geoMap(c, me)));
    }

    private JsonObject openContent(String id, JsonObject me) {
        JsonObject c = content(id);
        if (isLocked(c, me)) throw new ApiError("CONTENT_LOCKED: check in at the location first");
        return c;
    }

    private Reply likeContent(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject c = openContent(r.param("contentId"), me);
        int id = intv(c, "id", 0);
        if (toggleLike("content:" + id, me)) {
            notify(intv(c, "authorId", 0), me, "CONTENT_LIKE", obj("contentId", id));
        }
        return ok(renderContent(c, me));
    }

    /** Adds or removes the member's like; true when it is now liked. */
    private boolean toggleLike(String target, JsonObject me) {
        Set<Integer> set = likes.computeIfAbsent(target, k -> new HashSet<>());
        if (set.remove(mid(me))) return false;
        set.add(mid(me));
        return true;
    }

    private JsonObject rate(String target, JsonObject me, StubRequest r) {
        int score = r.intParam("score", 0);
        if (score < 1 || score > 5) throw new ApiError("The score must be between 1 and 5");
        Map<Integer, Integer> scores = ratings.computeIfAbsent(target, k -> new HashMap<>());
        if (scores.containsKey(mid(me))) throw new ApiError("ALREADY_RATED");
        scores.put(mid(me), score);
        return obj("ratingCount", scores.size(), "averageRating", averageRating(target), "ratedScore", score);
    }

    private Reply rateContent(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject c = openContent(r.param("contentId"), me);
        int id = intv(c, "id", 0);
        JsonObject result = rate("content:" + id, me, r);
        notify(intv(c, "authorId", 0), me, "CONTENT_RATING", obj("contentId", id, "score", r.intParam("score", 0)));
        return ok(result);
    }

    private void flag(String target, JsonObject me, StubRequest r) {
        flags.computeIfAbsent(target, k -> new HashMap<>()).put(mid(me), r.param("reason", ""));
    }

    private Reply flagContent(StubRequest r, JsonObject me) {
        JsonObject c = content(r.param("contentId"));
        if (!bool(c, "isFlaggingEnabled")) throw new ApiError("Flagging is not enabled for this activity");
        flag("content:" + intv(c, "id", 0), me, r);
        return ok(new JsonObject());
    }

    private Reply contentSurveys(StubRequest r, JsonObject me) {
        JsonObject c = content(r.pathParam("id"));
        List<JsonObject> list = new ArrayList<>();
        if (!isLocked(c, me)) for (JsonObject s : surveysOf(intv(c, "id", 0))) list.add(renderSurvey(s, me));
        return ok(obj("surveys", list));
    }

    /** Gives the activity's points once per member, and tells of rewards that the new balance reaches. */
    private void awardPoints(JsonObject me, JsonObject c) {
        int points = intv(c, "points", 0);
        String key = mid(me) + ":" + intv(c, "id", 0);
        if (points <= 0 || !pointsAwarded.add(key)) return;
        int before = intv(me, "points", 0);
        int after = before + points;
        me.addProperty("points", after);
        for (JsonObject reward : rewards.values()) {
            int cost = intv(reward, "redemptionValue", 0);
            if (!"locked".equals(str(reward, "availability")) && cost > before && cost <= after && redemption(me, str(reward, "id")) == null) {
                notify(mid(me), null, "QUEST_REWARD_AUTHORIZATION", obj("rewardId", str(reward, "id")));
            }
        }
    }

    // ---------------------------------------------------------------- comments

    private Reply contentComments(StubRequest r, JsonObject me) {
        JsonObject c = content(r.pathParam("id"));
        List<JsonObject> list = isLocked(c, me) ? new ArrayList<>() : commentsOf(intv(c, "id", 0), null);
        return ok(renderCommentList(list, r.param("sortBy"), me));
    }

    private Reply attachmentComments(StubRequest r, JsonObject me) {
        JsonObject a = attachment(r.pathParam("id"));
        return ok(renderCommentList(commentsOf(intv(a, "contentId", 0), intv(a, "id", 0)), r.param("sortBy"), me));
    }

    private JsonObject renderCommentList(List<JsonObject> list, String sortBy, JsonObject me) {
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject c : list) rendered.add(renderComment(c, me));
        Comparator<JsonObject> order;
        switch (sortBy == null ? "" : sortBy.toLowerCase()) {
            case "likes": order = Comparator.comparingInt((JsonObject c) -> intv(c, "likeCount", 0)).reversed(); break;
            case "popularity": order = Comparator.comparingInt((JsonObject c) -> intv(c, "likeCount", 0) + intv(c, "replyCount", 0)).reversed(); break;
            default: order = Comparator.comparingLong((JsonObject c) -> longv(c, "postDate", 0)).reversed();
        }
        rendered.sort(order.thenComparing(Comparator.comparingLong((JsonObject c) -> longv(c, "postDate", 0)).reversed()));
        return obj("comments", rendered, "totalCommentsCount", list.size());
    }

    private Reply postComment(StubRequest r, JsonObject me, boolean reply, boolean onAttachment) {
        requireWriter(me);
        JsonObject c = openContent(r.param("contentId"), me);
        int contentId = intv(c, "id", 0);
        JsonObject attachment = onAttachment ? attachment(r.param("attachmentId")) : null;
        if (attachment != null && intv(attachment, "contentId", 0) != contentId) throw new ApiError("Invalid attachment");
        if (!bool(c, "commentingEnabled")) throw new ApiError("Commenting is not enabled for this activity");
        String message = r.param("message", "").trim();
        if (message.isEmpty() && r.files.isEmpty()) throw new ApiError("The comment is empty");
        JsonObject parent = null;
        if (reply) {
            parent = comment(r.param("parentCommentId"));
            if (intv(parent, "contentId", 0) != contentId) throw new ApiError("Invalid comment");
        }
        if (!r.files.isEmpty() && attachment == null && !bool(c, "attachToCommentsEnabled")) {
            throw new ApiError("Attachments are not enabled for comments on this activity");
        }
        int id = newId();
        JsonObject comment = obj("id", id, "contentId", contentId, "authorId", mid(me), "message", message,
                "postDate", System.currentTimeMillis());
        if (attachment != null) comment.addProperty("attachmentId", intv(attachment, "id", 0));
        if (parent != null) {
            comment.addProperty("parentId", intv(parent, "id", 0));
            if (parent.has("attachmentId")) comment.add("attachmentId", parent.get("attachmentId"));
        }
        comments.put(id, comment);
        for (StubRequest.UploadedPart part : r.files) {
            storeAttachment(part, contentId, id, me, r.param("title1"), r.param("description1"));
        }
        awardPoints(me, c);
        JsonObject extra = obj("contentId", contentId, "commentId", id);
        if (parent != null) {
            notify(intv(parent, "authorId", 0), me, "CONTENT_COMMENT", extra);
            if (intv(c, "authorId", 0) != intv(parent, "authorId", 0)) notify(intv(c, "authorId", 0), me, "CONTENT_COMMENT", extra);
        } else if (attachment != null) {
            extra.addProperty("attachmentId", intv(attachment, "id", 0));
            notify(intv(attachment, "authorId", 0), me, "UPLOADED_FILE_COMMENT", extra);
        } else {
            notify(intv(c, "authorId", 0), me, "CONTENT_COMMENT", extra);
        }
        return ok(obj("comment", renderComment(comment, me)));
    }

    private JsonObject ownComment(StubRequest r, JsonObject me) {
        JsonObject comment = comment(r.param("commentId"));
        if (intv(comment, "authorId", 0) != mid(me)) throw new ApiError("Only the author may change this comment");
        return comment;
    }

    private Reply editComment(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject comment = ownComment(r, me);
        String message = r.param("message", "").trim();
        if (message.isEmpty()) throw new ApiError("The comment is empty");
        comment.addProperty("message", message);
        comment.addProperty("editDate", System.currentTimeMillis());
        return ok(obj("comment", renderComment(comment, me)));
    }

    private Reply deleteComment(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject comment = ownComment(r, me);
        List<Integer> doomed = new ArrayList<>(List.of(intv(comment, "id", 0)));
        for (int i = 0; i < doomed.size(); i++) {
            for (JsonObject other : comments.values()) if (intv(other, "parentId", -1) == doomed.get(i)) doomed.add(intv(other, "id", 0));
        }
        for (int id : doomed) {
            comments.remove(id);
            attachments.values().removeIf(a -> intv(a, "commentId", 0) == id);
        }
        return ok(obj("deletedCommentIds", doomed));
    }

    private Reply flagComment(StubRequest r, JsonObject me) {
        JsonObject comment = comment(r.param("commentId"));
        if (intv(comment, "authorId", 0) == mid(me)) throw new ApiError("You cannot flag your own comment");
        flag("comment:" + intv(comment, "id", 0), me, r);
        return ok(new JsonObject());
    }

    private Reply likeComment(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject comment = comment(r.param("commentId"));
        if (intv(comment, "authorId", 0) == mid(me)) throw new ApiError("You cannot like your own comment");
        int id = intv(comment, "id", 0);
        if (toggleLike("comment:" + id, me)) {
            JsonObject extra = obj("contentId", intv(comment, "contentId", 0), "commentId", id);
            if (comment.has("attachmentId")) {
                extra.addProperty("attachmentId", intv(comment, "attachmentId", 0));
                notify(intv(comment, "authorId", 0), me, "UPLOADED_FILE_COMMENT_LIKE", extra);
            } else {
                notify(intv(comment, "authorId", 0), me, "CONTENT_COMMENT_LIKE", extra);
            }
        }
        return ok(renderComment(comment, me));
    }

    // ---------------------------------------------------------------- attachments and uploads

    private Reply contentAttachments(StubRequest r, JsonObject me) {
        JsonObject c = content(r.pathParam("id"));
        return ok(obj("attachments", renderGallery(c, me)));
    }

    private List<JsonObject> renderGallery(JsonObject c, JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        if (!isLocked(c, me)) for (JsonObject a : galleryOf(intv(c, "id", 0))) list.add(renderAttachment(a, me));
        return list;
    }

    /** Stores an uploaded file and makes it an attachment of the content (gallery) or, with a comment id, of that comment. */
    private JsonObject storeAttachment(StubRequest.UploadedPart part, int contentId, Integer commentId, JsonObject me,
                                       String title, String description) {
        int id = newId();
        String type = StubFiles.contentTypeFor(part.fileName, part.contentType);
        String fileType = StubFiles.fileTypeFor(part.fileName, type);
        String path = "/files/uploads/" + id + "/" + safeName(part.fileName, type);
        files.put(path, type, part.bytes);
        String thumbnail = path;
        if (!"IMAGE".equals(fileType)) {
            thumbnail = "/files/uploads/" + id + "/thumb.png";
            files.put(thumbnail, "image/png", StubFiles.solidPng(160, 160, "VIDEO".equals(fileType) ? "#FF595E" : "#6C757D"));
        }
        JsonObject a = obj("id", id, "contentId", contentId, "commentId", commentId, "authorId", mid(me), "type", fileType,
                "title", title == null || title.trim().isEmpty() ? part.fileName : title, "description", description,
                "fileUrl", path, "thumbnailUrl", thumbnail, "fileStatus", "COMPLETED", "postDate", System.currentTimeMillis());
        attachments.put(id, a);
        return a;
    }

    private static String safeName(String fileName, String contentType) {
        String name = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() ? "file" + extension(null, contentType) : name;
    }

    private Reply postContentAttachments(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject c = openContent(r.param("contentId"), me);
        if (!bool(c, "attachToContentEnabled")) throw new ApiError("Attachments are not enabled for this activity");
        if (r.files.isEmpty()) throw new ApiError("No file was sent");
        int contentId = intv(c, "id", 0);
        // file1..fileN, each with its title1..N and description1..N
        for (StubRequest.UploadedPart part : r.files) if (!part.name.matches("file\\d+")) throw new ApiError("Unexpected part " + part.name);
        for (StubRequest.UploadedPart part : r.files) {
            String index = part.name.substring(4);
            JsonObject a = storeAttachment(part, contentId, null, me, r.param("title" + index), r.param("description" + index));
            notify(intv(c, "authorId", 0), me, "CONTENT_UPLOAD", obj("contentId", contentId, "attachmentId", intv(a, "id", 0)));
        }
        awardPoints(me, c);
        return ok(obj("attachments", renderGallery(c, me)));
    }

    private Reply likeAttachment(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject a = attachment(r.param("attachmentId"));
        openContent(String.valueOf(intv(a, "contentId", 0)), me);
        if (toggleLike("attachment:" + intv(a, "id", 0), me)) {
            notify(intv(a, "authorId", 0), me, "UPLOADED_FILE_LIKE", obj("contentId", intv(a, "contentId", 0), "attachmentId", intv(a, "id", 0)));
        }
        return ok(renderAttachment(a, me));
    }

    private Reply rateAttachment(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject a = attachment(r.param("attachmentId"));
        openContent(String.valueOf(intv(a, "contentId", 0)), me);
        JsonObject result = rate("attachment:" + intv(a, "id", 0), me, r);
        notify(intv(a, "authorId", 0), me, "UPLOADED_FILE_RATING",
                obj("contentId", intv(a, "contentId", 0), "attachmentId", intv(a, "id", 0), "score", r.intParam("score", 0)));
        return ok(result);
    }

    private Reply flagAttachment(StubRequest r, JsonObject me) {
        JsonObject a = attachment(r.param("attachmentId"));
        flag("attachment:" + intv(a, "id", 0), me, r);
        return ok(new JsonObject());
    }

    /** The content or comment a "fileClass"/"referenceId" pair names, as {contentId, commentId}. */
    private Integer[] reference(String fileClass, String referenceId, JsonObject me) {
        if ("Comment".equalsIgnoreCase(fileClass)) {
            JsonObject comment = comment(referenceId);
            if (intv(comment, "authorId", 0) != mid(me)) throw new ApiError("Only the author may add files to this comment");
            return new Integer[]{intv(comment, "contentId", 0), intv(comment, "id", 0)};
        }
        if ("Content".equalsIgnoreCase(fileClass)) {
            JsonObject c = openContent(referenceId, me);
            if (!bool(c, "attachToContentEnabled") && intv(c, "authorId", 0) != mid(me)) {
                throw new ApiError("Attachments are not enabled for this activity");
            }
            return new Integer[]{intv(c, "id", 0), null};
        }
        throw new ApiError("Unknown fileClass " + fileClass);
    }

    private Reply uploadFile(StubRequest r, JsonObject me) {
        requireWriter(me);
        Integer[] ref = reference(required(r, "fileClass"), required(r, "referenceId"), me);
        if (r.files.isEmpty()) throw new ApiError("No file was sent");
        JsonArray stored = new JsonArray();
        for (StubRequest.UploadedPart part : r.files) stored.add(renderAttachment(storeAttachment(part, ref[0], ref[1], me, null, null), me));
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.add("errorMessage", JsonNull.INSTANCE);
        body.add("uploadedFile", obj("id", stored.get(0).getAsJsonObject().get("id")));
        body.add("attachments", stored);
        return jsonReply(200, body);
    }

    private String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(str(settings(), "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }

    private Reply prepareVideoUpload(StubRequest r, JsonObject me) throws Exception {
        requireWriter(me);
        String fileClass = required(r, "fileClass");
        Integer[] ref = reference(fileClass, required(r, "referenceId"), me);
        int id = newId();
        String key = "videos/" + id + "/" + safeName(r.param("originalName", "video.mp4"), "video/mp4");
        JsonObject s3 = settings();
        String policyJson = GSON.toJson(obj("expiration", formatDate(System.currentTimeMillis() + 86_400_000L),
                "conditions", json(List.of(obj("bucket", str(s3, "bucket")), json(List.of("eq", "$key", key)),
                        obj("acl", "private"), obj("success_action_status", "201")))));
        String policy = Base64.getEncoder().encodeToString(policyJson.getBytes(StandardCharsets.UTF_8));
        pendingUploads.put(id, obj("id", id, "memberId", mid(me), "contentId", ref[0], "commentId", ref[1], "key", key,
                "originalName", r.param("originalName"), "totalBytes", r.param("totalBytes")));
        JsonObject body = obj("error", false, "bucket", str(s3, "bucket"), "s3AccessKey", str(s3, "accessKey"),
                "acl", "private", "key", key, "policy", policy, "signature", sign(policy), "uploadedFile", obj("id", id));
        return jsonReply(200, body);
    }

    /** The S3 stand-in: a signed multipart POST form that stores "file" under "key". */
    private Reply s3Upload(StubRequest r, JsonObject ignored) throws Exception {
        JsonObject s3 = settings();
        String key = r.param("key");
        String policy = r.param("policy");
        Reply denied = xml(403, "<Error><Code>AccessDenied</Code><Message>Invalid upload form</Message></Error>");
        if (key == null || policy == null || r.files.isEmpty() || !str(s3, "accessKey").equals(r.param("AWSAccessKeyId"))
                || !sign(policy).equals(r.param("signature"))) return denied;
        String policyJson = new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8);
        if (!policyJson.contains(GSON.toJson(json(List.of("eq", "$key", key))))) return denied;
        StubRequest.UploadedPart part = r.files.get(0);
        files.put("/files/" + key, r.param("Content-Type", StubFiles.contentTypeFor(part.fileName, part.contentType)), part.bytes);
        int status = r.intParam("success_action_status", 204);
        return xml(status == 201 ? 201 : 204, status == 201 ? "<PostResponse><Bucket>" + str(s3, "bucket") + "</Bucket><Key>"
                + escape(key) + "</Key><Location>" + escape(r.base + "/files/" + key) + "</Location></PostResponse>" : "");
    }

    private static Reply xml(int status, String body) {
        Reply reply = new Reply();
        reply.status = status;
        reply.contentType = "application/xml";
        reply.body = body.getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply finalizeVideoUpload(StubRequest r, JsonObject me) {
        JsonObject upload = pendingUploads.get(parseId(required(r, "uploadedFileId")));
        if (upload == null || intv(upload, "memberId", 0) != mid(me)) throw new ApiError("Invalid uploaded file");
        pendingUploads.remove(intv(upload, "id", 0));
        String path = "/files/" + str(upload, "key");
        if (!"true".equalsIgnoreCase(r.param("uploadSucceeded")) || !files.has(path)) {
            files.remove(path);
            return ok(obj("uploadedFile", obj("id", intv(upload, "id", 0)), "stored", false));
        }
        int id = intv(upload, "id", 0);
        String thumbnail = "/files/videos/" + id + "/thumb.png";
        files.put(thumbnail, "image/png", StubFiles.solidPng(160, 160, "#FF595E"));
        Integer commentId = upload.has("commentId") ? intv(upload, "commentId", 0) : null;
        JsonObject a = obj("id", id, "contentId", intv(upload, "contentId", 0), "commentId", commentId, "authorId", mid(me),
                "type", "VIDEO", "title", str(upload, "originalName"), "fileUrl", path, "thumbnailUrl", thumbnail,
                "fileStatus", "COMPLETED", "postDate", System.currentTimeMillis());
        attachments.put(id, a);
        JsonObject c = contents.get(intv(upload, "contentId", 0));
        if (commentId == null) notify(intv(c, "authorId", 0), me, "CONTENT_UPLOAD", obj("contentId", intv(c, "id", 0), "attachmentId", id));
        return ok(obj("uploadedFile", obj("id", id), "stored", true, "attachment", renderAttachment(a, me)));
    }

    private Reply serveFile(StubRequest r, JsonObject me) {
        StubFiles.StoredFile file = files.get(StubRequest.decode(r.path));
        if (file == null) return error(404, "No such file");
        Reply reply = new Reply();
        reply.contentType = file.contentType;
        reply.body = file.bytes;
        return reply;
    }

    // ---------------------------------------------------------------- member posts and geo check-in

    private Reply postUserContent(StubRequest r, JsonObject me) {
        requireWriter(me);
        JsonObject f = forums.get(parseId(required(r, "moduleId")));
        if (f == null) throw new ApiError("Invalid content");
        String title = required(r, "title").trim();
        int id = newId();
        JsonObject c = obj("id", id, "type", "USER", "forumId", intv(f, "id", 0), "authorId", mid(me), "title", title,
                "description", r.param("description", ""), "widgetBlurb", r.param("widgetBlurb"),
                "topicIds", f.get("topicIds"), "contentVotingType", "LIKE", "attachmentVotingType", "LIKE",
                "commentingEnabled", true, "attachToContentEnabled", true, "attachToCommentsEnabled", true,
                "isFlaggingEnabled", true, "postDate", System.currentTimeMillis());
        contents.put(id, c);
        for (StubRequest.UploadedPart part : r.files) {
            JsonObject a = storeAttachment(part, id, null, me, title, null);
            if (!c.has("widgetCover") && "IMAGE".equals(str(a, "type"))) c.addProperty("widgetCover", str(a, "fileUrl"));
        }
        Set<Integer> told = new HashSet<>();
        for (JsonObject other : forumPosts(intv(f, "id", 0))) {
            int authorId = intv(other, "authorId", 0);
            if (told.add(authorId)) notify(authorId, me, "CONTENT", obj("contentId", id));
        }
        JsonObject o = userModule(f, me);
        o.add("content", renderContent(c, me));
        return ok(o);
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply checkIn(StubRequest r, JsonObject me) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(required(r, "latitude"));
            longitude = Double.parseDouble(required(r, "longitude"));
        } catch (NumberFormatException e) {
            throw new ApiError("Invalid location");
        }
        String refId = r.param("refid");
        List<Integer> unlocked = new ArrayList<>();
        for (JsonObject c : contents.values()) {
            if (!c.has("geo") || (refId != null && parseId(refId) != intv(c, "id", 0))) continue;
            JsonObject geo = c.getAsJsonObject("geo");
            double distance = miles(latitude, longitude, geo.get("latitude").getAsDouble(), geo.get("longitude").getAsDouble());
            if (distance <= geo.get("radiusMiles").getAsDouble() && geoUnlocked.add(mid(me) + ":" + intv(c, "id", 0))) {
                unlocked.add(intv(c, "id", 0));
                notify(mid(me), null, "UNLOCK_GEO_LOCATION", obj("contentId", intv(c, "id", 0), "unlockedModuleType", "CONTENT"));
            }
        }
        // a geo-locked member forum unlocks the same way, and the notification names the forum (MODULE)
        for (JsonObject f : forums.values()) {
            if (!f.has("geo") || refId != null) continue;
            JsonObject geo = f.getAsJsonObject("geo");
            double distance = miles(latitude, longitude, geo.get("latitude").getAsDouble(), geo.get("longitude").getAsDouble());
            if (distance <= geo.get("radiusMiles").getAsDouble() && geoUnlocked.add(mid(me) + ":" + intv(f, "id", 0))) {
                notify(mid(me), null, "UNLOCK_GEO_LOCATION", obj("forumId", intv(f, "id", 0), "unlockedModuleType", "MODULE"));
            }
        }
        return ok(obj("unlocked", !unlocked.isEmpty(), "unlockedContentIds", unlocked, "latitude", latitude,
                "longitude", longitude, "type", r.param("type")));
    }

    // ---------------------------------------------------------------- surveys (web pages)

    private Reply surveyPage(StubRequest r, JsonObject me) {
        JsonObject s = surveys.get(parseId(r.pathParam("id")));
        if (s == null) return html(404, "Survey", "<p>No such survey.</p>");
        boolean taken = surveysTaken.get(intv(s, "id", 0)).contains(mid(me));
        if (taken && !bool(s, "allowRetake")) {
            return html(200, str(s, "title"), "<h2>" + escape(str(s, "title")) + "</h2>"
                    + "<p id=\"surveyComplete\">You have already taken this survey. Thank you!</p>");
        }
        StringBuilder form = new StringBuilder("<h2>")
                .append(escape(str(s, "title"))).append("</h2><form method=\"post\" action=\"/survey/")
                .append(intv(s, "id", 0)).append("\">");
        for (JsonElement e : s.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String name = "q" + intv(q, "id", 0);
            form.append("<p><b>").append(escape(str(q, "text"))).append("</b><br>");
            if (q.has("options")) {
                for (JsonElement option : q.getAsJsonArray("options")) {
                    form.append("<label><input type=\"radio\" required name=\"").append(name).append("\" value=\"")
                            .append(escape(option.getAsString())).append("\"> ").append(escape(option.getAsString())).append("</label><br>");
                }
            } else {
                form.append("<textarea name=\"").append(name).append("\" rows=\"3\" cols=\"30\"></textarea>");
            }
            form.append("</p>");
        }
        form.append("<button type=\"submit\">Submit</button></form>");
        return html(200, str(s, "title"), form.toString());
    }

    private Reply submitSurvey(StubRequest r, JsonObject me) {
        JsonObject s = surveys.get(parseId(r.pathParam("id")));
        if (s == null) return html(404, "Survey", "<p>No such survey.</p>");
        String done = "<h2>" + escape(str(s, "title")) + "</h2>";
        if (bool(me, "readOnly")) return html(403, str(s, "title"), "<p>Read-only members cannot take surveys.</p>");
        Set<Integer> taken = surveysTaken.get(intv(s, "id", 0));
        if (taken.contains(mid(me)) && !bool(s, "allowRetake")) return html(200, str(s, "title"), done + "<p id=\"surveyComplete\">You have already taken this survey.</p>");
        JsonObject answers = new JsonObject();
        for (JsonElement e : s.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String value = r.param("q" + intv(q, "id", 0));
            if (q.has("options") && (value == null || value.isEmpty())) {
                return html(400, str(s, "title"), "<p>Please answer every question.</p><p><a href=\"/survey/" + intv(s, "id", 0) + "\">Back</a></p>");
            }
            answers.addProperty(String.valueOf(intv(q, "id", 0)), value == null ? "" : value);
        }
        taken.add(mid(me));
        surveyResponses.add(obj("surveyId", intv(s, "id", 0), "memberId", mid(me), "answers", answers, "date", System.currentTimeMillis()));
        JsonObject c = contents.get(intv(s, "contentId", 0));
        if (c != null) awardPoints(me, c);
        return html(200, str(s, "title"), done + "<p id=\"surveyComplete\">Thank you for taking this survey!</p>");
    }

    private Reply page(StubRequest r, JsonObject me) {
        String name = r.pathParam("name");
        if (!pages.has(name)) return html(404, "Not found", "<p>No such page.</p>");
        return html(200, name, pages.get(name).getAsString());
    }

    // ---------------------------------------------------------------- profile questions

    private static String gridKey(JsonObject q, JsonObject choice) {
        return "question_" + intv(q, "id", 0) + "_choice_" + intv(choice, "id", 0);
    }

    private JsonArray renderProfileQuestions(JsonObject me) {
        Map<String, List<String>> answers = profileAnswers.getOrDefault(mid(me), Map.of());
        JsonArray out = new JsonArray();
        for (JsonElement e : profileQuestions) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (q.has("choices")) {
                boolean all = true;
                for (JsonElement ch : q.getAsJsonArray("choices")) {
                    JsonObject choice = ch.getAsJsonObject();
                    List<String> values = answers.get(gridKey(q, choice));
                    markAnswers(choice, values);
                    choice.addProperty("completed", values != null);
                    all &= values != null;
                }
                q.addProperty("completed", all);
            } else {
                List<String> values = answers.get("question_" + intv(q, "id", 0));
                markAnswers(q, values);
                if ("TEXT_BOX".equals(str(q, "questionType")) && values != null && !values.isEmpty()) {
                    q.addProperty("answerValue", values.get(0));
                }
                q.addProperty("completed", values != null);
            }
            out.add(q);
        }
        return out;
    }

    private static void markAnswers(JsonObject question, List<String> values) {
        if (!question.has("answers")) question.add("answers", new JsonArray());
        for (JsonElement a : question.getAsJsonArray("answers")) {
            JsonObject answer = a.getAsJsonObject();
            answer.addProperty("checked", values != null && values.contains(String.valueOf(intv(answer, "id", 0))));
            answer.addProperty("questionId", intv(question, "id", 0));
        }
    }

    private Reply saveProfileQuestions(StubRequest r, JsonObject me) {
        Set<String> known = new HashSet<>();
        for (JsonElement e : profileQuestions) {
            JsonObject q = e.getAsJsonObject();
            known.add("question_" + intv(q, "id", 0));
            if (q.has("choices")) for (JsonElement ch : q.getAsJsonArray("choices")) known.add(gridKey(q, ch.getAsJsonObject()));
        }
        Map<String, List<String>> answers = profileAnswers.computeIfAbsent(mid(me), k -> new LinkedHashMap<>());
        int saved = 0;
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (!known.contains(e.getKey())) continue;
            List<String> values = new ArrayList<>();
            for (String v : e.getValue()) if (!values.contains(v)) values.add(v);
            answers.put(e.getKey(), values);
            saved++;
        }
        return ok(obj("saved", saved, "questions", renderProfileQuestions(me)));
    }

    // ---------------------------------------------------------------- rewards

    private JsonObject redemption(JsonObject me, String rewardId) {
        for (JsonObject red : redemptions) {
            if (intv(red, "memberId", 0) == mid(me) && rewardId.equals(str(red, "rewardId"))) return red;
        }
        return null;
    }

    private Reply rewardsCatalog(StubRequest r, JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject reward : rewards.values()) list.add(renderReward(reward, redemption(me, str(reward, "id"))));
        return ok(obj("rewards", list, "availablePoints", intv(me, "points", 0)));
    }

    private JsonObject history(JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject red : redemptions) if (intv(red, "memberId", 0) == mid(me)) mine.add(red);
        mine.sort(Comparator.comparingLong((JsonObject red) -> longv(red, "date", 0)).reversed());
        for (JsonObject red : mine) list.add(renderReward(rewards.get(str(red, "rewardId")), red));
        return obj("rewards", list, "availablePoints", intv(me, "points", 0));
    }

    private Reply rewardsHistory(StubRequest r, JsonObject me) {
        return ok(history(me));
    }

    private boolean addressSet(JsonObject me) {
        JsonObject address = me.getAsJsonObject("address");
        for (String key : new String[]{"firstName", "lastName", "addressLine1", "city", "state", "zip"}) {
            String value = str(address, key);
            if (value == null || value.trim().isEmpty()) return false;
        }
        return true;
    }

    private Reply redeemReward(StubRequest r, JsonObject me) {
        JsonObject reward = rewards.get(r.pathParam("id"));
        if (reward == null) throw new ApiError("Invalid reward");
        if (bool(me, "readOnly")) throw new ApiError("READ_ONLY_ACCESS");
        if ("locked".equals(str(reward, "availability"))) throw new ApiError("REWARD_LOCKED: " + str(reward, "availabilityMessage"));
        // the same GET also reads a redemption back (getRedeemedReward): a redeemed reward is not charged again
        if (redemption(me, str(reward, "id")) != null) return ok(history(me));
        if (!addressSet(me)) throw new ApiError("SHIPPING_ADDRESS_REQUIRED");
        int cost = intv(reward, "redemptionValue", 0);
        int points = intv(me, "points", 0);
        if (cost > points) throw new ApiError("NOT_ENOUGH_POINTS: " + cost + " needed, " + points + " available");
        me.addProperty("points", points - cost);
        redemptions.add(obj("memberId", mid(me), "rewardId", str(reward, "id"), "status", "INITIATED",
                "date", System.currentTimeMillis()));
        return ok(history(me));
    }

    private JsonObject rewardUserInfo(JsonObject me) {
        if (me.has("address")) return me.getAsJsonObject("address").deepCopy();
        return pick(me, "email", "firstName", "lastName");
    }

    private Reply saveRewardUserInfo(StubRequest r, JsonObject me) {
        JsonObject address = new JsonObject();
        for (String key : new String[]{"email", "firstName", "lastName", "addressLine1", "addressLine2", "city", "state", "zip"}) {
            address.addProperty(key, r.param(key, "").trim());
        }
        for (String key : new String[]{"firstName", "lastName", "addressLine1", "city", "state", "zip"}) {
            if (str(address, key).isEmpty()) throw new ApiError("The shipping address is incomplete: " + key + " is missing");
        }
        me.add("address", address);
        return ok(address.deepCopy());
    }

    // ---------------------------------------------------------------- notifications and messages

    /** Records a notification for a member about another member's action (never for one's own action, never for moderators). */
    private void notify(int memberId, JsonObject actor, String type, JsonObject extra) {
        JsonObject target = members.get(memberId);
        if (target == null || bool(target, "moderator") || (actor != null && mid(actor) == memberId)) return;
        JsonObject n = extra.deepCopy();
        n.addProperty("memberId", memberId);
        n.addProperty("type", type);
        if (actor != null) n.addProperty("actorId", mid(actor));
        n.addProperty("date", System.currentTimeMillis());
        notifications.add(n);
    }

    private int unseenNotifications(JsonObject me) {
        long seen = notificationsSeen.getOrDefault(mid(me), 0L);
        int count = 0;
        for (JsonObject n : notifications) if (intv(n, "memberId", 0) == mid(me) && longv(n, "date", 0) > seen) count++;
        return count;
    }

    private static JsonObject jacksonComment(JsonObject c) {
        JsonObject o = pick(c, "id");
        if (c.has("parentId")) o.addProperty("parentId", intv(c, "parentId", 0));
        return o;
    }

    /** A notification in the Jackson bean names NotificationBean reads (only members its nested classes accept). */
    private JsonObject renderNotification(JsonObject n) {
        JsonObject o = obj("type", str(n, "type"), "actionDate", longv(n, "date", 0));
        if (n.has("actorId")) o.add("actionUser", author(intv(n, "actorId", 0)));
        JsonObject c = contents.get(intv(n, "contentId", 0));
        if (c != null) {
            boolean mod = "MOD".equals(str(c, "type"));
            o.addProperty("contentId", intv(c, "id", 0));
            o.addProperty("contentTitle", str(c, "title"));
            JsonObject forum = forums.get(intv(c, "forumId", 0));
            o.addProperty("contentModuleId", mod ? intv(c, "id", 0) : 0);
            o.addProperty("contentModuleTitle", mod || forum == null ? str(c, "title") : str(forum, "title"));
        }
        JsonObject unlockedForum = forums.get(intv(n, "forumId", 0));
        if (unlockedForum != null) {
            o.addProperty("contentModuleId", intv(unlockedForum, "id", 0));
            o.addProperty("contentModuleTitle", str(unlockedForum, "title"));
        }
        if (n.has("unlockedModuleType")) o.addProperty("unlockedModuleType", str(n, "unlockedModuleType"));
        JsonObject comment = comments.get(intv(n, "commentId", 0));
        if (comment != null) {
            o.add("contentComment", jacksonComment(comment));
            JsonObject parent = comments.get(intv(comment, "parentId", 0));
            if (parent != null) o.add("parentComment", jacksonComment(parent));
        }
        JsonObject a = attachments.get(intv(n, "attachmentId", 0));
        if (a != null) {
            JsonObject attachment = pick(a, "id", "title", "type", "fileUrl", "thumbnailUrl");
            attachment.addProperty("contentId", String.valueOf(intv(a, "contentId", 0)));
            o.add("attachment", attachment);
        }
        if (n.has("score")) {
            o.addProperty(a != null ? "attachmentRatedScore" : "contentRatedScore", intv(n, "score", 0));
        }
        if (n.has("rewardId")) o.add("reward", renderReward(rewards.get(str(n, "rewardId")), null));
        return o;
    }

    private Reply notificationsList(StubRequest r, JsonObject me) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : notifications) {
            // notifications about comments or files that are gone since are dropped
            if (intv(n, "memberId", 0) != mid(me)) continue;
            if (n.has("commentId") && !comments.containsKey(intv(n, "commentId", 0))) continue;
            if (n.has("attachmentId") && !attachments.containsKey(intv(n, "attachmentId", 0))) continue;
            mine.add(n);
        }
        mine.sort(Comparator.comparingLong((JsonObject n) -> longv(n, "date", 0)).reversed());
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject n : page(mine, r.intParam("offset", 0), r.intParam("count", 20))) rendered.add(renderNotification(n));
        notificationsSeen.put(mid(me), System.currentTimeMillis());
        return ok(obj("notifications", rendered, "activities", new JsonArray(), "notificationsCount", mine.size()));
    }

    private JsonArray renderMessages(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject m : messages) {
            if (intv(m, "memberId", 0) != mid(me)) continue;
            JsonObject author = members.get(intv(m, "authorId", 0));
            JsonObject o = pick(m, "id", "subject", "message", "postDate", "fileType");
            o.addProperty("username", str(author, "username"));
            o.addProperty("avatar", str(author, "avatar") == null ? "" : str(author, "avatar"));
            o.addProperty("fileUrl", str(m, "fileUrl") == null ? "" : str(m, "fileUrl"));
            out.add(o);
        }
        return out;
    }

    private Reply sendMessage(StubRequest r, JsonObject me) {
        String message = r.param("message", "").trim();
        if (message.isEmpty()) throw new ApiError("The message is empty");
        String subject = r.param("subject", "").trim();
        if (subject.isEmpty()) subject = "No subject";
        int id = newId();
        JsonObject m = obj("id", id, "memberId", mid(me), "authorId", mid(me), "subject", subject, "message", message,
                "postDate", System.currentTimeMillis());
        if (!r.files.isEmpty()) {
            StubRequest.UploadedPart part = r.files.get(0);
            String type = StubFiles.contentTypeFor(part.fileName, part.contentType);
            String path = "/files/messages/" + id + "/" + safeName(part.fileName, type);
            files.put(path, type, part.bytes);
            m.addProperty("fileUrl", path);
            m.addProperty("fileType", StubFiles.fileTypeFor(part.fileName, type));
        }
        messages.add(m);
        for (JsonElement e : renderMessages(me)) {
            if (intv(e.getAsJsonObject(), "id", 0) == id) return ok(obj("message", e));
        }
        return ok(new JsonObject());
    }
}
