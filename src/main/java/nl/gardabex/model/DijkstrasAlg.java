package nl.gardabex.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Shortest-path search whose results are written onto the nodes themselves: dist, rawDist, dist_2d
 * and prev. getPath reads them back, so it reflects only the last findAllPaths run on the same
 * nodes.
 */
class DijkstrasAlg{

  static public final String TAG="DijkstrasAlg";

  // Computes the shortest distances from the start node to all nodes (wheelchair or regular lengths).
  static public void findAllPaths(Data.Node[] nodes, List<Data.Node> not_null_list, int id, boolean wheelchair){

    // nodes is indexed by id, and its entries may be null. not_null_list is expected to hold the
    // non-null ones, including the start.
    Data.Node startN = nodes[id];
    if(startN==null){
      Log.e(TAG, "trying to find path starting from non-existing or invalid start node, id "+id);
      return;
    }

    // a TreeSet is used as priority queue, it allows removing arbitrary nodes in O(logn).
    TreeSet<Data.Node> Q = new TreeSet<Data.Node>();

    for(int i=0; i< nodes.length; i++){
      Data.Node n = nodes[i];
      if(n!=null){
        n.dist = Double.MAX_VALUE;
        n.rawDist = Double.MAX_VALUE;
        n.dist_2d = Double.MAX_VALUE;
        n.prev = null;
      }
    }

    // These are set before addAll, because the set's ordering is not updated when a value changes
    // later.
    startN.dist = 0;
    startN.rawDist = 0;
    startN.dist_2d = 0;
    Q.addAll(not_null_list);

    {
      boolean seenInfinity = false;
      while(Q.size() > 0){
        Data.Node n = Q.first();

        //if a node is not connected, it's dist stays infinity because neither itself nor someone else (through it) changed this value.
        //once the closest remaining node is at infinity, none of the remaining nodes can be reached, so we stop.
        if(n.dist==Double.MAX_VALUE){
          seenInfinity = true;
          break;
        }

        Q.remove(n);

        double nDist = n.dist;
        double nRawDist = n.rawDist;
        double n2dDist = n.dist_2d;

        int in = n.connections.length;
        for(int i=0; i<in; i++){
          Data.Connection c = n.connections[i];

          // Only dist decides the route. rawDist and dist_2d are summed along the chosen route
          // without affecting it.
          double cLen = wheelchair? c.wheelchairLength : c.length;
          double cRawLen = c.rawLength;
          double c2dLen = c.length2d;

          Data.Node someone_else = c.To;

          if ((nDist + cLen) < someone_else.dist){
            // the set's ordering is not updated upon value change, so we must remove and re-add the node.
            Q.remove(someone_else);

            someone_else.dist = nDist + cLen;
            someone_else.prev = n;
            someone_else.rawDist = nRawDist + cRawLen;
            someone_else.dist_2d = n2dDist + c2dLen;

            Q.add(someone_else);
          }
        }
      }
      // A non-empty queue after the break means some nodes are unreachable from the start.
      if(seenInfinity && Q.size() > 0)
        Log.e(TAG, "the graph is not connected, not all nodes can be reached from node "+id);
    }
  }




  // Builds the path to endId from the prev links set by findAllPaths.
  static public Path getPath(Data.Node[] nodes, int startId, int endId, boolean wheelchair, ArrayList<Data.FloorPlans> floorPlans){
    Data.Node startN = nodes[startId];
    Data.Node endN = nodes[endId];

    // Walks the prev links from the end back to the start, so the list comes out reversed. For a
    // chain C→B→A it holds [C, B, A], and ret.nodes becomes [A, B, C].
    Data.Node n = endN;
    ArrayList<Data.Node> arrayList = new ArrayList<Data.Node>();


    while(true){
     arrayList.add(n);
      if(n==startN) {
        break;
      }
      // endId must be reachable from startId in the last findAllPaths run. Otherwise the prev
      // chain runs out and the division below throws ArithmeticException.
      if (n.prev == null) {
        Log.wtf("DijkstrasAlg", "incompetence of programmer or incorrectness of Dijkstra's algorithm proved, probably the former.");
        int dummy = 1/0;   // deliberate crash
      }
      n = n.prev;
    }

    Path ret = new Path();
    
    // put arrayList nodes in correct order into ret.nodes array.
    ret.nodes = new Data.Node[arrayList.size()];
    int arrayListLength = arrayList.size()-1;
    int retNodesLength = ret.nodes.length;
    for(int i=0; i<retNodesLength; i++) {
      int NodeIndex = arrayListLength-i;
      ret.nodes[i] = arrayList.get(NodeIndex);
    }

    // There is one connection fewer than nodes. When start equals end there are none.
    ret.connections = new Data.Connection[arrayListLength];
    int retConnectionsLength = ret.connections.length;
    for(int i=0; i<retConnectionsLength; i++) {
      Data.Node curnode = ret.nodes[i];
      Data.Node next = ret.nodes[i+1];
      int nextId = next.id;
      ret.connections[i] = curnode.getConnectionToNodeWithId(nextId);
    }

    ret.remainingDistance = new double[ret.nodes.length];
    ret.rawRemainingDistance = new double[ret.nodes.length];    
    ret.remainingDistance_2d = new double[ret.nodes.length];
    {
      double dist = 0;
      double rawDist=0;
      double dist_2d=0;
      // These are suffix sums from each node to the end. For lengths 3 and 4 over A, B, C,
      // remainingDistance is [7, 4, 0].
      for(int i=arrayListLength; i>0; i--){
        ret.remainingDistance[i] = dist;
        ret.rawRemainingDistance[i] = rawDist;
        ret.remainingDistance_2d[i] = dist_2d;
        Data.Connection c = ret.connections[i-1];
        dist += wheelchair?c.wheelchairLength:c.length;
        rawDist += c.rawLength;
        dist_2d += c.length2d;
      }
      ret.remainingDistance[0] = dist;
      ret.rawRemainingDistance[0] = rawDist;
      ret.remainingDistance_2d[0] = dist_2d;
    }

    // turning angles at each node of the path
    {
      // Angles are in radians, and the path's two ends get null. Heading along +x then turning to
      // +y gives angle1 0 and angle2 π/2, so the angle is +π/2.
      ret.angles = new Double[ret.nodes.length];
      // start and finish
      ret.angles[0] = null;
      ret.angles[arrayListLength] = null;

      for (int i = 1; i < arrayListLength; i++) {

        Data.Node n_1 = ret.nodes[i-1];
        Data.Node cur = ret.nodes[i];
        Data.Node n1 = ret.nodes[i+1];

        double x1 = cur.x - n_1.x;
        double y1 = cur.y - n_1.y;
        double x2 = n1.x - cur.x;
        double y2 = n1.y - cur.y;

        double angle1 = Math.atan2(y1, x1);
        double angle2 = Math.atan2(y2, x2);

        double angle = angle2-angle1;  // how many radians to turn from the direction in angle1 to the direction in angle2
        // normalise to (-pi, pi] so that the shorter turn is used
        if(angle > Math.PI)
          angle -= 2*Math.PI;
        else if(angle<=-Math.PI)
          angle += 2*Math.PI;
        ret.angles[i] = angle;
        if (ret.angles[i].isNaN()) {
          Log.w("DijkstrasAlg", "angle is NaN, ids: " + n_1.id + ", " + cur.id + " , " + n1.id);
        }
      }
    }

    ret.mFloorPlans = floorPlans;
            
    return ret;
  }
}
