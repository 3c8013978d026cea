/*
 * Public, mutable pair of a level and its number.
 */
package shared;

import puzzle.Level;

public class LevelEntry {
    public int number;
    public Level level;
}
