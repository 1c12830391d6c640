/*
 * Fetches files over HTTP into a per-building local folder, and sends plain GET requests whose
 * only result is the status. download opens the URL, requires status 200, checks that the target
 * stays inside the folder, then streams the body to the file and optionally into a caller's
 * StringBuilder; every failure is logged and returned as false. The nested classes fix the folder
 * and server address for icons, photos, survey ratings and the last-updated value, which is read
 * by downloading it to a file and parsing the body as an integer. Server URLs come from
 * Server.sInstance, which must be set before any of these run.
 */
package nl.gardabex.model;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.gardabex.utils.FileManager;

public class Download {

	static public final String TAG="photo and icon download";
	static public final int bufferSize=1024;


	/*
	 *  returns true if the file already exists locally.
	 */
	static public boolean alreadyDownloaded(Context ctx,String buildingName, String fileName, String folderName){
		String dirName = FileManager.getLocalDir(ctx, buildingName, folderName);
		File dir = new File(dirName);
		boolean ret = false;
		if(dir.exists()){
			// dirName and fileName are joined with no separator, so the path from getLocalDir must
			// already end in one for this to name a file inside the folder.
			String localFilePath = dirName+fileName;
			File localFile = new File(localFilePath);
			if(localFile.exists()){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * contents may be null; when given, the body is also collected in memory and appended to it
	 * after the file is written.
	 */
	static public boolean download(Context ctx,String urlString,String buildingName ,String fileName, String localFolder, StringBuilder contents){
		URL url=null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.wtf(TAG, "ill formed URL: "+urlString, e);
			return false;
		}

		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			Log.e(TAG, "could not obtain item from server; connection failed "+urlString, e1);
			return false;
		}

		InputStream inputStream;
		try {
			// This call sends the request; a 4xx or 5xx status makes it throw IOException, so such
			// failures are logged here rather than at the status check below.
			inputStream = urlConnection.getInputStream();
		} catch (IOException e1) {
			Log.e(TAG, "could not obtain item from server; couldn't create input stream "+urlString, e1);
			return false;
		}

		int status;
		try {
			status = urlConnection.getResponseCode();
		} catch (IOException e) {
			Log.e(TAG, "could not obtain item from server; couldn't init response code "+urlString, e);
			return false;
		}
		if(status!=HttpURLConnection.HTTP_OK){
			// the server sent an error ,reading data's probably no good from this stream
			Log.e(TAG, "could not obtain item from server; non OK server response code "+status+" url: "+urlString);
			return false;
		}

		// now that we ensured "everything more or less ok", we can finally start creating the file..
		String dirName = FileManager.getLocalDir(ctx, buildingName, localFolder);
		File dir = new File(dirName);
		if(!dir.exists())
			dir.mkdirs();
		String newFilePath = dirName+fileName;
		File newfile = new File(newFilePath);
		try {
			// Rejects names that resolve outside the folder, for example one holding ../, before
			// any file is created.
			if(!isInsideDir(dir, newfile)){
				Log.e(TAG, "could not obtain item from server; file name leaves the local folder "+fileName);
				return false;
			}
		} catch (IOException e1) {
			Log.e(TAG, "could not obtain item from server; couldn't resolve local path "+newFilePath, e1);
			return false;
		}
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(newfile);
		} catch (FileNotFoundException e1) {
			Log.e(TAG, "could not obtain item from server; couldn't create output stream "+urlString, e1);
			return false;
		}

		BufferedOutputStream bos = new BufferedOutputStream(outputStream,bufferSize);
		int readBytes;

		ByteArrayOutputStream bosread = null;
		if(contents!=null){
			bosread = new ByteArrayOutputStream();
		}
		byte[] buf=new byte[bufferSize];

		try {
			// read returns -1 at end of stream, ending the loop; each chunk of up to 1024 bytes
			// goes to the file and, when requested, to the in-memory copy.
			while((readBytes=inputStream.read(buf))>0){
				bos.write(buf,0,readBytes);
				if(contents!=null)
					bosread.write(buf, 0, readBytes);
			}
		} catch (IOException e) {
			Log.e(TAG, "could not obtain item from server; error while downloading "+urlString, e);
			// The partial file is removed, so alreadyDownloaded does not take it for a whole one.
			try {
				bos.close();
			} catch (IOException e1) {
				Log.e(TAG, "trouble closing output stream "+newFilePath, e1);
			}
			newfile.delete();
			return false;
		}
		
		try {
			bos.flush();
			// The body bytes become a string in the platform default charset before being
			// appended.
			if(contents!=null)
				contents.append(bosread.toString());

			bos.close();
		} catch (IOException e) {
			Log.e(TAG, "trouble writing to file, closing output stream; could not obtain item from server "+urlString, e);
			return false;
		}

		return true;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the separator appended to the
	 * base keeps a sibling such as photos2 from passing as inside photos.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	static public boolean getRequest(String urlString) {
		URL url=null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.wtf(TAG, "ill formed URL: "+urlString, e);
			return false;
		}

		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			Log.e(TAG, "could not obtain item from server; connection failed "+urlString, e1);
			return false;
		}

