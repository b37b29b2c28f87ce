package com.norsanor.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Common class which holds some usefull common
 * static methods for manipulations with
 * ui components. Most genereal methods does
 * works with JInternalFrame objects and its
 * supported manipulation methods.
 */
public class UIUtils {

    /**
     * Place specified component to center of the current monitor.
     * @param component Component to place in center of screen.
     */
    public static void centerOnScreen(Component component) {
        // Uses the default toolkit's screen size. Example: screen 1280x1024, component 400x300
        // gives (440, 362); a component larger than the screen gets negative coordinates. The size
        // must be set before the call.
        Dimension dimComponent = component.getSize();
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        component.setLocation(
            (int)((dimScreen.getWidth() - dimComponent.getWidth()) / 2), 
            (int)((dimScreen.getHeight() - dimComponent.getHeight()) / 2)
        );
    }
    
    /**
     * Retrieve position for specified component which is displayed next to 
     * previous position in cascading fashion.<br>
     * <br>
     * Methods doesn't change desktop's internal frame positions.
     * @param currentPosition Current Position to determine next position.
     * @param component Component to detect its size.
     * @param parent Parents of this component. But can be also desktop pane.
     * @param offset Offset between two children.
     * @return Calculated cascading position.
     */
    public static Point getNextCascadingPosition(Point currentPosition, 
        Component component, Component parent, Dimension offset) 
    {
        Dimension componentSize = component.getSize();
        Dimension parentSize = parent.getSize();
        
        Point nextPosition 
            = new Point(
                currentPosition.x + offset.width, 
                currentPosition.y + offset.height
            );
        
        // Wraps to the origin when the next step would cross the parent's right or bottom edge.
        // Example: current (40, 40), offset 20x20, component 300x200, parent 360x400 gives (60,
        // 60), since 360 is not greater than 360.
        if (nextPosition.x + componentSize.width > parentSize.width
            || nextPosition.y + componentSize.height > parentSize.height) 
        {
            nextPosition.setLocation(0, 0);
        }
        
        return nextPosition;
    }

    /**
     * Set all child windows of the desktop to be cascaded, all but minimized 
     * or closed child windows.
     * You can spcecify minimum dimesion for child windows by you specified 
     * space required between window positions.
     * If specified minSize is smaller than used size will be used minSize instead 
     * of used, but take atenction, this may cause complete shuffle of the 
     * frames inside destop.
     * In case deskop is to small for child windows nothing here will happened. 
     * Last frame will be of course comapletely visiable.
     * @param desktopPane Desktop to rearrange child windows.
     * @param minSize Minimum child window size.
     * @param offset Offset between two children.
     */
    public static void cascadeInternalFrames(
        JDesktopPane desktopPane, Dimension minSize, Dimension offset) 
    {
        JInternalFrame frames[] = desktopPane.getAllFrames();
        List frame = new ArrayList();
        JInternalFrame currFrame;
        for (int i = 0; i < frames.length; i++) {
            currFrame = frames[i];
            // Iconified and closed frames keep their bounds.
            if (!currFrame.isIcon() && !currFrame.isClosed()) {
                frame.add(currFrame);
            }
        }
        // Each frame is shrunk by one offset per frame so the whole stack fits. Example: desktop
        // 800x600, three frames, offset 20x20 gives 740x540.
        Dimension size
            = new Dimension(
                desktopPane.getWidth() - offset.width * frame.size(),
                desktopPane.getHeight() - offset.height * frame.size()
        );
        if (size.width < minSize.width || size.width < 0) {
            size.width = minSize.width;
        }
        if (size.height < minSize.height || size.height < 0) {
            size.height = minSize.height;
        }
        Point position = new Point(0, 0);
        
        for (int i = 0; i < frame.size(); i++) {
            // The list is walked from its end, so the first frame from getAllFrames is placed
            // last, furthest along the cascade.
            currFrame = (JInternalFrame)frame.get(frame.size() - i - 1);
            try {
                // A maximized frame must leave that state before its bounds are set; a vetoed
                // change skips the frame without advancing the position.
                currFrame.setMaximum(false);
                currFrame.reshape(position.x, position.y, size.width, size.height);
                position.x += offset.width;
                position.y += offset.height;
                // Same wrap rule as getNextCascadingPosition, using the common size.
                if (position.x + size.width > desktopPane.getWidth() 
                    || position.y + size.height > desktopPane.getHeight()) 
                {
                    position.x = 0;
                    position.y = 0;
                }
            } catch (PropertyVetoException ex) {
                // Do nothing in particular just try next one
            }
        }
    }

