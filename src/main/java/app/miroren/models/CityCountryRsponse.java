package app.miroren.models;

/**
 * The reverse geocoder's answer; only its address part is read. Also posted empty as the
 * "place lookup finished" event.
 */
public class CityCountryRsponse {
    private Address address;

    public Address getAddress() {
        return address;
    }

    public static class Address {
        private String country;
        private String state;
        private String region;

        public String getCountry() {
            return country;
        }

        public String getState() {
            return state;
        }

        public String getRegion() {
            return region;
        }
    }
}
