// Replacement for the LitePal ORM (not served by Maven Central): the base class of the stored models.
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * A model stored in the LitePal database: save() inserts it as a new row of its class's table.
 */
public class LitePalSupport {

    private transient long baseObjId;

    public boolean save() {
        baseObjId = LitePal.insert(this);
        return baseObjId != -1;
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
