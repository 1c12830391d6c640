/*
 * Builds the set of data-server addresses the app fetches from, by joining a base address, fixed
 * folder and script names, and the current building. init makes a single shared instance. Its
 * address fields stay null until setBuilding runs, because only updateServerConfig fills them, and
 * they must be rebuilt after any change to building or to the base address. Building scripts carry
 * the building and altUrl as a query string and global scripts do not. The demo flavor switches
 * three global scripts to their demo variants.
 */
package nl.gardabex.model;

import nl.gardabex.BuildConfig;

public class Server {

	private static final String sServerBase = "http://host.navapp.example/root2/",

	sGlobalPhpDir = "php2/app/global/", sGlobalPhpDir2 = "php2/CMS/global/", 
	sPhpDir = "php2/app/", sBuildingPhpDir = sPhpDir+"building/",
	sServerBuildingsDir = "buildings/",
	sPhotosDir = "img/", sIconsDir = "icons/",
	sTimeStampUrl = "getTimeStamp.php", sNodesUrl = "getNodes.php",
	sConnectionsUrl = "getConnections.php",
	sCategoriesOrderUrl = "getCategoriesOrdering.php",
	sSearchTagsUrl = "getSearchTags.php",
	sBuildingSearchTagsUrl = "getBuildingSearchTags.php",
	sDestinationsUrlALL = "getDestinationsPlus.php",
	sDestinationsUrl4Demo = "getDestinationsPlus.php?demo",
	sEdgeTextUrlALL = "getEdgeTextPlus.php",
	sEdgeTextUrl4Demo = "getEdgeTextPlus.php?demo",
	sNodeTextUrlALL = "getNodeTextPlus.php",
	sNodeTextUrl4Demo = "getNodeTextPlus.php?demo",
	sDefaultDelaysUrl = "getDelays.php",
	sNonDestinationsUrl = "getNonDestinations.php",
	sCategoriesUrl = "getCategories.php", sUiTextUrl = "getUiText.php",
	sPhotosUrl = "getPictureList.php", sIconsUrl = "getIconsList.php",
	sZipUrl = "getzip.php",
	sUploadUserRatingUrl = "uploadUserRating.php";
	

	/**
	 * Read once when the class loads; selects the demo query on the destination, edge-text and
	 * node-text addresses.
	 */
	public static final boolean isDemo = BuildConfig.FLAVOR_apiVariant.equals("demo");
	/**
	 * Under the oldApi flavor building starts null and is set later by setBuilding; under other
	 * flavors it keeps its initial value.
	 */
	public String
		building = BuildConfig.FLAVOR_apiVariant.equals("oldApi") ? null : "11", //folder that contains the data for the loaded building
		photosDir, //web folder that contains the pictures for the nodes
		iconsDir, //web folder that contains the icon images
		nodesUrl, //url of the PHP file that the app reads to get a list of nodes
		connectionsUrl, // url of the PHP file that gets the edges
		categoriesOrderUrl, //url of the PHP file that gets the ordering of the node categories
		photosUrl, //url that gets the list of pictures in the photosDir folder
		iconsUrl, //url of the PHP file that gets the list of icon images
		lastUpdatedUrl, //php that returns the last updated timestamp
		buildingSearchtagsUrl, //php that returns the search keywords for the destinations
		destinationsUrl, //php that returns the destinations in the building
		nonDestinationsUrl, //php that returns the non-destinations in the building
		edgeTextUrl, //php that gets the texts that are spoken inbetween steps
		nodeTextUrl, //php that returns the voiceover text at destinations
		categoriesUrl, //php that returns the categories
		uiTextUrl, //php that returns the UI texts
		defaultDelaysUrl, //php that returns the default delays
		searchTagsUrl; //url of the fixed list of search tags (building independent)
		 
		/**
		 * Appended directly after the building value in every building query and at the end of the
		 * survey address, so its text becomes part of the query string.
		 */
		public String
		altUrl = BuildConfig.altUrl;
		
		public String 
		zipUrl;
		
		private String
		buildingQueryString = null,
		buildingsDir=null,
		buildingDir = null,
		buildingPhpDir = null,
		globalPhpDir = null,
		globalPhpDir2 = null
		;
		
		/**
		 * Created only by init, so it stays null before the first call.
		 */
		public static Server sInstance = null;

