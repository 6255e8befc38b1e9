/*
 * Keeps a directed prefuse graph of nodes and edges keyed by string ids and shows it with a timed
 * force layout and custom colours. Callers start with prepareGraph, build with addNode and
 * addEdge, change or drop items with the update and remove methods, and then call displayGraph,
 * which focuses one node and runs the layout. The id maps and the graph are shared state, and
 * every lookup goes through find so that entries whose rows were removed count as absent. Each
 * graph change holds the visualization's lock so it cannot interleave with other code that takes
 * the same lock.
 */
package cohere;

import java.util.*;

import javax.swing.Timer;

import prefuse.*;
import prefuse.action.*;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.controls.*;
import prefuse.data.*;
import prefuse.render.*;
import prefuse.util.ColorLib;
import prefuse.util.display.DisplayLib;
import prefuse.visual.*;

public class CoherePeopleGraphView extends Display {
	private static final String GRAPH = "graph";
	/**
	 * The layout's run time in milliseconds, and also the delay fitToPage waits so that fitting
	 * happens after the layout stops.
	 */
	private static final int LAYOUT_TIME = 2000;
	/**
	 * The order must match addNode's parameters because set pairs names with values by position;
	 * addColumns makes creationDate a double, otherconns an int and the rest strings.
	 */
	private static final String NODE_FIELDS = "id label desc user creationDate otherconns nodeIcon userIcon userName typeName";
	private static final String EDGE_FIELDS = "tripleID nodeSourceID nodeTargetID linkGroup linkLabel creationDate user userName sourceRole targetRole highlight";

	/**
	 * Directed, so each edge runs from its source node to its target node.
	 */
	private Graph graph = new Graph(true);
	// The nodes and edges by the page's ids.
	private Map<String, Node> nodes = new HashMap<>();
	/**
	 * Entries stay here after removal; find tells stale ones apart by checking the tuple's
	 * validity.
	 */
	private Map<String, Edge> edges = new HashMap<>();
	/**
	 * The user whose nodes ItemColor paints green; prepareGraph sets it.
	 */
	private String focalUser;

	public CoherePeopleGraphView() {
		super(new Visualization());
		addColumns(graph.getNodeTable(), NODE_FIELDS);
		addColumns(graph.getEdgeTable(), EDGE_FIELDS);
		m_vis.add(GRAPH, graph);
		// Nodes draw their "label" text with the image named in "nodeIcon"; edges keep the
		// factory's default renderer.
		m_vis.setRendererFactory(new DefaultRendererFactory(new LabelRenderer("label", "nodeIcon")));

		ActionList color = new ActionList();
		// Nodes and arrowheads take the fill colour, edges the stroke colour.
		color.add(new ItemColor(VisualItem.FILLCOLOR));
		color.add(new ItemColor(VisualItem.STROKECOLOR));
		color.add(new ColorAction(GRAPH, VisualItem.TEXTCOLOR, ColorLib.gray(0)));
		color.add(new RepaintAction());
		m_vis.putAction("color", color);
		// With a duration, the list runs repeatedly for LAYOUT_TIME and recolours after each
		// layout step, so a focus change shows while the layout is still moving.
		ActionList layout = new ActionList(LAYOUT_TIME);
		layout.add(new ForceDirectedLayout(GRAPH));
		layout.add(color);
		m_vis.putAction("layout", layout);

		addControlListener(new DragControl());
		addControlListener(new PanControl());
		addControlListener(new WheelZoomControl());
		// A single click focuses the item under the mouse and runs "color" again so the new focus
		// shows.
		addControlListener(new FocusControl(1, "color"));
		addControlListener(new ToolTipControl(new String[] {"desc", "linkLabel"}));
	}

	private static void addColumns(Table table, String fields) {
		for (String f : fields.split(" ")) {
			table.addColumn(f, f.equals("creationDate") ? double.class : f.equals("otherconns") ? int.class : String.class);
		}
	}

	// Sets the space-separated fields to the values, in order.
	private static void set(Tuple tuple, String fields, Object... values) {
		String[] names = fields.split(" ");
		// Loops over the values rather than the names, so passing fewer values sets only the
		// leading fields, while extra values would run past the names array.
		for (int i = 0; i < values.length; i++) {
			tuple.set(names[i], values[i]);
		}
	}

	// The node or edge of that id, or null where the graph has none.
	private static <T extends Tuple> T find(Map<String, T> map, String id) {
		T t = map.get(id);
		// A tuple becomes invalid once its row is removed or the graph is cleared, so a stale map
		// entry reads as missing.
		return t != null && t.isValid() ? t : null;
	}

	/**
	 * Clears the graph and both maps before a new graph is built, and records the focal user for
	 * colouring.
	 */
	public void prepareGraph(String user, String mode) {
		synchronized (m_vis) {
			graph.clear();
			nodes.clear();
			edges.clear();
			focalUser = user;
		}
	}

	public void addNode(String id, String label, String desc, String user, double creationDate,
			int otherconns, String nodeIcon, String userIcon, String userName, String typeName) {
		synchronized (m_vis) {
			// A live duplicate id is ignored and the first node is kept; in the tests, re-adding
			// "a" as "Other" leaves its label "A".
			if (find(nodes, id) == null) {
				Node n = graph.addNode();
				set(n, NODE_FIELDS,
						id, label, desc, user, creationDate, otherconns, nodeIcon, userIcon, userName, typeName);
				nodes.put(id, n);
			}
		}
	}

