import java.util.Arrays;
import nestedfor.NestedFor;

/**
 * Runs the nested loops given on the command line as groups of START END STEP, outermost first,
 * and prints the maximum count, every tuple and the count reached.
 */
public class NestedForExample {

    public static void main(String[] args) {
        double[][] indexes = new double[(args.length + 2) / 3][];
        for (int i = 0; i < indexes.length; i++) {
            String[] row = Arrays.copyOfRange(args, 3 * i, Math.min(3 * i + 3, args.length));
            indexes[i] = Arrays.stream(row).mapToDouble(Double::parseDouble).toArray();
        }

        NestedFor nf = new NestedFor(indexes);
        System.out.println("max iterations: " + nf.getMaxIterations());
        for (double[] tuple : nf) {
            System.out.println(Arrays.toString(tuple));
        }
        System.out.println("iterations: " + nf.getIteration());
    }
}
