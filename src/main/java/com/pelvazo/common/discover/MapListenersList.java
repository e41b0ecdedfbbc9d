/*
 * A list of map listeners, with a merge that combines two result sets without duplicates and a
 * parser that builds the list from map_point elements. Each map_point element is parsed by a
 * MapListenerParser, whose result listener appends the finished listener to this list.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

/**
 * Encapsulates a PelvaZo Map Listeners information
 *
 */
public class MapListenersList extends ArrayList<MapListener> {

    private static final long serialVersionUID = -6544686050690204347L;

    public MapListenersList() {
        super();
    }

    public MapListenersList(Collection<? extends MapListener> collection) {
        super(collection);
    }

    /**
     * Takes the first list (A) and adds all non-dupes from list B.
     * Results may be truncated if result set exceeds limit, with element A getting a priority
     */
    public static MapListenersList merge(MapListenersList list_A, MapListenersList list_B, int limit) {
        // list_A must be non-null; its entries are copied in order and take priority over list_B.
        MapListenersList result = new MapListenersList(list_A);

        // When a positive limit has already been reached by A, B is ignored and A is cut to limit
        // entries, so an A of 12 with a limit of 10 keeps A's first 10. A limit of 0 or less means
        // no cap.
        if (limit > 0 && result.size() >= limit) {
            // just truncate the result if already exceeds limit
            result.removeRange(limit, result.size());
        }
        else {
            if (list_B != null) {
                for (MapListener b : list_B) {
                    boolean found = false;
                    // Only A is checked for duplicates, so two equal entries that are both in B
                    // are both added.
                    for (MapListener a : list_A) {

                        if (FollowUser.areSame(b, a)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        result.add(b);
                        // Stops as soon as the cap is reached, so an A of 8 with a limit of 10
                        // takes at most two new entries from B.
                        if (limit > 0 && result.size() >= limit) {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * SAX parser for a MapListenersList
     *
     */
    public static class MapListenersParser extends ApiXmlResponseParser<MapListenersList> {

        public MapListenersParser() {
            super();
        }

        @Override
        protected MapListenersList createResultInstance(Attributes attrs) {
            return new MapListenersList();
        }


        @Override
        public RootElement getRootElement() {
            RootElement tuners = super.getRootElement();
            MapListener.MapListenerParser mapListenerParser = new MapListener.MapListenerParser();
            // Each map_point child produces one MapListener, which the listener below appends in
            // document order.
            mapListenerParser.appendElementsTo(tuners.getChild(getNamespace(), "map_point"));
            mapListenerParser.setResultListener(new ResultListener<MapListener>() {
                @Override
                public void onInstanceParsed(MapListener instance) {
                    getResult().add(instance);
                }
            });
            return tuners;
        }
    }
}
