/*
 * Answers questions about the device's mobile country and carrier by reading TelephonyManager
 * through a caller-supplied Context. getMCC takes the first three characters of the SIM operator
 * code from getSimOperator, which only yields a value for a GSM phone with a ready SIM. When that
 * is empty and the caller allows it, getMCC falls back to getMCCByLocale, which turns the country
 * code from getCurrentLocale into an MCC through the static COUNTRIES table. A separate carrier
 * check combines the network country code with the network and SIM operator names. No state is
 * kept between calls apart from the constant table.
 */
package com.pelvazo.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.util.Locale;

public class CarrierUtils {

	/**
	 * Each row holds an MCC, the two-letter and three-letter ISO country codes, a country name, a
	 * two-letter continent code and a numeric string, and the lookups in this class read only the
	 * first two columns. MCCs are not unique here (340 appears on two rows), and several ISO codes
	 * repeat across rows (IN with 404 and 405, US with 310 to 316, GB with 235 and 234). A search
	 * by ISO code returns the earliest listed row, so IN gives 404, JP gives 441 because it
	 * precedes 440, and GB gives 235.
	 */
	private static final String[][] COUNTRIES = {
			{ "603", "DZ", "DZA", "Algeria", "AF", "0" },
			{ "631", "AO", "AGO", "Angola", "AF", "0" },
			{ "616", "BJ", "BEN", "Benin", "AF", "0" },
			{ "652", "BW", "BWA", "Botswana", "AF", "0" },
			{ "613", "BF", "BFA", "Burkina Faso", "AF", "0" },
			{ "642", "BI", "BDI", "Burundi", "AF", "0" },
			{ "624", "CM", "CMR", "Cameroon", "AF", "0" },
			{ "625", "CV", "CPV", "Cape Verde", "AF", "0" },
			{ "623", "CF", "CAF", "Central African Republic", "AF", "0" },
			{ "622", "TD", "TCD", "Chad", "AF", "0" },
			{ "654", "KM", "COM", "Comoros", "AF", "0" },
			{ "612", "CI", "CIV", "Cote d'Ivoire", "AF", "0" },
			{ "630", "CD", "COD", "Democratic Republic of the Congo", "AF", "0" },
			{ "638", "DJ", "DJI", "Djibouti", "AF", "0" },
			{ "602", "EG", "EGY", "Egypt", "AF", "0" },
			{ "627", "GQ", "GNQ", "Equatorial Guinea", "AF", "0" },
			{ "657", "ER", "ERI", "Eritrea", "AF", "0" },
			{ "636", "ET", "ETH", "Ethiopia", "AF", "0" },
			{ "628", "GA", "GAB", "Gabonese Republic", "AF", "0" },
			{ "607", "GM", "GMB", "Gambia", "AF", "0" },
			{ "620", "GH", "GHA", "Ghana", "AF", "0" },
			{ "611", "GN", "GIN", "Guinea", "AF", "0" },
			{ "632", "GW", "GNB", "Guinea-Bissau", "AF", "0" },
			{ "639", "KE", "KEN", "Kenya", "AF", "0" },
			{ "651", "LS", "LSO", "Lesotho", "AF", "0" },
			{ "618", "LR", "LBR", "Liberia", "AF", "0" },
			{ "606", "LY", "LBY", "Libya", "AF", "0" },
			{ "646", "MG", "MDG", "Madagascar", "AF", "0" },
			{ "650", "MW", "MWI", "Malawi", "AF", "0" },
			{ "610", "ML", "MLI", "Mali", "AF", "0" },
			{ "609", "MR", "MRT", "Mauritania", "AF", "0" },
			{ "617", "MU", "MUS", "Mauritius", "AF", "0" },
			{ "604", "MA", "MAR", "Morocco", "AF", "0" },
			{ "643", "MZ", "MOZ", "Mozambique", "AF", "0" },
			{ "649", "NA", "NAM", "Namibia", "AF", "0" },
			{ "614", "NE", "NER", "Niger", "AF", "0" },
			{ "621", "NG", "NGA", "Nigeria", "AF", "0" },
			{ "629", "CG", "COG", "Republic of the Congo", "AF", "0" },
			{ "647", "RE", "REU", "Reunion (France)", "AF", "0" },
			{ "635", "RW", "RWA", "Rwandese Republic", "AF", "0" },
			{ "626", "ST", "STP", "Sao Tome and Principe", "AF", "0" },
			{ "608", "SN", "SEN", "Senegal", "AF", "0" },
			{ "633", "SC", "SYC", "Seychelles", "AF", "0" },
			{ "619", "SL", "SLE", "Sierra Leone", "AF", "0" },
			{ "637", "SO", "SOM", "Somalia", "AF", "0" },
			{ "655", "ZA", "ZAF", "South Africa", "AF", "0" },
			{ "634", "SD", "SDN", "Sudan", "AF", "0" },
			{ "653", "SZ", "SWZ", "Swaziland", "AF", "0" },
			{ "640", "TZ", "TZA", "Tanzania", "AF", "0" },
			{ "615", "TG", "TGO", "Togolese Republic", "AF", "0" },
			{ "605", "TN", "TUN", "Tunisia", "AF", "0" },
			{ "641", "UG", "UGA", "Uganda", "AF", "0" },
			{ "645", "ZM", "ZMB", "Zambia", "AF", "0" },
			{ "648", "ZW", "ZWE", "Zimbabwe", "AF", "0" },
			{ "412", "AF", "AFG", "Afghanistan", "AS", "1" },
			{ "283", "AM", "ARM", "Armenia", "AS", "1" },
			{ "400", "AZ", "AZE", "Azerbaijani Republic", "AS", "1" },
			{ "426", "BH", "BHR", "Bahrain", "AS", "1" },
			{ "470", "BD", "BGD", "Bangladesh", "AS", "1" },
			{ "402", "BT", "BTN", "Bhutan", "AS", "1" },
			{ "528", "BN", "BRN", "Brunei Darussalam", "AS", "1" },
			{ "456", "KH", "KHM", "Cambodia", "AS", "1" },
			{ "460", "CN", "CHN", "China", "AS", "1" },
			{ "280", "CY", "CYP", "Cyprus", "AS", "1" },
			{ "514", "TL", "TLS", "East Timor", "AS", "1" },
			{ "282", "GE", "GEO", "Georgia", "AS", "1" },
			{ "454", "HK", "HKG", "Hong Kong (PRC)", "AS", "1" },
			{ "404", "IN", "IND", "India", "AS", "12" },
			{ "405", "IN", "IND", "India", "AS", "12" },
			{ "510", "ID", "IDN", "Indonesia", "AS", "2" },
			{ "432", "IR", "IRN", "Iran", "AS", "1" },
			{ "418", "IQ", "IRQ", "Iraq", "AS", "1" },
			{ "425", "IL", "ISR", "Israel", "AS", "1" },
			{ "441", "JP", "JPN", "Japan", "AS", "3" },
			{ "440", "JP", "JPN", "Japan", "AS", "3" },
			{ "416", "JO", "JOR", "Jordan", "AS", "1" },
			{ "401", "KZ", "KAZ", "Kazakhstan", "AS", "1" },
			{ "467", "KP", "PRK", "Korea, North", "AS", "1" },
			{ "450", "KR", "KOR", "Korea, South", "AS", "5" },
			{ "419", "KW", "KWT", "Kuwait", "AS", "1" },
			{ "437", "KG", "KGZ", "Kyrgyz Republic", "AS", "1" },
			{ "457", "LA", "LAO", "Laos", "AS", "1" },
			{ "415", "LB", "LBN", "Lebanon", "AS", "1" },
			{ "455", "MO", "MAC", "Macau (PRC)", "AS", "1" },
			{ "502", "MY", "MYS", "Malaysia", "AS", "1" },
			{ "472", "MV", "MDV", "Maldives", "AS", "1" },
			{ "428", "MN", "MNG", "Mongolia", "AS", "1" },
			{ "414", "MM", "MMR", "Myanmar", "AS", "1" },
			{ "429", "NP", "NPL", "Nepal", "AS", "1" },
			{ "422", "OM", "OMN", "Oman", "AS", "1" },
			{ "410", "PK", "PAK", "Pakistan", "AS", "1" },
			{ "423", "PS", "PSE", "Palestine", "AS", "1" },
			{ "515", "PH", "PHL", "Philippines", "AS", "1" },
			{ "427", "QA", "QAT", "Qatar", "AS", "1" },
			{ "420", "SA", "SAU", "Saudi Arabia", "AS", "1" },
			{ "525", "SG", "SGP", "Singapore", "AS", "1" },
			{ "413", "LK", "LKA", "Sri Lanka", "AS", "1" },
			{ "417", "SY", "SYR", "Syria", "AS", "1" },
			{ "466", "TW", "TWN", "Taiwan", "AS", "1" },
			{ "436", "TJ", "TJK", "Tajikistan", "AS", "1" },
			{ "520", "TH", "THA", "Thailand", "AS", "4" },
			{ "286", "TR", "TUR", "Turkey", "AS", "1" },
			{ "438", "TM", "TKM", "Turkmenistan", "AS", "1" },
			{ "424", "AE", "ARE", "United Arab Emirates", "AS", "1" },
			{ "430", "AE", "ARE", "United Arab Emirates (Abu Dhabi)", "AS", "1" },
			{ "431", "AE", "ARE", "United Arab Emirates (Dubai)", "AS", "1" },
			{ "434", "UZ", "UZB", "Uzbekistan", "AS", "1" },
			{ "452", "VN", "VNM", "Viet Nam", "AS", "1" },
			{ "421", "YE", "YEM", "Yemen", "AS", "1" },
			{ "276", "AL", "ALB", "Albania", "EU", "7" },
			{ "213", "AD", "AND", "Andorra", "EU", "7" },
			{ "232", "AT", "AUT", "Austria", "EU", "7" },
			{ "257", "BY", "BLR", "Belarus", "EU", "7" },
			{ "206", "BE", "BEL", "Belgium", "EU", "7" },
			{ "218", "BA", "BIH", "Bosnia and Herzegovina", "EU", "7" },
			{ "284", "BG", "BGR", "Bulgaria", "EU", "7" },
			{ "219", "HR", "HRV", "Croatia", "EU", "7" },
			{ "230", "CZ", "CZE", "Czech Republic", "EU", "7" },
			{ "238", "DK", "DNK", "Denmark", "EU", "7" },
			{ "248", "EE", "EST", "Estonia", "EU", "7" },
			{ "288", "FO", "FRO", "Faroe Islands (Denmark)", "EU", "7" },
			{ "244", "FI", "FIN", "Finland", "EU", "7" },
			{ "208", "FR", "FRA", "France", "EU", "7" },
			{ "262", "DE", "DEU", "Germany", "EU", "8" },
			{ "266", "GI", "GIB", "Gibraltar (UK)", "EU", "7" },
			{ "202", "GR", "GRC", "Greece", "EU", "9" },
			{ "216", "HU", "HUN", "Hungary", "EU", "7" },
			{ "274", "IS", "ISL", "Iceland", "EU", "7" },
			{ "272", "IE", "IRL", "Ireland", "EU", "7" },
			{ "222", "IT", "ITA", "Italy", "EU", "10" },
			{ "247", "LV", "LVA", "Latvia", "EU", "7" },
			{ "295", "LI", "LIE", "Liechtenstein", "EU", "7" },
			{ "246", "LT", "LTU", "Lithuania", "EU", "7" },
			{ "270", "LU", "LUX", "Luxembourg", "EU", "7" },
			{ "278", "MT", "MLT", "Malta", "EU", "7" },
			{ "259", "MD", "MDA", "Moldova", "EU", "7" },
			{ "212", "MC", "MCO", "Monaco", "EU", "7" },
			{ "297", "ME", "MNE", "Montenegro (Republic of)", "EU", "7" },
			{ "204", "NL", "NLD", "Netherlands", "EU", "7" },
			{ "242", "NO", "NOR", "Norway", "EU", "7" },
			{ "260", "PL", "POL", "Poland", "EU", "7" },
			{ "268", "PT", "PRT", "Portugal", "EU", "7" },
			{ "294", "MK", "MKD", "Republic of Macedonia", "EU", "7" },
			{ "226", "RO", "ROU", "Romania", "EU", "7" },
			{ "250", "RU", "RUS", "Russian Federation", "EU", "15" },
			{ "292", "SM", "SMR", "San Marino", "EU", "7" },
			{ "220", "RS", "SRB", "Serbia (Republic of)", "EU", "7" },
			{ "231", "SK", "SVK", "Slovakia", "EU", "7" },
			{ "293", "SI", "SVN", "Slovenia", "EU", "7" },
			{ "214", "ES", "ESP", "Spain", "EU", "7" },
			{ "240", "SE", "SWE", "Sweden", "EU", "7" },
			{ "228", "CH", "CHE", "Switzerland", "EU", "11" },
			{ "255", "UA", "UKR", "Ukraine", "EU", "7" },
			{ "235", "GB", "GBR", "United Kingdom", "EU", "7" },
			{ "234", "GB", "GBR", "United Kingdom", "EU", "7" },
			{ "225", "VA", "VAT", "Vatican City State", "EU", "7" },
			{ "365", "AI", "AIA", "Anguilla", "NA", "14" },
			{ "344", "AG", "ATG", "Antigua and Barbuda", "NA", "14" },
			{ "363", "AW", "ABW", "Aruba (Netherlands)", "NA", "14" },
			{ "364", "BS", "BHS", "Bahamas", "NA", "14" },
			{ "342", "BB", "BRB", "Barbados", "NA", "14" },
			{ "702", "BZ", "BLZ", "Belize", "NA", "14" },
			{ "350", "BM", "BMU", "Bermuda (UK)", "NA", "14" },
			{ "348", "VG", "VGB", "British Virgin Islands (UK)", "NA", "14" },
			{ "302", "CA", "CAN", "Canada", "NA", "16" },
			{ "346", "KY", "CYM", "Cayman Islands (UK)", "NA", "14" },
			{ "712", "CR", "CRI", "Costa Rica", "NA", "14" },
			{ "368", "CU", "CUB", "Cuba", "NA", "14" },
			{ "366", "DM", "DMA", "Dominica", "NA", "14" },
			{ "370", "DO", "DOM", "Dominican Republic", "NA", "14" },
			{ "706", "SV", "SLV", "El Salvador", "NA", "14" },
			{ "290", "GL", "GRL", "Greenland (Denmark)", "NA", "14" },
			{ "352", "GD", "GRD", "Grenada", "NA", "14" },
			{ "340", "GP", "GLP", "Guadeloupe (France)", "NA", "14" },
			{ "704", "GT", "GTM", "Guatemala", "NA", "14" },
			{ "372", "HT", "HTI", "Haiti", "NA", "14" },
			{ "708", "HN", "HND", "Honduras", "NA", "14" },
			{ "338", "JM", "JAM", "Jamaica", "NA", "14" },
			{ "340", "MQ", "MTQ", "Martinique (France)", "NA", "14" },
			{ "334", "MX", "MEX", "Mexico", "NA", "14" },
			{ "354", "MS", "MSR", "Montserrat (UK)", "NA", "14" },
			{ "362", "AN", "ANT", "Netherlands Antilles (Netherlands)", "NA", "14" },
			{ "710", "NI", "NIC", "Nicaragua", "NA", "14" },
			{ "714", "PA", "PAN", "Panama", "NA", "14" },
			{ "330", "PR", "PRI", "Puerto Rico (US)", "NA", "14" },
			{ "356", "KN", "KNA", "Saint Kitts and Nevis", "NA", "14" },
			{ "358", "LC", "LCA", "Saint Lucia", "NA", "14" },
			{ "308", "PM", "SPM", "Saint Pierre and Miquelon (France)", "NA", "14" },
			{ "360", "VC", "VCT", "Saint Vincent and the Grenadines", "NA", "14" },
			{ "374", "TT", "TTO", "Trinidad and Tobago", "NA", "14" },
			{ "376", "TC", "TCA", "Turks and Caicos Islands (UK)", "NA", "14" },
			{ "310", "US", "USA", "United States of America", "NA", "16" },
			{ "311", "US", "USA", "United States of America", "NA", "16" },
			{ "312", "US", "USA", "United States of America", "NA", "16" },
			{ "313", "US", "USA", "United States of America", "NA", "16" },
			{ "314", "US", "USA", "United States of America", "NA", "16" },
			{ "315", "US", "USA", "United States of America", "NA", "16" },
			{ "316", "US", "USA", "United States of America", "NA", "16" },
			{ "332", "VI", "VIR", "United States Virgin Islands (US)", "NA", "16" },
			{ "544", "AS", "ASM", "American Samoa (US)", "OC", "6" },
			{ "505", "AU", "AUS", "Australia", "OC", "6" },
			{ "548", "CK", "COK", "Cook Islands (NZ)", "OC", "6" },
			{ "550", "FM", "FSM", "Federated States of Micronesia", "OC", "6" },
			{ "542", "FJ", "FJI", "Fiji", "OC", "6" },
			{ "547", "PF", "PYF", "French Polynesia (France)", "OC", "6" },
			{ "535", "GU", "GUM", "Guam (US)", "OC", "6" },
			{ "545", "KI", "KIR", "Kiribati", "OC", "6" },
			{ "551", "MH", "MHL", "Marshall Islands", "OC", "6" },
			{ "536", "NR", "NRU", "Nauru", "OC", "6" },
			{ "546", "NC", "NCL", "New Caledonia (France)", "OC", "6" },
			{ "530", "NZ", "NZL", "New Zealand", "OC", "6" },
			{ "534", "MP", "MNP", "Northern Mariana Islands (US)", "OC", "6" },
			{ "552", "PW", "PLW", "Palau", "OC", "6" },
			{ "537", "PG", "PNG", "Papua New Guinea", "OC", "6" },
			{ "549", "WS", "WSM", "Samoa", "OC", "6" },
			{ "540", "SB", "SLB", "Solomon Islands", "OC", "6" },
			{ "539", "TO", "TON", "Tonga", "OC", "6" },
			{ "541", "VU", "VUT", "Vanuatu", "OC", "6" },
			{ "543", "WF", "WLF", "Wallis and Futuna (France)", "OC", "6" },
			{ "722", "AR", "ARG", "Argentine Republic", "SA", "13" },
			{ "736", "BO", "BOL", "Bolivia", "SA", "13" },
			{ "724", "BR", "BRA", "Brazil", "SA", "13" },
			{ "730", "CL", "CHL", "Chile", "SA", "13" },
			{ "732", "CO", "COL", "Colombia", "SA", "13" },
			{ "740", "EC", "ECU", "Ecuador", "SA", "13" },
			{ "750", "FK", "FLK", "Falkland Islands (Malvinas)", "SA", "13" },
			{ "742", "GF", "GUF", "French Guiana (France)", "SA", "13" },
			{ "738", "GY", "GUY", "Guyana", "SA", "13" },
			{ "744", "PY", "PRY", "Paraguay", "SA", "13" },
			{ "716", "PE", "PER", "Peru", "SA", "13" },
			{ "746", "SR", "SUR", "Suriname", "SA", "13" },
			{ "748", "UY", "URY", "Uruguay", "SA", "13" },
			{ "734", "VE", "VEN", "Venezuela", "SA", "13" }, };

