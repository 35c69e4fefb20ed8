/*
 * One shared listener lets the user drag components with the mouse. Each press stores the pointer
 * position within the pressed component, and each drag event moves that event's source component
 * so the stored point stays under the pointer. All attached components share the single stored
 * point.
 */
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class DragManager implements MouseListener, MouseMotionListener {

    private static DragManager instance = new DragManager();

    Point drag;
    private DragManager() { }
    public void mousePressed(MouseEvent e) {
        drag = e.getPoint();
    }

    public void mouseDragged(MouseEvent e) {
        Component c = (Component)e.getSource();
        // Event coordinates are relative to the component, so the pointer's offset from the press
        // point is the distance to move. For example, a press at (5,5) and a drag event at (8,6)
        // move the component by (3,1), which puts the pressed point back under the pointer.
        c.setLocation(c.getX() + e.getX() -  drag.x, c.getY() + e.getY() -  drag.y);
    }

    public void mouseMoved(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

    public static void add(Component c) {
        c.addMouseListener(instance);
        c.addMouseMotionListener(instance);
    }

    public static void remove(Component c) {
        c.removeMouseListener(instance);
        c.removeMouseMotionListener(instance);
    }
}