		try {
			// The body is closed unread; only the status code decides the result.
			urlConnection.getInputStream().close();
		} catch (IOException e1) {
			Log.e(TAG, "could not obtain item from server; couldn't create input stream "+urlString, e1);
			return false;
		}

		int status;
		try {
			status = urlConnection.getResponseCode();
			if(status == HttpURLConnection.HTTP_OK){
				return true;
			}
		} catch (IOException e) {
			Log.e(TAG, "could not obtain item from server; couldn't get response code "+urlString, e);
			return false;
		}
		// the server sent an error ,reading data's probably no good from this stream
		Log.e(TAG, "could not obtain item from server; non dismiss server response code "+status+" url: "+urlString);
		return false;
	}
	
	static public class UserRating{
		/**
		 * Builds the survey URL from the given values and reports whether the server answered 200.
		 */
		static public boolean sendUserRating(long fromId, long toId, boolean didGetToDest, int rating, String deviceID){
			String urlString = Server.sInstance.getSurveyURL(fromId, toId, didGetToDest, rating, deviceID);
			return getRequest(urlString);
		}
	}

	static public class Icon{

		static public boolean alreadyDownloaded(Context ctx,String buildingName, String fileName){
			return Download.alreadyDownloaded(ctx, buildingName,fileName, "icons");
		}

		static public boolean download(Context ctx,String buildingName ,String fileName){
			String urlName = Server.sInstance.iconsDir+fileName;
			boolean ret = Download.download(ctx, urlName,buildingName ,fileName, "icons", null) ;
			return ret;
		}
	}

	static public class Photo{
		static public boolean alreadyDownloaded(Context ctx,String buildingName, String fileName){
			return Download.alreadyDownloaded(ctx, buildingName,fileName, "photos");
		}
		static public boolean download(Context ctx,String buildingName ,String fileName){
			String urlName = Server.sInstance.photosDir+fileName;
			return Download.download(ctx, urlName,buildingName ,fileName, "photos", null);
		}
	}

	static public class LastUpdated{
		static public Integer getServerLastUpdated(Context ctx, String buildingName, String fileName){

			Integer ret;
			String urlString = Server.sInstance.lastUpdatedUrl;
			StringBuilder sb = new StringBuilder();
			// The body is saved under fileName and also gathered in sb.
			boolean success = Download.download(ctx, urlString, buildingName, fileName, "", sb);
			if(success){
				String s = sb.toString();
				try{
					// parseInt accepts only an optional sign and digits, so a body with spaces or
					// a trailing newline yields null, as does a failed download.
					ret =  Integer.parseInt(s);
				}
				catch(NumberFormatException e){
					ret = null;
				}
			}
			else{
				ret = null;
			}
			return ret;
		}
	}
}
