package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the store server, which can't be had here. It builds every answer from the files of
 * a data folder when it is asked:
 * <ul>
 * <li>GET /catalogue?type=T&amp;page=P: the store page of type T (1 filters, 3 stickers,
 * 4 backgrounds, 5 templates) with page P of its sections, or for type 0 the home module (all
 * banners, each over its item, the four pages and the GIF module). Folders: data/&lt;type&gt;/&lt;section&gt;/&lt;item&gt;.</li>
 * <li>GET /files/&lt;path&gt;: a file of the data folder; &lt;item&gt;/package.zip zips the item's
 * package folder.</li>
 * <li>GET /gif/search?q=Q&amp;limit=N: the GIFs of data/gif/&lt;keyword&gt; whose keyword holds Q
 * (all of them for an empty Q).</li>
 * </ul>
 * An item folder holds item.json (name, pkgName, versioncode, param, author, authorUrl, story, banner,
 * isDownloadOnGP, isBuy), icon.png, preview*.png and package/. Filter and background packs list their
 * package files as children. Start it by hand (org.json comes from the android-all jar) with
 * {@code mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt} and
 * {@code java -cp target/classes:$(cat target/cp.txt) storeserver.StoreServer stubs/store-data 8080}.
 */
public class StoreServer {

    static final String GIF_PACKAGE = "com.melbera.photoeditor.sticker.gif";
    static final int SECTIONS_PER_PAGE = 10;
    static final String[] FOLDERS = {null, "filter", null, "sticker", "background", "template"};
    static final String[] PAGE_IDS = {null, "101", null, "201", "301", "401"};

    private final File data;
    private final HttpServer server;

