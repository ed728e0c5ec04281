/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * serves every endpoint of backend/BackEndApi.kt plus the web sign-in pages (sso, sso/login,
 * sso/callback), with real logic over stubs/backend/data.json (or the file named by the system
 * property backendstub.data). All state lives in memory per instance, so each start begins from
 * the file.
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final ZoneId MSK = ZoneId.of("Europe/Moscow");
    private static final String[] MONTHS = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
            "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
    private static final String[] MONTHS_GENITIVE = {"января", "февраля", "марта", "апреля", "мая", "июня",
            "июля", "августа", "сентября", "октября", "ноября", "декабря"};
    private static final String[] MEMBER_FIELDS = {"name", "gender", "email", "birthdate"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, String> ssoCodes = new HashMap<String, String>();  // code -> msisdn
    private final Map<String, String> smsCodes = new HashMap<String, String>();  // msisdn -> code
    private final Random random = new Random();

    private BackendStub(HttpServer server, ExecutorService executor, JsonObject data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendStub start(int port) {
        try {
            String file = System.getProperty("backendstub.data", "stubs/backend/data.json");
            JsonObject data;
            try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
                data = new JsonParser().parse(reader).getAsJsonObject();
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backendstub");
                t.setDaemon(true);
                return t;
            });
            final BackendStub stub = new BackendStub(server, executor, data);
            server.createContext("/", stub::handle);
            server.setExecutor(executor);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                error(ex, 500, 500, "Внутренняя ошибка сервера");
            } catch (IOException | IllegalStateException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());

        if (path.equals("/sso")) {
            ssoPage(ex, null);
            return;
        }
        if (path.equals("/sso/login")) {
            ssoLogin(ex, query);
            return;
        }
        if (path.equals("/sso/callback")) {
            ssoCallback(ex, query);
            return;
        }

        String expected = expectedMethod(path, method);
        if (expected == null) {
            error(ex, 404, 404, "Неизвестный запрос");
            return;
        }
        if (!expected.equals(method)) {
            error(ex, 405, 405, "Метод не поддерживается");
            return;
        }
        String appVersion = ex.getRequestHeaders().getFirst("App-Version");
        if (appVersion != null && data.has("MinAppVersion") && parseInt(appVersion) < data.get("MinAppVersion").getAsInt()) {
            error(ex, 403, 403, "Версия приложения устарела, обновите приложение");
            return;
        }

        if (path.equals("/sendCode")) {
            sendCode(ex);
            return;
        }
        if (path.equals("/auth")) {
            auth(ex);
            return;
        }
        if (path.equals("/mobile-sso")) {
            JsonObject link = new JsonObject();
            link.addProperty("Link", url() + "sso");
            json(ex, 200, link);
            return;
        }

        JsonObject user = userByToken(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            error(ex, 401, 105, "Требуется авторизация");
            return;
        }
        switch (path) {
            case "/msisdn": {
                JsonObject o = new JsonObject();
                o.add("Msisdn", user.get("Msisdn"));
                json(ex, 200, o);
                break;
            }
            case "/register":
                register(ex, user);
                break;
            case "/catalog":
                if (query.containsKey("Search")) {
                    json(ex, 200, search(query.get("Search")));
                } else {
                    json(ex, 200, catalog());
                }
                break;
            case "/balance": {
                JsonObject o = new JsonObject();
                o.addProperty("Balance", money(user.get("Balance").getAsInt()));
                json(ex, 200, o);
                break;
            }
            case "/history":
                json(ex, 200, history(user.getAsJsonArray("Accruals")));
                break;
            case "/write-offs":
                json(ex, 200, history(user.getAsJsonArray("WriteOffs")));
                break;
            case "/banners":
                json(ex, 200, data.get("Banners"));
                break;
            case "/profile":
                json(ex, 200, profile(user));
                break;
            case "/feedback":
                feedback(ex);
                break;
            case "/certificates":
                json(ex, 200, certificates(user));
                break;
            case "/dateTimeNow": {
                JsonObject o = new JsonObject();
                o.addProperty("dateTimeNow", iso(LocalDateTime.now(MSK)));
                json(ex, 200, o);
                break;
            }
            case "/buy-certificate":
                buyCertificate(ex, user);
                break;
            case "/reject-participation":
                rejectParticipation(ex, user);
                break;
            case "/member-profile":
                memberProfile(ex, user);
                break;
            default:
                error(ex, 404, 404, "Неизвестный запрос");
        }
    }

    private static String expectedMethod(String path, String method) {
        switch (path) {
            case "/sendCode": case "/feedback": case "/buy-certificate": case "/reject-participation":
                return "POST";
            case "/auth":
                return "PUT";
            case "/member-profile":
                return method.equals("POST") ? "POST" : "GET";
            case "/msisdn": case "/mobile-sso": case "/register": case "/catalog": case "/balance": case "/history":
            case "/write-offs": case "/banners": case "/profile": case "/certificates": case "/dateTimeNow":
                return "GET";
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------------------------------ users

    private JsonObject userByToken(String token) {
        if (token == null) return null;
        for (JsonElement u : data.getAsJsonArray("Users")) {
            if (u.getAsJsonObject().get("Token").getAsString().equals(token)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userByMsisdn(String msisdn) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        if (digits.length() == 10) digits = "7" + digits;
        if (digits.length() == 11 && digits.startsWith("8")) digits = "7" + digits.substring(1);
        for (JsonElement u : data.getAsJsonArray("Users")) {
            if (u.getAsJsonObject().get("Msisdn").getAsString().equals(digits)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject profile(JsonObject user) {
        int code = user.get("Status").getAsInt();
        JsonObject status = new JsonObject();
        status.addProperty("Code", code);
        status.addProperty("Description", data.getAsJsonObject("Statuses").get(String.valueOf(code)).getAsString());
        JsonObject o = new JsonObject();
        o.add("Msisdn", user.get("Msisdn"));
        o.add("Status", status);
        o.add("AccountType", user.get("AccountType"));
        o.add("TerminalId", user.get("TerminalId"));
        return o;
    }

    // ------------------------------------------------------------------------------------------ sign-in

    private void sendCode(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject user = body == null ? null : userByMsisdn(string(body, "Msisdn"));
        if (user == null) {
            error(ex, 404, 404, "Абонент не найден");
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(user.get("Msisdn").getAsString(), code);
        System.out.println("[backendstub] code for " + user.get("Msisdn").getAsString() + ": " + code);
        JsonObject o = message("Code has been sent");
        o.addProperty("Code", code);  // no SMS here: the code comes back in the answer
        json(ex, 200, o);
    }

    private void auth(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject user = body == null ? null : userByMsisdn(string(body, "Msisdn"));
        String msisdn = user == null ? null : user.get("Msisdn").getAsString();
        if (msisdn == null || smsCodes.get(msisdn) == null || !smsCodes.get(msisdn).equals(string(body, "Code"))) {
            error(ex, 401, 105, "Неверный код подтверждения");
            return;
        }
        smsCodes.remove(msisdn);
        ex.getResponseHeaders().set("Authorization", user.get("Token").getAsString());
        json(ex, 200, message("Authorized"));
    }

    private void ssoPage(HttpExchange ex, String problem) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>Вход</title></head><body>")
                .append("<h2>Вход по номеру телефона</h2>");
        if (problem != null) html.append("<p style=\"color:#E30611\">").append(escape(problem)).append("</p>");
        html.append("<ul>");
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            String msisdn = u.get("Msisdn").getAsString();
            html.append("<li><a href=\"/sso/login?msisdn=").append(msisdn).append("\">")
                    .append(escape(formatPhone(msisdn))).append("</a> ")
                    .append(escape(data.getAsJsonObject("Statuses").get(u.get("Status").getAsString()).getAsString()))
                    .append(", ").append(escape(u.get("AccountType").getAsString())).append("</li>");
        }
        html.append("</ul><form action=\"/sso/login\" method=\"get\">")
                .append("<input name=\"msisdn\" type=\"tel\" placeholder=\"+7 (916) 000-00-01\">")
                .append("<button type=\"submit\">Войти</button></form></body></html>");
        html(ex, problem == null ? 200 : 404, html.toString());
    }

    private void ssoLogin(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject user = userByMsisdn(query.get("msisdn"));
        if (user == null) {
            ssoPage(ex, "Номер не найден");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        ssoCodes.put(code, user.get("Msisdn").getAsString());
        ex.getResponseHeaders().set("Location", "/sso/callback?code=" + code);
        ex.sendResponseHeaders(302, -1);
    }

    /**
     * With a "code" header (the app's token request) the code is used up; a page load without it
     * only shows the page. Both answer the token in the Authorization header.
     */
    private void ssoCallback(HttpExchange ex, Map<String, String> query) throws IOException {
        String header = ex.getRequestHeaders().getFirst("code");
        String code = header != null ? header : query.get("code");
        String msisdn = code == null ? null : ssoCodes.get(code);
        if (msisdn == null) {
            error(ex, 401, 105, "Код авторизации недействителен");
            return;
        }
        JsonObject user = userByMsisdn(msisdn);
        ex.getResponseHeaders().set("Authorization", user.get("Token").getAsString());
        if (header != null) {
            ssoCodes.remove(code);
            json(ex, 200, message("Authorized"));
        } else {
            html(ex, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Вход</title></head>"
                    + "<body><p>Вход выполнен: " + escape(formatPhone(msisdn)) + "</p></body></html>");
        }
    }

    // ------------------------------------------------------------------------------------------ programme

    private void register(HttpExchange ex, JsonObject user) throws IOException {
        int status = user.get("Status").getAsInt();
        if (status == 4) {
            error(ex, 409, 102, "Участие в программе приостановлено");
            return;
        }
        if (status == 2 || status == 3) user.addProperty("Status", 1);
        json(ex, 200, message("Registration completed"));
    }

    private void rejectParticipation(HttpExchange ex, JsonObject user) throws IOException {
        int status = user.get("Status").getAsInt();
        if (status == 2 || status == 3) {
            error(ex, 409, 409, "Вы не участвуете в программе");
            return;
        }
        user.addProperty("Status", 3);
        json(ex, 200, message("Participation has been rejected"));
    }

    private void feedback(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        String email = body == null ? "" : string(body, "Email");
        String text = body == null ? "" : string(body, "Message");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || text.trim().isEmpty()) {
            error(ex, 400, 400, "Укажите e-mail и текст сообщения");
            return;
        }
        System.out.println("[backendstub] feedback from " + email + ": " + string(body, "Subject") + " / " + text);
        json(ex, 200, message("Message has been sent"));
    }

    private void memberProfile(HttpExchange ex, JsonObject user) throws IOException {
        JsonObject member = user.getAsJsonObject("Member");
        if (ex.getRequestMethod().equals("POST")) {
            JsonObject body = body(ex);
            if (body == null || body.size() == 0) {
                error(ex, 400, 400, "Нет полей для изменения");
                return;
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!member.has(e.getKey())) {
                    error(ex, 400, 400, "Неизвестное поле: " + e.getKey());
                    return;
                }
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim();
                member.getAsJsonObject(e.getKey()).add("value", value.isEmpty() ? JsonNull.INSTANCE : GSON.toJsonTree(value));
            }
        }
        JsonObject o = new JsonObject();
        for (String f : MEMBER_FIELDS) o.add(f, member.get(f));
        json(ex, 200, o);
    }

    // ------------------------------------------------------------------------------------------ catalogue

    private JsonArray catalog() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Catalog")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            int count = 0;
            if (category.get("Offers").isJsonArray()) count += category.getAsJsonArray("Offers").size();
            if (category.get("SubSections").isJsonArray()) {
                for (JsonElement s : category.getAsJsonArray("SubSections")) {
                    int n = s.getAsJsonObject().getAsJsonArray("Offers").size();
                    s.getAsJsonObject().addProperty("OffersCount", n);
                    count += n;
                }
            }
            category.addProperty("OffersCount", count);
            out.add(category);
        }
        return out;
    }

    private List<JsonObject> allOffers() {
        List<JsonObject> offers = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("Catalog")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("Offers").isJsonArray()) {
                for (JsonElement o : category.getAsJsonArray("Offers")) offers.add(o.getAsJsonObject());
            }
            if (category.get("SubSections").isJsonArray()) {
                for (JsonElement s : category.getAsJsonArray("SubSections")) {
                    for (JsonElement o : s.getAsJsonObject().getAsJsonArray("Offers")) offers.add(o.getAsJsonObject());
                }
            }
        }
        return offers;
    }

    private JsonArray search(String text) {
        Locale ru = new Locale("ru");
        String pattern = text == null ? "" : text.trim().toLowerCase(ru);
        JsonArray out = new JsonArray();
        if (pattern.isEmpty()) return out;
        for (JsonObject offer : allOffers()) {
            JsonElement hash = offer.get("HashId");
            if (offer.get("Name").getAsString().toLowerCase(ru).contains(pattern) && !out.contains(hash)) out.add(hash);
        }
        return out;
    }

    private String iconOf(String category) {
        for (JsonElement e : data.getAsJsonArray("Catalog")) {
            if (e.getAsJsonObject().get("Name").getAsString().equals(category)) {
                return e.getAsJsonObject().get("Icon").getAsString();
            }
        }
        JsonObject icons = data.getAsJsonObject("HistoryIcons");
        return icons != null && icons.has(category) ? icons.get(category).getAsString() : "";
    }

    // ------------------------------------------------------------------------------------------ history

    /** Months oldest first, every month from the first operation to the last (empty ones too). */
    private JsonArray history(JsonArray operations) {
        List<JsonObject> ops = new ArrayList<JsonObject>();
        for (JsonElement e : operations) ops.add(e.getAsJsonObject());
        // newest first within the month
        Collections.sort(ops, (a, b) -> b.get("Date").getAsString().compareTo(a.get("Date").getAsString()));
        JsonArray months = new JsonArray();
        if (ops.isEmpty()) return months;
        YearMonth last = YearMonth.from(LocalDateTime.parse(ops.get(0).get("Date").getAsString()));
        YearMonth first = YearMonth.from(LocalDateTime.parse(ops.get(ops.size() - 1).get("Date").getAsString()));
        for (YearMonth ym = first; !ym.isAfter(last); ym = ym.plusMonths(1)) {
            JsonArray accruals = new JsonArray();
            Map<String, List<Integer>> categories = new LinkedHashMap<String, List<Integer>>();
            Map<String, Integer> categorySums = new HashMap<String, Integer>();
            Map<LocalDate, List<Integer>> days = new LinkedHashMap<LocalDate, List<Integer>>();
            int total = 0;
            for (JsonObject op : ops) {
                LocalDateTime date = LocalDateTime.parse(op.get("Date").getAsString());
                if (!YearMonth.from(date).equals(ym)) continue;
                int index = accruals.size();
                int amount = op.get("Amount").getAsInt();
                String category = op.get("Category").getAsString();
                total += amount;
                accruals.add(accrual(op, date, amount));
                if (!categories.containsKey(category)) categories.put(category, new ArrayList<Integer>());
                categories.get(category).add(index);
                categorySums.put(category, (categorySums.containsKey(category) ? categorySums.get(category) : 0) + amount);
                if (!days.containsKey(date.toLocalDate())) days.put(date.toLocalDate(), new ArrayList<Integer>());
                days.get(date.toLocalDate()).add(index);
            }
            List<String> names = new ArrayList<String>(categories.keySet());
            Collections.sort(names, (a, b) -> categorySums.get(b) - categorySums.get(a));
            JsonArray categoryList = new JsonArray();
            for (String name : names) {
                JsonObject c = new JsonObject();
                c.addProperty("Icon", iconOf(name));
                c.addProperty("Category", name);
                c.add("Accruals", GSON.toJsonTree(categories.get(name)));
                c.addProperty("Amount", money(categorySums.get(name)));
                categoryList.add(c);
            }
            JsonArray dayList = new JsonArray();
            for (Map.Entry<LocalDate, List<Integer>> d : days.entrySet()) {
                JsonObject day = new JsonObject();
                day.addProperty("DayTitle", d.getKey().getDayOfMonth() + " " + MONTHS_GENITIVE[d.getKey().getMonthValue() - 1]);
                day.add("Accruals", GSON.toJsonTree(d.getValue()));
                dayList.add(day);
            }
            JsonObject month = new JsonObject();
            month.addProperty("MonthTitle", MONTHS[ym.getMonthValue() - 1] + " " + ym.getYear());
            month.addProperty("Balance", money(total));
            month.add("Accruals", accruals);
            month.add("Categories", categoryList);
            month.add("Days", dayList);
            months.add(month);
        }
        return months;
    }

    private JsonObject accrual(JsonObject op, LocalDateTime date, int amount) {
        JsonObject a = new JsonObject();
        a.addProperty("EventDate", String.format("%02d.%02d.%d %02d:%02d", date.getDayOfMonth(), date.getMonthValue(),
                date.getYear(), date.getHour(), date.getMinute()));
        a.addProperty("CategoryDate", date.getDayOfMonth() + " " + MONTHS_GENITIVE[date.getMonthValue() - 1] + " " + date.getYear());
        a.add("PartnerName", op.get("Partner"));
        a.addProperty("Amount", money(amount));
        a.addProperty("Head", false);
        a.addProperty("HeadDesc", "");
        JsonObject certificate = op.has("Certificate") ? op.getAsJsonObject("Certificate") : null;
        if (certificate != null) {
            a.addProperty("price", amount);
            a.add("id", certificate.get("Id"));
            a.addProperty("expiryDate", iso(LocalDateTime.parse(certificate.get("ExpiryDate").getAsString())));
            a.add("type", certificate.get("Type"));
        } else {
            a.add("price", JsonNull.INSTANCE);
            a.add("id", JsonNull.INSTANCE);
            a.add("expiryDate", JsonNull.INSTANCE);
            a.add("type", JsonNull.INSTANCE);
        }
        return a;
    }

    // ------------------------------------------------------------------------------------------ certificates

    private JsonObject certificates(JsonObject user) {
        int balance = user.get("Balance").getAsInt();
        JsonArray prices = data.getAsJsonArray("CertificatePrices");
        Integer available = null;
        for (JsonElement p : prices) {
            if (p.getAsInt() <= balance && (available == null || p.getAsInt() > available)) available = p.getAsInt();
        }
        // the remainder left after the largest certificate burns at the end of the quarter
        LocalDate now = LocalDate.now(MSK);
        YearMonth quarterEnd = YearMonth.of(now.getYear(), (now.getMonthValue() - 1) / 3 * 3 + 3);
        JsonObject o = new JsonObject();
        o.add("prices", prices);
        o.addProperty("availablePrice", available);
        o.addProperty("remainder", balance - (available == null ? 0 : available));
        o.addProperty("expiryDate", iso(quarterEnd.atEndOfMonth().atTime(23, 59, 59)));
        return o;
    }

    private void buyCertificate(HttpExchange ex, JsonObject user) throws IOException {
        JsonObject body = body(ex);
        int price = body == null || !body.has("Price") || body.get("Price").isJsonNull() ? 0 : body.get("Price").getAsInt();
        int balance = user.get("Balance").getAsInt();
        boolean offered = false;
        for (JsonElement p : data.getAsJsonArray("CertificatePrices")) offered |= p.getAsInt() == price;
        if (!user.get("AccountType").getAsString().equals("b2b")) {
            error(ex, 400, 123, "Сертификаты доступны только корпоративным клиентам");
        } else if (user.get("Status").getAsInt() != 1) {
            error(ex, 400, 125, "Покупка сертификатов доступна только участникам программы");
        } else if (!offered) {
            error(ex, 400, 118, "Сертификата такого номинала нет");
        } else if (price > balance) {
            error(ex, 400, 122, "Недостаточно кешбэка на балансе для покупки сертификата");
        } else {
            user.addProperty("Balance", balance - price);
            String id = String.format("RTK-%04d-%04d-%04d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000));
            JsonObject o = new JsonObject();
            o.addProperty("price", price);
            o.addProperty("id", id);
            o.addProperty("expiryDate", iso(LocalDate.now(MSK).plusYears(1).atTime(23, 59, 59)));
            json(ex, 200, o);
        }
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Sums of roubles as the app shows them: "1 880 ₽". */
    private static String money(int amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(amount) + " ₽";
    }

    /** Moscow local time in ISO 8601 with offset, which the app's Gson reads as a Date. */
    private static String iso(LocalDateTime moscowTime) {
        Date date = Date.from(moscowTime.atZone(MSK).toInstant());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone(MSK));
        return f.format(date);
    }

    private static String formatPhone(String msisdn) {
        return msisdn.replaceFirst("(\\d)(\\d{3})(\\d{3})(\\d{2})(\\d+)", "+$1 ($2) $3-$4-$5");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<String, String>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            out.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    /** The request body as a JSON object, or null when it is not one. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An error in the shape of mvp/models/ErrorData. */
    private static void error(HttpExchange ex, int status, int detailsCode, String text) throws IOException {
        JsonObject details = new JsonObject();
        details.addProperty("Code", detailsCode);
        JsonObject o = new JsonObject();
        o.addProperty("Code", status);
        o.addProperty("Message", text);
        o.add("Details", details);
        json(ex, status, o);
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
