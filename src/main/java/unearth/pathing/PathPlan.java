package unearth.pathing;

import java.util.ArrayList;

/**
 * path plan
 */
public class PathPlan {

    private ArrayList<PathPlanNode> nodes = new ArrayList<PathPlanNode>();

    /**
     * @param node node
     */
    public void add(PathPlanNode node) {
        nodes.add(node);
    }

    /**
     * @return list of nodes
     */
    public ArrayList<PathPlanNode> getNodes() {
        return nodes;
    }

    /**
     * @return string repr
     */
    @Override
    public String toString() {
        return nodes.toString();
    }

    /**
     * @param removeSteps remove N steps from the plan
     */
    public void remove(int removeSteps) {
        if (removeSteps == 0) {
            return;
        }

        int index;
        // Steps are dropped from the end, and the first node is never removed. For example, 4
        // nodes with remove(5) leaves 1. A negative count removes nothing.
        for (int i = removeSteps; i >= 1; i--) {
            index = nodes.size() - 1;
            if (index <= 0) {
                return;
            }
            nodes.remove(index);
        }
    }
}
