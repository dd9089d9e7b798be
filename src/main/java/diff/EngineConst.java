/*
 * Declares an empty public class in the diff package, with no members.
 */
package diff;

public class EngineConst {
}
