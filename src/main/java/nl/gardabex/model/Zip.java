/*
 * Fetches a building's data package as a zip over HTTP, saves every entry under a local folder and
 * returns the decoded text of each file, keyed by file name. retrieveLocal later rebuilds the same
 * kind of map from the fixed list of CSV names. For each name it reads the saved download first
 * and falls back to the bundled assets when no saved copy can be read. Both ways read whole files
 * into memory as strings.
 */
package nl.gardabex.model;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.gardabex.utils.FileManager;

public class Zip {
	
	public static final String TAG ="zip download"; 
	/**
	 * These are the CSV names the package is expected to contain; retrieveLocal looks up exactly
	 * this set.
	 */
	public static final String picturesFileNameInZip = "pictures.csv";
	public static final String categoriesFileNameInZip = "categories.csv";
	public static final String edgeTextsFileNameInZip = "edgeTexts.csv";
	public static final String destinationsFileNameInZip = "destinations.csv";
	public static final String uiTextFileNameInZip = "text_languages.csv";
	public static final String categoriesOrderFileNameInZip = "categoriesOrder.csv";
	public static final String nodeTextsFileNameInZip = "nodeTexts.csv";
	public static final String iconsFileNameInZip = "icons.csv";
	public static final String nonDestinationsFileNameInZip = "nonDestinations.csv";
	public static final String connectionsFileNameInZip = "connections.csv";
	public static final String buildingSearchTagsFileNameInZip = "buildingSearchTags.csv";
	public static final String searchTagsFileNameInZip = "searchTags.csv";
	public static final String defaultDelaysFileNameInZip = "defaultDelays.csv";
	public static final String nodesFileNameInZip = "nodes.csv";
	public static final String floorPlansFileNameInZip = "floorPlans.csv";
	
	/**
	 * Returns null when the address is malformed, when the connection or stream cannot be opened,
	 * or when any entry fails to read; entries already written by then stay on disk. localDir is
	 * joined to the entry name with no separator, so it must end with one.
	 */
	public static Map<String, String> download(String downloadURL, String localDir) { //returns a map: filename -> contents
		URL url;
		try {
			url = new URL(downloadURL);
		} catch (MalformedURLException e) {
			Log.e(TAG, "malformed url", e);
			return null;
		}
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e(TAG, "failed to open connection", e);
			return null;
		}
		ZipInputStream zis;
		try {
			zis = new ZipInputStream (conn.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "failed create input stream", e);
			return null;
		}
		File file;
		ZipEntry zipEntry;
		Map<String, String> result = new HashMap<String, String>();

		try {
			while((zipEntry=zis.getNextEntry())!=null) {
				String name = zipEntry.getName();
				// Files are written without creating their parent folders, so those folders must
				// already exist or come from an earlier directory entry in the zip.
				file = new File(localDir+name);
				// Entries whose canonical path leaves localDir, such as names containing ../, are
				// skipped and not written.
				if(!isInsideDir(file, localDir)) {
					Log.e(TAG, "skipping zip entry outside target folder: " + name);
					zis.closeEntry();
					continue;
				}
				// The map key is only the last name component, so files with the same name in
				// different folders overwrite each other in the result.
				if(!zipEntry.isDirectory()) {
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
					byte[] read_buffor =  new byte[2048];
					int bytes_read = 0;
					// Bytes go both to disk and to memory, so the returned text matches the saved
					// file.
					ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
					try {
						while((bytes_read=zis.read(read_buffor, 0, 2048))!=-1){
							bos.write(read_buffor, 0, bytes_read);
							contentBytes.write(read_buffor, 0, bytes_read);
						}
					} catch (IOException e) {
						// The partial file is removed, so it is not read back later as saved data.
						bos.close();
						file.delete();
						throw e;
					}
					
					bos.flush();
					bos.close();
					// Decoded whole, so a character split between two reads stays intact.
					result.put(file.getName(), contentBytes.toString("UTF-8"));
				} else {
					// Directory entries only create folders and add nothing to the map.
					file.mkdirs();
				}
				zis.closeEntry();
			}
		} catch (IOException e) {
			Log.e(TAG, "error looping through zip entries", e);
			// One failed entry discards the whole map, so callers get either every file or null.
			result = null;
		} 	
		
