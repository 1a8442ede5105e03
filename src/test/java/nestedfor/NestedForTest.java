/*
 * Tests a nest of loops built from rows of START END STEP, listed outermost first, that hands out
 * one tuple per step through an iterator. The tests check the order of the tuples and that END is
 * included, how iterations are counted, and what break, continue and reset do to the position.
 * They also check the text description and the exceptions for bad input. Each test builds its own
 * nest, so no state is shared between tests.
 */
package nestedfor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;

public class NestedForTest {

    // two loops: index 0 runs 0..1, index 1 runs 0..2
    private static NestedFor twoByThree() {
        // A fresh nest is built on each call, so one test's break, continue or reset never reaches
        // another.
        return new NestedFor(new double[][]{{0, 1, 1}, {0, 2, 1}});
    }

    @Test
    public void runsTuplesOutermostFirstWithEndInclusive() {
        List<double[]> tuples = new ArrayList<>();
        // The outer loop takes 0, 5 and 10, since END is included. The inner loop takes 1 and 2,
        // giving 3 × 2 = 6 tuples with the inner index changing fastest.
        for (double[] tuple : new NestedFor(new double[][]{{0, 10, 5}, {1, 2, 1}})) {
            tuples.add(tuple);
        }
        double[][] expected = {{0, 1}, {0, 2}, {5, 1}, {5, 2}, {10, 1}, {10, 2}};
        assertArrayEquals(expected, tuples.toArray(new double[0][]));

        NestedFor nf = twoByThree();
        // Writing into a returned tuple must leave the following tuple as it would be.
        nf.next()[1] = 99;
        assertArrayEquals(new double[]{0, 1}, nf.next());
    }

    @Test
    public void countsIterationsAndLoops() {
        NestedFor nf = new NestedFor(new double[][]{{0, 10, 2}, {1, 3, 1}});
        // The outer loop takes 0, 2, 4, 6, 8 and 10, six values, and the inner loop takes 1, 2 and
        // 3, so the nest runs 6 × 3 = 18 times.
        assertEquals(18, nf.getMaxIterations());
        assertEquals(2, nf.getLoopCount());
        while (nf.hasNext()) {
            nf.next();
        }
        assertEquals(18, nf.getIteration());

        // A start above the end with a positive step leaves a loop with no values, which empties
        // the whole nest. A zero step makes the count infinite.
        assertEquals(0, new NestedFor(new double[][]{{0, 1, 1}, {3, 2, 1}}).getMaxIterations());
        assertEquals(Double.POSITIVE_INFINITY, new NestedFor(new double[][]{{0, 1, 1}, {0, 2, 0}}).getMaxIterations());
    }

    @Test
    public void zeroStepNeverEndsAndEmptyRangeEmptiesTheNest() {
        // With a zero step the index never moves, so the same tuple comes back and hasNext stays
        // true.
        NestedFor endless = new NestedFor(new double[][]{{0, 1, 0}});
        for (int i = 0; i < 100; i++) {
            assertArrayEquals(new double[]{0}, endless.next());
        }
        assertTrue(endless.hasNext());

        NestedFor empty = new NestedFor(new double[][]{{0, 5, 1}, {2, 1, 1}});
        assertFalse(empty.hasNext());
        assertTrue(empty.toString().endsWith("next:null]"));
    }

    @Test
    public void breakEndsTheGivenLoop() {
        NestedFor nf = twoByThree();
        nf.next();
        // With no argument the innermost loop is broken, so after {0,0} the outer loop moves on to
        // 1.
        nf.nfBreak();
        assertArrayEquals(new double[]{1, 0}, nf.next());
        // Breaking the inner loop while the outer loop is on its last value ends the nest.
        nf.nfBreak(1);
        assertFalse(nf.hasNext());

        NestedFor outer = twoByThree();
        // Breaking the outer loop before any next() ends the nest at once.
        outer.nfBreak(0);
        assertFalse(outer.hasNext());

        // at the last inner value next() has already carried into the outer loop, and at the last
        // tuple it has ended the nest: the break has nothing left to do
        NestedFor carried = twoByThree();
        for (double[] tuple : carried) {
            if (tuple[1] == 2) {
                carried.nfBreak();
            }
        }
        assertEquals(6, carried.getIteration());
    }

