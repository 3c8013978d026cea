/*
 * Base list item: construction assigns a random UUID string, and subclasses supply a type code, a
 * copy and a description.
 */
package app.materialabout;

import java.util.UUID;

public abstract class BaseItem {
    public abstract int getType();
    @Override
    public abstract BaseItem clone();
    public abstract String describe();

    public String uuid = "NO-UUID";

    public BaseItem() {
        uuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return uuid;
    }
}