	/**
	 * Gets the MCC for the current country. Walks the list of countries and
	 * picks the first one whose 2-letter ISO code matches the current locale.
	 * 
	 * @param ctx
	 *            the current context
	 * @return The 3-digit MCC (Mobile Country Code), as a String. Returns ""
	 *         (the empty string) if no MCC found for the current locale.
	 */
	private static String getMCCByLocale(Context ctx) {
		int countryIx = getCountryIndexByLocale(ctx);
		// -1 is the not-found marker from the index search, and it maps to the empty string so
		// getMCC can test the result with TextUtils.isEmpty. When getCurrentLocale returns the
		// empty string, no row has an empty ISO code, so the result here is also empty.
		return countryIx != -1 ? COUNTRIES[countryIx][0] : "";
	}

	/**
	 * A linear scan with case-sensitive equals, so the argument must already be upper-case to
	 * match the table. Returns the index of the first matching row, or -1 if there is none. A null
	 * argument also gives -1, because String.equals returns false for null.
	 */
	private static int findCountryIndexByIsoCountryCode(String isoCountryCode) {
		for (int i = 0; i < COUNTRIES.length; i++)
			if (COUNTRIES[i][1].equals(isoCountryCode))
				return i;
		return -1;
	}

	/**
	 * Resolves the current country code to a row index in COUNTRIES, or -1 when no row matches.
	 */
	private static int getCountryIndexByLocale(Context ctx) {
		return findCountryIndexByIsoCountryCode(getCurrentLocale(ctx));
	}

