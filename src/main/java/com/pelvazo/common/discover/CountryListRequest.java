/*
 * Fetches the service's list of supported countries as CountryInfo objects. getCountriesList
 * builds the URL for the countries endpoint and passes it, with a list parser, to executeRequest.
 * The list parser attaches a CountryInfoParser to each country child of the root, and that
 * parser's result listener appends every finished country to the list.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Query the service for a List of supported countries.
 *
 */
public class CountryListRequest extends ApiRequest<ArrayList<CountryInfo>> {

    public CountryListRequest(PelvaZoUser user, String apiKey, String apiSecret) {
        super(user, apiKey, apiSecret);
    }

    public ArrayList<CountryInfo> getCountriesList() throws Exception, CommunicationException {
        // create the correct URL builder for this service
        SecureUrlBuilder serviceUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_GET_COUNTRIES);
        return executeRequest(serviceUrlBuilder, new CountryListParser());
    }

    /**
     * Each parse starts from a new empty list, and countries are added in document order.
     */
    private static class CountryListParser extends ApiXmlResponseParser<ArrayList<CountryInfo>> {

        @Override
        protected ArrayList<CountryInfo> createResultInstance(Attributes attrs) {
            return new ArrayList<CountryInfo>();
        }

        @Override
        public RootElement getRootElement() {
            RootElement root = super.getRootElement();
            // The child parser only adds listeners to the country element, so every country
            // element yields one CountryInfo for the listener below to append.
            CountryInfo.CountryInfoParser tcp = new CountryInfo.CountryInfoParser();
            tcp.appendElementsTo(root.getChild(getNamespace(), "country"));
            tcp.setResultListener(new ResultListener<CountryInfo>() {
                @Override
                public void onInstanceParsed(CountryInfo instance) {
                    getResult().add(instance);
                }
            });
            return root;
        }
    }

}