		return result;
	}

	/**
	 * Compares canonical paths and adds a separator to the base before the prefix test, so a
	 * folder /data/x does not accept /data/xy/a. A failure while resolving either path throws and
	 * ends the download with null.
	 */
	private static boolean isInsideDir(File file, String dir) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * The map always has all fifteen names as keys; a value is null when neither the saved file
	 * nor the asset could be read.
	 */
	public static Map<String,String> retrieveLocal(Context ctx, String id, String path) { //returns a map: filename -> contents
		Map<String, String> result = new HashMap<String, String>();
		aux(ctx, result, id, path, picturesFileNameInZip);
		aux(ctx, result, id, path, categoriesFileNameInZip);
		aux(ctx, result, id, path, edgeTextsFileNameInZip);
		aux(ctx, result, id, path, destinationsFileNameInZip);
		aux(ctx, result, id, path, uiTextFileNameInZip);
		aux(ctx, result, id, path, categoriesOrderFileNameInZip);
		aux(ctx, result, id, path, nodeTextsFileNameInZip);
		aux(ctx, result, id, path, iconsFileNameInZip);
		aux(ctx, result, id, path, nonDestinationsFileNameInZip);
		aux(ctx, result, id, path, connectionsFileNameInZip);
		aux(ctx, result, id, path, buildingSearchTagsFileNameInZip);
		aux(ctx, result, id, path, searchTagsFileNameInZip);
		aux(ctx, result, id, path, defaultDelaysFileNameInZip);
		aux(ctx, result, id, path, nodesFileNameInZip);
		aux(ctx, result, id, path, floorPlansFileNameInZip);
		
		return result;
	}

	private static void aux(Context ctx, Map<String, String> dict, String id, String path, String name) {
		// The saved copy is looked up under the name FileManager maps the CSV name to, while the
		// map key stays the plain CSV name.
		String pathToLocalCSVs = FileManager.getLocalDir(ctx, id, path) + FileManager.getZipFileName( name );
		String csvContent = fileContents(pathToLocalCSVs); //first inspect locally downloaded
		if(csvContent==null)
			dict.put(name, assetFileContents(ctx, FileManager.getAssetsCSV(id, name))); //then assets
		else
			dict.put(name, csvContent);
	}
	
	/**
	 * Returns null when the file cannot be opened or read. It reads with the platform's default
	 * charset and joins lines with \n, so \r\n endings and a final newline are not kept.
	 */
	public static String fileContents(final String path) {
		File file = new File(path);
		
		String s = null;
		StringBuilder text = new StringBuilder();

		try {
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;
		    s = "";

		    while ((line = br.readLine()) != null) {
		        text.append(s);
		        text.append(line);
		        s = "\n";
		    }
		    br.close();
		    s = text.toString();
		    Log.i(TAG, "csv from previous download " + path);
		}
		catch (IOException e) {
		    Log.e(TAG, "error reading file ", e);
		    s = null;
		}

		return s;

	}

	/**
	 * Follows the same joining rules as fileContents but reads from the app's assets; returns null
	 * when the asset is missing or unreadable.
	 */
	public static String assetFileContents(Context ctx, String path) {
		final String TAG ="zip download";
		String s = null;
		InputStreamReader is;
		try {
			is = new InputStreamReader(ctx.getAssets().open(path));
		} catch (IOException e) {
			Log.wtf(TAG, "asset not found " + path);
			return s;
		}
		StringBuilder text = new StringBuilder();

		try {
		    BufferedReader br = new BufferedReader(is);
		    String line;
		    s = "";

		    while ((line = br.readLine()) != null) {
		        text.append(s);
		        text.append(line);
		        s = "\n";
		    }
		    br.close();
		    s = text.toString();
		    Log.i(TAG, "csv from assets " + path);
		}
		catch (IOException e) {
		    Log.e(TAG, "error reading file ", e);
		    s = null;
		}

		return s;

	}
	
}
