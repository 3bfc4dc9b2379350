/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package src;

final class Placeholder {

}
