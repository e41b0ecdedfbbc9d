/*
 * Runs a lyric-fragment search. formatXML wraps the fragment and artist in an authenticated
 * LYRIC_SEARCH query, and doPost sends it through a blocking web service call with this handler
 * attached. postResult maps the HTTP status to an error code, or parses the XML reply into search
 * responses. All of these are written to the result object given to the constructor, which is
 * never replaced, so callers read errors, status and responses from it afterwards.
 */
package com.ixdavan.mmid.MobileSDK;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.w3c.dom.Node;

class GNLyricFragmentSearchPostHandler implements GNPostHandler {
   protected String resultData;
   protected int httpStatusCode;
   protected GNSearchResultReady resultReady;
   protected GNSearchResult result;
   private FPXCallback callback;
   protected String lyricFragment;
   protected String artist;
   protected GNConfig config;

   GNLyricFragmentSearchPostHandler( GNConfig cfg, GNSearchResultReady srr, GNSearchResult searchResult, FPXCallback fpxCallback, String lyrics, String artistName ) {
      this.config = cfg;
      this.resultData = null;
      // -1 means no reply has been recorded yet; postResult overwrites it with the real status.
      this.httpStatusCode = -1;
      this.resultReady = srr;
      this.result = searchResult;
      this.callback = fpxCallback;
      this.lyricFragment = lyrics;
      this.artist = artistName;
   }

   String getResultData() {
      return this.resultData;
   }

   /**
    * Reads client, user, language, version and country settings from the config, with userId
    * coming through the protected accessor. A null result only triggers an assertion here, because
    * the query itself does not use it.
    */
   public String formatXML() {
      String lyricQuery = null;
      String clientId = config.getProperty( "clientId" );
      String userId = config.getProtectedProperty( "userId" );
      String lang = config.getProperty( "content.lang" );
      String version = config.getProperty( "version" );
      String country = config.getProperty( "content.country" );

      if( result == null ) {
         GNAssert.Assert( false, "result is null" );
      }

      lyricQuery = GNQuery.formatAuthQuery( clientId,
               userId,
               version, 
               lang, 
               new GNLyricFragmentQueryElement( lyricFragment, artist ),
               country );
      return lyricQuery;
   }

   public void doPost( String xmlQuery ) {
      FpxWebService webservice = new FpxWebService( xmlQuery, true, config, this, callback );

      // The timer is armed before the blocking post and cancelled once the post returns.
      webservice.setTimerAndWebservicesBlockingPost( 60 );
      webservice.webservicesBlockingPost();
      webservice.cancelTimer();
   }


   /**
    * The status is checked in order: 408 sets WSNetworkFailure, 500 sets code 5004 with the server
    * message unchanged, any other non-200 sets WSFailure, and only 200 goes on to parsing. For
    * example, a 404 lands in the WSFailure branch with the message "webservices http status: 404 :
    * ...".
    */
   public void postResult( String resultData, int http_status, String err_message ) {
      this.resultData = resultData;
      this.httpStatusCode = http_status;

      if( httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ) {
         result.setErrCode( GNResult.WSNetworkFailure );
         result.setErrMessage( "webservices http status: " + httpStatusCode + " : " + err_message );
      }

      else if( httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR ) {
         result.setErrCode( 5004 );
         result.setErrMessage( err_message );
      }

      else if( httpStatusCode != HttpURLConnection.HTTP_OK ) {
         result.setErrCode( GNResult.WSFailure );
         result.setErrMessage( "webservices http status: " + httpStatusCode + " : " + err_message );
      }

      else {
         if( resultData == null ) {
            GNAssert.Assert( false, "resultData is null" );

         }

         Node node = GNDOM.parseDOM( this.resultData );
         // A body that cannot be parsed is reported as WSInvalidDataFormatFailure instead of
         // reaching parseResponses.
         if( node == null ) {
            result.setErrCode( GNResult.WSInvalidDataFormatFailure );
            result.setErrMessage( "webservices xml can't be parsed" );

         } else {
            parseResponses( node );
         }
      }
   }

   protected void parseResponses( Node xml ) {
      // parseResponse returns status, error message and responses node in slots 0, 1 and 2, and
      // the casts below depend on that order.
      Object[] parsedResponse = GNDOM.parseResponse( xml );
      String status = ( String )parsedResponse[ 0 ];
      String errorMessage = ( String )parsedResponse[ 1 ];
      Node responsesNode = ( Node )parsedResponse[ 2 ];

      if( status.equals( "NO_MATCH" ) ) {
         result.setStatusCode( GNResult.WSLyricFragmentSearchNoMatchStatus );

      } else if( status.equals( "ERROR" ) ) {
         result.setErrMessage( "webservices error: " + errorMessage );
         result.setErrCode( GNResult.WSFailure );

      } else {
         // Any status other than NO_MATCH or ERROR is treated as a match and copied into every
         // response. Zero LYRIC children give an empty response array, not null.
         ArrayList<GNSearchResponse> responses = new ArrayList<GNSearchResponse>();

         for( Node lyricNode : GNDOM.childNodesNamed( responsesNode, "LYRIC" ) ) {
            GNDOM.singleChildNodeValue( lyricNode, "GN_ID" );
            String artistName = GNDOM.singleChildNodeValue( lyricNode, "ARTIST" );
            String trackTitle = GNDOM.singleChildNodeValue( lyricNode, "TITLE" );
            String albumName = null;
            // The album name is kept only when there is exactly one ALBUM child; with none or
            // several ALBUM children it stays null.
            int albumTagCount = GNDOM.childNodesNamed( lyricNode, "ALBUM" ).size();
            if ( albumTagCount == 1 ) {
               albumName = GNDOM.singleChildNodeValue( lyricNode, "ALBUM" );
            }

            // Artist fills two slots and the track GN ID slot gets an empty string; the other
            // fields stay null.
            responses.add( new GNSearchResponse( status,
                     albumName,
                     null,
                     artistName,
                     null,
                     null,
                     artistName,
                     null,
                     null,
                     trackTitle,
                     "",
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     null,
                     true ) );
         }

         GNSearchResponse[] responseArray = responses.toArray( new GNSearchResponse[ responses.size() ] );
         result.setResponses( responseArray );
      }
   }

   private static class GNLyricFragmentQueryElement extends GNQuery {
      protected String lyricFragment;
      protected String artist;

      GNLyricFragmentQueryElement( String lyrics, String artistName ) {
         // htmlEncode escapes characters such as <, & and quotes, so user text cannot break the
         // query XML.
         lyricFragment = TextUtils.htmlEncode( lyrics );
         artist = TextUtils.htmlEncode( artistName );
      }

      @Override
      String formatXML() {
         // Artist is written before the fragment, matching the order of the format placeholders.
         return String.format( "<QUERY CMD=\"LYRIC_SEARCH\">\n<TEXT TYPE=\"ARTIST\">%s</TEXT>\n<TEXT TYPE=\"LYRIC_FRAGMENT\">%s</TEXT>\n</QUERY>\n", artist, lyricFragment );
      }
   }
}
