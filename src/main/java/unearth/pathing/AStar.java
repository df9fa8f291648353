package unearth.pathing;

import com.badlogic.gdx.math.Vector3;

import java.util.Collection;
import java.util.Hashtable;
import java.util.PriorityQueue;
import java.util.Stack;

import unearth.Log;
import unearth.blocks.BlockFinder;
import unearth.sprites.Sprite;
import unearth.state.EntityGrid;

/**
 * A*  algorithm implementation
 */
public class AStar {

    public static final int MAX_ITERATIONS = 5000;
    private Hashtable<PathGraphNode, PathPlanNode> map = new Hashtable<PathGraphNode, PathPlanNode>();
    private PriorityQueue<PathPlanNode> openSet = new PriorityQueue<PathPlanNode>();
    /**
     * Keyed by vector value, so equal positions always yield the same PathGraphNode instance; that
     * shared instance is what PathGraphNode.equals relies on.
     */
    private Hashtable<Vector3, PathGraphNode> posMap = new Hashtable<Vector3, PathGraphNode>();
    private int iterations = 0;
    private int maxIterations = MAX_ITERATIONS;
    private BlockFinder blockFinder;
    private int goalProximity;
    private PathGraphNode start;
    private PathGraphNode goal;

    /**
     * @param blockFinder   block finder
     * @param start         start pos
     * @param goal          goal pos
     * @param goalProximity max distance to from goal to consider successful pathing
     */
    public AStar(BlockFinder blockFinder, Vector3 start, Vector3 goal, int goalProximity) {
        this.blockFinder = blockFinder;
        this.goalProximity = goalProximity;

        // Copies are snapped so the caller's vectors stay untouched and start and goal match the
        // grid positions used as keys.
        Vector3 startSnap = start.cpy();
        EntityGrid.snapToGrid(startSnap);
        Vector3 goalSnap = goal.cpy();
        EntityGrid.snapToGrid(goalSnap);

        this.start = this.getNode(startSnap);
        this.goal = this.getNode(goalSnap);
    }

    /**
     * @param pos position
     * @return path node
     */
    public PathGraphNode getNode(Vector3 pos) {

        PathGraphNode node;

        if (posMap.containsKey(pos)) {
            node = posMap.get(pos);
        } else {
            // The vector passed in becomes both the map key and the node position, so callers must
            // not change it after this call.
            node = new PathGraphNode(pos);
            posMap.put(pos, node);
        }

        return node;
    }

