/*
 * Declares an empty public class in the examples package, with no members.
 */
package examples;

public class ForMe {
    
}
