/*
 * Drives CohereApplet's public methods and checks the CoherePeopleGraphView it holds as its first
 * content component and the graph registered under "graph". Before each test, setUp builds the
 * same three nodes and two edges with u1 as the focal user. The tests cover the life cycle, flag
 * parsing, sizing, duplicate and dangling additions, updates, removal, mouse selection and delayed
 * fitting.
 */
package cohere;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import prefuse.data.*;

public class CohereAppletTest {
	private CohereApplet applet = new CohereApplet();
	private CoherePeopleGraphView view;
	private Graph graph;

	// Nodes a, b and c are rows 0, 1 and 2 of the graph, edges e1 and e2 rows 0 and 1.
	@Before
	public void setUp() {
		applet.init();
		view = (CoherePeopleGraphView) applet.getContentPane().getComponent(0);
		graph = (Graph) view.getVisualization().getSourceData("graph");
		applet.prepareGraph("u1");
		applet.addNode("a", "A", "", "u1", 0, 0, "", "");
		applet.addNode("b", "B", "", "u2", 0, 0, "", "", "", "idea");
		applet.addNode("c", "C", "", "u3", 0, 0, "", "");
		applet.addEdge("e1", "a", "b", "", "", 0, "", "", "", "");
		// Only e2 passes the highlight "Y"; the building test expects e1, which is added with the
		// shorter call, to read "N".
		applet.addEdge("e2", "b", "c", "", "", 0, "", "", "", "", "Y");
	}

	/**
	 * The move comes before the click so that the display finds the item under the mouse before
	 * the click reaches the controls.
	 */
	private void click(int x, int y, int modifiers) {
		for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_CLICKED}) {
			view.dispatchEvent(new MouseEvent(view, id, 0, MouseEvent.BUTTON1_DOWN_MASK | modifiers, x, y, 1,
					false, MouseEvent.BUTTON1));
		}
	}

	@Test
	public void loading() {
		applet.displayGraph("a");
		applet.stop();
		applet.start();
		applet.removeNode("a");
		applet.destroy();
		applet.removeNode("b");
		// Removing "a" leaves two nodes, and the test expects the removal of "b" after destroy not
		// to take effect.
		assertEquals(2, graph.getNodeCount());
		assertEquals("", applet.getSelectedUser() + applet.getSelectedConnectionIDs());
	}

	@Test
	public void setIsIE() {
		applet.setIsIE("TRUE");
		// Only the exact lowercase "true" sets the flag.
		assertFalse(CohereApplet.isIE);
		applet.setIsIE("true");
		assertTrue(CohereApplet.isIE);
	}

	@Test
	public void sizing() {
		applet.setViewSize(300, 200);
		applet.setViewWidth(400);
		applet.setViewHeight(100);
		// Each later call changes a single dimension of the 300 by 200 size.
		assertEquals(new Dimension(400, 100), view.getSize());
	}

	@Test
	public void building() {
		applet.addNode("a", "Other", "", "", 0, 0, "", "");
		applet.addEdge("e3", "a", "x", "", "", 0, "", "", "", "");
		applet.addEdge("e1", "b", "c", "", "", 0, "", "", "", "");
		// Three nodes plus two edges: the duplicate node, the edge to the missing "x" and the
		// duplicate e1 are all ignored.
		assertEquals(5, graph.getNodeCount() + graph.getEdgeCount());
		assertEquals("A N", graph.getNode(0).get("label") + " " + graph.getEdge(0).get("highlight"));
		applet.prepareGraph("u2", "network");
		assertEquals(0, graph.getNodeCount());
	}

	@Test
	public void updating() {
		Node b = graph.getNode(1);
		// The shorter update keeps typeName "idea".
		applet.updateNode("b", "B2", "", 4);
		assertEquals("B2 idea", b.get("label") + " " + b.get("typeName"));
		applet.updateNode("b", "B2", "", 4, "", "person");
		applet.updateEdge("e1", "a", "c", "", "met", "", "");
		// e1 now runs from a to c, so b has no incoming edges left.
		assertEquals("person met 0", b.get("typeName") + " " + graph.getEdge(0).get("linkLabel") + " " + b.getInDegree());
	}

	@Test
	public void removing() {
		applet.displayGraph("a");
		applet.removeEdge("e2");
		applet.removeNode("a");
		applet.addEdge("e1", "a", "b", "", "", 0, "", "", "", "");
		// Removing "a" takes e1 with it, and re-adding e1 fails because "a" is gone, which leaves
		// b and c.
		assertEquals(2, graph.getNodeCount() + graph.getEdgeCount());
		assertEquals("", applet.getSelectedUser());
	}

	@Test
	public void showingHidingSelecting() {
		// a stays at (0, 0); b goes to (200, 0) and c to (200, 200).
		for (int i = 1; i < 3; i++) {
			view.getVisualization().getVisualItem("graph", graph.getNode(i)).setX(200);
			view.getVisualization().getVisualItem("graph", graph.getNode(i)).setY(200 * i - 200);
		}
		applet.setViewSize(400, 400);
		// One paint gives the items bounds, so the clicks that follow can hit them.
		view.paintDisplay(new BufferedImage(1, 1, 1).createGraphics(), view.getSize());
		// (100, 0) lies on e1 between a at (0, 0) and b at (200, 0); the ctrl-click at (200, 100)
		// lies on e2 between b and c and adds it to the selection.
		click(100, 0, 0);
		click(200, 100, MouseEvent.CTRL_DOWN_MASK);
		assertEquals("e1,e2", applet.getSelectedConnectionIDs());
		applet.hideGraph();
		assertFalse(view.isVisible());
		applet.displayGraph("b");
		assertTrue(view.isVisible());
		// displayGraph replaces the edge selection with node b alone.
		assertEquals("u2", applet.getSelectedUser());
		assertEquals("", applet.getSelectedConnectionIDs());
	}

	@Test
	public void fittingToPage() throws InterruptedException {
		applet.setViewSize(400, 400);
		applet.fitToPage(true);
		// The scale is still 1 because the fit waits for the timer; the 2500 ms sleep outlasts the
		// 2000 ms delay.
		assertEquals(1, view.getScale(), 0);
		Thread.sleep(2500);
		assertTrue(view.getScale() > 1);
		applet.prepareGraph("u1");
		// On an empty graph the fit is skipped, so the scale stays finite.
		applet.fitToPage(false);
		assertTrue(Double.isFinite(view.getScale()));
	}
}
