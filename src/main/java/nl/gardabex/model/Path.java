/*
 * Holds a route as parallel arrays of nodes, connections, remaining distances and turn angles, and
 * turns it into the list of steps a walker follows. expand walks each connection's photos, keeps
 * or drops them by the straight-ahead rule and spreads remaining distances across the photos. A
 * second pass then rewrites texts around runs of level-changing connections, using targetLevel and
 * getLevel. The distance and angle arrays are read at index c+1 for every connection c, so they
 * need one entry more than connections.
 */
package nl.gardabex.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.gardabex.utils.UiText;

public class Path {
	public static final String TAG = "Path";
	public Data.Node[] nodes;
	public Data.Connection[] connections;
	public double[] rawRemainingDistance; //distance from current node to the destination
	public double[] remainingDistance; //distance from current node to the destination in x,y,z in 3D
	public double[] remainingDistance_2d; //distance from current node to the destination in x,y,z in 2d
	public Double[] angles; //List of angles between connections alongside the path. Null means this is a level changer throughout.
	public ArrayList<Data.FloorPlans> mFloorPlans;
	
	
	public String toStringShort() {
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<nodes.length; i++) {
			
			builder.append(nodes[i].id);
			if(i<nodes.length-1)
				builder.append(", ");
		}
		
		return builder.toString();
	}
	public String anglesInfo() {
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<angles.length; i++) {
			
			if(angles[i] == null)
				builder.append("null");
			else
				builder.append(angles[i].toString());
			if(i<angles.length-1)
				builder.append(", ");
		}
		
		return builder.toString();
	}
	
	/**
	 * Starting at a level-changing connection, follows the next connections as long as each one
	 * ends on a different level than the one before it, and returns the last level reached.
	 * Returns null when the index is past the end or that connection does not change level.
	 * Example: To levels 1, 2, 2 from startConnection on give 1, then 2, then a stop at the
	 * repeated 2, so 2 is returned.
	 */
	private Integer targetLevel(int startConnection) {
		if(startConnection<connections.length) {
			Data.Connection conn = connections[startConnection];
			if(conn.isLevelChanging()) {
				int res = conn.To.level;
				for(int i=startConnection+1; i<connections.length; i++) {
					int levelAtThisConn = connections[i].To.level;
					if(levelAtThisConn==res) //same level already
						break;
					res = levelAtThisConn;
				}
				return Integer.valueOf(res);
			}
		}
		
		return null;
	}

	/**
	 * Returns one step per kept photo, in path order, and an empty array when no connection has
	 * photos.
	 */
	public Data.PathStep[] expand() {
		Log.wtf(TAG, "expanding path");
		int numSteps = 0;
		for(int c=0; c<connections.length; c++)
			numSteps+=connections[c].photos.length;
		List<Data.PathStep> listResult = new ArrayList<Data.PathStep>();
		for(int c=0; c<connections.length; c++) {
			Data.Connection conn = connections[c];
			if(conn.photos.length==0)
				continue;
			Data.Connection nextConnection = null;
			if(c<connections.length-1)
				nextConnection = connections[c+1];
			// Example: remainingDistance[c]=30, remainingDistance[c+1]=18 and 3 photos give
			// pieceLength 4, so the photos get 30, 26 and 22. The raw and 2D distances are split
			// the same way.
			double 
				length0 = remainingDistance[c],
				pieceLength = (remainingDistance[c]-remainingDistance[c+1])/conn.photos.length;
			double rawLength0 = rawRemainingDistance[c], rawPiceLength = (rawRemainingDistance[c]-rawRemainingDistance[c+1])/conn.photos.length;
			double length0_2d = remainingDistance_2d[c],
					pieceLength_2d = (remainingDistance_2d[c]-remainingDistance_2d[c+1])/conn.photos.length;
			for(int p=0; p<conn.photos.length; p++) {
				boolean useThisPhoto = true;
				Data.Photo photo = conn.photos[p];
				boolean isLastPhotoInStep = p==conn.photos.length-1, isLastStepInPath = c==connections.length-1;
				// On every connection but the last, a skipIfStraight photo that is not the last of
				// its connection is always dropped. The last one is dropped when the next angle is
				// below 0.05.
				if(photo != null && photo.skipIfStraight && !isLastStepInPath) {
					if(isLastPhotoInStep) { //this is the last photo in this connection
						//check if the next step is 'straight ahead'
						boolean straight = (angles[c+1]<0.05);
						useThisPhoto = !straight;
					}
					else
						useThisPhoto = false;
				}
				if(useThisPhoto) {
					Data.PathStep newPathStep = new Data.PathStep(this, c, p, photo, conn.photos.length, conn, nextConnection, isLastPhotoInStep);
					newPathStep.distRemain = length0 - p*pieceLength;
					newPathStep.rawDistRemain = rawLength0 - p*rawPiceLength;
					newPathStep.distRemain_2d = length0_2d - p*pieceLength_2d;
					// Only the last photo of a connection carries the turn into the next
					// connection; earlier photos get the text for angle 0.
					if(p==conn.photos.length-1)
						newPathStep.setTextFromAngle(angles[c+1]);
					else
						newPathStep.setTextFromAngle(0.0);
					listResult.add(newPathStep);
				}
			}
		}
		Data.PathStep[] result = new Data.PathStep[listResult.size()];
		listResult.toArray(result);
		// This second pass runs after the list is final, so result[i-1] is the step actually shown
		// before this one.
		for(int i=0; i<result.length; i++) {
			Data.PathStep step = result[i];
			if(step.subIndex == step.numPhotosForConnection-1) { //last photo in the connection?
				int connIdx = step.index;
				// A non-null level means the next connection starts a run of level changes, so the
				// text becomes a level instruction in place of the turn text.
				Integer targetLvl = targetLevel(connIdx+1);
				if(targetLvl != null) {
					// Ramp endings only announce the level and leave targetLevel unset.
					if(step.conn.To.isRamp)
						step.text = UiText.aboutToEnterALevel() + " " + getLevel(targetLvl);
					else {
						int startLevel = connections[connIdx].To.level;
						int delta=targetLvl-startLevel;
						if(delta==0)
							Log.wtf(TAG, "programmer really overdid it with the LSD this time.");
						else {
							if(delta>0)
								step.text = UiText.goUp2Level() + " " + getLevel(targetLvl);
							else
								step.text = UiText.goDown2Level() + " " + getLevel(targetLvl);
							step.targetLevel = targetLvl;
							step.deltaLevel = delta;
							// The previous step is sent to the level changer unless it is itself a
							// level step, so consecutive level steps keep their own texts.
							if(i>0) {
								Data.PathStep previousStep = result[i-1];
								if(previousStep.targetLevel==null) {
									previousStep.text = UiText.goToLevelChanger(connections[connIdx].To);
								}
							}
						}
					}
				}
			}
		}
		// Runs last, so it overrides any turn or level text on the final step and sets its
		// distances to zero.
		if(result.length>0) { //set destination reached
			Data.PathStep lastStep = result[result.length-1];
			lastStep.distRemain = 0;
			lastStep.rawDistRemain = 0;
			lastStep.distRemain_2d = 0;
			lastStep.text = UiText.destinationReached();
		}
		
		return result;
	}
	
	/**
	 * Prefers the floor-plan name. Without floor plans, level 0 uses the GF text when that text is
	 * not empty, and other levels use their number.
	 */
	private String getLevel(Integer level) {
		if(level==null)
			return "";
		if(mFloorPlans!=null && !mFloorPlans.isEmpty()) {
			return Data.FloorPlans.getFloorNameByLevel(mFloorPlans, level.intValue());
		}
		else {
			if(level.intValue()==0 && !UiText.isTextEmpty(UiText.GF()))
				return UiText.GF();
			else
				return level.toString();
		}
	}
	
}