    /**
     * Set all child windows of the desktop to be placed side
     * by side, all but minimized or closed child windows.
     * You can spcecify minimum dimesion for child windows by you specified 
     * space required between window positions.
     * If specified minSize is smaller than used size will be used minSize instead 
     * of used, but take atenction, this may cause complete shuffle of the 
     * frames inside destop.
     * In case deskop is to small for child windows nothing here will happened. 
     * Last frame will be of course comapletely visiable.
     * @param desktopPane Desktop to rearrange child windows.
     * @param minSize Minimum child window size.
     */
    public static void arrangeInternalFramesHorizontal(
        JDesktopPane desktopPane, Dimension minSize) 
    {
        JInternalFrame frames[] = desktopPane.getAllFrames();
        List frame = new ArrayList();
        JInternalFrame currFrame;
        for (int i = 0; i < frames.length; i++) {
            currFrame = frames[i];
            if (!currFrame.isIcon() && !currFrame.isClosed()) {
                frame.add(currFrame);
            }
        }
        if (frame.isEmpty()) {
            return;
        }
        // Full-width strips; integer division leaves the remainder at the bottom, e.g. 602 / 4
        // gives 150 with 2 pixels unused. A minimum height above the strip height makes frames
        // overlap.
        int offset = desktopPane.getHeight() / frame.size();
        int height = offset;
        if (height < minSize.height) {
            height = minSize.height;
        }
        for (int i = 0; i < frame.size(); i++) {
            // Reverse order: the last listed frame gets the top strip.
            currFrame = (JInternalFrame)frame.get(frame.size() - i - 1);
            try {
                currFrame.setMaximum(false);
                currFrame.reshape(0, i * offset, desktopPane.getWidth(), height);
            } catch (PropertyVetoException ex) {
                // Do nothing in particular just try next one
            }
        }
    }

    /**
     * Set all child windows of the desktop to be placed one on
     * top of other, all but minimized or closed child windows.
     * You can spcecify minimum dimesion for child windows by you specified 
     * space required between window positions.
     * If specified minSize is smaller than used size will be used minSize instead 
     * of used, but take atenction, this may cause complete shuffle of the 
     * frames inside destop.
     * In case deskop is to small for child windows nothing here will happened. 
     * Last frame will be of course comapletely visiable.
     * @param desktopPane Desktop to rearrange child windows.
     * @param minSize Minimum child window size.
     */
    public static void arrangeInternalFramesVertical(
        JDesktopPane desktopPane, Dimension minSize) 
    {
        JInternalFrame frames[] = desktopPane.getAllFrames();
        List frame = new ArrayList();
        JInternalFrame currFrame;
        for (int i = 0; i < frames.length; i++) {
            currFrame = frames[i];
            if (!currFrame.isIcon() && !currFrame.isClosed()) {
                frame.add(currFrame);
            }
        }
        if (frame.isEmpty()) {
            return;
        }
        // Full-height columns with the same division and overlap rules as the horizontal
        // arrangement; the last listed frame gets the left column.
        int offset = desktopPane.getWidth() / frame.size();
        int width = offset;
        if (width < minSize.width) {
            width = minSize.width;
        }
        for (int i = 0; i < frame.size(); i++) {
            currFrame = (JInternalFrame)frame.get(frame.size() - i - 1);
            try {
                currFrame.setMaximum(false);
                currFrame.reshape(i * offset, 0, width, desktopPane.getHeight());
            } catch (PropertyVetoException ex) {
                // Do nothing in particular just try next one
            }
        }
    }