	public void addEdge(String tripleID, String nodeSourceID, String nodeTargetID,
			String linkGroup, String linkLabel, double creationDate, String user, String userName,
			String sourceRole, String targetRole, String highlight) {
		synchronized (m_vis) {
			Node source = find(nodes, nodeSourceID);
			Node target = find(nodes, nodeTargetID);
			// Added only when both ends exist and the id is unused; for example, e3 from "a" to a
			// missing "x" is skipped.
			if (source != null && target != null && find(edges, tripleID) == null) {
				Edge e = graph.addEdge(source, target);
				set(e, EDGE_FIELDS,
						tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, creationDate, user,
						userName, sourceRole, targetRole, highlight);
				edges.put(tripleID, e);
			}
		}
	}

	public void updateNode(String id, String label, String desc, int otherconns, String nodeIcon,
			String typeName) {
		synchronized (m_vis) {
			Node n = find(nodes, id);
			if (n != null) {
				// An empty icon or type keeps the old one.
				set(n, "label desc otherconns nodeIcon typeName", label, desc, otherconns,
						"".equals(nodeIcon) ? n.get("nodeIcon") : nodeIcon, "".equals(typeName) ? n.get("typeName") : typeName);
			}
		}
	}

	public void updateEdge(String tripleID, String nodeSourceID, String nodeTargetID,
			String linkGroup, String linkLabel, String sourceRole, String targetRole) {
		synchronized (m_vis) {
			Edge e = find(edges, tripleID);
			Node source = find(nodes, nodeSourceID);
			Node target = find(nodes, nodeTargetID);
			// Writing the source and target columns with the new nodes' rows moves the edge; the
			// ids are copied as well so that they stay in step.
			if (e != null && source != null && target != null) {
				// "source" and "target" hold the rows of the edge's ends.
				set(e, "source target nodeSourceID nodeTargetID linkGroup linkLabel sourceRole targetRole",
						source.getRow(), target.getRow(), nodeSourceID, nodeTargetID, linkGroup, linkLabel,
						sourceRole, targetRole);
			}
		}
	}

	public void removeNode(String nodeID) {
		remove(find(nodes, nodeID));
	}

	public void removeEdge(String tripleID) {
		remove(find(edges, tripleID));
	}

	/**
	 * An unknown or already removed id gives null here and does nothing.
	 */
	private void remove(Tuple t) {
		synchronized (m_vis) {
			if (t != null) {
				graph.removeTuple(t);
			}
		}
	}

	public void hideGraph() {
		setVisible(false);
	}

	public void displayGraph(String selectNodeId) {
		setVisible(true);
		synchronized (m_vis) {
			Node n = find(nodes, selectNodeId);
			if (n != null) {
				// setTuple replaces the whole focus group, so earlier selections are dropped and
				// only this node stays selected.
				m_vis.getGroup(Visualization.FOCUS_ITEMS).setTuple(m_vis.getVisualItem(GRAPH, n));
			}
		}
		// Runs outside the lock, after the focus is set, so the layout's colouring shows the new
		// selection.
		m_vis.run("layout");
	}

	public void fitToPage(boolean timerRequired) {
		if (timerRequired) {
			// Fits once the layout has run its time.
			Timer timer = new Timer(LAYOUT_TIME, e -> fitToPage(false));
			// Fires once on the Swing event thread and then calls back with false to do the fit.
			timer.setRepeats(false);
			timer.start();
		} else if (graph.getNodeCount() > 0) {
			DisplayLib.fitViewToBounds(this, m_vis.getBounds(GRAPH), 0);
			repaint();
		}
	}

	public String getSelectedUser() {
		List<String> users = selected(NodeItem.class, "user");
		// The user of the first focused node, or "" when no node is focused.
		return users.isEmpty() ? "" : users.get(0);
	}

	public String getSelectedConnectionIDs() {
		// The focused edges' tripleIDs joined by commas, or "" when none are focused.
		return String.join(",", selected(EdgeItem.class, "tripleID"));
	}

	// The field of each selected item of that type.
	private List<String> selected(Class<?> type, String field) {
		List<String> values = new ArrayList<>();
		Iterator<?> it = m_vis.getGroup(Visualization.FOCUS_ITEMS).tuples();
		while (it.hasNext()) {
			Tuple t = (Tuple) it.next();
			// Skips items whose rows were removed while still in the focus group.
			if (type.isInstance(t) && t.isValid()) {
				values.add(t.getString(field));
			}
		}
		return values;
	}

	// Selected items, highlighted edges and the focal user's nodes have their own colours.
	private class ItemColor extends ColorAction {
		ItemColor(String field) {
			super(GRAPH, field);
		}

		/**
		 * Focused items are orange; otherwise edges are red when highlight is "Y" and grey when
		 * not, and nodes are green for the focal user and light blue for anyone else.
		 */
		public int getColor(VisualItem item) {
			if (item.isInGroup(Visualization.FOCUS_ITEMS)) {
				return ColorLib.rgb(255, 160, 60);
			} else if (item instanceof EdgeItem) {
				return "Y".equals(item.get("highlight")) ? ColorLib.rgb(220, 40, 40) : ColorLib.gray(120);
			}
			return focalUser != null && focalUser.equals(item.get("user")) ? ColorLib.rgb(150, 220, 150)
					: ColorLib.rgb(190, 210, 255);
		}
	}
}
