// Stand-in for the Baidu search SDK's data: the places behind suggestions, reverse geocoding and
// the location stand-in's address, read once from /baidu_places.txt on the class path
// (name|city|district|street|streetNumber|lat|lng, '#' starts a comment).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    /** Reverse geocoding finds nothing farther than this from the point. */
    public static final double MAX_REVERSE_METRES = 50000;

    public static final class Place {
        public final String name, city, district, street, streetNumber;
        public final LatLng location;

        Place(String[] f) {
            name = f[0].trim();
            city = f[1].trim();
            district = f[2].trim();
            street = f[3].trim();
            streetNumber = f[4].trim();
            location = new LatLng(Double.parseDouble(f[5].trim()), Double.parseDouble(f[6].trim()));
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places != null) return places;
        List<Place> list = new ArrayList<Place>();
        InputStream in = Places.class.getResourceAsStream("/baidu_places.txt");
        if (in != null) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\\|", -1);
                    if (f.length >= 7) list.add(new Place(f));
                }
            } catch (IOException e) {
                throw new RuntimeException("cannot read /baidu_places.txt", e);
            }
        }
        places = Collections.unmodifiableList(list);
        return places;
    }

    /** The place nearest to point within MAX_REVERSE_METRES, or null. */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = MAX_REVERSE_METRES;
        for (Place p : all()) {
            double d = DistanceUtil.getDistance(point, p.location);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Same city, ignoring a trailing 市 ("北京" matches "北京市"); an empty city matches all. */
    public static boolean sameCity(String wanted, String city) {
        if (wanted == null || wanted.trim().isEmpty()) return true;
        return strip(wanted).equals(strip(city));
    }

    private static String strip(String city) {
        city = city == null ? "" : city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
