package defaultpackage;

/**
 * A WHERE clause comparing a column with one parameter, e.g. build("=", "aa") is "aa=?".
 */
public class SqlCondition {

    public static String build(String operator, String column) {
        return column + operator + "?";
    }
}
