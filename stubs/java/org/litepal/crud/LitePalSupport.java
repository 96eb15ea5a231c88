// Replacement for the LitePal ORM (not served by Maven Central): the base class of the stored models.
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * A model stored in the LitePal database: save() inserts it as a new row of its class's table.
 */
public class LitePalSupport {

    public boolean save() {
        // This always inserts a new row, unlike LitePal, which updates a model that was already
        // saved.
        return LitePal.insert(this) != -1;
    }
}
