// Stand-in for the operator's server and the update server (see the class comment below).

package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A STAND-IN for the energy operator's server and for the app-update server, written from the
 * app's calls and parsers (RESTClient, MainActivity, HistoryActivity, RegisterActivity and the
 * result classes), not from the real server. JDK HttpServer on 127.0.0.1, JSON by Gson, all GET.
 * Every answer is computed from the data file (see data.json) and the request; nothing is canned.
 *
 * <pre>
 *   /api/Instalations   header data             Code, Instalations [{Nome, Basedados, Associada}]
 *   /api/Values         header data, placeId    the fields of ReadersResult (placeId 0: all places summed)
 *   /api/Filters        header data             Places, Readers
 *   /api/TotalType      header data, filter     Records [{Production, Rush, Full, Empty, SuperEmpty}]
 *   /api/Histogram      header data, filter     HasBattery, Records, OMIE, Periods, Revenue
 *   /api/WeekReport     header data, filter     Since, Until, Production, Consumption, Purchased, Sold, Autoconsumption
 *   /api/Register       header device           Code, Description
 *   /update/version?appCode=..&amp;vatCode=..  Code, Result, Msg (the latest version)
 *   anything else                               HTTP 404
 * </pre>
 * Header data: Base64 of "deviceId;database;millis" padded with ';' to an even length, each byte
 * XORed with its index (RESTClient.getHeaderDevice). Header filter: HistoryFilters.toJSON()
 * (Inicio, Fim as /Date(ms+0000)/, whole local days; ListaLocais empty: all places). Codes are
 * ResultCode's: 0 Ok, 1 NoDataBase (installation not the device's), 3 InternalException,
 * 4 OperationFailed, 5 InvalidParameter, 6 InvalidRegistration (registered, not validated),
 * 8 NotFound (unknown device). Every answer carries Code and Description.
 *
 * Units: power in kW (Values; Histogram Records of a one-day filter), energy in kWh (totals,
 * Histogram Records by day, Periods, TotalType, WeekReport), money in euro, market prices in
 * euro per kWh, SavedCO2 in kg, dates /Date(ms+0000)/ (LastUpdate) or yyyy-MM-dd (Day, Since).
 */
public final class OperatorServer {

