/*
 * Tests Node's child list: addChild returns each child's index, children keep insertion order,
 * hasChild sees only direct children, and display indents every level by one space under ROOT.
 */
package jalrator.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeTest {

    static Node named(String name) {
        return new Node() {
            public String toString() {
                // display prints each node's toString, so the trailing newline separates the
                // lines.
                return name + "\n";
            }
        };
    }

    @Test
    public void keepsChildrenInOrderAndDisplaysTheTreeIndented() {
        Node root = new Node(), a = named("a"), b = named("b"), c = named("c");
        assertEquals(0, root.addChild(a));
        assertEquals(1, root.addChild(c));
        a.addChild(b);
        assertArrayEquals(new Node[] { a, c }, root.getChildren());
        assertSame(c, root.getChild(1));
        assertTrue(root.hasChild(a));
        assertFalse(root.hasChild(b));
        assertEquals("ROOT\n a\n  b\n c\n", root.display());
    }
}
