// Stand-in for the operator's server: its data, read from data.json.

package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data, bound by Gson from data.json (field names are the file's keys):
 * devices, installations with places and readers, tariff, market prices, and the rule that makes
 * the quarter-hour readings at request time, relative to the current time.
 *
 * Units: a reading is the average power over its quarter hour, in kW (its energy is kW * 0.25
 * kWh). Prices are euro per kWh.
 */
final class DataModel {

    static final long QUARTER_MS = 15 * 60 * 1000L;
    static final String[] HOUR_TYPES = {"Rush", "Full", "Empty", "SuperEmpty"}; // codes 1..4

    // ---- the file's shape
    static final class Device {
        String id;
        volatile boolean validated;
        List<String> installations = new ArrayList<>();
        transient com.google.gson.JsonObject registration; // what Register received
    }

    static final class Profile { double[] production, consumption, battery; } // 24 full-hour points, kW

    static final class Explicit {
        Long daysAgo, minutesAgo;
        String time; // "HH:mm" on the day daysAgo back; else now - daysAgo days - minutesAgo minutes
        double production, consumption, battery;
    }

    static final class Place {
        long id;
        String name;
        boolean hasBuy, hasConsumption, hasProduction, hasSale;
        Profile profile;                               // readings generated from it, when present
        List<Explicit> readings = new ArrayList<>();   // readings given one by one
    }

    static final class Reader { long id; String name; long place; }

    static final class Ranges { double min, max; String unit = "kW"; }

    static final class Installation {
        String Nome, Basedados, company = "", logo = "";
        boolean productionPanel, showColors, battery;
        Ranges ranges = new Ranges();
        List<Place> places = new ArrayList<>();
        List<Reader> readers = new ArrayList<>();

        Place place(long id) {
            for (Place p : places) if (p.id == id) return p;
            return null;
        }
    }

    static final class Tariff { String[] hourTypes; Map<String, Double> purchasePrice = new LinkedHashMap<>(); double salePrice; }

    static final class Omie { double[] ES, PT, dayFactors; }

    static final class Rule {
        int days, newestMinutesAgo;
        double[] productionDayFactors, consumptionDayFactors;
        double productionSeasonAmplitude;
    }

    static final class Content {
        volatile String latestVersion = "";
        List<Device> devices = new ArrayList<>();
        Tariff tariff;
        Omie omie;
        Rule readingRule;
        List<Installation> installations = new ArrayList<>();
    }

    /** One quarter-hour reading of one place: average kW over the quarter hour. */
    static final class Reading {
        long placeId, time;
        double production, consumption, bought, sold, battery;
    }

    final Content f;
    final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<String, Device>());
    final Map<String, Installation> installations = new LinkedHashMap<>();
    final Path baseDir;

    DataModel(String json, Path baseDir) {
        this.baseDir = baseDir;
        f = new Gson().fromJson(json, Content.class);
        if (f.tariff == null || f.tariff.hourTypes == null || f.omie == null || f.omie.ES == null || f.omie.PT == null || f.readingRule == null)
            throw new IllegalArgumentException("tariff.hourTypes, omie.ES, omie.PT and readingRule are needed");
        check(f.tariff.hourTypes, "tariff.hourTypes");
        for (String t : f.tariff.hourTypes) if (typeCode(t) == 0) throw new IllegalArgumentException("unknown hour type " + t);
        for (String t : HOUR_TYPES) f.tariff.purchasePrice.putIfAbsent(t, 0.0);
        check(f.omie.ES, "omie.ES");
        check(f.omie.PT, "omie.PT");
        for (Installation in : f.installations) {
            installations.put(in.Basedados, in);
            for (Place p : in.places)
                if (p.profile != null) {
                    check(p.profile.production, "production of " + p.name);
                    check(p.profile.consumption, "consumption of " + p.name);
                    check(p.profile.battery, "battery of " + p.name);
                }
        }
        for (Device d : f.devices) devices.put(d.id, d);
    }

    private static void check(Object array, String what) {
        if (array != null && java.lang.reflect.Array.getLength(array) != 24) throw new IllegalArgumentException(what + " needs 24 entries");
    }

    static DataModel fromFile(Path dataFile) throws IOException {
        return new DataModel(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), dataFile.toAbsolutePath().getParent());
    }

    /** Base64 of the installation's logo file (next to the data file), or "" when it has none. */
    String logoBase64(Installation in) {
        if (in.logo == null || in.logo.isEmpty() || baseDir == null) return "";
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(baseDir.resolve(in.logo)));
        } catch (IOException ex) {
            return "";
        }
    }

    static int typeCode(String type) {
        for (int i = 0; i < HOUR_TYPES.length; i++) if (HOUR_TYPES[i].equals(type)) return i + 1;
        return 0;
    }

    /** Tariff hour type (1 Rush, 2 Full, 3 Empty, 4 SuperEmpty) of the hour holding this time. */
    int hourTypeCode(long time) {
        return typeCode(f.tariff.hourTypes[ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), zone()).getHour()]);
    }

    double purchasePriceAt(long time) { return f.tariff.purchasePrice.get(HOUR_TYPES[hourTypeCode(time) - 1]); }

    static ZoneId zone() { return ZoneId.systemDefault(); }

    /**
     * The readings of the given places with from <= time < to and time <= now, by time.
     * Generated ones lie every 15 minutes back from (now - newestMinutesAgo, cut to the minute)
     * over readingRule.days days, one in each quarter hour, with the values of that quarter hour's
     * start (so a past day's readings do not change between calls); explicit ones at their time.
     */
    List<Reading> readings(Installation in, Collection<Place> places, long from, long to, long now) {
        Rule rule = f.readingRule;
        List<Reading> out = new ArrayList<>();
        long anchor = now - rule.newestMinutesAgo * 60000L;
        anchor -= Math.floorMod(anchor, 60000L);
        LocalDate today = LocalDate.now(zone());
        long end = Math.min(to - 1, now);
        for (Place p : places) {
            if (p.profile != null && end >= from) {
                long kMin = Math.max(0, -Math.floorDiv(end - anchor, QUARTER_MS));
                long kMax = Math.min(rule.days * 96L - 1, Math.floorDiv(anchor - from, QUARTER_MS));
                for (long k = kMax; k >= kMin; k--) {
                    long t = anchor - k * QUARTER_MS; // its values come from the quarter hour holding it
                    ZonedDateTime z = ZonedDateTime.ofInstant(Instant.ofEpochMilli(t - Math.floorMod(t, QUARTER_MS)), zone());
                    double hour = z.getHour() + z.getMinute() / 60.0;
                    int back = (int) ChronoUnit.DAYS.between(z.toLocalDate(), today);
                    double season = 1 + rule.productionSeasonAmplitude * Math.cos(2 * Math.PI * (z.getDayOfYear() - 172) / 365.25);
                    out.add(make(in, p, t, profile(p.profile.production, hour) * factor(rule.productionDayFactors, back) * season,
                            profile(p.profile.consumption, hour) * factor(rule.consumptionDayFactors, back),
                            profile(p.profile.battery, hour)));
                }
            }
            for (Explicit e : p.readings) {
                long daysAgo = e.daysAgo == null ? 0 : e.daysAgo;
                long t = e.time != null
                        ? today.minusDays(daysAgo).atTime(LocalTime.parse(e.time)).atZone(zone()).toInstant().toEpochMilli()
                        : now - Math.floorMod(now, 60000L) - (daysAgo * 1440 + (e.minutesAgo == null ? 0 : e.minutesAgo)) * 60000L;
                if (t >= from && t < to && t <= now) out.add(make(in, p, t, e.production, e.consumption, e.battery));
            }
        }
        out.sort((a, b) -> Long.compare(a.time, b.time));
        return out;
    }

    /** Place flags decide what is metered; the grid takes the rest: net = production - consumption - battery charge. */
    private static Reading make(Installation in, Place p, long t, double prod, double cons, double batt) {
        Reading r = new Reading();
        r.placeId = p.id;
        r.time = t;
        r.production = p.hasProduction ? Math.max(0, prod) : 0;
        r.consumption = p.hasConsumption ? Math.max(0, cons) : 0;
        r.battery = in.battery ? batt : 0;
        double net = r.production - r.consumption - r.battery;
        r.sold = p.hasSale ? Math.max(0, net) : 0;
        r.bought = p.hasBuy ? Math.max(0, -net) : 0;
        return r;
    }

    /** Linear interpolation between the profile's full-hour points (23h joins 0h). */
    static double profile(double[] points, double hour) {
        if (points == null) return 0;
        int h = (int) Math.floor(hour) % 24;
        return points[h] + (points[(h + 1) % 24] - points[h]) * (hour - Math.floor(hour));
    }

    static double factor(double[] factors, long daysBack) {
        return factors == null || factors.length == 0 ? 1 : factors[(int) Math.floorMod(daysBack, (long) factors.length)];
    }
}
