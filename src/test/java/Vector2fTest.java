/*
 * Checks Vector2f's segment intersection, including its cases without an intersection, and the
 * squared distance from a point to a segment. It also checks what Vector2f.main prints.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Vector2fTest {

    static Vector2f v(float x, float y) {
        return new Vector2f(x, y);
    }

    @Test
    public void segIntersectAt() {
        Vector2f result = new Vector2f();
        // The result argument is filled and returned: the two diagonals of the 4x2 box cross at
        // (2,1).
        assertSame(result, Vector2f.segIntersectAt(v(0, 0), v(4, 2), v(0, 2), v(4, 0), result));
        assertTrue(result.equals(v(2, 1)));
        // parallel, the same line, and lines that cross beyond the segments
        assertNull(Vector2f.segIntersectAt(v(0, 0), v(1, 0), v(0, 1), v(1, 1), result));
        assertNull(Vector2f.segIntersectAt(v(0, 0), v(1, 1), v(2, 2), v(3, 3), result));
        // The lines y = x and x + y = 3 meet at (1.5,1.5), past the first segment's end at (1,1).
        assertNull(Vector2f.segIntersectAt(v(0, 0), v(1, 1), v(3, 0), v(2, 1), result));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Vector2f.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("null\n", printed.toString());
    }

    @Test
    public void ptSegDistSqBesideAndBeyondEachEnd() {
        // (5,3) projects inside the segment, giving 3² = 9; (15,3) and (-5,3) are nearest the ends
        // (10,0) and (0,0), giving 5² + 3² = 34.
        assertEquals(9, Vector2f.ptSegDistSq(v(0, 0), v(10, 0), v(5, 3)), 1e-4f);
        assertEquals(34, Vector2f.ptSegDistSq(v(0, 0), v(10, 0), v(15, 3)), 1e-4f);
        assertEquals(34, Vector2f.ptSegDistSq(v(0, 0), v(10, 0), v(-5, 3)), 1e-4f);
    }
}
