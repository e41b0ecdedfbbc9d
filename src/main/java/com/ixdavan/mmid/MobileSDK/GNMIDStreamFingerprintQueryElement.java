/*
 * Wraps the stored fingerprint text unchanged in a CDATA section inside a FINGERPRINT element, so
 * any markup it contains is not parsed as query XML.
 */
package com.ixdavan.mmid.MobileSDK;

class GNMIDStreamFingerprintQueryElement extends GNFingerprintQueryElement
{
    GNMIDStreamFingerprintQueryElement( String fingerprintData )
    {
        super(fingerprintData);
    }

    @Override
    String formatXML()
    {
        return  "\n<FINGERPRINT ALGORITHM=\"Philips\" VERSION=\"1.1\">\n<DATA MIME_TYPE=\"text/xml\" SUBTYPE=\"AUDIO\" ENCODING=\"CDATA\"><![CDATA[" + 
                getFingerprintXML() + 
                "]]>\n</DATA>\n</FINGERPRINT>\n";
    }
}