		/**
		 * The system property "gardabex.server" points the app at another data server, such as
		 * the stand-in on this machine; without it the built-in address is used.
		 */
		private static String serverBase() {
			// Read on every call, so a changed property takes effect the next time the addresses
			// are built.
			return System.getProperty("gardabex.server", sServerBase);
		}
		public static void init() {
			if(sInstance==null)
				sInstance = new Server();
		}
		
		/**
		 * Needs buildingPhpDir and buildingQueryString, so it gives a usable address only inside
		 * updateServerConfig after those two are set.
		 */
		private String buildingPhpUrl(String fileName) {
			return buildingPhpDir + fileName + buildingQueryString;
		}
		
		/**
		 * Other flavors ignore b and keep their fixed building, but still rebuild every address.
		 */
		public void setBuilding(String b) {
			if(BuildConfig.FLAVOR_apiVariant.equals("oldApi"))
				building = b;
			updateServerConfig();
		}
				
		/**
		 * Order matters: the query string and folder prefixes are set first because the address
		 * fields below are built from them.
		 */
		private void updateServerConfig() {
			buildingQueryString = "?building="+building+altUrl;
			buildingsDir = serverBase() + sServerBuildingsDir;
			buildingDir = buildingsDir+building+"/";
			photosDir = buildingDir+sPhotosDir;
			iconsDir = buildingDir+sIconsDir;
			buildingPhpDir = serverBase()+sBuildingPhpDir;
			globalPhpDir = serverBase()+sGlobalPhpDir;
			globalPhpDir2 = serverBase()+sGlobalPhpDir2;
			nodesUrl = buildingPhpUrl(sNodesUrl);
			connectionsUrl = buildingPhpUrl(sConnectionsUrl);
			categoriesOrderUrl = buildingPhpUrl(sCategoriesOrderUrl);
			photosUrl =buildingPhpUrl(sPhotosUrl);
			iconsUrl = buildingPhpUrl(sIconsUrl);
			lastUpdatedUrl = buildingPhpUrl(sTimeStampUrl);
			buildingSearchtagsUrl = buildingPhpUrl(sBuildingSearchTagsUrl);
			destinationsUrl = globalPhpDir2+ (isDemo?sDestinationsUrl4Demo:sDestinationsUrlALL);
			edgeTextUrl = globalPhpDir2+ (isDemo?sEdgeTextUrl4Demo:sEdgeTextUrlALL);
			nodeTextUrl = globalPhpDir2+ (isDemo?sNodeTextUrl4Demo:sNodeTextUrlALL);
			nonDestinationsUrl = globalPhpDir +  sNonDestinationsUrl;
			categoriesUrl = globalPhpDir + sCategoriesUrl;
			uiTextUrl = globalPhpDir + sUiTextUrl;
			defaultDelaysUrl = globalPhpDir + sDefaultDelaysUrl;
			searchTagsUrl = globalPhpDir + sSearchTagsUrl;
			// Each call draws three numbers from 0 to 10000 and writes them back to back. For
			// example, 12, 3456 and 789 give destroycache=123456789, so every rebuild yields a new
			// zip address.
			zipUrl = serverBase() + sPhpDir + sZipUrl +  buildingQueryString+"&destroycache="+
					((int)Math.round(Math.random()*10000))+ //prevents caching by the server
					((int)Math.round(Math.random()*10000))+((int)Math.round(Math.random()*10000));
		}
		
		/**
		 * Built straight from the base address and the static folder names, so it depends only on
		 * the building field and not on updateServerConfig. The arrival flag is written into the
		 * query as true or false.
		 */
		public String getSurveyURL(long startnode, long endnode, boolean arrived, int usability, String device_id) {
			StringBuilder builder = new StringBuilder();
			builder.append(serverBase());
			builder.append(sBuildingPhpDir);
			builder.append(sUploadUserRatingUrl);
			builder.append("?from="+String.valueOf(startnode));
			builder.append("&to=");
			builder.append(String.valueOf(endnode));
			builder.append("&found=");
			builder.append(String.valueOf(arrived));
			builder.append("&rating=");
			builder.append(String.valueOf(usability));
			builder.append("&building=");
			builder.append(building);
			builder.append("&device_id=");
			builder.append(device_id);
			builder.append(altUrl);
			return builder.toString();
		}
		
}
