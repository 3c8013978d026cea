/*
 * Declares an empty package-private base class that RangeHelpers extends.
 */
package app.ranges;

class RangeBase {
}
