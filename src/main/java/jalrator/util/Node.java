/*
 * Represents a tree of nodes, each holding an ordered list of children, and renders it as indented
 * text. display walks the tree depth-first, printing each node's toString and then its children
 * one space deeper, using an indent buffer shared by all nodes.
 */
package jalrator.util;

import java.util.Enumeration;
import java.util.Vector;

public class Node
{
    /**
     * Static, so all nodes share it; it holds one space per display call still in progress.
     */
    protected static StringBuffer 
        indent = new StringBuffer();

    private Vector
        children;

    public Node()
    {
        children = new Vector();
    }
    public boolean hasChild(Node o)
    {
        return children.contains(o);
    }
    public int addChild(Node o)
    {
        children.add(o);
        // The new child's index, e.g. adding to a node with two children returns 2.
        return numChildren() - 1;
    }
    public Node [] getChildren()
    {
        Node[] result = new Node[numChildren()];
        children.toArray(result);
        return result;
    }
    public Node getChild(int index)
    {
        return (Node) children.get(index);
    }
    public int numChildren()
    {
        return children.size();
    }
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ROOT\n");
        return buffer.toString();
    }
    public String display()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent.toString());
        buffer.append(toString());                          
        // Children print one space deeper.
        indent.append(' ');
        for (Enumeration e = children.elements(); 
             e.hasMoreElements();) {
           Node child = (Node) e.nextElement();
           buffer.append(child.display());
        }
        // Removing the space restores the caller's depth, so siblings line up.
        indent.setLength(indent.length() - 1);
        return buffer.toString();
    }
}
