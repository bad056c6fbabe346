package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartData;
import chart.ChartInfo;

import edu.umd.cs.treemap.AbstractMapLayout;
import edu.umd.cs.treemap.Rect;
import edu.umd.cs.treemap.SliceLayout;
import edu.umd.cs.treemap.SquarifiedLayout;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;

import util.AppPrintable;

/**
 Paints treemap in the map panel.<p>
  
 */
@SuppressWarnings("serial")
public class MapChart
  extends JPanel
  implements Printable, AppPrintable
  {
  /**
   * This is the deepest tile under the pointer. dirUnderMouse_ is the top-level tile under the
   * pointer. Both come from the bounds set during the last map build, and both are cleared on
   * mouse exit and on setChartInfo.
   */
  private ChartData itemUnderMouse_;
  private ChartData dirUnderMouse_;
  
  /**
   * Viewport of the treemap.
   */
  private Rectangle sz_;
  
  // Cursors
  private Cursor normalCursor_ = new Cursor(Cursor.DEFAULT_CURSOR);
  private Cursor handCursor_ = new Cursor(Cursor.HAND_CURSOR);

  /**
   * Mouse point
   */
  private Point2D pnt_;

  /**
   * Popup label.
   */
  private String label_;

  /**
   * Std treemap data.
   */
  private ChartInfo ci_;
  
  /**
   * Map layout (squarified by default).
   */
  private AbstractMapLayout layout_;

  /**
   * Treemap image.
   */
  private BufferedImage image_;

  /**
   * Depth of map to display.
   */
  private int depth_ = 0;

  /**
   * TRUE when a build of a treemap is in progress.
   */
  private boolean fBuildInProgress_ = false;

  /**
   * Hack for double-click event that causes two click events.
   */
  private ChartData cdClick1_;

  /**
   * Constructor.
   */
  public MapChart()
    {
    super(true);

    // Set border
    setBorder(BorderFactory.createEtchedBorder());

    // Mouse listeners
    MyListener myListener = new MyListener();
    addMouseListener(myListener);
    addMouseMotionListener(myListener);
    }

  /**
   * Set chart info.
   * 
   * @param ci Chart info.
   */
  public void setChartInfo(ChartInfo ci)
    {
    // Any new data resets the layout to squarified, replacing a layout chosen through
    // setMapLayout. A null ci also nulls the layout. Clearing image_ forces a rebuild on the next
    // paint; this method does not request a repaint itself.
    layout_ = ci == null ? null : new SquarifiedLayout();
    ci_ = ci;
    image_ = null;
    itemUnderMouse_ = null;
    dirUnderMouse_ = null;
    }

  /**
   * Set map layout (SquarifiedLayout/SliceLayout/etc)
   * 
   * @param layout Layout type.
   */
  public void setMapLayout(AbstractMapLayout layout)
    { layout_ = layout; }

  /**
   * Print the component.
   */
  public void printComponent()
    {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(this);
    // Prints only if the user accepts the print dialog. A failed job is silently dropped.
    boolean ok = job.printDialog();
    if (ok)
      {
      try { job.print(); }
      catch (PrinterException e){ /* The job did not successfully complete */ }
      }
    }

  /**
   * Print the component.
   * 
   * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
   */
  public int print(Graphics g, PageFormat pf, int page) throws PrinterException
    {
    // The map always fits on a single page, so only page index 0 exists.
    if (page > 0) { return NO_SUCH_PAGE; }

    Graphics2D g2d = (Graphics2D)g;
    g2d.translate(pf.getImageableX(), pf.getImageableY());

    // Compute content size
    sz_ = new Rectangle(getSize());

    // Scale the component to fit the page
    double q = Math.min( pf.getImageableWidth() / sz_.getWidth(),
                         pf.getImageableHeight() / sz_.getHeight());
    // A single scale factor keeps the aspect ratio. For example, an 800x600 map on a 468x648
    // imageable area gives q=min(0.585, 1.08)=0.585, so the map prints at about 468x351.
    AffineTransform t = AffineTransform.getScaleInstance(q, q);

    // The scale is applied after the translate, so the map is scaled about the corner of the
    // imageable area.
    g2d.transform(t);

    // Paint on a white background
    Color co = getBackground();
    // The background is temporarily switched to white for the printout and restored afterwards.
    // paintAll reuses the cached image, since the component size has not changed.
    setBackground(Color.white);
    paintAll(g2d);
    setBackground(co);

    return PAGE_EXISTS;
    }

  /**
   * Paint a map.
   * 
   * @param g Graphics.
   * @param ci Chart information (data)
   * @param r Rectangle to build map within
   * @param c Color to use
   * @param depth Depth of map
   */
  public void paintMap(Graphics2D g, ChartInfo ci, Rectangle r, Color c, int depth)
    {
    // Lays out one level and draws it, recursing into directories. The layout writes each item's
    // bounds in component pixels, and the mouse hit tests later read those same bounds. layout_
    // must be non-null, which means setChartInfo must have been given data.
    FontMetrics fm = g.getFontMetrics();
    ArrayList<ChartData> aCd = ci.getMapData();
    layout_.layout(aCd, new Rect(r.x, r.y, r.width, r.height));

    // Draw all the rectangles.
    int len = aCd.size();
    for (int i = 0; i < len; i++)
      {
      // Get the item
      ChartData cd = aCd.get(i);

      // If top-level map, use color from chart.
      if (depth == 1) { c = cd.getColor(); }

      // Draw the rectangle
      int w = r.width;
      int h = r.height;
      // Since w*x/w is just x, this only rounds the layout bounds to pixels. Width is the rounded
      // right edge minus the rounded left edge, so neighbouring tiles share edges without gaps.
      // For example, x=10.4 and w=20.3 give x=10 and width=round(30.7)-10=21.
      int x = (int)Math.round(w*cd.getBounds().x / w);
      int y = (int)Math.round(h*cd.getBounds().y / h);
      int width = (int)Math.round(w*(cd.getBounds().x+cd.getBounds().w) / w)-x;
      int height = (int)Math.round(h*(cd.getBounds().y+cd.getBounds().h) / h)-y;
      // Tiles of at least 1x1 pixel keep tiny items visible.
      width = Math.max(1, width);
      height = Math.max(1, height);

      DefaultMutableTreeNode node = cd.getNode();
      // Recurses into directories while depth is below depth_. A depth_ of 0 means there is no
      // limit; with depth_=2, only the top level is subdivided.
      if (node != null && (depth_ == 0 || depth < depth_))
        {
        // Recurse 
        TreeInfo ti = (TreeInfo)node.getUserObject();
        ChartInfo ciSub = ti.getChartInfoSize();
        Rectangle rectSub = new Rectangle(x,y,width,height);
        paintMap(g, ciSub, rectSub, c, depth+1); 
        }      
      else if (layout_ instanceof SliceLayout)
        {
        // Paint the rectangle.
        // Label it if it is tall enough.
        GradientPaint gradient = new GradientPaint(x, y, c.darker().darker(), x + width, y + height, c.brighter());
        g.setPaint(gradient);
        g.fillRect(x, y, width, height);
        g.setColor(Color.white);

        // Draw the text
        int wTxt = fm.stringWidth(cd.getLabel());
        int hTxt = fm.getHeight();
        // The label is drawn only if the font height fits inside the tile.
        if (hTxt <= height)
          {
          // Center the text within the rectangle
          int xPos = (int)Math.round(x+width/2.0 - wTxt/2.0);
          int yPos = (int)Math.round(y+height/2.0+hTxt/2.0-fm.getDescent());
          g.drawString(cd.getLabel(), xPos, yPos);
          }
        }
      else
        {
        // Setup the size for the unit to draw
        float factor = 1- (float)((y+height/2)-r.y)/(float)r.height;
        Point2D center = new Point2D.Float(x + width / 2, y + height*factor);
        float radius = (float)Math.max(width, height);
        float[] dist = { 0.0f, 1.0f};
        Color[] colors = { c.brighter(), c.darker().darker().darker().darker().darker().darker()};

        // Tiles that are only one pixel wide or high get a flat colour instead of a gradient.
        if (width <= 1 || height <= 1) { g.setColor(c); }
        else
          {
          RadialGradientPaint p = new RadialGradientPaint(
            center, radius, dist, colors);
          g.setPaint(p);
          }
        g.fillRect(x, y, width, height);

        // Draw the text if it fits with a margin
        int wTxt = fm.stringWidth(cd.getName());
        int hTxt = fm.getHeight();

        // The name needs a 2-pixel margin on every side, or it is not drawn.
        if (hTxt+4 <= height && wTxt+4 <= width)
          {
          g.setColor(Color.white);
          int xPos = x+2;
          int yPos = y+2+hTxt-fm.getDescent();
          g.drawString(cd.getName(), xPos, yPos);
          }
        }
      }
    }

  /**
   * Draw the map.
   * 
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  public void paint(Graphics graphics)
    {
    Graphics2D g = (Graphics2D)graphics;
    super.paint(g);

    // Paint blank if tree is not chartable
    if (!Tree.get().isChartable()) { return; }

    // Do nothing since there's no data
    if (ci_ == null || ci_.getChartData().size() == 0) { return; }

    // Compute content size
    sz_ = new Rectangle(getSize());
    
    // Get the depth of the map
    depth_ = App.get().getConfig().getNodeIntContent(4, "Options", "Treemap", "Depth");

    // Get metrics
    FontMetrics fm = g.getFontMetrics();

    // Rebuild the map if the size changed.
    if (image_ == null || sz_.width != image_.getWidth() || sz_.height != image_.getHeight())
      {
      // Build the map
      fBuildInProgress_ = true;
      Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      image_ = new BufferedImage(sz_.width, sz_.height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = image_.createGraphics();
      // Tile labels use 9pt Arial on the image, while the popup uses the component's own font
      // metrics taken from fm.
      g2.setFont(new Font("Arial", Font.PLAIN, 9));
      paintMap(g2, ci_, sz_, Color.gray, 1);
      Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      fBuildInProgress_ = false;
      // The overlay is painted into the cached image, so it is reused without being redrawn on
      // each paint.
      GuiUtil.paintOverlay(this, g2);
      }

    // Copy the buffered rectangle tiles to the screen.
    g.drawImage(image_, 0, 0, this);

    // Display popup label
    if (pnt_ != null && itemUnderMouse_ != null)
      {
      // Outline directory under mouse
      Rect r = dirUnderMouse_.getBounds();
      if (dirUnderMouse_.getNode() != null)
        {
        g.setColor(Color.yellow);
        g.setStroke(new BasicStroke(2));
        g.drawRect((int)r.x, (int)r.y, (int)r.w, (int)r.h);
        }

      // Lighten the file under mouse
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
      r = itemUnderMouse_.getBounds();
      g.setColor(Color.yellow);
      g.fillRect((int)r.x, (int)r.y, (int)r.w, (int)r.h);
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

      // Compute popup location
      int x = (int)pnt_.getX()+11;
      int y = (int)pnt_.getY()+23;

      // Get some metrics
      label_ = itemUnderMouse_.getLabel();
      if (itemUnderMouse_.getNode() != null)
        {
        DefaultMutableTreeNode node = itemUnderMouse_.getNode();
        TreeInfo ti = (TreeInfo)node.getUserObject();
        // Builds the full path by taking the item's path minus its display name and appending the
        // label.
        label_ = ti.getPath().substring(0,ti.getPath().length()-ti.getDisplayName().length())+label_;
        }
      int width = fm.stringWidth(label_);
      int height = fm.getHeight();

      // Adjust the popup location to fit within the visible area
      x = x + width +7 <= sz_.width ? x : Math.max(0, x-width-7-11);
      y = y + height+7 <= sz_.height ? y : Math.max(0, y-height-23-7);

      // Draw the popup label
      g.setStroke(new BasicStroke(1));
      g.setColor(Color.black);
      g.drawRect(x, y, width+3, height+3);
      g.setColor(new Color(250, 250, 175));
      g.fillRect(x+1, y+1, width+2, height+2);
      g.setColor(Color.black);
      g.drawString(label_, x+2, y+2+height-fm.getDescent());
      }
    }

  /**
   * Mouse listener adapter.
   *
   */
  class MyListener extends MouseInputAdapter
    {
    public void mouseClicked(MouseEvent e)
      {
      // Get item under mouse
      getItemUnderMouse(e);

      // If no item, ignore the mouse
      ChartData cd = itemUnderMouse_;
      if (cd == null)  { return; }
      // Only a single click updates cdClick1_, so a double-click opens a file only if both clicks
      // landed on the same item.
      cdClick1_ = e.getClickCount() == 1 ? cd : cdClick1_;
      DefaultMutableTreeNode node = cd.getNode();

      // If user clicks the right button, bring up context menu
      if (SwingUtilities.isRightMouseButton(e))
        {
        if (cd.isDeletable())
          {
          ArrayList<Object> list = new ArrayList<Object>();
          // A file passes its FileInfo to the context menu; a directory passes its DirInfo under
          // the current filter.
          if (node == null) { list.add(cd.getFileInfo()); }
          else
            { TreeInfo ti = (TreeInfo)cd.getNode().getUserObject();
            list.add(ti.getDirInfo(App.get().getCurrentFilter())); }
          new ContextMenu(MapChart.this, e.getX(), e.getY(), list);
          }
        }

      // If user clicks the left button,
      // then expand to the clicked item.  
      // This triggers the treemap to repaint.
      else if (cd.isTraversable())
        {
        // A left click on a top-level directory expands the tree to it, and the tree change then
        // repaints the map. Files open on double-click instead.
        if (dirUnderMouse_.getNode() != null)
          { Tree.get().expandTo(dirUnderMouse_.getNode()); }
        else if (e.getClickCount() == 2 && cd == cdClick1_)
          {
          try { Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+cd.getFileInfo().getFullName()); }
          catch(IOException e1){ e1.printStackTrace(); } // Unable to display page    
          }
        }
      }

    /**
     * Mouse is exiting the map.
     * 
     * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e)
      {
      pnt_ = null;
      dirUnderMouse_ = null;
      itemUnderMouse_ = null;
      e.getComponent().repaint();
      }

    /**
     * Mouse is moving on the map
     * 
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e)
      {
      // Clearing first means the highlight disappears when the pointer moves off every tile, or
      // while a build blocks the lookup.
      dirUnderMouse_ = null;
      itemUnderMouse_ = null;
      getItemUnderMouse(e);
      }

    /**
     * Get directory under mouse for highlighting.
     */
    private void getDirUnderMouse(Point2D pnt)
      {
      // Iterate through all elements on the current pane
      for (ChartData cd : ci_.getMapData())
        {
        // The edges are inclusive, so a point on a shared border matches two tiles; the last match
        // wins.
        if (pnt.getX() >= cd.getBounds().x && pnt.getX() <= cd.getBounds().x+cd.getBounds().w
            && pnt.getY() >= cd.getBounds().y && pnt.getY() <= cd.getBounds().y+cd.getBounds().h)
          {
          dirUnderMouse_ = cd;
          if (cd.getNode() != null)
            { setCursor(handCursor_); }
          else
            { setCursor(normalCursor_); }
          }
        }      
      }

    /**
     * Find file under mouse.
     * 
     */
    private void getFileUnderMouse(ChartInfo ci, Point2D pnt, int depth)
      {
      // Iterate through all elements on the current pane
      for (ChartData cd : ci.getMapData())
        {
        // The directory is recorded before recursing, so it remains the item when none of its
        // children contains the point. Unlike a leaf match, a recursion does not end the loop.
        if (pnt.getX() >= cd.getBounds().x && pnt.getX() <= cd.getBounds().x+cd.getBounds().w
            && pnt.getY() >= cd.getBounds().y && pnt.getY() <= cd.getBounds().y+cd.getBounds().h)
          {
          // This uses the same depth rule as paintMap, so hit testing follows the tiles actually
          // drawn.
          if (cd.getNode() != null && (depth_ == 0 || depth < depth_))
            {
            // Recurse
            itemUnderMouse_ = cd;
            DefaultMutableTreeNode node = cd.getNode();
            TreeInfo ti = (TreeInfo)node.getUserObject();
            ChartInfo ciSub = ti.getChartInfoSize(); 
            getFileUnderMouse(ciSub, pnt, depth+1);            
            }
          else
            {
            itemUnderMouse_ = cd;
            return;
            }
          }
        }      
      }

    /**
     * Find directory and file under mouse.
     * 
     */
    private void getItemUnderMouse(MouseEvent e)
      {
      // Do nothing if no chart data
      if (ci_ == null) { return; }

      // Do nothing if builds are in progress
      if (fBuildInProgress_) { return; }

      // Repaint if anything changes
      e.getComponent().repaint();

      // Get the mouse point
      pnt_ = e.getPoint();

      // Find the item under mouse
      getDirUnderMouse(pnt_);
      // Starts at depth 1, the same level paint passes to paintMap.
      getFileUnderMouse(ci_, pnt_, 1);
      }    
    }
  }