	/**
	 * Returns an upper-case two-letter country code, not a language or full locale. On a GSM phone
	 * the country comes from the registered network, which can differ from the SIM's home country
	 * while roaming. On a CDMA phone it comes from the device's default Locale.
	 */
	public static String getCurrentLocale(Context ctx) {
		String locale = null;
		final TelephonyManager telMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telMgr.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_GSM:
			locale = telMgr.getNetworkCountryIso();
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			locale = Locale.getDefault().getCountry();
			break;
		// Any other phone type, including a device with no phone radio, leaves locale null, so
		// after the log the method returns the empty string.
		default:
			Log.d("PelvaZo", "AndroidUtils:getCurrentLocale: Unknown phone type");
			break;
		}
		// Null or empty becomes the empty string. Otherwise the value is upper-cased with
		// Locale.US so the result matches the table's codes whatever the device language, e.g.
		// "us" becomes "US".
		return TextUtils.isEmpty(locale) ? "" : locale.toUpperCase(Locale.US);
	}

	/**
	 * Tries to get sim operator and extract the MCC code
	 * 
	 * @param useLocale
	 *            flag to try getting MCC from the locale if SIM info is not
	 *            available.
	 * @return the 3-digit MCC, or empty string on failure.
	 */
	public static String getMCC(final Context ctx, final boolean useLocale) {

		final String sim = getSimOperator(ctx);
		// A SIM operator string is the MCC followed by the MNC, e.g. "23415" gives "234". Anything
		// shorter than three characters, including the empty string from getSimOperator, gives an
		// empty MCC instead of making substring throw.
		String mcc = sim.length() >= 3 ? sim.substring(0, 3) : "";
		// The locale fallback runs only when the SIM gave nothing and the caller opted in. On a
		// CDMA phone getSimOperator always returns empty, so with useLocale true the MCC comes
		// from the default Locale's country; for example, country US finds the first US row and
		// gives 310.
		if (TextUtils.isEmpty(mcc) && useLocale) {
			mcc = getMCCByLocale(ctx);
		}

		return mcc;
	}

	/**
	 * Returns true only when both conditions hold. First, the network country code is missing,
	 * shorter than two characters, or equal to us or usa ignoring case. Second, the lower-cased
	 * network operator name or SIM operator name contains one of the two checked substrings.
	 */
	public static boolean isOnVerizon(Context ctx) {
		final TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String cc = tel.getNetworkCountryIso();
		// A null or empty country code is normalised to the empty string. The length test below
		// then treats an unknown country as a match instead of excluding it, and avoids calling
		// length on null.
		if (TextUtils.isEmpty(cc))
			cc = "";
		String simCarrierName = "";
		final String carrierName = tel.getNetworkOperatorName().toLowerCase(Locale.US);
		// The SIM operator name is read only when the SIM is ready. Otherwise it stays empty, and
		// only the network operator name can satisfy the name test.
		if (tel.getSimState() == TelephonyManager.SIM_STATE_READY)
			simCarrierName = tel.getSimOperatorName().toLowerCase(Locale.US);
		else {
			Log.d("CarrierUtils.isOnVerizon: SIM Does not read as ready.  Am I in a CDMA phone?");
		}
		
		// Example: an empty country code with a network name containing one of the substrings
		// gives true. Country "ca" gives false whatever the names are, because the country clause
		// fails first.
		return ((cc.length() < 2) || (cc.compareToIgnoreCase("us") == 0 || cc.compareToIgnoreCase("usa") == 0))
				&& (simCarrierName.contains("verizon") || simCarrierName.contains("vzw") || carrierName.contains("verizon") || carrierName.contains("vzw"));
	}

	/**
	 * @param ctx
	 *            the current context
	 * @return 3-digit Mobile Country Code, and 2 or 3 digit Mobile Network Code
	 *         concatenated together, if a GSM phone has a ready SIM. Returns
	 *         empty string otherwise.
	 */
	public static String getSimOperator(final Context ctx) {
		final TelephonyManager tel = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Both conditions are required. A CDMA phone, or a GSM phone whose SIM is absent, locked
		// or not yet loaded, gets the empty string, which getMCC treats as no SIM data.
		if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
				&& (tel.getSimState() == TelephonyManager.SIM_STATE_READY))
			return tel.getSimOperator();
		else
			return "";
	}
}
