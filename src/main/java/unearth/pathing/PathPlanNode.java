package unearth.pathing;

import com.badlogic.gdx.math.Vector3;

/**
 * A* path plan node
 */
public class PathPlanNode implements Comparable<PathPlanNode> {

    private PathGraphNode graphNode;
    private PathPlanNode previous;
    private PathPlanNode next;
    private float goal;
    private float heuristic;
    private float fitness;
    private boolean closed;
    private PathGraphNode goalNode;

    /**
     * @param graphNode node
     * @param goalNode  goal node
     * @param previous  previous node
     */
    public PathPlanNode(PathGraphNode graphNode, PathGraphNode goalNode, PathPlanNode previous) {

        this.graphNode = graphNode;
        this.goalNode = goalNode;
        this.previous = previous;

        updateHeuristics();
    }

    /**
     * update the node goal, heuristic and fitness
     */
    public void updateHeuristics() {

        // Example: previous cost 2 plus a step of 1 gives a goal cost of 3. With a straight-line
        // distance of 4 to the goal, fitness is 7.
        if (previous == null) {
            // no previous node, Goal cost is zero
            this.goal = 0;
        } else {
            // Goal cost is previously calculated
            // cost to travel from previous node,
            // plus cost to travel from previous node to this node
            this.goal =
                    previous.getGoal() +
                            graphNode.getCostFromNode(previous.getGraphNode());
        }

        // heuristic remaining cost from this node to the goal
        this.heuristic = graphNode.getPos().cpy().sub(
                goalNode.getPos()).len();

        // fitness is the sum of the goal cost and the heuristic estimate
        this.fitness = goal + heuristic;
    }

    /**
     * set closed status
     */
    public void close() {
        this.closed = true;
    }

    /**
     * @return closed status
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * @return Goal cost
     */
    public float getGoal() {
        return goal;
    }

    /**
     * @return Heuristic cost
     */
    public float getHeuristic() {
        return heuristic;
    }

    /**
     * @return fitness
     */
    public float getFitness() {
        return fitness;
    }

    /**
     * @return next node
     */
    public PathPlanNode getNext() {
        return next;
    }

    /**
     * @return graph node
     */
    public PathGraphNode getGraphNode() {
        return graphNode;
    }

    /**
     * @param node node
     */
    public void updatePrevNode(PathPlanNode node) {
        // Only this node's costs are recomputed; nodes already linked to it as previous keep their
        // stored costs.
        this.previous = node;
        this.updateHeuristics();
    }

    /**
     * @return previous node
     */
    public PathPlanNode getPrevious() {
        return previous;
    }

    /**
     * @return string repr
     */
    @Override
    public String toString() {
        return graphNode.toString();
    }

    /**
     * @param obj obj
     * @return equals
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PathPlanNode) {
            PathPlanNode other = (PathPlanNode) obj;
            // Equality follows the graph node, so PriorityQueue.remove finds the entry for the
            // same cell.
            return graphNode.equals(other.graphNode);
        }

        return super.equals(obj);
    }

    /**
     * @param other other node
     * @return comparison result
     */
    @Override
    public int compareTo(PathPlanNode other) {
        // Equal fitness returns 0, and the queue's order among ties is then unspecified.
        return fitness < other.fitness ? -1 : fitness > other.fitness ? 1 : 0;
    }
}