    /**
     * Set all child windows of the desktop to be placed like table,
     * all but minimized or closed child windows.<br>
     * <br>
     * You can spcecify minimum dimesion for child windows by you specified 
     * space required between window positions.
     * If specified minSize is smaller than used size will be used minSize instead 
     * of used, but take atenction, this may cause complete shuffle of the 
     * frames inside destop.
     * In case deskop is to small for child windows nothing here will 
     * happened or windows will overlap. Last window will be of course 
     * comapletely visiable.
     * @param desktopPane Desktop to rearrange child windows.
     * @param minSize Minimum child window size.
     */
    public static void tileInternalFrames(JDesktopPane desktopPane, Dimension minSize) {
        JInternalFrame frames[] = desktopPane.getAllFrames();
        List frame = new ArrayList();
        JInternalFrame currFrame;
        for (int i = 0; i < frames.length; i++) {
            currFrame = frames[i];
            if (!currFrame.isIcon() && !currFrame.isClosed()) {
                frame.add(currFrame);
            }
        }
        if (frame.isEmpty()) {
            return;
        }
        // Grid of cols = floor(sqrt(n)), then one more row for any leftover and one more column
        // when leftovers exceed a row. Examples: 5 frames give 2 columns by 3 rows, 7 frames give
        // 3 by 3. The grid always has at least n cells.
        int cols = (int)Math.sqrt(frame.size());
        int rows = cols;
        int r = frame.size() - (cols * cols);
        if (r > 0) {
            rows++;
        }
        if (r > cols) {
            cols++;
        }
        Dimension offset 
            = new Dimension(
                desktopPane.getWidth() / cols,
                desktopPane.getHeight() / rows
        );
        Dimension size = new Dimension(offset.width, offset.height);
        if (offset.width < minSize.width) {
            size.width = minSize.width;
        }
        if (offset.height < minSize.height) {
            size.height = minSize.height;
        }
        // Frames are reshaped from last to first, but position follows the list index in row-major
        // order: frame i goes to column i % cols, row i / cols.
        for (int i = frame.size(); i > 0; ) {
            i--;
            currFrame = (JInternalFrame)frame.get(i);
            try {
                currFrame.setMaximum(false);
                currFrame.reshape(
                    (i % cols) * offset.width,
                    (i / cols) * offset.height,
                    size.width, size.height
                );
            } catch (PropertyVetoException ex) {
                // Do nothing in particular just try next one
            }
        }
    }

    /**
     * Try to find parent for specified component and returns it as JFrame instance.
     * If none is found, a new screen-sized JFrame is returned.
     * @param comp Component to find parent for it.
     * @return Parent Window of specified component.
     */
    public static JFrame getJFrameForComponent (Component comp) {
        // The search stops at the nearest Frame or Dialog; if that window is not a JFrame, a new
        // frame is returned even when a JFrame exists further up. The new frame covers the screen
        // and is not shown.
        Window wnd = determineParentWindow(comp);
        if (wnd instanceof JFrame) {
            return (JFrame)wnd;
        } else {
            JFrame frame =new JFrame();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setBounds(0, 0, (int)screenSize.getWidth(), (int)screenSize.getHeight());
            return frame;
        }
    }

    /**
     * Try to find parent for specified component and returns it
     * as JDialog instance. If none is found, a new screen-sized
     * JDialog is returned.
     * @param comp Component to find parent for it.
     * @return Parent Window of specified component.
     */
    public static JDialog getJDialogForComponent (Component comp) {
        // Same rule for JDialog: any other nearest window, including a JFrame, yields a new,
        // unshown screen-sized dialog.
        Window wnd = determineParentWindow(comp);
        if (wnd instanceof JDialog) {
            return (JDialog)wnd;
        } else {
            JDialog dialog =new JDialog();
            Dimension screenSize 
                = Toolkit.getDefaultToolkit().getScreenSize(); 
            dialog.setBounds(
                0, 0, (int)screenSize.getWidth(), (int)screenSize.getHeight()
            );
            return dialog;
        }
    }
    
