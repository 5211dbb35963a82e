/*
 * Draws a scenario's MObjects as Node components on an absolutely positioned panel. Arrows run
 * from each parameter source's node to the node of the object that uses it. All mouse events from
 * the panel and its nodes go to the same handlers, which select, drag, open popups or editors, and
 * finish a "hot link". A hot link starts with setHotLink, is drawn as a rubber-band line while the
 * mouse moves, and ends on the next press. That press can add a parameter source and chosen
 * connections as one composite command. Printing fits the whole graph on one page.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.ConnectParameterDialog;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.ParameterSource;
import gov.zenleza.mims.mobject.SpecialAppearanceObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class GraphPanel extends JPanel implements MouseListener, MouseMotionListener, Printable
{
  private Scenario scenario;
  /**
   * Maps each MObject to the Node that displays it; drawing, selection and refresh all look nodes
   * up by MObject.
   */
  private HashMap nodeMap;
  private ScenarioGUI frame;
  /**
   * The last mouse press position, used for dragging nodes and placing popups.
   */
  protected Point xyPosition;
  /**
   * The single highlighted node; a hot link starts from its centre, and a press on this same node
   * cancels the link.
   */
  protected Node activeNode = null;
  private boolean hotLink = false;
  /**
   * Reused for the hot-link line: x and y hold one end, and width and height hold the other end's
   * coordinates rather than a size. A width of -999 means no line has been drawn yet.
   */
  private Rectangle linkLine;

  protected GraphPanel(ScenarioGUI frame)
  {
    this.frame = frame;
    this.scenario = frame.getScenario();
    addMouseListener(this);
    addMouseMotionListener(this);
    nodeMap = new HashMap();
    xyPosition = new Point(0, 0);
    linkLine = new Rectangle(0, 0, 0, 0);
    // Absolute positioning is required, because nodes keep the coordinates given by their own
    // location and by dragging.
    setLayout(null);
    setBackground(MIMSProperties.getBackground());
    this.setPreferredSize(new Dimension(600, 600));
    this.setSize(new Dimension(600, 600));
  }

  public Frame getFrame()
  {
    return this.frame;
  }

  public Scenario getScenario()
  {
    return this.scenario;
  }

  public HashMap getNodeMap()
  {
    return this.nodeMap;
  }

  /**
   * A SpecialAppearanceObject gets a SpecialNode. The panel then listens to the node's mouse
   * events so that presses and drags on a node reach this panel's handlers. The panel only grows,
   * with a 100 px margin: a 600 px wide panel with a node at x 550 and width 80 becomes 730 wide.
   */
  protected void addNode(MObject mo)
  {
    Node node;
    if (mo instanceof SpecialAppearanceObject)
    {
      node = new SpecialNode(frame, mo);
    }
    else
    {
      node = new MObjectNode(frame, mo);
    }
    nodeMap.put(mo, node);
    node.addMouseListener(this);
    node.addMouseMotionListener(this);
    int width = getWidth();
    int height = getHeight();
    if ((node.getX() + node.getWidth()) > width)
    {
      width = node.getX() + node.getWidth() + 100;
    }
    if ((node.getY() + node.getHeight()) > height)
    {
      height = node.getY() + node.getHeight() + 100;
    }
    if ((width > getWidth()) || (height > getHeight()))
    {
      setSize(width, height);
      setPreferredSize(new Dimension(width, height));
    }
    this.add(node);
    this.repaint(this.getBounds());
  }

  /**
   * Clears the scenario selection if the removed object was selected. An MObject without a node
   * only causes a repaint.
   */
  protected void removeNode(MObject mo)
  {
    Node node = (Node) nodeMap.get(mo);
    if (node != null)
    {
      remove(node);
      nodeMap.remove(mo);
      if (mo == scenario.selectedMObject)
        scenario.selectMObject(null);
    }
    repaint();
  }
  
  protected void setActive()
  {
    if (activeNode != null) 
    {
      activeNode.setHighLight(false);
    }
    activeNode = null;
    repaint();
  }  

  protected void setActive(MObject mo)
  {
    Node node = (Node) nodeMap.get(mo);
    setActive(node);
  }

  /**
   * Keeps at most one highlighted node by turning off the previous highlight first; a null node
   * just clears it.
   */
  protected void setActive(Node node)
  {
    if (activeNode != null) activeNode.setHighLight(false);
    activeNode = node;
    if (activeNode != null) activeNode.setHighLight(true);
    repaint();
 }

  public void expandAll() {
    for (Node node : (Collection<Node>)nodeMap.values()) node.setShowList(true);
  }

  public void collapseAll() {
     for (Node node : (Collection<Node>)nodeMap.values()) node.setShowList(false);
  }

  protected Node getNode(MObject mo)
  {
    nodeMap.values();
    return (Node) nodeMap.get(mo);
  }

  protected Point getXYPosition()
  {
    return xyPosition;
  }

  /**
   * Does nothing without an active node. The line starts at the node's centre, and the -999 marker
   * stops the first mouseMoved from erasing a line that was never drawn.
   */
  protected void setHotLink()
  {
    if (activeNode != null)
    {
      hotLink = true;
      linkLine.x = (int) activeNode.getBounds().getCenterX();
      linkLine.y = (int) activeNode.getBounds().getCenterY();
      linkLine.width = -999;
      linkLine.height = -999;
    }
  }

  /**
   * Children are painted before the links and again after them, so node components end up on top
   * of the arrow lines.
   */
  public void paint(Graphics g)
  {
    super.paintComponent(g);
    super.paintBorder(g);
    super.paintChildren(g);
    drawLinks(g);
    super.paintChildren(g);
  }

  /**
   * For each object, in scenario order, every entry that is a ParameterSource yields an arrow from
   * the source's node to that object's node. Other entries are skipped, and drawArrow ignores
   * pairs where either node is missing.
   */
  private void drawLinks(Graphics g)
  {
    if (nodeMap.size() == 0) return;
    g.setColor(Color.black);
    List objects = scenario.getMObjects();
    Node toNode;
    for (int oindex = 0; oindex < objects.size(); oindex++)
    {
      MObject mobject = (MObject) objects.get(oindex);
      toNode = (Node) nodeMap.get(mobject);
      List parameterSources = mobject.getParameterSources();
      for (int i = 0; i < parameterSources.size(); i++)
      {
        if (parameterSources.get(i) instanceof ParameterSource)
        {
          ParameterSource ps = (ParameterSource) parameterSources.get(i);
          Node fromNode = (Node) nodeMap.get(ps.getSource());
          drawArrow(g, fromNode, toNode);
        }
      }
    }
  }

  private void drawArrow(Graphics g, Node node1, Node node2)
  {
    if ((node1 != null) && (node2 != null))
    {
      Rectangle r1 = node1.getBounds();
      Rectangle r2 = node2.getBounds();
      Point p1 = intersect(r1, r2);
      Point p2 = intersect(r2, r1);
      g.drawLine(p1.x, p1.y, p2.x, p2.y);
      drawArrowHead(g, p1, p2, MIMSProperties.getDefaultTextSize());
    }
  }

  /**
   * Returns the point where the line between the centers of the two rectangles
   * crosses the border of the first one.
   */
  private Point intersect(Rectangle r1, Rectangle r2)
  {
    // Example: r1 = (0,0,100,50) with centre (50,25) and r2 centred at (150,125). This gives y =
    // 50 and x = 100, so xi = 0.25*100+50 = 75 and yi = 75. Since (75-25)² is not less than
    // (50-25)², the bottom-edge point (75,50) is returned. Equal centre y values fall through to
    // the side edge.
    double px1 = r1.getCenterX();
    double py1 = r1.getCenterY();
    double px2 = r2.getCenterX();
    double py2 = r2.getCenterY();
    double y = (py1 < py2) ? r1.getMaxY() : r1.getMinY();
    double x = (px1 < px2) ? r1.getMaxX() : r1.getMinX();
    if (py2 != py1)
    {
      double xi = ((y - py1) / (py2 - py1)) * (px2 - px1) + px1;
      if (px2 != px1)
      {
        double yi = ((x - px1) / (px2 - px1)) * (py2 - py1) + py1;
        // Of the two edge crossings, the one vertically closer to the centre lies on the
        // rectangle's border; the other lies outside it.
        if (((yi - py1) * (yi - py1)) < ((y - py1) * (y - py1)))
          return new Point((int) x, (int) yi);
        else
          return new Point((int) xi, (int) y);
      }
      else
      {
        return new Point((int) px1, (int) y);
      }
    }
    else
    {
      return new Point((int) x, (int) py1);
    }
  }

  private void drawArrowHead(Graphics g, Point p1, Point p2, int arrawSize)
  {
    int[] xpoints = new int[3];
    int[] ypoints = new int[3];
    // The tip of the triangle is p2. The other two vertices sit arrawSize away from p2, at fixed
    // angular offsets from the line's direction.
    double phi = Math.atan2(p2.y - p1.y, p2.x - p1.x) + 2.5307;
    xpoints[0] = (int) (p2.x + arrawSize * Math.cos(phi));
    ypoints[0] = (int) (p2.y + arrawSize * Math.sin(phi));
    xpoints[1] = p2.x;
    ypoints[1] = p2.y;
    xpoints[2] = (int) (p2.x + arrawSize * Math.cos(phi + 1.2217));
    ypoints[2] = (int) (p2.y + arrawSize * Math.sin(phi + 1.2217));
    g.drawPolygon(xpoints, ypoints, 3);
    g.fillPolygon(xpoints, ypoints, 3);
  }

  /**
   * handle hotlink if there is one
   */
  public void mouseMoved(MouseEvent e)
  {
    // XOR mode makes redrawing the same line and head erase them, so the old rubber band is drawn
    // again before the new one. The new line runs from the mouse to the active node's border, with
    // the head at the node.
    if ((e.getSource() == this) && (hotLink == true))
    {
      Graphics g = this.getGraphics();
      g.setXORMode(Color.red);
      g.setColor(Color.black);
      //erase old hotlink
      if (linkLine.width > -999)
      {
        g.drawLine(linkLine.x, linkLine.y, linkLine.width, linkLine.height);
        drawArrowHead(g, new Point(linkLine.x, linkLine.y),
            new Point(linkLine.width, linkLine.height),
            MIMSProperties.getDefaultTextSize());
      }
      Point mouse = new Point(e.getX(), e.getY());
      Rectangle mRectangle = new Rectangle(e.getX(), e.getY(), 1, 1);
      Point p = intersect(activeNode.getBounds(), mRectangle);
      linkLine.x = mouse.x;
      linkLine.y = mouse.y;
      linkLine.width = p.x;
      linkLine.height = p.y;
      g.drawLine(linkLine.x, linkLine.y, linkLine.width, linkLine.height);
      drawArrowHead(g, new Point(linkLine.x, linkLine.y),
          new Point(linkLine.width, linkLine.height),
          MIMSProperties.getDefaultTextSize());
      g.setPaintMode();
    }
  }

  /**
   * handle drag of a node
   */
  public void mouseDragged(MouseEvent e)
  {
    if (e.getSource() instanceof Node)
    {
      Node node = (Node) e.getSource();
      this.getGraphics();
      // Event coordinates are relative to the node, so subtracting the press point gives the
      // movement. A node at (200,100) pressed at (10,5) and dragged to (30,5) moves to (220,100).
      // Moves that would put the node at or beyond the panel's top or left edge are ignored.
      int y = node.getY() + (e.getY() - (int) xyPosition.getY());
      int x = node.getX() + (e.getX() - (int) xyPosition.getX());
      if ((x > 0) && (y > 0))
      {

        int width = this.getWidth();
        int height = this.getHeight();
        if ((x + node.getWidth()) > width)
        {
          width = x + node.getWidth() + 100;
        }
        if ((y + node.getHeight()) > height)
        {
          height = y + node.getHeight() + 100;
        }
        // Only the Swing component moves here; mouseReleased copies the location to the MObject.
        setSize(width, height);
        this.setPreferredSize(new Dimension(width, height));
        node.setLocation(x, y);

        this.repaint(this.getBounds());
      }
    }
  }

  /**
   * handle hot link creation if in progress else drag
   */
  public void mousePressed(MouseEvent e)
  {
    Object source = e.getSource();
    if (hotLink == true)
    {
      // Any press ends the hot link; only a press on a different node creates a connection.
      hotLink = false;
      if ((source instanceof Node) && source != activeNode)
      {
        MObject toObject = ((Node) source).getMObject();
        ArrayList commands = new ArrayList();
        // The clicked object becomes a parameter source of the selected object, matching the
        // direction in which drawLinks draws arrows.
        commands.add(new MObject.AddParameterSourceCmd("Add Parameter Source",
            scenario.selectedMObject, new ParameterSource(toObject)));

        // Collects candidate references both ways: the selected object against each execution of
        // the clicked object, then the clicked object against each execution of the selected
        // object, with different flags for each direction.
        List<ParameterReference> pRefsToShow = new ArrayList<ParameterReference>();
        for (Iterator i = toObject.getProcesses().iterator(); i.hasNext(); )
        {
          gov.zenleza.mims.mobject.Process proc = (gov.zenleza.mims.mobject.Process) i.next();
          Execution exec = proc.getExecution();
          if (exec != null) {
            boolean sourceOnly = false; boolean includePART = true;
            pRefsToShow.addAll(ParameterReference.generateValidCombinations(
                scenario.selectedMObject, exec,
                sourceOnly, includePART));
          }
        }
        for (Iterator i = scenario.selectedMObject.getProcesses().iterator(); i.hasNext(); )
        {
          gov.zenleza.mims.mobject.Process proc = (gov.zenleza.mims.mobject.Process) i.next();
          Execution exec = proc.getExecution();
          if (exec != null) {
              boolean sourceOnly = true;boolean includePART =false;
            pRefsToShow.addAll(ParameterReference.generateValidCombinations(
                toObject, exec,
                sourceOnly, includePART));
          }
        }
        commands.addAll(ConnectParameterDialog.selectConnections((Frame)
            this.getTopLevelAncestor(), "Select Connections", "", pRefsToShow));
        // Wrapping the source and the chosen connections in one CompositeCommand lets the command
        // processor execute and undo them together.
        scenario.getCommandProcessor().executeAndHandleException(
            new CompositeCommand("Add Parameter Source", commands));

      }
        this.repaint();
      return;
    }
    else if (source instanceof Node)
    {
      scenario.selectMObject(((Node) source).getMObject());
      // Records the press point inside the node, which mouseDragged uses as its reference.
      xyPosition.setLocation(e.getX(), e.getY());
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    if (e.getSource() instanceof Node)
    {
      Node node = (Node) e.getSource();
      this.repaint(this.getBounds());
      // Copies the node's final position to the MObject, so the model keeps the dragged location.
      node.getMObject().setLocation(node.getLocation());
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
    Object source = e.getSource();
    // Equality means button 3 with no other modifier. Over a node, this selects the node and shows
    // the object popup beside its right edge; elsewhere it shows the view popup.
    if (e.getModifiers() == InputEvent.BUTTON3_MASK)
    {
      xyPosition.setLocation(e.getX(), e.getY());
      if (source instanceof Node)
      {
        Node node = (Node) source;
        scenario.selectMObject(node.getMObject());
        activeNode = node;
        frame.getMObjectPopup(this).show(this, activeNode.getX() + activeNode.getWidth(),
            activeNode.getY());
      }
      else
      {
        frame.getViewPopup().show(this, e.getX(), e.getY());
      }
    }
    else if (e.getClickCount() == 2)
    {
      if (source instanceof Node)
      {
        Node node = (Node) source;
        scenario.selectMObject(node.getMObject());
        // Double-click edits the object, creating its contained scenario if needed, and uses that
        // scenario's command processor.
        Scenario contained = node.getMObject().getScenario(true);
        node.getMObject().editFromScenario(this.scenario, new EditingInfo(contained, true, frame.editingInfo.getContainerName(),
                                                       frame.editingInfo.getContainerBindName(), true, contained.getCommandProcessor()));
      }
    }
  }

  public void refresh(MObject mo)
  {
    // Throws NullPointerException when mo has no node.
    Node node = (Node) nodeMap.get(mo);
    node.refresh();
  }

  /**
   * The printing api.
   *
   * @param g is graphics in the MIMS java code
   * @param pf PageFormat object
   * @param pageIndex page index number
   * @exception PrinterException printer exception
   * @return integer
   */
  public int print(Graphics g, PageFormat pf, int pageIndex) throws
      PrinterException
  {
    // Only page 0 exists; it holds a one-line title followed by the scaled graph.
    if (pageIndex >= 1)
      return NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(Color.black);
    g2.getFontMetrics().getHeight();
    g2.translate(pf.getImageableX(), pf.getImageableY());
    int fontHeight = 0;
    fontHeight = g2.getFontMetrics().getHeight();
    g2.drawString("Graph View of Scenario: " + frame.getScenario().getName(),
                  0, g2.getFontMetrics().getAscent());
    g2.translate(0.0, fontHeight);

    double imageableHeight = pf.getImageableHeight();
    double imageableWidth = pf.getImageableWidth();

    // Both axes use the smaller ratio, so the graph fits without distortion. For a 500x700
    // imageable area, a 20 px font and a 600x600 panel, the ratios are 680/600 and 500/600, so
    // 0.833 is used.
    double graphHeight = imageableHeight - fontHeight;
    double scale1 = graphHeight / getHeight();
    double scale2 = imageableWidth / getWidth();
    g2.scale(Math.min(scale1, scale2), Math.min(scale1, scale2));
    super.paintComponent(g2);
    super.paintBorder(g2);
    drawLinks(g2);
    super.paintChildren(g2);
    // Reverses the scaling so the caller's Graphics transform is returned unchanged apart from the
    // translations.
    g2.scale( 1 / Math.min(scale1, scale2), 1 / Math.min(scale1, scale2));
    return Printable.PAGE_EXISTS;
  }
}
