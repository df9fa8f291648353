package unearth.pathing;

import com.badlogic.gdx.math.Vector3;

import unearth.UnearthMath;

/**
 * pathing graph node
 */
public class PathGraphNode {

    private Vector3 pos;

    /**
     * @param pos position
     */
    public PathGraphNode(Vector3 pos) {
        this.pos = pos;
    }


    /**
     * @param obj obj
     * @return match status
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PathGraphNode) {
            PathGraphNode other = (PathGraphNode) obj;
            // This compares vector references, not coordinates. Nodes are equal only when built
            // from the same Vector3 instance, which AStar.getNode provides per position.
            return pos == other.pos;
        }

        return super.equals(obj);
    }

    /**
     * @return position
     */
    public Vector3 getPos() {
        return pos;
    }

    /**
     * @param from node
     * @return cost graph distance in euclidean cost
     */
    public float getCostFromNode(PathGraphNode from) {
        // The copy keeps pos unchanged. Example: from (0,0,0) to (3,4,0) costs 5.
        return pos.cpy().sub(from.pos).len();
    }

    /**
     * @return string rep of node
     */
    @Override
    public String toString() {
        return UnearthMath.toGridPos(pos.cpy()).toString();
    }
}