    public StoreServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StoreServer s = new StoreServer(new File(args.length > 0 ? args[0] : "stubs/store-data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        s.start();
        System.out.println("Store server at " + s.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        String contentType = "application/json";
        try {
            if (path.equals("/catalogue")) {
                int type = Integer.parseInt(query.getOrDefault("type", "0"));
                int page = Integer.parseInt(query.getOrDefault("page", "1"));
                body = (type == 0 ? home(base) : page(base, type, page)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/gif/search")) {
                body = gifs(base, query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("limit", "20")))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                File file = new File(data, path.substring("/files/".length()));
                if (file.getName().equals("package.zip")) {
                    body = zip(new File(file.getParentFile(), "package"));
                    contentType = "application/zip";
                } else {
                    body = Files.readAllBytes(file.toPath());
                    contentType = file.getName().endsWith(".gif") ? "image/gif" : "image/png";
                }
            } else {
                throw new IOException("no such path");
            }
        } catch (IOException | RuntimeException | JSONException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The page of that type, holding page number `page` of its sections; GIF sections come with stickers. */
    JSONObject page(String base, int type, int page) throws IOException, JSONException {
        JSONObject json = new JSONObject().put("id", PAGE_IDS[type]).put("name", FOLDERS[type])
                .put("type", 2).put("dataType", type);
        JSONArray recommends = new JSONArray();
        List<JSONObject> sections = new ArrayList<>();
        for (File sectionDir : list(new File(data, FOLDERS[type]))) {
            JSONObject section = section(base, type, sectionDir, recommends);
            sections.add(section);
        }
        if (type == 3) {
            for (File keyword : list(new File(data, "gif"))) {
                sections.add(new JSONObject().put("id", "gif/" + keyword.getName()).put("name", keyword.getName())
                        .put("pkgName", GIF_PACKAGE).put("type", 2).put("dataType", 6));
            }
        }
        JSONArray children = new JSONArray();
        for (int i = (page - 1) * SECTIONS_PER_PAGE; i < Math.min(sections.size(), page * SECTIONS_PER_PAGE); i++) {
            children.put(sections.get(i));
        }
        return json.put("recommends", recommends).put("childModules", children)
                .put("pageCount", Math.max(1, (sections.size() + SECTIONS_PER_PAGE - 1) / SECTIONS_PER_PAGE));
    }

    private JSONObject section(String base, int type, File dir, JSONArray recommends) throws IOException, JSONException {
        JSONObject meta = readJson(new File(dir, "section.json"));
        String id = FOLDERS[type] + "/" + dir.getName();
        JSONObject section = new JSONObject().put("id", id).put("name", meta.optString("name", dir.getName()))
                .put("type", 2).put("style", meta.optString("style", "1")).put("param", meta.optString("param", "1x3"));
        JSONArray items = new JSONArray();
        for (File itemDir : list(dir)) {
            JSONObject item = item(base, type, id + "/" + itemDir.getName(), itemDir);
            items.put(item);
            if (readJson(new File(itemDir, "item.json")).optBoolean("banner")) {
                recommends.put(item);
            }
        }
        return section.put("childModules", items);
    }

    /**
     * An item; filter and background packs are modules (type 2) whose children are their files,
     * each with the item's author, author link and story.
     */
    private JSONObject item(String base, int type, String id, File dir) throws IOException, JSONException {
        JSONObject meta = readJson(new File(dir, "item.json"));
        String rootUrl = base + "/files/" + id;
        int version = meta.optInt("versioncode", 1);
        JSONObject item = new JSONObject().put("id", id).put("dataType", type)
                .put("name", meta.optString("name", dir.getName()))
                .put("pkgName", meta.optString("pkgName", "com.melbera." + FOLDERS[type] + "." + dir.getName()))
                .put("type", type == 1 || type == 4 ? 2 : 3)
                .put("versioncode", version).put("rootUrl", rootUrl)
                .put("banner", rootUrl + "/icon.png")
                .put("downUrl", rootUrl + "/package.zip?v=" + version)
                .put("isDownloadOnGP", meta.optBoolean("isDownloadOnGP"))
                .put("isBuy", meta.optBoolean("isBuy"));
        for (String key : new String[]{"param", "author", "authorUrl", "story"}) {
            if (meta.has(key)) {
                item.put(key, meta.getString(key));
            }
        }
        List<String> previews = new ArrayList<>();
        for (File f : list(dir)) {
            if (f.getName().startsWith("preview")) {
                previews.add(rootUrl + "/" + f.getName());
            }
        }
        item.put("preview", String.join("#", previews));
        JSONArray files = new JSONArray();
        JSONArray children = new JSONArray();
        for (File f : list(new File(dir, "package"))) {
            String url = rootUrl + "/package/" + f.getName();
            files.put(url);
            String name = f.getName().replaceFirst("\\.[^.]*$", "");
            JSONObject child = new JSONObject().put("id", id + "/" + name).put("name", name).put("pkgName", name)
                    .put("type", 3).put("banner", url).put("preview", url);
            for (String key : new String[]{"author", "authorUrl", "story"}) {
                child.put(key, item.opt(key));
            }
            children.put(child);
        }
        if (type == 1 || type == 4) {
            item.put("childModules", children);
        } else if (type == 3) {
            item.put("stickerUrls", files);
        }
        return item;
    }

    /** The home module: every banner, the four store pages and the GIF module. */
    JSONObject home(String base) throws IOException, JSONException {
        JSONArray recommends = new JSONArray();
        JSONArray modules = new JSONArray();
        for (int type : new int[]{1, 3, 4, 5}) {
            JSONObject page = page(base, type, 1);
            JSONArray banners = page.getJSONArray("recommends");
            for (int i = 0; i < banners.length(); i++) {
                recommends.put(homeBanner(banners.getJSONObject(i), type));
            }
            page.remove("recommends");
            modules.put(page);
        }
        JSONArray keywords = new JSONArray();
        for (File keyword : list(new File(data, "gif"))) {
            keywords.put(new JSONObject().put("id", "home-gif/" + keyword.getName()).put("name", keyword.getName())
                    .put("pkgName", GIF_PACKAGE).put("type", 2));
        }
        modules.put(new JSONObject().put("id", "home-gif").put("name", "GIF").put("pkgName", GIF_PACKAGE)
                .put("type", 2).put("dataType", 6).put("childModules", keywords));
        return new JSONObject().put("id", "home").put("type", 2).put("recommends", recommends).put("childModules", modules);
    }

    /**
     * A home banner is a module over its item, as the home screen opens it: a filter or background
     * banner holds the pack, a sticker or template banner a group holding the item.
     */
    private static JSONObject homeBanner(JSONObject item, int type) throws JSONException {
        String id = "home-banner/" + item.getString("id");
        JSONArray children = new JSONArray().put(item);
        if (type == 3 || type == 5) {
            children = new JSONArray().put(new JSONObject().put("id", id + "/group").put("name", item.getString("name"))
                    .put("type", 2).put("childModules", children));
        }
        return new JSONObject().put("id", id).put("name", item.getString("name")).put("type", 2).put("dataType", type)
                .put("banner", item.getString("banner")).put("childModules", children);
    }

    JSONObject gifs(String base, String q, int limit) throws JSONException {
        JSONArray results = new JSONArray();
        for (File keyword : list(new File(data, "gif"))) {
            if (!keyword.getName().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                continue;
            }
            for (File f : list(keyword)) {
                if (results.length() < limit) {
                    String url = base + "/files/gif/" + keyword.getName() + "/" + f.getName();
                    results.put(new JSONObject().put("id", keyword.getName() + "/" + f.getName())
                            .put("title", f.getName()).put("url", url).put("preview", url));
                }
            }
        }
        return new JSONObject().put("results", results);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (!dir.isDirectory()) {
                throw new IOException("no package in " + dir);
            }
            for (File f : list(dir)) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles(f -> !f.getName().endsWith(".json"));
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static JSONObject readJson(File file) throws IOException, JSONException {
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
