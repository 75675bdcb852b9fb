/*
 * Builds a tree of catalogue nodes from JSON text. parse(String) turns the text into a JSONObject
 * and hands it to parse(JSONObject, parent). That method fills one node, then recurses into
 * childModules and recommends with that node as parent, so a child can read values its parent
 * already holds. After parsing, type, banner and install can still be changed through setters; no
 * other field has a setter.
 */
package com.melbera.camera.store.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One node of the store catalogue: a page, a section (type 2), an item (type 3) or a banner, as the
 * store server and a plugin's store_online_bean.json describe it. Children and recommends are
 * nodes of the same kind.
 */
public class StoreOnlineBean implements Serializable {

    private String id;
    private String pkgName;
    private String name;
    private int type;
    private int dataType;
    private String style;
    private String param;
    private String banner;
    private String preview;
    private String rootUrl;
    private String downUrl;
    private String author;
    private String authorUrl;
    private String story;
    private String categoryId;
    private int versioncode;
    private int lockPosition;
    private boolean buy;
    private boolean lockMain;
    private boolean downloadOnGP;
    private boolean install;
    private ArrayList<String> stickerUrls;
    private ArrayList<StoreOnlineBean> childModules = new ArrayList<>();
    private ArrayList<StoreOnlineBean> recommends = new ArrayList<>();

    public static StoreOnlineBean parse(String json) {
        try {
            // A root has no parent, so dataType falls back to 0, and rootUrl and categoryId fall
            // back to null.
            return parse(new JSONObject(json), null);
        } catch (JSONException e) {
            // Malformed JSON, or any JSONException thrown deeper in the tree, is printed and turns
            // the whole result into null, so callers must check it.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a node and its subtree. A child without its own rootUrl, categoryId or dataType takes
     * its parent's.
     */
    public static StoreOnlineBean parse(JSONObject json, StoreOnlineBean parent) throws JSONException {
        StoreOnlineBean bean = new StoreOnlineBean();
        // With a null fallback, a missing key leaves the field null rather than empty.
        bean.id = json.optString("id", null);
        bean.pkgName = json.optString("pkgName", null);
        bean.name = json.optString("name", null);
        bean.type = json.optInt("type");
        // Inherited unless set: a section with dataType 3 passes 3 to a child that has no dataType
        // key.
        bean.dataType = json.optInt("dataType", parent == null ? 0 : parent.dataType);
        bean.style = json.optString("style", null);
        bean.param = json.optString("param", null);
        bean.banner = json.optString("banner", null);
        
        // There is no fallback here, so a missing preview reads as an empty string, unlike the
        // other strings.
        bean.preview = json.optString("preview");
        // A child without rootUrl uses its parent's, which may itself have come from further up
        // the tree.
        bean.rootUrl = json.optString("rootUrl", parent == null ? null : parent.rootUrl);
        bean.downUrl = json.optString("downUrl", null);
        bean.author = json.optString("author", null);
        bean.authorUrl = json.optString("authorUrl", null);
        bean.story = json.optString("story", null);
        // Falls back to the parent's id, not its categoryId, so items under a section point at
        // that section.
        bean.categoryId = json.optString("categoryId", parent == null ? null : parent.id);
        bean.versioncode = json.optInt("versioncode");
        bean.lockPosition = json.optInt("lockPosition");
        // The JSON keys carry an "is" prefix that the field names drop.
        bean.buy = json.optBoolean("isBuy");
        bean.lockMain = json.optBoolean("isLockMain");
        bean.downloadOnGP = json.optBoolean("isDownloadOnGP");
        // stickerUrls stays null when the key is absent, while childModules and recommends start
        // as empty lists.
        JSONArray urls = json.optJSONArray("stickerUrls");
        if (urls != null) {
            bean.stickerUrls = new ArrayList<>(urls.length());
            for (int i = 0; i < urls.length(); i++) {
                bean.stickerUrls.add(urls.getString(i));
            }
        }
        JSONArray children = json.optJSONArray("childModules");
        // A missing array skips the loop; an entry that is not an object makes getJSONObject
        // throw, which ends the whole parse.
        for (int i = 0; children != null && i < children.length(); i++) {
            bean.childModules.add(parse(children.getJSONObject(i), bean));
        }
        JSONArray recommends = json.optJSONArray("recommends");
        for (int i = 0; recommends != null && i < recommends.length(); i++) {
            // Recommends also get this node as parent, so they inherit its dataType, rootUrl and
            // id the same way children do.
            bean.recommends.add(parse(recommends.getJSONObject(i), bean));
        }
        return bean;
    }

    /** "http://h/a/b.zip?v=2" gives "http://h/a/b.zip"; null stays null. */
    public static String removeQueryString(String url) {
        if (url == null) {
            return null;
        }
        // Only the first '?' counts; a URL without one is returned unchanged.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    public String getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getName() {
        return name;
    }

    /** 2 for a page or section, 3 for a single item, -1 for a placeholder banner. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The kind of content: 1 filter, 3 sticker, 4 background, 5 template, 6 GIF, 0 unknown. */
    public int getDataType() {
        return dataType;
    }

    public String getStyle() {
        return style;
    }

    public String getParam() {
        return param;
    }

    /** The image shown for this node in lists and banners. */
    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /** Preview image URLs separated by '#'. */
    public String getPreview() {
        return preview;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getStory() {
        return story;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public int getLockPosition() {
        return lockPosition;
    }

    public boolean isBuy() {
        return buy;
    }

    public boolean isLockMain() {
        return lockMain;
    }

    public boolean isDownloadOnGP() {
        return downloadOnGP;
    }

    /**
     * Not read from JSON; stays false until setInstall is called.
     */
    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public ArrayList<String> getStickerUrls() {
        return stickerUrls;
    }

    public ArrayList<StoreOnlineBean> getChildModules() {
        return childModules;
    }

    public ArrayList<StoreOnlineBean> getRecommends() {
        return recommends;
    }
}
