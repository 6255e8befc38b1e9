/*
 * Hosts one people graph view in a Swing applet and offers public methods that page script can
 * call to build, change and show that graph. init runs the setup on the event dispatch thread,
 * where the operating system is detected from a system property and the view is added. Each later
 * call is passed to the view only while it exists, so calls made before setup or after destroy do
 * nothing. The view sits in a static field, so it is shared through the class rather than held per
 * instance.
 */
package cohere;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import prefuse.util.ui.UILib;

public class CohereApplet extends JApplet {
	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the class loads; the three OS flags below are derived from it in initApplet.
	 */
	public static String platform = System.getProperty("os.name");
	public static boolean isMac = false;
	public static boolean isWindows = false;
	public static boolean isLinux = false;
	public static boolean isIE = false;

	public static JApplet ME = null;
	private static CoherePeopleGraphView peopleView = null;
	public JTabbedPane oTabbedPane = null;

	public void init() {

		System.out.println("Applet init.");
		ME = this;

		try {
			// invokeAndWait blocks until initApplet has finished on the event thread. A failure is
			// only printed, which leaves the view null and turns every forwarding method into a
			// no-op.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					initApplet();
				}
			});
		} catch (Exception e) {
			System.err.println("createGUI didn't successfully complete");
		}

	}

	private void initApplet() {
		// The first match wins, with Windows checked first; for example "Mac OS X" lowercases to
		// "mac os x", contains "mac", and sets only isMac.
		String os = platform.toLowerCase();
		if (os.indexOf("windows") != -1) {
			isWindows = true;
		} else if (os.indexOf("mac") != -1) {
			isMac = true;
		} else if (os.indexOf("linux") != -1) {
			isLinux = true;
		}

	    peopleView = new CoherePeopleGraphView();
	    setBackground(Color.white);
	    add(peopleView);
	    // The platform look and feel is applied after the view has been built and added.
	    UILib.setPlatformLookAndFeel();

	}

	public void setIsIE(String ie)
	{
		// Only the exact string "true" sets the flag, and nothing here clears it again; a null
		// argument throws.
		if (ie.equals("true"))
		{
			isIE = true;
		}
	}

	public void start() {

		System.out.println("Applet starting.");
		super.start();

	}

	public void stop() {
		System.out.println("Applet stopping.");
		super.stop();

	}

	public void destroy() {
		System.out.println("Destroy method called.");
		// Clearing the shared view makes every later forwarding call skip its work.
		peopleView = null;
		super.destroy();

	}

	public void setViewHeight(int h) {
		if (peopleView != null) {
			// Only the height changes; the current width is kept.
			peopleView.setSize(peopleView.getSize().width, h);
		}
	}

	public void setViewWidth(int w) {
		if (peopleView != null) {
			peopleView.setSize(w, peopleView.getSize().height);
		}
	}

	public void setViewSize(int w, int h) {
		// Unlike the single-dimension setters, this resizes the applet as well as the view.
		setSize(w, h);
		if (peopleView != null) {
			peopleView.setSize(w, h);
		}
	}

	public void prepareGraph(String user) {
		// With no mode given, "network" is used.
		prepareGraph(user, "network", null);
	}

	public void prepareGraph(String user, String mode) {
		prepareGraph(user, mode, null);
	}

	public void prepareGraph(String user, String mode, String agentLastRun) {
		if (peopleView != null) {
			peopleView.prepareGraph(user, mode);
		}
	}

	public void removeNode(String nodeID) {
		if (peopleView != null) {
			peopleView.removeNode(nodeID);
		}
	}

	public String getSelectedConnectionIDs() {
		// An empty string is returned when no view exists.
		String selectedConnectionIDs = "";
		if (peopleView != null) {
			selectedConnectionIDs = peopleView.getSelectedConnectionIDs();
		}
		return selectedConnectionIDs;
	}

	public String getSelectedUser() {
		String selectedUserID = "";
		if (peopleView != null) {
			selectedUserID = peopleView.getSelectedUser();
		}
		return selectedUserID;
	}

	public void removeEdge(String tripleID) {
		if (peopleView != null) {
			peopleView.removeEdge(tripleID);
		}
	}

	public void addNode(String id, String label, String desc, String user,
			double creationDate, int otherconns, String nodeIcon, String userIcon) {
		// The user name and type name default to empty strings.
		addNode(id, label, desc, user, creationDate, otherconns, nodeIcon, userIcon, "", "");
	}

	public void addNode(String id, String label, String desc, String user,
			double creationDate, int otherconns, String nodeIcon, String userIcon,
			String userName, String typeName) {
		if (peopleView != null) {
			peopleView.addNode(id, label, desc, user, creationDate, otherconns, nodeIcon, userIcon,
					userName, typeName);
		}
	}

	public void addEdge(String tripleID, String nodeSourceID,
			String nodeTargetID, String linkGroup, String linkLabel,
			double creationDate, String user, String userName, String sourceRole, String targetRole) {
		// The highlight flag defaults to "N".
		addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, creationDate, user, userName, sourceRole, targetRole, "N");
	}

	public void addEdge(String tripleID, String nodeSourceID,
			String nodeTargetID, String linkGroup, String linkLabel,
			double creationDate, String user, String userName, String sourceRole,
			String targetRole, String highlight) {
		if (peopleView != null) {
			peopleView.addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel,
					creationDate, user, userName, sourceRole, targetRole, highlight);
		}
	}

	public void hideGraph() {
		if (peopleView != null) {
			peopleView.hideGraph();
		}
		// validate and repaint run even when no view exists, so the applet is still laid out and
		// redrawn.
		validate();
		repaint();
	}

	public void displayGraph() {
		// Passing null means no node is asked to be selected.
		displayGraph(null);
	}

	public void displayGraph(String selectNodeId) {
		if (peopleView != null) {
			peopleView.displayGraph(selectNodeId);
		}
		validate();
		repaint();
	}

	public void fitToPage(boolean timerRequired) {
		if (peopleView != null) {
			peopleView.fitToPage(timerRequired);
		}
	}

	public void setFocalNode(String userid) {
	}

	public void updateNode(String id, String label, String desc, int otherconns)
	{
		// The node icon and type name default to empty strings.
		updateNode(id, label, desc, otherconns, "", "");
	}

	public void updateNode(String id, String label, String desc, int otherconns,
			String nodeIcon, String typeName)
	{
		if (peopleView != null) {
			peopleView.updateNode(id, label, desc, otherconns, nodeIcon, typeName);
		}
	}

	public void updateEdge(String tripleID, String nodeSourceID, String nodeTargetID,
			String linkGroup, String linkLabel, String sourceRole, String targetRole)
	{
		if (peopleView != null) {
			peopleView.updateEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel,
					sourceRole, targetRole);
		}
	}
}