    /** kg of CO2 saved per kWh produced: SavedCO2 = TotalOutput * this. */
    public static final double CO2_KG_PER_KWH = 0.4;
    /** kg of CO2 one tree takes up in a year: PlantedTrees = SavedCO2 / this. */
    public static final double CO2_KG_PER_TREE = 20.0;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)");
    private static final int MAX_FILTER_DAYS = 800;

    private final DataModel data;
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    /** Reads the data file; logo files are looked up next to it. */
    public OperatorServer(Path dataFile) throws IOException { this.data = DataModel.fromFile(dataFile); }

    /** The shipped data file: stubs/server/data.json under the working directory (the project's). */
    public static Path shippedDataFile() { return Paths.get(System.getProperty("user.dir"), "stubs", "server", "data.json"); }

    /** Listens on 127.0.0.1 at port (0: a free one). */
    public synchronized OperatorServer start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "operator-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized int getPort() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** How many answered requests reached a function ("Values", "Histogram", ..., "version"). */
    public int callCount(String function) {
        AtomicInteger n = calls.get(function);
        return n == null ? 0 : n.get();
    }

    /** What Register received for a device (Device.toJSON()), or null. */
    public JsonObject registration(String deviceId) {
        DataModel.Device d = data.devices.get(deviceId);
        return d == null || d.registration == null ? null : d.registration.deepCopy();
    }

    /** {deviceId, database, millis} from a data header, or null when it cannot be read. */
    public static String[] decodeDataHeader(String header) {
        if (header == null || header.trim().isEmpty()) return null;
        try {
            byte[] b = Base64.getMimeDecoder().decode(header.trim());
            for (int i = 0; i < b.length; i++) b[i] ^= i;
            String[] p = new String(b, StandardCharsets.US_ASCII).split(";", -1);
            return p.length < 3 || p[0].isEmpty() ? null : new String[]{p[0], p[1], p[2]};
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** An answer with a non-zero Code, thrown from anywhere in a function. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject answer;
        Refusal(int code, String description) {
            super(description, null, false, false);
            answer = result(code, description);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String fn = path.equals("/update/version") ? "version" : path.startsWith("/api/") ? path.substring(5) : "";
            JsonObject answer;
            try {
                if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                    send(ex, 405, result(5, "Only GET is served"));
                    return;
                }
                switch (fn) {
                    case "version":      answer = version(ex); break;
                    case "Instalations": answer = instalations(ex); break;
                    case "Values":       answer = values(ex); break;
                    case "Filters":      answer = filters(ex); break;
                    case "TotalType":    answer = totalType(ex); break;
                    case "Histogram":    answer = histogram(ex); break;
                    case "WeekReport":   answer = weekReport(ex); break;
                    case "Register":     answer = register(ex); break;
                    default:
                        send(ex, 404, result(8, "Unknown function: " + path));
                        return;
                }
            } catch (Refusal r) {
                answer = r.answer;
            }
            calls.computeIfAbsent(fn, k -> new AtomicInteger()).incrementAndGet();
            send(ex, 200, answer);
        } catch (Exception e) {
            send(ex, 500, result(3, "Stand-in server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean or text). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject result(int code, String description, Object... more) {
        JsonObject o = obj("Code", code, "Description", description);
        for (Map.Entry<String, JsonElement> e : obj(more).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** A header's text; bytes sent as UTF-8 but read as ISO-8859-1 are put right. */
    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        if (v == null) return null;
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(v.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException notUtf8) {
            return v;
        }
    }

    /** The calling device from the data header: known (8) and validated (6). */
    private DataModel.Device device(HttpExchange ex) {
        String[] parts = decodeDataHeader(header(ex, "data"));
        if (parts == null) throw new Refusal(5, "The data header is missing or cannot be read");
        DataModel.Device d = data.devices.get(parts[0]);
        if (d == null) throw new Refusal(8, "Unknown device " + parts[0]);
        if (!d.validated) throw new Refusal(6, "The registration of device " + d.id + " is waiting for validation");
        return d;
    }

    /** The installation named in the data header, which must be one of the device's (1). */
    private DataModel.Installation installation(HttpExchange ex) {
        DataModel.Device d = device(ex);
        String db = decodeDataHeader(header(ex, "data"))[1];
        DataModel.Installation in = d.installations.contains(db) ? data.installations.get(db) : null;
        if (in == null) throw new Refusal(1, "No installation '" + db + "' for device " + d.id);
        return in;
    }

    // ------------------------------------------------------------------ functions

    private JsonObject instalations(HttpExchange ex) {
        JsonArray list = new JsonArray();
        for (String db : device(ex).installations) {
            DataModel.Installation in = data.installations.get(db);
            if (in != null) list.add(obj("Nome", in.Nome, "Basedados", in.Basedados, "Associada", true));
        }
        return result(0, "", "Instalations", list);
    }

    private JsonObject values(HttpExchange ex) {
        DataModel.Installation in = installation(ex);
        String h = header(ex, "placeId");
        long placeId;
        try {
            placeId = h == null || h.trim().isEmpty() ? 0 : Long.parseLong(h.trim());
        } catch (NumberFormatException nfe) {
            throw new Refusal(5, "placeId is not a number: " + h);
        }
        List<DataModel.Place> sel = in.places;
        if (placeId != 0) {
            DataModel.Place p = in.place(placeId);
            if (p == null) throw new Refusal(5, "Unknown place " + placeId + " in " + in.Basedados);
            sel = Collections.singletonList(p);
        }
        long now = System.currentTimeMillis();
        long todayStart = startOf(LocalDate.now(DataModel.zone()));
        Map<Long, DataModel.Reading> latest = new LinkedHashMap<>();
        double totalOut = 0, todayOut = 0, soldAll = 0, soldToday = 0;
        for (DataModel.Reading r : data.readings(in, sel, 0, now + 1, now)) {
            latest.put(r.placeId, r); // readings come by time: the newest stays
            totalOut += r.production * 0.25;
            soldAll += r.sold * 0.25;
            if (r.time >= todayStart) {
                todayOut += r.production * 0.25;
                soldToday += r.sold * 0.25;
            }
        }
        double prod = 0, cons = 0, buy = 0, sell = 0;
        long last = 0;
        for (DataModel.Reading r : latest.values()) {
            prod += r.production;
            cons += r.consumption;
            buy += r.bought;
            sell += r.sold;
            last = Math.max(last, r.time);
        }
        boolean showProd = false, showCons = false, showBuy = false, showSell = false;
        for (DataModel.Place p : sel) {
            showProd |= p.hasProduction;
            showCons |= p.hasConsumption;
            showBuy |= p.hasBuy;
            showSell |= p.hasSale;
        }
        double co2 = totalOut * CO2_KG_PER_KWH, price = data.f.tariff.salePrice;
        double min = in.ranges.min, max = in.ranges.max, span = max - min; // bands: green 5/8, yellow 2/8, red 1/8
        JsonObject ranges = obj("Minimo", min, "Maximo", max, "MinimoG", min, "MaximoG", min + span * 5 / 8,
                "MinimoY", min + span * 5 / 8, "MaximoY", min + span * 7 / 8, "MinimoR", min + span * 7 / 8, "MaximoR", max,
                "Unidade", in.ranges.unit);
        return result(0, "", "Ranges", ranges, "Places", places(in),
                "Production", r3(prod), "ShowProduction", showProd, "Consumption", r3(cons), "ShowConsumption", showCons,
                "Buy", r3(buy), "ShowBuy", showBuy, "Sell", r3(sell), "ShowSell", showSell,
                "ProductionPanel", in.productionPanel, "ShowColors", in.showColors, "LastUpdate", "/Date(" + last + "+0000)/",
                "Company", in.company, "Logo", data.logoBase64(in), "SaleValue", price,
                "SavedCO2", r3(co2), "TotalOutput", r3(totalOut), "TodayOutput", r3(todayOut),
                "PlantedTrees", r3(co2 / CO2_KG_PER_TREE), "SaleTotal", r4(soldAll * price), "SaleToday", r4(soldToday * price));
    }

    private static JsonArray places(DataModel.Installation in) {
        JsonArray a = new JsonArray();
        for (DataModel.Place p : in.places)
            a.add(obj("PlaceId", p.id, "PlaceName", p.name, "HasBuy", p.hasBuy, "HasConsumption", p.hasConsumption,
                    "HasProduction", p.hasProduction, "HasSale", p.hasSale));
        return a;
    }

    private JsonObject filters(HttpExchange ex) {
        DataModel.Installation in = installation(ex);
        JsonArray readers = new JsonArray();
        for (DataModel.Reader r : in.readers) readers.add(obj("ReaderId", r.id, "ReaderName", r.name, "PlaceId", r.place));
        return result(0, "", "Places", places(in), "Readers", readers);
    }

    /** The filter header (HistoryFilters.toJSON()): whole local days first..last, and the places. */
    private static final class Filter {
        LocalDate first, last;
        List<DataModel.Place> places = new ArrayList<>();
        long from() { return startOf(first); }
        long to() { return startOf(last.plusDays(1)); }
    }

    private static Filter filter(HttpExchange ex, DataModel.Installation in) {
        JsonObject o;
        try {
            o = JsonParser.parseString(header(ex, "filter")).getAsJsonObject();
        } catch (RuntimeException bad) {
            throw new Refusal(5, "The filter header is missing or is not a JSON object");
        }
        Filter f = new Filter();
        f.first = day(o.get("Inicio"));
        f.last = day(o.get("Fim"));
        if (f.first == null || f.last == null) throw new Refusal(5, "The filter needs Inicio and Fim as /Date(ms)/ or yyyy-MM-dd");
        if (f.last.isBefore(f.first)) { LocalDate t = f.first; f.first = f.last; f.last = t; }
        if (f.first.plusDays(MAX_FILTER_DAYS).isBefore(f.last)) throw new Refusal(5, "The filter spans more than " + MAX_FILTER_DAYS + " days");
        JsonElement ids = o.get("ListaLocais");
        if (ids != null && ids.isJsonArray())
            for (JsonElement id : ids.getAsJsonArray()) {
                DataModel.Place p = in.place(id.getAsLong());
                if (p != null && !f.places.contains(p)) f.places.add(p);
            }
        if (f.places.isEmpty()) f.places = in.places;
        return f;
    }

    /** A filter date: "/Date(ms+0000)/" (its local day) or text starting yyyy-MM-dd. */
    private static LocalDate day(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString();
        Matcher m = MS_DATE.matcher(s);
        try {
            if (m.find()) return Instant.ofEpochMilli(Long.parseLong(m.group(1))).atZone(DataModel.zone()).toLocalDate();
            return s.length() >= 10 ? LocalDate.parse(s.substring(0, 10)) : null;
        } catch (RuntimeException bad) {
            return null;
        }
    }

    /** kWh by tariff hour type: one row for production, one for consumption. */
    private JsonObject totalType(HttpExchange ex) {
        DataModel.Installation in = installation(ex);
        Filter f = filter(ex, in);
        double[] prod = new double[5], cons = new double[5];
        for (DataModel.Reading r : data.readings(in, f.places, f.from(), f.to(), System.currentTimeMillis())) {
            int t = data.hourTypeCode(r.time);
            prod[t] += r.production * 0.25;
            cons[t] += r.consumption * 0.25;
        }
        JsonArray records = new JsonArray();
        for (double[] kWh : new double[][]{prod, cons})
            records.add(obj("Production", kWh == prod, "Rush", r3(kWh[1]), "Full", r3(kWh[2]), "Empty", r3(kWh[3]), "SuperEmpty", r3(kWh[4])));
        return result(0, "", "Records", records);
    }

    /**
     * A one-day filter gives Records by quarter hour (Hour 13.25 is 13:15; values in kW, for the
     * line chart), Periods and OMIE by hour; a longer one gives one Record per day (Hour 0, kWh,
     * which the bar chart sums by Day), Periods by day and OMIE as the day's mean (Hour 0).
     * Revenue is by day, always: Value = sold kWh * sale price, Autoconsumption = self-consumed
     * kWh (production - sold) * the purchase price of its hour.
     */
    private JsonObject histogram(HttpExchange ex) {
        DataModel.Installation in = installation(ex);
        Filter f = filter(ex, in);
        boolean oneDay = f.first.equals(f.last);
        double sale = data.f.tariff.salePrice;
        // sums in kWh: 0 production, 1 consumption, 2 sold, 3 bought, 4 battery, 5 self-consumed
        TreeMap<Long, double[]> records = new TreeMap<>(), periods = new TreeMap<>();
        TreeMap<LocalDate, double[]> revenue = new TreeMap<>(); // 0 sale, 1 self-consumption, in euro
        for (DataModel.Reading r : data.readings(in, f.places, f.from(), f.to(), System.currentTimeMillis())) {
            ZonedDateTime z = ZonedDateTime.ofInstant(Instant.ofEpochMilli(r.time), DataModel.zone());
            LocalDate d = z.toLocalDate();
            double auto = Math.max(0, r.production - r.sold) * 0.25;
            double[] e = {r.production * 0.25, r.consumption * 0.25, r.sold * 0.25, r.bought * 0.25, r.battery * 0.25, auto};
            add(records, oneDay ? (z.getHour() * 60L + z.getMinute()) / 15 : d.toEpochDay(), e);
            add(periods, oneDay ? z.getHour() : d.toEpochDay(), e);
            add(revenue, d, new double[]{e[2] * sale, auto * data.purchasePriceAt(r.time)});
        }
        JsonArray recs = new JsonArray(), pers = new JsonArray(), rev = new JsonArray(), omie = new JsonArray();
        for (Map.Entry<Long, double[]> en : records.entrySet()) {
            double[] e = en.getValue();
            double k = oneDay ? 4 : 1; // kWh in a quarter hour * 4 = its average kW
            recs.add(obj("Day", oneDay ? f.first : LocalDate.ofEpochDay(en.getKey()), "Hour", oneDay ? en.getKey() / 4.0 : 0,
                    "Production", r3(e[0] * k), "Consumption", r3(e[1] * k), "Sold", r3(e[2] * k), "Bought", r3(e[3] * k),
                    "Battery", r3(e[4] * k)));
        }
        for (Map.Entry<Long, double[]> en : periods.entrySet()) {
            double[] e = en.getValue();
            long key = en.getKey();
            String start = oneDay ? f.first.atTime((int) key, 0).toString().replace('T', ' ') : LocalDate.ofEpochDay(key) + " 00:00";
            String end = oneDay ? f.first.atTime((int) key, 0).plusHours(1).toString().replace('T', ' ') : LocalDate.ofEpochDay(key + 1) + " 00:00";
            pers.add(obj("Start", start, "End", end, "Production", r3(e[0]), "Consumption", r3(e[1]), "Bought", r3(e[3]),
                    "Sold", r3(e[2]), "Auto", r3(e[5]), "AutoPc", percent(e[5], e[0])));
        }
        for (Map.Entry<LocalDate, double[]> en : revenue.entrySet())
            rev.add(obj("Day", en.getKey(), "Value", r4(en.getValue()[0]), "Autoconsumption", r4(en.getValue()[1])));
        DataModel.Omie m = data.f.omie;
        LocalDate today = LocalDate.now(DataModel.zone());
        for (LocalDate d = f.first; !d.isAfter(f.last) && !d.isAfter(today); d = d.plusDays(1)) {
            double k = DataModel.factor(m.dayFactors, today.toEpochDay() - d.toEpochDay()), es = 0, pt = 0;
            for (int h = 0; h < 24; h++) {
                if (oneDay) omie.add(obj("Day", d, "Hour", h, "ValueES", r4(m.ES[h] * k), "ValuePT", r4(m.PT[h] * k)));
                es += m.ES[h] * k / 24;
                pt += m.PT[h] * k / 24;
            }
            if (!oneDay) omie.add(obj("Day", d, "Hour", 0, "ValueES", r4(es), "ValuePT", r4(pt)));
        }
        return result(0, "", "HasBattery", in.battery, "Records", recs, "OMIE", omie, "Periods", pers, "Revenue", rev);
    }

    private static <K> void add(TreeMap<K, double[]> map, K key, double[] e) {
        double[] sum = map.computeIfAbsent(key, k -> new double[e.length]);
        for (int i = 0; i < e.length; i++) sum[i] += e[i];
    }

    /** The Sunday-to-Saturday week holding Inicio; Autoconsumption: % of production self-consumed. */
    private JsonObject weekReport(HttpExchange ex) {
        DataModel.Installation in = installation(ex);
        Filter f = filter(ex, in);
        LocalDate sunday = f.first.minusDays(f.first.getDayOfWeek().getValue() % 7);
        double prod = 0, cons = 0, bought = 0, sold = 0, auto = 0;
        for (DataModel.Reading r : data.readings(in, f.places, startOf(sunday), startOf(sunday.plusDays(7)), System.currentTimeMillis())) {
            prod += r.production * 0.25;
            cons += r.consumption * 0.25;
            bought += r.bought * 0.25;
            sold += r.sold * 0.25;
            auto += Math.max(0, r.production - r.sold) * 0.25;
        }
        return result(0, "", "Since", sunday, "Until", sunday.plusDays(6), "Production", r3(prod), "Consumption", r3(cons),
                "Purchased", r3(bought), "Sold", r3(sold), "Autoconsumption", percent(auto, prod));
    }

    /** Stores the device (Device.toJSON() in header device) as registered and not validated. */
    private JsonObject register(HttpExchange ex) {
        JsonObject dev;
        try {
            dev = JsonParser.parseString(header(ex, "device")).getAsJsonObject();
        } catch (RuntimeException bad) {
            throw new Refusal(5, "The device header is missing or is not a JSON object");
        }
        String[] parts = decodeDataHeader(header(ex, "data"));
        String id = text(dev, "DeviceID");
        if (id.isEmpty() && parts != null) id = parts[0];
        if (id.isEmpty()) throw new Refusal(5, "The device id (DeviceID) is empty");
        if (text(dev, "Nome").isEmpty()) throw new Refusal(5, "The name (Nome) is empty");
        if (text(dev, "NIF").isEmpty()) throw new Refusal(5, "The tax number (NIF) is empty");
        if (text(dev, "EMail").isEmpty()) throw new Refusal(5, "The e-mail (EMail) is empty");
        synchronized (data.devices) {
            DataModel.Device d = data.devices.get(id);
            if (d != null && d.validated) throw new Refusal(4, "Device " + id + " is already registered and validated");
            if (d == null) {
                d = new DataModel.Device();
                d.id = id;
                data.devices.put(id, d);
            }
            d.registration = dev;
        }
        return result(0, "Device " + id + " registered; waiting for validation");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** The update server: the latest version of the app named by appCode. */
    private JsonObject version(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        Matcher m = Pattern.compile("(?:^|&)appCode=([^&]*)").matcher(q == null ? "" : q);
        if (!m.find() || URLDecoder.decode(m.group(1), "UTF-8").trim().isEmpty())
            return result(5, "appCode is missing", "Result", 5, "Msg", "");
        return result(0, "", "Result", 0, "Msg", data.f.latestVersion);
    }

    // ------------------------------------------------------------------ helpers

    private static long startOf(LocalDate d) { return d.atStartOfDay(DataModel.zone()).toInstant().toEpochMilli(); }

    private static double percent(double part, double whole) { return whole > 0 ? Math.round(1000 * part / whole) / 10.0 : 0; }

    private static double r3(double v) { return Math.round(v * 1000) / 1000.0; }

    private static double r4(double v) { return Math.round(v * 10000) / 10000.0; }
}
