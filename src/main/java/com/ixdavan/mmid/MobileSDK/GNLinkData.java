package com.ixdavan.mmid.MobileSDK;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * GNLinkData represents shared content identifiers.
 * 
 */
public class GNLinkData implements Serializable
{

   private String source;
   private String uid;

   /**
    * Both the source and the id must be non-null and non-empty.
    */
   GNLinkData( String sourceID, String id )
   {
      GNAssert.Assert( sourceID != null, "source is null" );
      GNAssert.Assert( sourceID.length() > 0, "source is empty" );
      this.source = sourceID;
      
      GNAssert.Assert( id != null, "id is null" );
      GNAssert.Assert( id.length() > 0, "id is empty" );
      this.uid = id;
   }

   /**
    * getSource gets the content source ID.
    * 
    * @return A {@link String} that contains the content source ID.
    */
   public String getSource()
   {
      return source;
   }

   /**
    * getId gets the Id.
    * 
    * @return A {@link String} that contains the Id.
    */
   public String getId()
   {
      return uid;
   }

   /**
    * Builds one entry per XID child node, taking its DATASOURCE attribute and its text; returns
    * null rather than an empty array when there are no XID nodes.
    */
   static GNLinkData[] parseLinkData( org.w3c.dom.Node queryNode )
   {
      GNLinkData[] linkDataArray = null;

      ArrayList<Node> xidNodes = GNDOM.childNodesNamed( queryNode, "XID" );
      if ( xidNodes.size() == 0 )
         return null;

      int numLinkData = xidNodes.size();
      linkDataArray = new GNLinkData[ numLinkData ];

      int i = 0;
      for ( org.w3c.dom.Node xidNode : xidNodes )
      {
         String dataSource = GNDOM.attributeValue( xidNode, "DATASOURCE" );
         String uid = GNDOM.getNodeValue( xidNode );
         linkDataArray[ i ] = new GNLinkData( dataSource, uid );
         i++;
      }

      return linkDataArray;
   }
}
