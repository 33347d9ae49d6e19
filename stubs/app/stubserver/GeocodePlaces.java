/*
 * StubServer.reverseGeocode names only the nearest row within MAX_PLACE_KM; farther coordinates
 * get ZERO_RESULTS.
 */
package app.stubserver;

/**
 * Stands in for the place data behind the Google Geocoding API: a small table of dive towns that
 * StubServer's reverse geocoding picks the nearest of. Rows are locality, region (may be ""),
 * country, latitude, longitude.
 */
public class GeocodePlaces {

    /**
     * An empty region drops the administrative_area_level_1 result: Seoul answers "Seoul, South
     * Korea", then "South Korea".
     */
    public static final String[][] PLACES = {
            {"Seoul", "", "South Korea", "37.5665", "126.9780"},
            {"Busan", "", "South Korea", "35.1796", "129.0756"},
            {"Jeju-si", "Jeju-do", "South Korea", "33.4996", "126.5312"},
            {"Seogwipo-si", "Jeju-do", "South Korea", "33.2541", "126.5600"},
            {"Tokyo", "", "Japan", "35.6762", "139.6503"},
            {"Naha", "Okinawa", "Japan", "26.2124", "127.6809"},
            {"Cebu City", "Cebu", "Philippines", "10.3157", "123.8854"},
            {"Moalboal", "Cebu", "Philippines", "9.9397", "123.3960"},
            {"Panglao", "Bohol", "Philippines", "9.5800", "123.7500"},
            {"Puerto Galera", "Oriental Mindoro", "Philippines", "13.5000", "120.9540"},
            {"Denpasar", "Bali", "Indonesia", "-8.6500", "115.2167"},
            {"Tulamben", "Bali", "Indonesia", "-8.2760", "115.5930"},
            {"Labuan Bajo", "East Nusa Tenggara", "Indonesia", "-8.4964", "119.8877"},
            {"Phuket", "", "Thailand", "7.8804", "98.3923"},
            {"Ko Tao", "Surat Thani", "Thailand", "10.0956", "99.8404"},
            {"Semporna", "Sabah", "Malaysia", "4.4818", "118.6115"},
            {"Nha Trang", "Khanh Hoa", "Vietnam", "12.2388", "109.1967"},
            {"Koror", "", "Palau", "7.3419", "134.4792"},
            {"Hagatna", "", "Guam", "13.4757", "144.7489"},
            {"Saipan", "", "Northern Mariana Islands", "15.1850", "145.7467"},
            {"Male", "", "Maldives", "4.1755", "73.5093"},
            {"Sharm El Sheikh", "South Sinai", "Egypt", "27.9158", "34.3300"},
            {"Cairns", "Queensland", "Australia", "-16.9186", "145.7781"},
            {"Cozumel", "Quintana Roo", "Mexico", "20.4230", "-86.9223"},
            {"Kailua-Kona", "Hawaii", "United States", "19.6400", "-155.9969"},
    };
}
