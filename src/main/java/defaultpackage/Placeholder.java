/*
 * Empty public class with no fields or methods.
 */
package defaultpackage;

public class Placeholder {
}
