package nestedfor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class NestedFor implements Iterator<double[]>, Iterable<double[]> {

    private final double[][] matrix;
    private double maxIter;
    private double[] state;
    private boolean hasNext;
    private long iteration;
    private int movedIndex;
    private final int START = 0;
    private final int END = 1;
    private final int STEP = 2;
    

    /**
     * NestedFor constructor. Create a NestedFor object with receiving an matrix as range of loops in first argument.
     *  Attention: The check of limitations is only done only in the maxIter calculations. Is necessary that sign of step is the same of end limits.
     * @param indexes A double matrix with range of loops. A matrix triplet will be one range, i.e. a triplet [0 10 2] will be the variation of the index of like
     * a for (index = 0; index &lt;= 10; index+=2). Each line of matrix will be a index or a loop, in order from most external to most internal (like nested loops). 
     * index[0] for most external index, index[N] for most internal index with N for loops-1
     */
    public NestedFor(double[][] indexes) {
        // A null matrix or a null row surfaces as a NullPointerException, which is rethrown with a
        // clearer message.
        try {
            matrix = new double[indexes.length][];
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i].length != 3) {
                    throw new IndexOutOfBoundsException("indexes matrix is "
                            + "malformed (row " + i + " has " + indexes[i].length
                            + " elements, needs 3)");
                }
                matrix[i] = Arrays.copyOf(indexes[i], indexes[i].length);
            }
        } catch (NullPointerException ex) {
            throw new NullPointerException("indexes matrix is null or has a null row");
        }
        
        //calculate the max number of iterations
        maxIter = 1;
        // The count is taken from the caller's rows, already checked above, and stops at the first
        // row with a non-positive step (infinite) or with END below START (zero), ignoring later
        // rows.
        for(double[] index: indexes) {
            if(index[STEP] <= 0) {
                maxIter = Double.POSITIVE_INFINITY;
                break;
            }
            if(index[END] < index[START]) {
                maxIter =0;
                break;
            }
            // END is inclusive: [0 10 2] gives floor(10/2)+1 = 6 values, and a second row [1 3 1]
            // multiplies that by 3, giving 18.
            maxIter = maxIter*(Math.floor((index[END] - index[START])/index[STEP]) + 1);
        }
        
        reset();
    }
    
    /**
     * Also called by the constructor; iterator() returns this object, so a second pass over the
     * loops needs reset() first.
     */
    public void reset() {
        hasNext = true;
        iteration = 0;
        //no next() yet: the state is taken as the current tuple
        movedIndex = matrix.length;
        
        state = null;
        
        for(int i = 0; i < matrix.length; ++i) {
            // Any empty range empties the whole nest, and state stays null, so toString prints
            // "next:null".
            if(matrix[i][END] < matrix[i][START]) {
                hasNext = false;
                return;
            }
        }
        
        //set the state to first position
        state = new double[matrix.length];
        for (int i = 0; i < matrix.length; ++i) {
            state[i] = matrix[i][START];
        }
    }

    /**
     * Force a break for nested for. The break is done over on loop of the now holder index.
     * @param index The index to be broken. Must be between 0 and number of loops - 1.
     */
    public void nfBreak(int index) {
        //after next() returned the last tuple (movedIndex -1), its body may still break
        if(!hasNext && movedIndex >= 0) {
            throw new IllegalStateException("nested loop is finished");
        }
        
        //do the break 
        int i;
        try {
            //breaking the outermost loop finishes everything
            if(index == 0) {
                hasNext = false;
                return;
            }
            
            //an index past the innermost loop throws here, before any index moves
            state[index] = matrix[index][START];
            
            //process the upper indexes, unless the latest next() already carried past this loop
            i = index - 1;
            while (true) {
                state[i] += movedIndex >= index ? matrix[i][STEP] : 0;
                if (state[i] > matrix[i][END]) {
                    state[i] = matrix[i][START];
                    --i;

                    if (i < 0) {
                        hasNext = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            
            //reset the lower indexes
            for(i = index; i < matrix.length; ++i) {
                state[i] = matrix[i][START];
            }
        } catch(IndexOutOfBoundsException ex) {
            throw new IndexOutOfBoundsException("the index must be between 0 and "
                    + "number of loops minus one");
        }
    }
    
    /**
     * Force a break for the nested for in the innermost index.
     * It is equivalent of run nfBreak(getLoopCount() - 1);
     */
    public void nfBreak() {
        //call the nfBreak() with the innermost index.
        nfBreak(matrix.length-1);
    }

    /**
     * Force a continue operation for nested loop.
     * @param index The number of index to be increased to next iteration. The internal indexes will be resetted.
     */
    public void nfContinue(int index) {
        //after next() returned the last tuple (movedIndex -1), its body may still continue
        if(!hasNext && movedIndex >= 0) {
            throw new IllegalStateException("nested loop has finished. Can't continue");
        }
        
        //do the continue 
        int i = index;
        
        // Unlike a break, the given index itself advances and only deeper loops restart, unless the
        // latest next() already carried into this index or past it.
        while (true) {
            try {
                state[i] += movedIndex > index ? matrix[i][STEP] : 0;
            } catch (IndexOutOfBoundsException ex) {
                throw new IndexOutOfBoundsException("the index must be between 0 and "
                    + "number of loops minus one");
                }
                
            if (state[i] > matrix[i][END]) {
                state[i] = matrix[i][START];
                --i;

                if (i < 0) {
                    hasNext = false;
                    break;
                }
            } else {
                break;
            }
        }

        //reset the lower indexes
        for (i = index+1; i < matrix.length; ++i) {
            state[i] = matrix[i][START];
        }
    }
    
    /**
     * Force a continue operation for the nested for in the innermost index. This means 
     * that the next iterator will run normally.
     * It is equivalent of run nfContinue(getLoopCount() - 1);
     */
    public void nfContinue() {
        //call the nfContinue() with the innermost index.
        nfContinue(matrix.length-1);
    }
    
    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public double[] next() {
        if (!hasNext) { //stop the iteration
            throw new NoSuchElementException("Use hasNext method to check the end");
        }

        int index = matrix.length - 1;
        // The copy is returned so callers cannot change the loop state through it.
        double[] result = Arrays.copyOf(state, state.length);
        
        ++iteration;
        
        // Odometer step: the innermost index advances, and each index that passes END goes back to
        // START and carries into the next outer one.
        do {
            // With a zero step no index passes END, so hasNext never turns false.
            state[index] += matrix[index][STEP];
            if (state[index] > matrix[index][END]) {
                state[index] = matrix[index][START];
            } else {
                break;
            }
        } while (--index >= 0);
        movedIndex = index;

        //if all indexes wrapped around, then finish
        if (index < 0) {
            hasNext = false;
        }
        
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove operation is not implemented for NestedFor");
    }

    /**
     * The number of internal iterations calculated in the latest next().
     * @return The latest iteration number.
     */
    public long getIteration() {
        return iteration;
    }
    
    /**
     * The maximum numbers of iterations of nested for calculated over begin and end values. The infinity (Double.POSITIVE_INFINITY)
     * is returned of a range has 0 or negative step.
     * 
     * 
     * @return Maxima number of iterations.
     */
    public double getMaxIterations() {
        return maxIter;
    }
    
    /**
     * The number of loops defines in instance.
     * @return The number of loops.
     */
    public int getLoopCount() {
        return matrix.length;
    }
    
    @Override
    public Iterator<double[]> iterator() {
        return this;
    }
    
    @Override
    public String toString() {
        String s = "";
        
        s += "[";
        s += "id:" + super.toString() + ",";
        s += "loops:" + getLoopCount() + ",";
        s+= "hasnext:" + hasNext + ",";
        s+= "iteration:" + iteration + ",";
        s+= "next:" + Arrays.toString(state) + "]";
        
        return s;
    }

}
