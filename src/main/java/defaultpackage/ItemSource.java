/*
 * Names a kind of ResourceSource without adding any members.
 */
package defaultpackage;

public interface ItemSource extends ResourceSource {
}
