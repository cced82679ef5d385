// Stand-in for the Baidu search SDK: the address found for a point (the nearest known place).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Only district, street and street number are filled; with no nearby place the error is
 * RESULT_NOT_FOUND and the detail is null.
 */
public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String district, street, streetNumber;
    }

    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(Places.Place place) {
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            addressDetail = null;
        } else {
            addressDetail = new AddressComponent();
            addressDetail.district = place.district;
            addressDetail.street = place.street;
            addressDetail.streetNumber = place.streetNumber;
        }
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