    /**
     * Determine parent window for specified component. The component
     * itself is returned if it is a Frame or Dialog; otherwise its
     * parents are searched. Without any such parent the shared root
     * frame of JOptionPane is returned.
     * @param component Component to find its parent.
     * @return Parent for specifid component.
     */
    public static Window determineParentWindow(Component component) {
        // A null component, or a chain without Frame or Dialog, ends at the shared root frame of
        // JOptionPane. Other Window types are passed over and their parent searched.
        if (component == null) {
            return JOptionPane.getRootFrame();
        } else if (component instanceof Frame || component instanceof Dialog) {
            return (Window)component;
        } else {
            return determineParentWindow(component.getParent());
        }
    }

    /**
     * Recrusively enable/disable all components from given root component.
     * @param component Root component of childs to manipulate.
     * @param enable Enable/Disable flag.
     */
    public static void enableChildComponents(Component component, boolean enable) {
        // The given component itself is not changed, only its descendants; each child is set
        // before its own children.
        if (component instanceof Container) {
            Container container = (Container)component;
            for (int i = 0; i < container.getComponentCount(); i++) {
                Component child = container.getComponent(i);
                child.setEnabled(enable);
                enableChildComponents(child, enable);
            }
        }
    }

    /**
     * Expand all levels of the tree. See expandJTree(JTree, int).
     * @param tree Jtree to expand.
     */
    public static void expandJTree(JTree tree) {
        // Integer.MAX_VALUE serves as an unbounded depth; the level only decreases, so it never
        // overflows.
        expandJTree(tree, Integer.MAX_VALUE);
    }

    /**
     * Expand specified count of tree levels.
     * This method tries to expanded max tree items in end.
     * @param tree Jtree to expand.
     * @param level Level to expand.
     */
    public static void expandJTree(JTree tree, int level) {
        TreePath path = new TreePath(tree.getModel().getRoot());
        expandJTreePath(tree, path, level);
    }

    /**
     * Expand all levels below the given path. See expandJTreePath(JTree, TreePath, int).
     * @param tree Jtree to expand.
     * @param path Tree path to expand inside specified tree.
     */
    public static void expandJTreePath(JTree tree, TreePath path) {
        expandJTreePath(tree, path, Integer.MAX_VALUE);
    }

    /**
     * Expand specified tree path.
     * This method tries to expanded max tree items in end.
     * @param tree Jtree to expand.
     * @param path Tree path to expand inside specified tree.
     * @param level Number of levels below the path to expand.
     */
    public static void expandJTreePath(JTree tree, TreePath path, int level) {
        // Level 0 expands only this path, a negative level nothing. Example: level 1 expands the
        // path and each direct child. Parents are expanded before their children.
        if (level >= 0) {
            tree.expandPath(path);
        }
        if (level >= 1) {
            Object parent = path.getLastPathComponent();
            TreeModel model = tree.getModel();
            int childCount = model.getChildCount(parent);
            for (int j = 0; j < childCount; j++) {
                Object child = model.getChild(parent, j);
                expandJTreePath(tree, path.pathByAddingChild(child), level - 1);
            }
        }
    }

    /**
     * Return given text, embraced:
     * <html><font face="sans-serif" size="-1">text</font></html>
     * @param text Text to embrace as html.
     * @return HTML text for specifid string.
     */
    public static String createHTMLText(String text) {
        // The text is inserted as is, so markup in it is read as HTML.
        return "<html><font face=\"sans-serif\" size=\"-1\">" + text  //$NON-NLS-1$
            + "</font></html>"; //$NON-NLS-1$
    }
}
