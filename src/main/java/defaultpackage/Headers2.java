package defaultpackage;

/**
 * Headers under the second name ResponseBodyImpl uses.
 */
public class Headers2 extends Headers {

    public Headers2(String... namesAndValues) {
        super(namesAndValues);
    }
}
