/*
 * Maps datatransport Priority values to small integers and back, using a HashMap for one direction
 * and a SparseArray filled from it for the other. Both tables are built once in the static block,
 * so the two lookups always agree.
 */
package app.priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

public final class PriorityMapping {
  private static SparseArray<Priority> priorityByValue = new SparseArray<>();
  private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();

  static {
    valueByPriority.put(Priority.DEFAULT, 0);
    valueByPriority.put(Priority.VERY_LOW, 1);
    valueByPriority.put(Priority.HIGHEST, 2);
    // HashMap key order is unspecified, but SparseArray.append still places keys that arrive out
    // of order correctly.
    for ( Priority priority : valueByPriority.keySet() ) {
      Integer value = valueByPriority.get(priority);
      priorityByValue.append(value, priority);
    }
  }

  public static int getPriorityValue(@NonNull Priority priority) {
    Integer value = valueByPriority.get(priority);
    if ( value == null ) {
      throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }
    return value;
  }

  @NonNull
  public static Priority getPriority(int value) {
    Priority priority = priorityByValue.get(value);
    if ( priority == null ) {
      throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
    return priority;
  }
}
