/*
 * Holds a parsed top-50 response as a plain ArrayList of Top50Song, adding only a parser that
 * builds the list from XML.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

public class Top50SongList extends ArrayList<Top50Song>
{
    private static final long serialVersionUID = 2314144174753569659L;

    public Top50SongList()
    {
    }

    public Top50SongList(Collection<? extends Top50Song> collection)
    {
        super(collection);
    }

    public Top50SongList(int capacity)
    {
        super(capacity);
    }
   
    public static class Top50SongListParser extends ApiXmlResponseParser<Top50SongList>
    {
        @Override
        protected Top50SongList createResultInstance(Attributes attributes)
        {
            return new Top50SongList();
        }  
       
        @Override
        public RootElement getRootElement()
        {
            // Each "video" child of the root is parsed by one shared Top50SongParser. Its listener
            // appends every finished song to this parser's result, so the list keeps document
            // order. The listener is set here, before any parsing begins.
            RootElement root = super.getRootElement();
            
            Top50Song.Top50SongParser   userParser = new Top50Song.Top50SongParser();
            userParser.appendElementsTo(root.getChild(getNamespace(), "video"));  
            
            userParser.setResultListener(new ResultListener<Top50Song>() {
                public void onInstanceParsed(Top50Song res) {
                    getResult().add(res);
                }
            });
            
            return root;
        }      
    };
}
