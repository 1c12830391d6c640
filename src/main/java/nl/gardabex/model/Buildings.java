/*
 * Reads the building list from the bundled XML resource buildings_config into Building objects and
 * hands them out through getBuildingsList. init walks the root element and passes each building
 * element to readBuilding, which sends each child tag to a small reader. Every reader starts on
 * its start tag and returns with the parser on the matching end tag, which is what lets the
 * enclosing loops stop at the next END_TAG. Unknown tags at any level are passed over by skip, and
 * Building turns the measurement system text into an enum and picks distance unit labels from it.
 */
package nl.gardabex.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.gardabex.GardabexApplication;
import nl.gardabex.R;
import nl.gardabex.utils.UiText;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Buildings {
	private static final String BUILDINGS_TAG = "buildings";
	private static final String BUILDING_TAG = "building";
	private static final String LANGUAGES_TAG = "languages";
	private static final String LANGUAGE_TAG = "language";
	private static final String FULL_NAME_TAG = "full_name";
	private static final String ADDRESS_TAG = "address";
	private static final String METERS_PER_PIXEL_TAG = "meters_per_pixel";
	private static final String MEASUREMENT_SYSTEM = "measurement_system";
	private static final String SHOW_SURVEY = "show_survey";
	private static final String QR_SEARCH = "qr_search";
	private static final String WELCOME_DIALOG_TEXT_ID = "welcome_dialog_text_id";
	private static final String NAME_ATTR = "name";
	private static final String DEFAULT_ATTR = "default";

	/**
	 * Filled by init; getBuildingsList returns this same list object, so callers see it cleared
	 * and refilled by a later init.
	 */
	private List<Building> buildingsList = new ArrayList<Buildings.Building>();

	public void init(Context context) {
		// Clearing first keeps a repeated init from duplicating entries.
		buildingsList.clear();
		XmlResourceParser parser = context.getResources().getXml(
				R.xml.buildings_config);
		try {
			// The two next calls must leave the parser on the root buildings start tag; otherwise
			// require throws, the exception is only logged, and the list stays empty.
			parser.next();
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, BUILDINGS_TAG);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Text, whitespace and end tags between buildings are passed over; only start tags
				// are acted on.
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				if (BUILDING_TAG.equals(parser.getName())) {
					Building building = readBuilding(parser);
					buildingsList.add(building);
				} else {
					skip(parser);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after success and after a logged parse error alike, so the resource parser is
		// released in both cases.
		parser.close();
	}

	private Building readBuilding(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		Building building = new Building();

		parser.require(XmlPullParser.START_TAG, null, BUILDING_TAG);

		// The name is taken only when name is the first attribute; in any other position it is
		// ignored and name stays null.
		if ((parser.getAttributeCount() > 0)
				&& (NAME_ATTR.equals(parser.getAttributeName(0)))) {
			building.setName(parser.getAttributeValue(0));
		}

		// Each child reader consumes up to its own end tag, so the first END_TAG this loop sees is
		// the closing building tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (FULL_NAME_TAG.equals(name)) {
				readFullName(parser, building);
			} else if (ADDRESS_TAG.equals(name)) {
				readAddress(parser, building);
			} else if (LANGUAGES_TAG.equals(name)) {
				readLanguages(parser, building);
			} else if (METERS_PER_PIXEL_TAG.equals(name)) {
				readMetersPerPixel(parser, building);
			} else if (MEASUREMENT_SYSTEM.equals(name)) {
				readMeasurementSystem(parser, building);
			} else if (QR_SEARCH.equals(name)) {
				readQrSearch(parser, building);
			} else if (WELCOME_DIALOG_TEXT_ID.equals(name)) {
				readWelcomeScreenId(parser, building);
			} else if (SHOW_SURVEY.equals(name)) {
				readShowSurvey(parser, building);
			} else {
				skip(parser);
			}
		}

		return building;
	}

	private void readFullName(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, FULL_NAME_TAG);
		// Assumes the element holds only text: the first next moves to the text event and the
		// second to the end tag, leaving the parser where readBuilding expects it.
		parser.next();
		building.setFullName(parser.getText());
		parser.next();// end tag
	}

	private void readAddress(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, ADDRESS_TAG);
		parser.next();
		building.setAddress(parser.getText());
		parser.next();// end tag
	}

	private void readLanguages(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, LANGUAGES_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (LANGUAGE_TAG.equals(name)) {
				readLanguage(parser, building);
			} else {
				skip(parser);
			}
		}
	}

	private void readLanguage(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, LANGUAGE_TAG);
		// The language counts as default when default is its first attribute; the attribute's
		// value is not looked at. Example: a language element with default set and text en adds en
		// to the list and also makes it the default.
		boolean isDefault = (parser.getAttributeCount() > 0)
				&& (DEFAULT_ATTR.equals(parser.getAttributeName(0)));
		parser.next();
		building.addLanguage(parser.getText());
		if (isDefault) {
			building.setDefaultLanguage(parser.getText());
		}
		parser.next();// end tag
	}

	private void readMetersPerPixel(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, METERS_PER_PIXEL_TAG);
		parser.next();
		// The text must parse as a double, such as 0.05; anything else throws
		// NumberFormatException out of the parse.
		building.setMetersPerPixel(Double.valueOf(parser.getText()));
		parser.next();// end tag
	}

	private void readMeasurementSystem(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, MEASUREMENT_SYSTEM);
		parser.next();
		building.setMeasurementSystem(parser.getText());
		parser.next();// end tag
	}

	private void readShowSurvey(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, SHOW_SURVEY);
		parser.next();
		// Boolean.valueOf gives true only for the text true in any letter case; any other text
		// gives false.
		building.setShowSurvey(Boolean.valueOf(parser.getText()));
		parser.next();// end tag
	}

	private void readQrSearch(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, QR_SEARCH);
		parser.next();
		building.setQrSearch(Boolean.valueOf(parser.getText()));
		parser.next();// end tag
	}

	private void readWelcomeScreenId(XmlPullParser parser, Building building)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, WELCOME_DIALOG_TEXT_ID);
		parser.next();
		// The text must be a decimal integer; a building without this tag keeps -1.
		building.setWelcomeScreenId(Integer.valueOf(parser.getText()));
		parser.next();// end tag
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// skip must start on a start tag and counts nesting until the matching end tag. Example:
		// starting on a, then b start (depth 2), b end (1), a end (0), so it stops with the parser
		// on the end of a.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}

		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	public List<Building> getBuildingsList() {
		return buildingsList;
	}

	/**
	 * Holds one building's settings as read by readBuilding; fields whose tag is absent keep their
	 * defaults (null, 0, false, -1).
	 */
	public static class Building {
		private static final String METRIC_MEASUREMENT_SYSTEM = "metric";
		private static final String IMPERIAL_MEASUREMENT_SYSTEM = "imperial";

		public static enum MeasurementSystemType {
			/**
			 * ratio holds 3.28084, the number of feet in one metre, for IMPERIAL and 1 for METRIC.
			 */
			IMPERIAL(3.28084), METRIC(1);

			double ratio;

			private MeasurementSystemType(double ratio) {
				this.ratio = ratio;
			}
		}

		private String name;
		private String fullName;
		private String address;
		private List<String> languages = new ArrayList<String>();
		private String defaultLanguage;
		private double metersPerPixel;
		private MeasurementSystemType measurementSystem;
		private boolean qrSearch;
		private boolean showSurvey;
		/**
		 * -1 marks that no welcome_dialog_text_id was read.
		 */
		private int welcomeScreenId = -1;

		public void setName(String name) {
			this.name = name;
		}

		public void setLanguages(List<String> languages) {
			// Replaces the list object itself, so later addLanguage calls append to the list
			// passed in.
			this.languages = languages;
		}

		public void addLanguage(String language) {
			this.languages.add(language);
		}

		public void setDefaultLanguage(String defaultLanguage) {
			this.defaultLanguage = defaultLanguage;
		}

		public void setMetersPerPixel(double metersPerPixel) {
			this.metersPerPixel = metersPerPixel;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getName() {
			return name;
		}

		public List<String> getLanguages() {
			return languages;
		}

		public String getDefaultLanguage() {
			return defaultLanguage;
		}

		public double getMetersPerPixel() {
			return metersPerPixel;
		}

		public MeasurementSystemType getMeasurementSystem() {
			return measurementSystem;
		}

		public boolean isShowSurvey() {
			return showSurvey;
		}

		public boolean isQrSearch() {
			return qrSearch;
		}

		public void setMeasurementSystem(String measurementSystem) {
			// Stored as an enum; convertSystemType decides what unknown text becomes.
			this.measurementSystem = convertSystemType(measurementSystem);
		}

		public void setShowSurvey(boolean showSurvey) {
			this.showSurvey = showSurvey;
		}

		public void setQrSearch(boolean qrSearch) {
			this.qrSearch = qrSearch;
		}

		public int getWelcomeScreenId() {
			return welcomeScreenId;
		}

		public void setWelcomeScreenId(int welcomeScreenId) {
			this.welcomeScreenId = welcomeScreenId;
		}

		public String getFullName() {
			return fullName;
		}

		public String getAddress() {
			return address;
		}

		public String getShortDistQualifier() {
			String qualifier = "";
			// measurementSystem stays null unless setMeasurementSystem ran, and a switch on a null
			// enum throws NullPointerException, so a measurement_system tag must have been read
			// before this is called.
			switch (this.measurementSystem) {
			case IMPERIAL:
				qualifier = UiText.feet();
				break;
			// METRIC takes the short metric label from the app's string resources, while IMPERIAL
			// uses the same feet label as getFullDistQualifier.
			default:
				qualifier = GardabexApplication.getContext().getString(
						R.string.metric_short_qualifier);
			}
			return qualifier;
		}

		public String getFullDistQualifier() {
			String qualifier = "";
			switch (this.measurementSystem) {
			case IMPERIAL:
				qualifier = UiText.feet();
				break;
			default:
				qualifier = UiText.meters();
			}
			return qualifier;
		}

		private MeasurementSystemType convertSystemType(String systemStr) {
			MeasurementSystemType mst = null;
			// Matching is exact and case-sensitive: imperial gives IMPERIAL, while metric, null or
			// any other text, such as Imperial, gives METRIC.
			if (IMPERIAL_MEASUREMENT_SYSTEM.equals(systemStr)) {
				mst = MeasurementSystemType.IMPERIAL;
			} else if (METRIC_MEASUREMENT_SYSTEM.equals(systemStr)) {
				mst = MeasurementSystemType.METRIC;
			} else {
				mst = MeasurementSystemType.METRIC;// default
			}
			return mst;
		}

	}
}
