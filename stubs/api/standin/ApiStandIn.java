// A stand-in for the transport company's PHP API (api/mobil_giris.php, api/is_emri_islem.php,
// api/koop_mobil_islem.php), for tests and local runs: the real API can't be had.
// It keeps its state in memory, seeded from stubs/api/seed.json, and does each call's work on it.
// Run alone: java -cp gson.jar stubs/api/standin/ApiStandIn.java
//   -Dstandin.port (443), -Dstandin.keystore (target/stub-keys/standin.p12, PKCS12),
//   -Dstandin.storepass (standin), -Dstandin.seed (stubs/api/seed.json)
// Replies: JSON, UTF-8, HTTP 200. {"success":true,"message":…} | {"success":false,"message":…} |
// {"success":true,"data":[…]}; koop_ozet_getir puts its numbers at top level; mesajlari_getir is a bare array.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStandIn implements HttpHandler {

    private static final DateTimeFormatter ZAMAN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String OTURUM_GECERSIZ = "Oturum geçersiz. Lütfen tekrar giriş yapın.";
    private static ApiStandIn instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path seedFile = Path.of(System.getProperty("standin.seed", "stubs/api/seed.json"));
    private JsonObject state;
    private final Map<String, String> sessions = new HashMap<>(); // mobil_session -> kullanıcı id

    /** A text field or an uploaded file of the request. */
    record Part(String filename, int size) {}

    record Req(Map<String, String> f, Map<String, Part> files) {
        String get(String k) { return f.getOrDefault(k, "").trim(); }
    }

    // ------------------------------------------------------------------ lifecycle

    // Robolectric loads test classes once per sandbox, so this class may exist several times in one
    // JVM while the port can be bound once. The running server is shared through a map of JDK types
    // in the system properties; another copy of the class reaches it through that map.
    private static final String SHARED = "standin.running";
    private Runnable sharedReset;
    private Supplier<String> sharedState;

    public static synchronized ApiStandIn ensureStarted() {
        if (instance != null) return instance;
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SHARED) instanceof Map<?, ?> m) {
                ApiStandIn handle = new ApiStandIn();
                handle.sharedReset = (Runnable) m.get("reset");
                @SuppressWarnings("unchecked") Supplier<String> st = (Supplier<String>) m.get("state");
                handle.sharedState = st;
                return instance = handle;
            }
            try {
                ApiStandIn s = new ApiStandIn();
                s.reset();
                s.start(Integer.getInteger("standin.port", 443));
                Supplier<String> st = () -> s.gson.toJson(s.state());
                System.getProperties().put(SHARED, Map.of("reset", (Runnable) s::reset, "state", st));
                return instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("API stand-in could not start: " + e, e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("API stand-in listening on https://127.0.0.1:" + Integer.getInteger("standin.port", 443));
        Thread.currentThread().join();
    }

    /** Reloads the whole state from the seed file and forgets every session. */
    public synchronized void reset() {
        if (sharedReset != null) { sharedReset.run(); return; }
        try {
            state = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable: " + seedFile.toAbsolutePath(), e);
        }
        sessions.clear();
    }

    /** A copy of the current state, for tests to look at. */
    public synchronized JsonObject state() {
        return sharedState != null ? JsonParser.parseString(sharedState.get()).getAsJsonObject() : state.deepCopy();
    }

    private void start(int port) throws Exception {
        char[] pass = System.getProperty("standin.storepass", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stub-keys/standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String m = ex.getRequestMethod();
            if (!m.equals("GET") && !m.equals("POST")) {
                status = 405;
                reply = red("Yalnızca GET ve POST desteklenir.");
            } else {
                Req r = readRequest(ex);
                synchronized (this) {
                    reply = switch (ex.getRequestURI().getPath()) {
                        case "/api/mobil_giris.php" -> login(r);
                        case "/api/is_emri_islem.php" -> isEmriIslem(r);
                        case "/api/koop_mobil_islem.php" -> koopIslem(r);
                        default -> null;
                    };
                }
                if (reply == null) { status = 404; reply = red("Bulunamadı."); }
            }
        } catch (Exception e) {
            status = 500;
            reply = red("Sunucu hatası: " + e.getMessage());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(ct), f, files);
        } else if (body.length > 0) { // x-www-form-urlencoded (also assumed when no type is given)
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), f);
        }
        return new Req(f, files);
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart boundary missing");
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files (size kept). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int contentStart = hdrEnd + 4, contentEnd = next - 2; // part content ends with CRLF
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, new Part(filename, Math.max(0, contentEnd - contentStart)));
                } else {
                    fields.put(name, new String(body, contentStart, Math.max(0, contentEnd - contentStart), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(param + "=")) {
                    String v = p.substring(param.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    // OkHttp writes '"', CR and LF in names as %22, %0D, %0A
                    return v.replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ api/mobil_giris.php

    private JsonObject login(Req r) {
        String ad = r.get("kullanici_adi"), sifre = r.f().getOrDefault("sifre", "");
        if (ad.isEmpty() || sifre.isEmpty()) return red("Kullanıcı adı ve şifre gerekli.");
        JsonObject u = first(list("kullanicilar"), k -> s(k, "kullanici_adi").equals(ad));
        if (u == null || !s(u, "sifre").equals(sifre)) return red("Kullanıcı adı veya şifre hatalı.");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, s(u, "id"));
        JsonObject k = new JsonObject();
        for (String f : List.of("id", "kullanici_adi", "rol", "ad_soyad", "plaka", "koop_kodu", "koop_adi", "ilk_giris")) {
            k.add(f, u.get(f));
        }
        JsonObject o = ok("Giriş başarılı.");
        o.addProperty("session_id", sid);
        o.add("kullanici", k);
        return o;
    }

    private JsonObject sessionUser(Req r) {
        String id = sessions.get(r.get("mobil_session"));
        return id == null ? null : first(list("kullanicilar"), k -> s(k, "id").equals(id));
    }

    // ------------------------------------------------------------------ api/is_emri_islem.php

    private JsonElement isEmriIslem(Req r) {
        String islem = r.get("islem");
        if (islem.isEmpty()) return red("İşlem belirtilmedi.");
        JsonObject u = sessionUser(r);
        if (u == null) return red(OTURUM_GECERSIZ);
        return switch (islem) {
            case "is_emirleri_getir_sofor" -> data(isEmirleri(u, true));
            case "is_emirleri_getir_sofor_tumu" -> data(isEmirleri(u, false));
            case "kantar_fisi_yukle" -> kantarFisi(u, r);
            case "yukleme_yapildi" -> yuklemeYapildi(u, r);
            case "teslim_bildir_sofor" -> teslimBildir(u, r);
            case "teslim_evragi_yukle" -> evrakYukle(u, r);
            case "mesaj_gonder" -> mesajGonder(u, r);
            case "mesajlari_getir" -> mesajlar(u, r);
            case "konum_guncelle" -> konumGuncelle(u, r);
            case "rota_gecmisi_getir" -> data(filter(list("konumlar"), k -> s(k, "kullanici_id").equals(s(u, "id"))));
            case "mola_bildir" -> olay(u, r, "mola", List.of("is_emri_id", "kaynak_tablo", "sure_dk", "not", "lat", "lng"),
                    "Mola bildirildi (" + r.get("sure_dk") + " dk).");
            case "acil_durum" -> olay(u, r, "acil_durum", List.of("acil_durum_tipi", "mesaj", "lat", "lng"),
                    "Acil durum bildirimi iletildi. Sizinle iletişime geçilecek.");
            case "fcm_token_kaydet", "fcm_token_sil" -> fcmToken(u, r, islem);
            case "sifre_degistir" -> sifreDegistir(u, r);
            default -> red("Bilinmeyen işlem: " + islem);
        };
    }

    private JsonArray isEmirleri(JsonObject u, boolean sadeceAktif) {
        JsonArray out = new JsonArray();
        for (JsonObject j : list("is_emirleri")) {
            if (!s(j, "sofor_id").equals(s(u, "id"))) continue;
            String durum = s(j, "durum");
            if (sadeceAktif && (durum.equals("teslim_edildi") || durum.equals("iptal"))) continue;
            out.add(disari(j));
        }
        return out;
    }

    /** The job as the app reads it: dagitim_noktalari and duraklar travel as JSON strings. */
    private JsonObject disari(JsonObject j) {
        JsonObject o = j.deepCopy();
        o.remove("sofor_id");
        o.addProperty("dagitim_noktalari", gson.toJson(arr(j, "dagitim_noktalari")));
        o.addProperty("duraklar", gson.toJson(arr(j, "duraklar")));
        o.addProperty("durak_sayisi", arr(j, "duraklar").size());
        return o;
    }

    private JsonObject isEmri(JsonObject u, String id) {
        return first(list("is_emirleri"), j -> s(j, "id").equals(id) && s(j, "sofor_id").equals(s(u, "id")));
    }

    private JsonObject kantarFisi(JsonObject u, Req r) {
        JsonObject j = isEmri(u, r.get("id"));
        if (j == null) return red("İş emri bulunamadı.");
        Part p = r.files().get("kantar_fisi");
        if (p == null || p.size() == 0) return red("Kantar fişi dosyası gelmedi.");
        j.addProperty("kantar_fisi", "kantar_" + s(j, "id") + "_" + System.currentTimeMillis() + ".jpg");
        j.addProperty("kantar_fisi_boyut", p.size());
        j.addProperty("updated_at", simdi());
        return ok("Kantar fişi yüklendi.");
    }

    private JsonObject yuklemeYapildi(JsonObject u, Req r) {
        JsonObject j = isEmri(u, r.get("is_emri_id"));
        if (j == null) return red("İş emri bulunamadı.");
        if (!s(j, "durum").equals("arac_atandi")) return red("Bu iş emri yükleme aşamasında değil.");
        j.addProperty("durum", "yuklendi");
        j.addProperty("updated_at", simdi());
        return ok("Yükleme kaydedildi.");
    }

    private JsonObject teslimBildir(JsonObject u, Req r) {
        String id = r.get("is_emri_id");
        Part foto = r.files().get("teslim_foto");
        if (r.get("kaynak_tablo").equals("sevkiyat")) {
            // A stop of a grouped job: is_emri_id is that stop's sevkiyat_id.
            for (JsonObject j : list("is_emirleri")) {
                if (!s(j, "sofor_id").equals(s(u, "id"))) continue;
                JsonObject durak = first(objects(arr(j, "duraklar")), d -> s(d, "sevkiyat_id").equals(id));
                if (durak == null) continue;
                if (s(durak, "durum").equals("teslim_edildi")) return red("Bu durak zaten teslim edildi.");
                durak.addProperty("durum", "teslim_edildi");
                durak.addProperty("teslim_zamani", simdi());
                durak.addProperty("imza", foto != null);
                if (objects(arr(j, "duraklar")).stream().allMatch(d -> s(d, "durum").equals("teslim_edildi"))) {
                    j.addProperty("durum", "evrak_bekliyor");
                }
                j.addProperty("updated_at", simdi());
                JsonObject sev = first(list("sevkiyatlar"), sv -> s(sv, "id").equals(id));
                if (sev != null) {
                    sev.addProperty("durum", "Teslimat Bekliyor");
                    bildirim(s(sev, "koop_kodu"), "yem_geliyor", "Araç teslimat noktasında",
                            s(sev, "plaka") + " plakalı araç " + s(sev, "urun_adi") + " teslimatı için bekliyor.");
                }
                return ok("Teslimat kaydedildi.");
            }
        }
        JsonObject j = isEmri(u, id);
        if (j == null) return red("İş emri bulunamadı.");
        String durum = s(j, "durum");
        if (durum.equals("evrak_bekliyor") || durum.equals("teslim_edildi") || durum.equals("iptal")) {
            return red("Bu iş emri için teslim bildirimi yapılamaz (" + durum + ").");
        }
        j.addProperty("durum", "evrak_bekliyor");
        j.addProperty("teslim_alan_adi", r.get("teslim_alan_adi"));
        j.addProperty("teslim_miktari", num(r.get("teslim_miktari")));
        j.addProperty("teslim_lat", num(r.get("lat")));
        j.addProperty("teslim_lng", num(r.get("lng")));
        j.addProperty("teslim_foto", foto == null ? "" : foto.filename() + " (" + foto.size() + " bayt)");
        j.addProperty("updated_at", simdi());
        return ok("Teslim bildirimi alındı. Lütfen teslim evrakını yükleyin.");
    }

    private JsonObject evrakYukle(JsonObject u, Req r) {
        JsonObject j = isEmri(u, r.get("is_emri_id"));
        if (j == null) return red("İş emri bulunamadı.");
        Part p = r.files().get("evrak");
        if (p == null || p.size() == 0) return red("Evrak dosyası gelmedi.");
        if (!s(j, "durum").equals("evrak_bekliyor")) return red("Bu iş emri evrak beklemiyor.");
        j.addProperty("durum", "teslim_edildi");
        j.addProperty("teslim_evragi", "evrak_" + s(j, "id") + ".jpg (" + p.size() + " bayt)");
        j.addProperty("updated_at", simdi());
        return ok("Teslim evrakı yüklendi. İş tamamlandı.");
    }

    private JsonObject mesajGonder(JsonObject u, Req r) {
        String mesaj = r.get("mesaj");
        if (mesaj.isEmpty()) return red("Mesaj boş olamaz.");
        JsonObject j = isEmri(u, r.get("is_emri_id"));
        if (j == null) return red("İş emri bulunamadı.");
        JsonObject m = new JsonObject();
        m.addProperty("is_emri_id", Integer.parseInt(s(j, "id")));
        m.addProperty("kaynak_tablo", r.get("kaynak_tablo").isEmpty() ? s(j, "kaynak_tablo") : r.get("kaynak_tablo"));
        m.addProperty("gonderen_rol", s(u, "rol").equals("kooperatif") ? "kooperatif" : "sofor");
        m.addProperty("gonderen_adi", s(u, "ad_soyad"));
        m.addProperty("mesaj", mesaj);
        m.addProperty("created_at", simdi());
        state.getAsJsonArray("mesajlar").add(m);
        return ok("Mesaj gönderildi.");
    }

    /** A bare array: the chat parses the reply as one. */
    private JsonElement mesajlar(JsonObject u, Req r) {
        String id = r.get("is_emri_id"), tablo = r.get("kaynak_tablo");
        if (isEmri(u, id) == null) return red("İş emri bulunamadı.");
        JsonArray out = new JsonArray();
        for (JsonObject m : list("mesajlar")) {
            if (!s(m, "is_emri_id").equals(id) || (!tablo.isEmpty() && !s(m, "kaynak_tablo").equals(tablo))) continue;
            JsonObject o = new JsonObject();
            for (String f : List.of("gonderen_rol", "gonderen_adi", "mesaj", "created_at")) o.add(f, m.get(f));
            out.add(o);
        }
        return out;
    }

    private JsonObject konumGuncelle(JsonObject u, Req r) {
        if (r.get("lat").isEmpty() || r.get("lng").isEmpty()) return red("Konum bilgisi eksik.");
        JsonObject k = new JsonObject();
        k.addProperty("kullanici_id", Integer.parseInt(s(u, "id")));
        k.addProperty("plaka", s(u, "plaka"));
        k.addProperty("lat", num(r.get("lat")));
        k.addProperty("lng", num(r.get("lng")));
        k.addProperty("hiz", num(r.get("hiz")));
        k.addProperty("accuracy", num(r.get("accuracy")));
        k.addProperty("is_emri_id", (int) num(r.get("is_emri_id")));
        k.addProperty("zaman", simdi());
        state.getAsJsonArray("konumlar").add(k);
        return ok("Konum güncellendi.");
    }

    private JsonObject olay(JsonObject u, Req r, String tip, List<String> alanlar, String cevap) {
        if (tip.equals("mola") && num(r.get("sure_dk")) <= 0) return red("Mola süresi geçersiz.");
        if (tip.equals("acil_durum") && r.get("acil_durum_tipi").isEmpty()) return red("Acil durum tipi seçilmedi.");
        JsonObject o = new JsonObject();
        o.addProperty("tip", tip);
        o.addProperty("kullanici_id", Integer.parseInt(s(u, "id")));
        o.addProperty("plaka", s(u, "plaka"));
        for (String f : alanlar) o.addProperty(f, r.get(f));
        o.addProperty("zaman", simdi());
        state.getAsJsonArray("olaylar").add(o);
        return ok(cevap);
    }

    private JsonObject fcmToken(JsonObject u, Req r, String islem) {
        if (islem.equals("fcm_token_sil")) {
            u.addProperty("fcm_token", "");
            return ok("Bildirim anahtarı silindi.");
        }
        if (r.get("fcm_token").isEmpty()) return red("Token boş.");
        u.addProperty("fcm_token", r.get("fcm_token"));
        return ok("Bildirim anahtarı kaydedildi.");
    }

    private JsonObject sifreDegistir(JsonObject u, Req r) {
        String mevcut = r.f().getOrDefault("mevcut_sifre", ""), yeni = r.f().getOrDefault("yeni_sifre", "");
        if (mevcut.isEmpty() || yeni.isEmpty()) return red("Mevcut ve yeni şifre gerekli.");
        if (!s(u, "sifre").equals(mevcut)) return red("Mevcut şifre hatalı.");
        if (yeni.length() < 4) return red("Yeni şifre en az 4 karakter olmalı.");
        u.addProperty("sifre", yeni);
        u.addProperty("ilk_giris", false);
        return ok("Şifreniz değiştirildi.");
    }

    // ------------------------------------------------------------------ api/koop_mobil_islem.php

    private JsonElement koopIslem(Req r) {
        String islem = r.get("islem");
        if (islem.isEmpty()) return red("İşlem belirtilmedi.");
        JsonObject u = sessionUser(r);
        if (u == null) return red(OTURUM_GECERSIZ);
        if (islem.equals("sifre_degistir")) return sifreDegistir(u, r);
        if (!s(u, "rol").equals("kooperatif")) return red("Bu işlem yalnızca kooperatif kullanıcıları içindir.");
        String kod = s(u, "koop_kodu");
        Predicate<JsonObject> bizim = o -> s(o, "koop_kodu").equals(kod);
        return switch (islem) {
            case "koop_ozet_getir" -> ozet(kod);
            case "koop_talepleri_getir" -> data(reversed(filter(list("talepler"), bizim)));
            case "koop_talep_olustur" -> talepOlustur(kod, r);
            case "urunleri_getir" -> data(filter(list("urunler"), o -> true));
            case "koop_gelen_araclar" -> data(sevkiyatlar(kod, "gelen", false));
            case "koop_sevkiyatlar" -> data(sevkiyatlar(kod, "giden", false));
            case "koop_harita_araclar" -> data(sevkiyatlar(kod, "gelen", true));
            case "koop_bildirimler" -> data(reversed(filter(list("bildirimler"), bizim)));
            case "koop_teslim_al" -> teslimAl(kod, r);
            case "koop_irsaliye_kes" -> irsaliyeKes(kod, r);
            case "fcm_token_kaydet" -> fcmToken(u, r, islem);
            default -> red("Bilinmeyen işlem: " + islem);
        };
    }

    private JsonObject ozet(String kod) {
        int bekleyen = 0, yoldaki = 0;
        double toplamTalep = 0, teslimTon = 0;
        for (JsonObject t : list("talepler")) {
            if (!s(t, "koop_kodu").equals(kod)) continue;
            toplamTalep += num(s(t, "talep_miktari"));
            if (s(t, "durum").equals("Beklemede")) bekleyen++;
        }
        for (JsonObject sv : list("sevkiyatlar")) {
            if (!s(sv, "koop_kodu").equals(kod) || !s(sv, "yon").equals("gelen")) continue;
            String d = s(sv, "durum");
            if (d.equals("Yola Çıktı") || d.equals("Sevk Edildi")) yoldaki++;
            if (d.equals("Teslim Edildi")) teslimTon += num(s(sv, "teslim_tonaj"));
        }
        JsonObject o = ok("");
        o.remove("message");
        o.addProperty("bekleyen_talep", bekleyen);
        o.addProperty("yoldaki_arac", yoldaki);
        o.addProperty("teslim_ton", teslimTon);
        o.addProperty("toplam_talep", toplamTalep);
        return o;
    }

    private JsonObject talepOlustur(String kod, Req r) {
        String urun = r.get("urun_adi");
        double miktar = num(r.get("talep_miktari"));
        if (urun.isEmpty()) return red("Ürün seçilmedi.");
        if (first(list("urunler"), u -> s(u, "urun_adi").equals(urun)) == null) return red("Bilinmeyen ürün: " + urun);
        if (miktar <= 0) return red("Talep miktarı sıfırdan büyük olmalı.");
        int id = 1 + list("talepler").stream().mapToInt(t -> (int) num(s(t, "id"))).max().orElse(300);
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("koop_kodu", kod);
        t.addProperty("urun_adi", urun);
        t.addProperty("talep_miktari", miktar);
        t.addProperty("yukleme_tipi", r.get("yukleme_tipi"));
        t.addProperty("durum", "Beklemede");
        t.addProperty("created_at", simdi());
        state.getAsJsonArray("talepler").add(t);
        return ok("Talebiniz oluşturuldu (#" + id + ").");
    }

    /** The cooperative's shipments in one direction, newest first; for the map, with the truck's last position. */
    private JsonArray sevkiyatlar(String kod, String yon, boolean harita) {
        JsonArray out = new JsonArray();
        for (JsonObject sv : objects(reversed(filter(list("sevkiyatlar"), o -> s(o, "koop_kodu").equals(kod) && s(o, "yon").equals(yon))))) {
            String d = s(sv, "durum");
            if (harita && (d.equals("Teslim Edildi") || d.equals("İptal Edildi"))) continue;
            JsonObject o = sv.deepCopy();
            o.addProperty("sevkiyat_id", Integer.parseInt(s(sv, "id")));
            if (harita) {
                JsonObject k = null;
                for (JsonObject c : list("konumlar")) if (s(c, "plaka").equals(s(sv, "plaka"))) k = c; // last one wins
                o.addProperty("arac_lat", k == null ? 0 : num(s(k, "lat")));
                o.addProperty("arac_lng", k == null ? 0 : num(s(k, "lng")));
                o.addProperty("arac_hiz", k == null ? 0 : num(s(k, "hiz")));
                o.addProperty("konum_zamani", k == null ? "" : s(k, "zaman"));
            }
            out.add(o);
        }
        return out;
    }

    private JsonObject bizimSevkiyat(String kod, Req r) {
        String id = r.get("sevkiyat_id");
        return first(list("sevkiyatlar"), sv -> s(sv, "id").equals(id) && s(sv, "koop_kodu").equals(kod));
    }

    private JsonObject teslimAl(String kod, Req r) {
        JsonObject sv = bizimSevkiyat(kod, r);
        if (sv == null) return red("Sevkiyat bulunamadı.");
        String d = s(sv, "durum");
        if (d.equals("Teslim Edildi") || d.equals("İptal Edildi")) return red("Bu sevkiyat teslim alınamaz (" + d + ").");
        Part foto = r.files().get("irsaliye_foto");
        sv.addProperty("durum", "Teslim Edildi");
        if (num(s(sv, "teslim_tonaj")) <= 0) sv.addProperty("teslim_tonaj", num(s(sv, "miktar")));
        sv.addProperty("teslim_zamani", simdi());
        sv.addProperty("irsaliye_foto", foto == null ? "" : foto.filename() + " (" + foto.size() + " bayt)");
        return ok(foto == null ? "Teslim alındı." : "Teslim alındı, irsaliye fotoğrafı kaydedildi.");
    }

    private JsonObject irsaliyeKes(String kod, Req r) {
        JsonObject sv = bizimSevkiyat(kod, r);
        if (sv == null) return red("Sevkiyat bulunamadı.");
        if (r.get("irsaliye_no").isEmpty()) return red("İrsaliye numarası gerekli.");
        Part foto = r.files().get("irsaliye_foto");
        sv.addProperty("irsaliye_no", r.get("irsaliye_no"));
        sv.addProperty("irsaliye_aciklama", r.get("aciklama"));
        if (foto != null) sv.addProperty("irsaliye_foto", foto.filename() + " (" + foto.size() + " bayt)");
        return ok("İrsaliye kaydedildi: " + r.get("irsaliye_no"));
    }

    private void bildirim(String kod, String tip, String baslik, String detay) {
        JsonObject b = new JsonObject();
        b.addProperty("koop_kodu", kod);
        b.addProperty("tip", tip);
        b.addProperty("baslik", baslik);
        b.addProperty("detay", detay);
        b.addProperty("tarih", simdi());
        state.getAsJsonArray("bildirimler").add(b);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject red(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject data(JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", list);
        return o;
    }

    private List<JsonObject> list(String key) {
        if (!state.has(key)) state.add(key, new JsonArray());
        return objects(state.getAsJsonArray(key));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray filter(List<JsonObject> list, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) if (p.test(o)) out.add(o.deepCopy());
        return out;
    }

    private static JsonArray reversed(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i));
        return out;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static double num(String v) {
        try { return Double.parseDouble(v.trim().replace(',', '.')); } catch (Exception e) { return 0; }
    }

    private static String simdi() { return LocalDateTime.now().format(ZAMAN); }
}