    @Test
    public void continueLetsTheNextIterationRunOrAdvancesAnOuterLoop() {
        NestedFor nf = twoByThree();
        for (double[] tuple : nf) {
            // A continue as the last step of the body skips nothing, so all six tuples still run.
            nf.nfContinue();
        }
        assertEquals(6, nf.getIteration());

        // before any next() the first tuple is skipped without being counted
        nf.reset();
        nf.nfContinue();
        assertArrayEquals(new double[]{0, 1}, nf.next());
        // Continuing loop 0 moves the outer index on and restarts the inner one, so the result is
        // {1,0}.
        nf.nfContinue(0);
        assertArrayEquals(new double[]{1, 0}, nf.next());
        nf.next();
        nf.nfContinue(0);
        assertFalse(nf.hasNext());
        // Only the tuples returned by next() are counted: {0,1}, {1,0} and {1,1}.
        assertEquals(3, nf.getIteration());
    }

    @Test
    public void resetStartsASecondPass() {
        NestedFor nf = twoByThree();
        for (double[] tuple : nf) {
        }
        // A reset clears the count and goes back to the first tuple, even after the nest has
        // finished.
        nf.reset();
        assertEquals(0, nf.getIteration());
        assertArrayEquals(new double[]{0, 0}, nf.next());
    }

    @Test
    public void describesLoopsStateAndNextTuple() {
        NestedFor nf = twoByThree();
        nf.next();
        // After one next() the description shows a count of 1 and the tuple that will come next.
        assertTrue(nf.toString().endsWith(",loops:2,hasnext:true,iteration:1,next:[0.0, 1.0]]"));
    }

    @Test
    public void malformedOrNullMatrixIsRefused() {
        assertEquals("indexes matrix is malformed (row 1 has 2 elements, needs 3)",
                assertThrows(IndexOutOfBoundsException.class,
                        () -> new NestedFor(new double[][]{{0, 1, 1}, {0, 1}})).getMessage());
        assertEquals("indexes matrix is null or has a null row",
                assertThrows(NullPointerException.class, () -> new NestedFor(null)).getMessage());
        assertThrows(NullPointerException.class, () -> new NestedFor(new double[][]{{0, 1, 1}, null}));
    }

    @Test
    public void indexOutsideTheLoopsIsRefusedWithoutMovingTheNest() {
        NestedFor nf = twoByThree();
        // Both -1 and 2 lie outside 0..1. The last check shows that the refused calls left the
        // nest at its first tuple.
        for (int index : new int[]{-1, 2}) {
            assertEquals("the index must be between 0 and number of loops minus one",
                    assertThrows(IndexOutOfBoundsException.class, () -> nf.nfBreak(index)).getMessage());
            assertEquals("the index must be between 0 and number of loops minus one",
                    assertThrows(IndexOutOfBoundsException.class, () -> nf.nfContinue(index)).getMessage());
        }
        assertArrayEquals(new double[]{0, 0}, nf.next());
    }

    @Test
    public void finishedNestRefusesNextBreakAndContinue() {
        NestedFor nf = twoByThree();
        // Breaking the outer loop finishes the nest. Every call after that is refused, each with
        // its own exception.
        nf.nfBreak(0);
        assertEquals("Use hasNext method to check the end",
                assertThrows(NoSuchElementException.class, nf::next).getMessage());
        assertEquals("nested loop is finished",
                assertThrows(IllegalStateException.class, nf::nfBreak).getMessage());
        assertEquals("nested loop has finished. Can't continue",
                assertThrows(IllegalStateException.class, nf::nfContinue).getMessage());
        assertThrows(UnsupportedOperationException.class, nf::remove);
    }
}
