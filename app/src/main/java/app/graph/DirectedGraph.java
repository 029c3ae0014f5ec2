package app.graph;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.collection.SimpleArrayMap;

import androidx.core.util.Pools;

/**
 * adjacency maps each node to its outgoing list, or null when it has none. Edge lists come from
 * pool. sortedNodes and visited are reused across calls.
 */
public final class DirectedGraph {
    public final SimpleArrayMap adjacency = new SimpleArrayMap();
    public final ArrayList sortedNodes = new ArrayList();
    public final Pools.Pool pool = new Pools.SimplePool(10);
    public final HashSet visited = new HashSet();
    /**
     * Adds a node to the graph if it's not already present.
     * @param node The node to add
     */
    public void addNode(Object node) {
        // Re-adding an existing node keeps its edges.
        if (!this.adjacency.containsKey(node))
            this.adjacency.put(node, null);

    }

    /**
     * Adds an edge from source to destination nodes.
     * @param adjacent The source node
     * @param node The destination node
     * @throws IllegalArgumentException if either node is not already in the graph
     */
    public void addEdge(Object adjacent, Object node) {
        if (!this.adjacency.containsKey(adjacent) || !this.adjacency.containsKey(node)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }

        ArrayList neighbors = (ArrayList) this.adjacency.get(adjacent);
        if (neighbors == null) {
            // Edge lists are created lazily, reusing a pooled list when acquire returns one.
            neighbors = this.obtainList();
            this.adjacency.put(adjacent, neighbors);
        }

        // Duplicate edges are stored again.
        neighbors.add(node);
    }

    /**
     * Checks if the given node is present in the graph.
     * @param node The node to check
     * @return true if the node is present in the graph
     */
    public boolean containsNode(Object node) {
        return this.adjacency.containsKey(node);
    }

    /**
     * Gets all neighboring nodes of the given node.
     * @param adjacency The node to check
     * @return List of destination nodes, or null if the node has no outgoing edges
     */
    public List getEdges(Object adjacency) {
        // Returns the internal list, which clear() empties and recycles; it also returns null for
        // nodes not in the graph.
        return (List) this.adjacency.get(adjacency);
    }

    /**
     * Gets all predecessor nodes of the given node.
     * @param node The node whose predecessors to find
     * @return List of predecessor nodes, or null if no predecessors exist
     */
    public List getPredecessors(Object node) {
        // Scans every edge list; cost grows with the total number of edges.
        int size = this.adjacency.size();
        ArrayList matched = null;

        for (int i = 0; i < size; ++i) {
            ArrayList edges = (ArrayList) this.adjacency.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (matched == null) {
                    matched = new ArrayList();
                }
                Object key = this.adjacency.keyAt(i);
                matched.add(key);
            }
        }
        // Returns null rather than an empty list; predecessors follow adjacency index order.
        return matched;
    }

    /**
     * Checks if the given node has any predecessors.
     * @param node The node to check
     * @return true if at least one predecessor exists
     */
    public boolean hasPredecessor(Object node) {
        int size = this.adjacency.size();

        for (int i = 0; i < size; ++i) {
            ArrayList edges = (ArrayList) this.adjacency.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Removes all nodes and edges from the graph.
     */
    public void clear() {
        int size = this.adjacency.size();

        for (int i = 0; i < size; ++i) {
            ArrayList list = (ArrayList) this.adjacency.valueAt(i);
            if (list != null)
                this.recycleList(list);

        }

        // Resets adjacency only; sortedNodes and visited keep their contents until the next sort.
        this.adjacency.clear();
    }

    /**
     * Performs a topological sort of the graph using depth-first search.
     * <p>Example: For a -> b, a -> c, c -> b, topologicalSort() yields [b, c, a]</p>
     * @throws RuntimeException if the graph contains cycles
     */
    public ArrayList topologicalSort() {
        // The same list instance is returned each time, so the next call overwrites a previous
        // result.
        this.sortedNodes.clear();
        this.visited.clear();

        int size = this.adjacency.size();
        // Every node is used as a root, so nodes without edges are still included.
        for (int i = 0; i < size; i++)
            visit(this.adjacency.keyAt(i), this.sortedNodes, visited);

        return this.sortedNodes;
    }

    /**
     * @throws RuntimeException if cycles are detected
     */
    public void visit(@NonNull Object node, ArrayList sorted, HashSet visitedItems) {
        // visitedItems holds only the current DFS path. Meeting a node on that path means a cycle;
        // a node already sorted is skipped.
        if (sorted.contains(node)) {
            return;
        } else if (visitedItems.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        } else {
            visitedItems.add(node);
            ArrayList children = (ArrayList) this.adjacency.get(node);
            if (children != null) {
                int size = children.size();

                for(int i = 0; i < size; ++i) {
                    Object child = children.get(i);
                    // Recursion depth equals the longest path length.
                    visit(child, sorted, visitedItems);
                }
            }

            // Removed from the path so another route to this node finds it in sorted instead of
            // reporting a cycle.
            visitedItems.remove(node);
            // Added after all its successors, so each node appears after everything it points to.
            sorted.add(node);
            return;
        }
    }

    public ArrayList obtainList() {
        ArrayList list = (ArrayList) this.pool.acquire();
        // The pool returns null when empty, and a fresh list is made.
        return list != null ? list : new ArrayList();
    }

    public void recycleList(@NonNull ArrayList list) {
        list.clear();
        this.pool.release(list);
    }
}
