// Replacement for the LitePal ORM (not served by Maven Central): the base class of the stored models.
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * A model stored in the LitePal database: the first save() inserts it as a new row of its class's
 * table; a later save() of the same object updates that row, as LitePal does (no row, once deleted).
 */
public class LitePalSupport {

    private transient long baseObjId;

    public boolean save() {
        if (baseObjId > 0) {
            LitePal.update(this, baseObjId);
            return true;
        }
        baseObjId = LitePal.insert(this);
        return baseObjId != -1;
    }
}
