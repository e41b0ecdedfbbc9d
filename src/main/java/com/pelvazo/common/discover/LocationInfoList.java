/*
 * A list of LocationInfo that also carries the total number of matches the server reports, for
 * paging. Its parser reads that total from the root element's num_items attribute when the root
 * starts. It attaches a LocationInfoParser to each location child, so every parsed location is
 * appended.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

/**
 * List of LocationInfo
 *
 */
public class LocationInfoList extends ArrayList<LocationInfo>{

    private static final long serialVersionUID = 3591438545859267856L;

    /**
     * Total number of matches on the server, which can exceed size() when only one page is loaded;
     * it stays 0 unless set.
     */
    private int mTotalCount;

    public LocationInfoList() {
        super();
    }

    public LocationInfoList (Collection<? extends LocationInfo> collection) {
        super(collection);
    }

    public void setTotalCount(int count) {
        mTotalCount = count;
    }

    public int getTotalCount() {
        return mTotalCount;
    }


    public static class LocationInfoListParser extends ApiXmlResponseParser<LocationInfoList> {

        public LocationInfoListParser() {
            super();
        }

        @Override
        protected LocationInfoList createResultInstance(Attributes attrs) {
            return new LocationInfoList();
        }


        @Override
        protected void onRootElementStart(Attributes attrs, LocationInfoList result){
            super.onRootElementStart(attrs, result);
            // num_items must be present and numeric: a missing attribute passes null to
            // Integer.parseInt, and that throws NumberFormatException, as non-numeric text does.
            int total = Integer.parseInt(attrs.getValue("num_items"));
            result.setTotalCount(total);
        }


        @Override
        public RootElement getRootElement() {
            RootElement root = super.getRootElement();
            LocationInfo.LocationInfoParser tcp = new LocationInfo.LocationInfoParser();
            // Each location child produces one LocationInfo, and the listener below appends it in
            // document order.
            tcp.appendElementsTo(root.getChild(getNamespace(), "location"));
            tcp.setResultListener(new ResultListener<LocationInfo>() {
                @Override
                public void onInstanceParsed(LocationInfo instance) {
                    getResult().add(instance);
                }
            });
            return root;
        }
    }
}