    /**
     * @return path plan, empty if no path was found
     */
    public PathPlan findPath(Sprite ignoreSprite, boolean ignoreFallThroughBlocks) {

        PathPlan plan = new PathPlan();

        // The start and goal snapped to the same cell, so an empty plan is returned without
        // searching.
        if (start.equals(goal)) {
            return plan;
        }

        long startTime = System.currentTimeMillis();

        Log.v("a* finding path: " + start.toString() + " -> " + goal.toString());

        addToOpenSet(start, null);

        while (openSet.size() != 0) {

            // This is a peek, not a poll: a node inside goal proximity is turned into the plan and
            // the loop ends.
            PathPlanNode current = openSet.peek();

            // This is a straight-line distance in position units. A proximity of 0 requires the
            // exact goal position.
            if (current.getGraphNode().getPos().dst(goal.getPos()) <= goalProximity) {
                plan = buildPath(current);
                break;
            }

            // remove from the open set, add to closed set
            openSet.poll();
            addToClosedSet(current);

            // get a collection of neighbours to the current node
            Collection<Vector3> neighbours = blockFinder.getNeighboursForWalk(
                    current.getGraphNode().getPos(),
                    ignoreSprite, ignoreFallThroughBlocks);

            for (Vector3 blockPos : neighbours) {

                // Each neighbour examined counts as one iteration. Hitting the cap returns the
                // still empty plan and skips the timing log. Nothing here resets iterations, map
                // or openSet, so a second findPath on the same instance continues from the earlier
                // state.
                if (iterations >= maxIterations) {
                    Log.w("a* iterations reached " + iterations + " - aborting");
                    return plan;
                }

                iterations++;

                PathGraphNode graphNodeToEvaluate = getNode(blockPos);
                PathPlanNode planNodeToEvaluate = map.get(graphNodeToEvaluate);

                // if neighbour exists in the closed set, ignore
                if (planNodeToEvaluate != null && planNodeToEvaluate.isClosed()) {
                    continue;
                }

                // check if this path is better than the previous
                // - get previous path cost from the plan node
                // - get the this node's cost from the current
                // - add together for sum euclidian cost
                float costForThisPath =
                        current.getGoal() +
                                graphNodeToEvaluate.getCostFromNode(
                                        current.getGraphNode());

                boolean isPathBetter = false;

                // The new node gets current as previous and its costs are computed in the
                // constructor. isPathBetter stays false, so the reinsertion below is skipped.
                if (planNodeToEvaluate == null) {
                    // this neighbour has not been evaluated
                    // - add to open set
                    planNodeToEvaluate = this.addToOpenSet(
                            graphNodeToEvaluate, current);

                } else if (costForThisPath < planNodeToEvaluate.getGoal()) {
                    // this neighbour has been evaluated before,
                    // however, we now have a cheaper path to this neighbour
                    // - reconnect the neighbour to the current
                    // - re-sequence the open set queue
                    isPathBetter = true;
                }

                if (!isPathBetter) {
                    continue;
                }

                // connect neighbouring path node to the current
                planNodeToEvaluate.updatePrevNode(current);
                // The priority queue does not reorder when fitness changes, so the node is removed
                // and added again.
                this.reinsertNode(planNodeToEvaluate);
            }
        }

        long elapsed = System.currentTimeMillis() - startTime;

        Log.v("a* finished in " + elapsed + "ms with " + iterations + " iteration(s) " +
                "and " + plan.getNodes().size() + " node(s)");

        return plan;
    }

    /**
     * @param node path node
     */
    private void reinsertNode(PathPlanNode node) {
        // remove matches by PathPlanNode.equals, which compares graph nodes.
        this.openSet.remove(node);
        this.openSet.add(node);
    }

    /**
     * build the shortest route found and reversed it so it
     * comes out as start -> goal order
     *
     * @param node node
     * @return path plan
     */
    private PathPlan buildPath(PathPlanNode node) {

        // The walk follows previous links back to the start node, whose previous is null. The
        // stack reverses them, so the plan includes both the start and the end node. A start
        // already inside proximity yields a one-node plan.
        Stack<PathPlanNode> stack = new Stack<PathPlanNode>();
        stack.push(node);

        while (node != null &&
                node.getPrevious() != null) {
            stack.push(node.getPrevious());
            node = node.getPrevious();
        }

        PathPlan plan = new PathPlan();
        while (stack.size() != 0) {
            plan.add(stack.pop());
        }

        return plan;
    }

    /**
     * @param graphNode graphNode
     * @param prev      previous PathPlanNode
     * @return PathPlanNode
     */
    private PathPlanNode addToOpenSet(PathGraphNode graphNode, PathPlanNode prev) {

        PathPlanNode planNode = map.get(graphNode);

        // Both callers pass a graph node with no entry in map, so the else branch is not reached
        // from this class.
        if (planNode == null) {
            planNode = new PathPlanNode(graphNode, this.goal, prev);
            map.put(graphNode, planNode);
        } else {
            planNode.close();
        }

        openSet.add(planNode);

        return planNode;
    }

    /**
     * @param node node
     */
    private void addToClosedSet(PathPlanNode node) {
        // Closed nodes stay in map, so later lookups see the flag and skip them.
        node.close();
    }

    /**
     * @return iterations
     */
    public int getIterations() {
        return iterations;
    }

    /**
     * @return max iterations
     */
    public int getMaxIterations() {
        return maxIterations;
    }

    /**
     * @param maxIterations max iterations
     */
    public void setMaxIterations(int maxIterations) {
        // Must be set before findPath. Because the check is >=, a value of 0 aborts at the first
        // neighbour.
        this.maxIterations = maxIterations;
    }
}
